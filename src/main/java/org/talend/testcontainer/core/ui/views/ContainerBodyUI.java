/*
 * Builds and rebuilds the body of the test case view for one selected repository object.
 * setSelectedNode disposes the old widgets, resolves the object's test instances, and creates a
 * sash holding a tree of HistoryTreeNode roots and a scrolled right pane. Each tree selection
 * rebuilds the right pane, either as the read-only details of a run or as editable instance and
 * test data fields. History nodes are looked up in the static historyListMap, and
 * releaseOldElement removes an element's entries. Edits in the right pane run as view commands,
 * after which the tree is refreshed.
 */
package org.talend.testcontainer.core.ui.views;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.repository.model.RepositoryNode;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestData;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.commands.ModifyTestInstanceNameCommand;
import org.talend.testcontainer.core.ui.commands.SetTestDataEncodingCommand;
import org.talend.testcontainer.core.ui.commands.SetTestDataFileValueCommand;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.HistoryObject;
import org.talend.testcontainer.core.ui.models.HistoryTreeNode;
import org.talend.testcontainer.core.ui.util.TestContainerRepositoryObjectType;

/**
 * Body of the test case view: a tree of the selected test case's instances with their runs, and next to it the
 * instances' test data or the details of the selected run.
 */
public class ContainerBodyUI {

    /** The history of each instance shown, by "instanceName_testContainerID". */
    public static Map<String, HistoryTreeNode> historyListMap = new HashMap<String, HistoryTreeNode>();

    /**
     * Supplies the parent form, the history handler, editability and command execution.
     */
    private final TestContainerView view;

    private final Composite parent;

    /**
     * The object whose instances are shown. When the tree selection becomes empty, the right pane
     * falls back to all of its instances.
     */
    private IRepositoryViewObject selectedNode;

    /**
     * Roots of the tree, in display order. The content provider returns this list and
     * findHistoryNode searches it, so it must match what the viewer shows. It is cleared on every
     * rebuild.
     */
    private final List<HistoryTreeNode> treeNodes = new ArrayList<HistoryTreeNode>();

    /**
     * The sash owns the tree and the scrolled pane, so disposing it disposes both.
     */
    private SashForm sash;

    private TreeViewer treeViewer;

    private ScrolledComposite scrolled;

    /**
     * Replaced as a whole on each refreshRightComposite call, never updated in place.
     */
    private Composite rightComposite;

    public ContainerBodyUI(TestContainerView view) {
        this.view = view;
        this.parent = view.getParentForm();
        // FillLayout is set only when the form has no layout, so the single sash fills it. An
        // existing layout is kept.
        if (parent.getLayout() == null) {
            parent.setLayout(new FillLayout());
        }
    }

    /**
     * Only a RepositoryNode as the first element is resolved. Any other selection passes null,
     * which clears the body and shows nothing.
     */
    public void setSelectedNode(ISelection selection) {
        IRepositoryViewObject node = null;
        if (selection instanceof IStructuredSelection) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof RepositoryNode) {
                node = ((RepositoryNode) first).getObject();
            }
        }
        setSelectedNode(node);
    }

    public void setSelectedNode(IRepositoryViewObject node) {
        // Clearing first keeps repeated calls from stacking sashes, and leaves the body empty for
        // a null or unsupported node.
        disposeResource();
        List<TestInstance> instances = getInstances(node);
        // Null means the node is neither a test case nor a job, so nothing is built and
        // selectedNode stays null.
        if (instances == null) {
            return;
        }
        selectedNode = node;
        sash = new SashForm(parent, SWT.HORIZONTAL);
        treeViewer = new TreeViewer(sash, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.setContentProvider(new HistoryContentProvider());
        treeViewer.setLabelProvider(new HistoryLabelProvider());
        // Selecting a run shows its details, and selecting a root shows its own instance. An
        // emptied selection passes selectedNode, which shows every instance again.
        treeViewer.addSelectionChangedListener(event -> {
            Object element = event.getStructuredSelection().getFirstElement();
            refreshRightComposite(element == null ? selectedNode : element);
        });
        scrolled = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        // The tree gets one third of the width and the right pane two thirds.
        sash.setWeights(new int[] { 1, 2 });
        for (TestInstance instance : instances) {
            // The key joins instance name and test case id, so name "smoke" in test case "abc"
            // looks up "smoke_abc".
            HistoryTreeNode historyNode = historyListMap.get(instance.getName() + "_" + instance.getTestContainerID()); //$NON-NLS-1$
            // A cached node is reused only when it wraps this very instance object. An entry with
            // the same key but a different instance object is replaced by a fresh node without
            // runs.
            if (historyNode == null || historyNode.getTestInstance() != instance) {
                historyNode = new HistoryTreeNode(instance);
            }
            // Lets the view's history handler fill the node's runs. A node with no runs shows as a
            // leaf.
            setHistoryData(instance, historyNode);
            treeNodes.add(historyNode);
        }
        // The input is the live treeNodes list. The content provider reads the field directly, not
        // the input argument.
        treeViewer.setInput(treeNodes);
        // The first right pane shows every instance of the node, as an empty selection would.
        refreshRightComposite(node);
        // Lays out the whole form so that the newly created sash appears.
        parent.layout(true, true);
    }

    /** The instances of a test case or of a job's test cases, or null when the node is neither. */
    private List<TestInstance> getInstances(IRepositoryViewObject node) {
        // An open test case process answers from its instance manager, which reads the same list
        // held in the item's saved model.
        if (node instanceof AbstractTestContainer) {
            return ((AbstractTestContainer) node).getInstanceManager().getInstanceList();
        }
        // Repository types are compared by identity. A node of this type whose item is not a
        // TestContainerItem falls through to the job check.
        if (node != null && node.getRepositoryObjectType() == TestContainerRepositoryObjectType.testContainerType) {
            Item item = node.getProperty().getItem();
            if (item instanceof TestContainerItem) {
                return ((TestContainerItem) item).getTestContainerProcess().getTestInstanceList();
            }
        }
        if (node != null && node.getProperty().getItem() instanceof ProcessItem) {
            // a job shows the instances of its test cases made for its version
            List<TestInstance> instances = new ArrayList<TestInstance>();
            ITestContainerProviderService service = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerProviderService.class);
            // The returned list is new, but it holds the test cases' own instance objects, so
            // edits in the right pane change those test cases.
            for (ProcessItem testCase : service.getTestContainersByVersion((ProcessItem) node.getProperty().getItem())) {
                instances.addAll(((TestContainerItem) testCase).getTestContainerProcess().getTestInstanceList());
            }
            return instances;
        }
        // Null rather than empty tells callers to build nothing and to release no history.
        return null;
    }

    /** Forgets the history read for the old element, so that it is read again when the element is shown again. */
    public void releaseOldElement(IRepositoryViewObject oldElement) {
        // Instances are resolved the same way as for display, so releasing a job removes the
        // cached history of every test case made for its version.
        List<TestInstance> instances = getInstances(oldElement);
        if (instances != null) {
            for (TestInstance instance : instances) {
                historyListMap.remove(instance.getName() + "_" + instance.getTestContainerID()); //$NON-NLS-1$
            }
        }
        // Only the reference is cleared. The widgets stay until the next setSelectedNode or
        // disposeResource call.
        if (oldElement == selectedNode) {
            selectedNode = null;
        }
    }

    /**
     * Can be called repeatedly, since a null or already disposed sash is skipped. Only the sash is
     * disposed, and the other widget fields are just nulled.
     */
    public void disposeResource() {
        if (sash != null && !sash.isDisposed()) {
            sash.dispose();
        }
        sash = null;
        treeViewer = null;
        scrolled = null;
        rightComposite = null;
        // The roots are cleared but historyListMap is not, so cached history outlives a rebuild.
        treeNodes.clear();
        selectedNode = null;
    }

    /**
     * Does nothing before the first build or after disposal.
     */
    public void refreshTreeView() {
        if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
            treeViewer.refresh();
        }
    }

    public TreeViewer getTreeView() {
        return treeViewer;
    }

    /**
     * Maps each selected root or run to its instance, in selection order and without duplicates.
     * Selecting an instance and one of its runs gives one instance. The result is empty when no
     * tree exists.
     */
    public List<TestInstance> getSelectedInstanceList() {
        List<TestInstance> instances = new ArrayList<TestInstance>();
        if (treeViewer == null || treeViewer.getControl().isDisposed()) {
            return instances;
        }
        for (Object element : treeViewer.getStructuredSelection().toList()) {
            TestInstance instance = null;
            if (element instanceof HistoryTreeNode) {
                instance = ((HistoryTreeNode) element).getTestInstance();
            } else if (element instanceof HistoryObject) {
                instance = ((HistoryObject) element).getInstance();
            }
            // TestInstance defines no equals of its own, so contains detects duplicates by
            // identity.
            if (instance != null && !instances.contains(instance)) {
                instances.add(instance);
            }
        }
        return instances;
    }

    /**
     * For a selected run, returns the root that lists it. Returns null when nothing is selected or
     * no tree exists.
     */
    public HistoryTreeNode getSelectedHistoryNode() {
        if (treeViewer == null || treeViewer.getControl().isDisposed()) {
            return null;
        }
        Object element = treeViewer.getStructuredSelection().getFirstElement();
        if (element instanceof HistoryTreeNode) {
            return (HistoryTreeNode) element;
        }
        return element instanceof HistoryObject ? findHistoryNode((HistoryObject) element) : null;
    }

    /**
     * Linear search over every root's run list. HistoryObject defines no equals, so runs match by
     * identity, and the result is null when no current root holds the run.
     */
    private HistoryTreeNode findHistoryNode(HistoryObject history) {
        for (HistoryTreeNode node : treeNodes) {
            if (node.getHistoryList().contains(history)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Passes null as the handler's first argument. Without a history handler, the node keeps the
     * runs it already has.
     */
    public void setHistoryData(TestInstance instance, HistoryTreeNode historyNode) {
        if (view.getHistoryHandler() != null) {
            view.getHistoryHandler().setDataForHistory(null, instance, historyNode);
        }
        // Redraws only this node and its runs, not the whole tree.
        if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
            treeViewer.refresh(historyNode);
        }
    }

    public void refreshRightComposite(Object element) {
        // Does nothing before the first build or after disposal.
        if (scrolled == null || scrolled.isDisposed()) {
            return;
        }
        // The old pane is disposed rather than reused, so the listeners of its fields go away with
        // it.
        if (rightComposite != null && !rightComposite.isDisposed()) {
            rightComposite.dispose();
        }
        rightComposite = new Composite(scrolled, SWT.NONE);
        // Two columns give each row a label cell and a value cell, as laid out by addText.
        rightComposite.setLayout(new GridLayout(2, false));
        if (element instanceof HistoryObject) {
            HistoryObject history = (HistoryObject) element;
            addText("Date", history.getDate(), false); //$NON-NLS-1$
            addText("Version", history.getVersion(), false); //$NON-NLS-1$
            addText("Duration", history.getDuration(), false); //$NON-NLS-1$
            addText("Successful", String.valueOf(history.getSuccessfulCount()), false); //$NON-NLS-1$
            addText("Failed", String.valueOf(history.getFailCount()), false); //$NON-NLS-1$
            // A stored percent of 75 shows as "75%".
            addText("Percent", history.getPercent() + "%", false); //$NON-NLS-1$ //$NON-NLS-2$
            new Label(rightComposite, SWT.NONE).setText("Fail logs"); //$NON-NLS-1$
            Text logs = new Text(rightComposite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            // Log lines are joined one per line. An empty list leaves the box empty.
            logs.setText(String.join("\n", history.getFailLogs())); //$NON-NLS-1$
            logs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        } else {
            List<TestInstance> instances = null;
            // A root shows only its own instance, and a repository object shows all of its
            // instances. Any other element, null included, leaves the pane empty.
            if (element instanceof HistoryTreeNode) {
                instances = new ArrayList<TestInstance>();
                instances.add(((HistoryTreeNode) element).getTestInstance());
            } else if (element instanceof IRepositoryViewObject) {
                instances = getInstances((IRepositoryViewObject) element);
            }
            if (instances != null) {
                // Editability is read once for every field of this pane, so a later change only
                // shows after another refresh.
                boolean editable = view.isTestCaseEditable();
                for (TestInstance instance : instances) {
                    addInstance(instance, editable);
                }
            }
        }
        scrolled.setContent(rightComposite);
        // Setting the minimum size to the content's preferred size makes the pane scroll instead
        // of squeezing the fields.
        scrolled.setMinSize(rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolled.layout(true, true);
    }

    private void addInstance(TestInstance instance, boolean editable) {
        // The name field shows the display name when one is set, and any rename starts from that
        // label.
        Text name = addText("Instance", getInstanceLabel(instance), editable); //$NON-NLS-1$
        // SWT.DefaultSelection fires when Enter is pressed in a single-line text, so edits apply
        // on Enter, not on each keystroke.
        name.addListener(SWT.DefaultSelection, event -> {
            String newName = name.getText();
            // Pressing Enter without changing the label runs no command.
            if (newName.equals(getInstanceLabel(instance))) {
                return;
            }
            ModifyTestInstanceNameCommand command = new ModifyTestInstanceNameCommand(view, instance, newName);
            // The command decides whether the new name is accepted. When it refuses, nothing runs
            // and the field keeps the typed text.
            if (command.canExecute()) {
                execute(command);
            }
        });
        for (TestData testData : instance.getTestDatas()) {
            addText("Test data", testData.getName(), false); //$NON-NLS-1$
            Text value = addText("File", testData.getValue(), editable); //$NON-NLS-1$
            // File and encoding edits run without a canExecute check and without comparing against
            // the old value.
            value.addListener(SWT.DefaultSelection, event -> execute(new SetTestDataFileValueCommand(testData, value.getText())));
            Text encoding = addText("Encoding", testData.getEncoding(), editable); //$NON-NLS-1$
            encoding.addListener(SWT.DefaultSelection,
                    event -> execute(new SetTestDataEncodingCommand(testData, encoding.getText())));
        }
    }

    /**
     * Appends a label cell and a text cell to rightComposite, which must already exist. A null
     * value shows as empty text.
     */
    private Text addText(String label, String value, boolean editable) {
        new Label(rightComposite, SWT.NONE).setText(label);
        Text text = new Text(rightComposite, editable ? SWT.BORDER : SWT.BORDER | SWT.READ_ONLY);
        text.setText(value == null ? "" : value); //$NON-NLS-1$
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    private void execute(Command command) {
        // Refreshing the tree afterwards lets a renamed instance show its new label at once.
        view.executeCommand(command);
        refreshTreeView();
    }

    private static String getInstanceLabel(TestInstance instance) {
        // Any non-null display name wins over the name, even an empty one.
        return instance.getDisplayName() != null ? instance.getDisplayName() : instance.getName();
    }

    /** Roots: the instances' history nodes; children: an instance's runs, newest first. */
    private class HistoryContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            // Ignores inputElement and returns the current roots.
            return treeNodes.toArray();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (!(parentElement instanceof HistoryTreeNode)) {
                return new Object[0];
            }
            // Sorting a copy leaves the node's own list in its original order.
            List<HistoryObject> runs = new ArrayList<HistoryObject>(((HistoryTreeNode) parentElement).getHistoryList());
            // Sorts newest first by parsed Date, and runs without a Date go last. Runs at t1
            // earlier than t2, plus one undated run, show as t2, t1, then the undated one.
            runs.sort(Comparator.comparing(HistoryObject::getOriginalDate, Comparator.nullsLast(Comparator.reverseOrder())));
            return runs.toArray();
        }

        @Override
        public Object getParent(Object element) {
            // Roots have no parent. A run's parent is found by searching treeNodes.
            return element instanceof HistoryObject ? findHistoryNode((HistoryObject) element) : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // A root without runs shows as a leaf with no expand arrow.
            return element instanceof HistoryTreeNode && !((HistoryTreeNode) element).getHistoryList().isEmpty();
        }
    }

    private static class HistoryLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            if (element instanceof HistoryTreeNode) {
                return getInstanceLabel(((HistoryTreeNode) element).getTestInstance());
            }
            if (element instanceof HistoryObject) {
                HistoryObject history = (HistoryObject) element;
                // Total is passed plus failed, so 9 passed and 1 failed with a stored percent of
                // 90 shows as "date  9/10 passed (90%)".
                int total = history.getSuccessfulCount() + history.getFailCount();
                return history.getDate() + "  " + history.getSuccessfulCount() + "/" + total + " passed (" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + history.getPercent() + "%)"; //$NON-NLS-1$
            }
            // Any other element falls back to LabelProvider's text: the element's toString, or
            // empty text for null.
            return super.getText(element);
        }
    }
}

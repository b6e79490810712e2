/*
 * Shows a test container or job in an Eclipse view, choosing it from either the repository tree or
 * the active Talend editor. Tree selections arrive through selectionChanged and editor changes
 * through refresh. Both paths store the chosen object in selectedNode, pass it to the
 * HistoryHandler and hand it to ContainerBodyUI through refreshViewBodyUI. createPartControl
 * builds the body and the history handler that these paths call into. Commands from the body run
 * on the selected process's command stack when it has one.
 */
package org.talend.testcontainer.core.ui.views;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.CorePlugin;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.repository.ui.views.ITestContainerView;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.HistoryTreeNode;
import org.talend.testcontainer.core.ui.util.HistoryHandler;
import org.talend.testcontainer.core.ui.util.TestContainerRepositoryObjectType;

public class TestContainerView extends ViewPart implements ITestContainerView, ISelectionChangedListener {

    private Composite parent;

    private ContainerBodyUI bodyUI;

    /**
     * Object currently shown: a repository object from the tree, a specific stored version of a
     * job, or the editor's live process cast to IRepositoryViewObject when ids match.
     */
    private IRepositoryViewObject selectedNode;

    /**
     * Created in createPartControl; each path that replaces selectedNode also passes the new value
     * here so history follows the same object.
     */
    private HistoryHandler historyHandler = null;

    private FormToolkit toolkit;

    public TestContainerView() {
        super();
        // Registration happens in the constructor, so tree selections reach selectionChanged
        // through this listener; dispose removes it.
        CorePlugin.getDefault().getRepositoryService().addRepositoryTreeViewListener(this);
    }

    public Composite getParentForm() {
        return parent;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The previous element is released before body resources are disposed and before
        // selectedNode is overwritten below.
        IRepositoryViewObject oldElement = selectedNode;
        bodyUI.releaseOldElement(oldElement);

        ISelection selection = event.getSelection();
        // Disposal happens before any of the early returns, so an empty or non-repository
        // selection leaves the body cleared rather than showing the old node.
        disposeBodyUIResource();
        if (selection instanceof StructuredSelection) {
            Object input = ((IStructuredSelection) selection).getFirstElement();
            if (input == null) {
                return;
            }
            if (!(input instanceof RepositoryNode)) {
                return;
            }

            if (((RepositoryNode) input).getObject() == null) {
                return;
            }

            selectedNode = ((RepositoryNode) input).getObject();
            // The history handler gets the tree object first; if the editor match below succeeds
            // it is set again with the editor's process.
            historyHandler.setSelectedNode(selectedNode);
            if (selectedNode == null) {
                return;
            }
            if (selectedNode.getId() == null) {
                return;
            }

            if (getSite() == null || getSite().getPage() == null) {
                return;
            }
            IEditorPart activeEditor = getSite().getPage().getActiveEditor();
            if (activeEditor != null && activeEditor instanceof AbstractMultiPageTalendEditor) {
                AbstractTalendEditor talendEditor = ((AbstractMultiPageTalendEditor) activeEditor).getTalendEditor();
                IProcess process = talendEditor.getProcess();
                // When the tree node has the same id as the process open in the active editor, the
                // live process replaces the repository object and the body is told to use that
                // node directly.
                if (selectedNode.getId().equals(process.getId())) {
                    selectedNode = (IRepositoryViewObject) process;
                    historyHandler.setSelectedNode(selectedNode);
                    refreshViewBodyUI(true, selectedNode);
                    return;
                }
            }
            // With false, refreshViewBodyUI ignores the node argument and feeds the body the
            // repository tree's current selection instead.
            refreshViewBodyUI(false, selectedNode);
        }

    }

    @Override
    public void cleanDisplay() {
        // Passing true with null makes the body receive a null node rather than falling back to
        // the tree selection.
        refreshViewBodyUI(true, null);
    }

    @Override
    public void refresh() {
        refresh(false, null);
    }

    @Override
    public void refresh(boolean force, Object obj) {
        IEditorPart activeEditor = getSite().getPage().getActiveEditor();
        // Any non-null obj ends the call here, so only the no-argument form of refresh does any
        // work.
        if (obj != null) {
            return;
        }
        if (activeEditor != null && activeEditor instanceof AbstractMultiPageTalendEditor) {
            AbstractTalendEditor talendEditor = ((AbstractMultiPageTalendEditor) activeEditor).getTalendEditor();
            IProcess process = talendEditor.getProcess();
            try {
                // The latest stored version decides how to follow the editor: job types show the
                // version the editor's Process holds, the test container type shows the editor's
                // process itself, and no result or any other type falls back to the tree selection
                // while selectedNode keeps its old value.
                IRepositoryViewObject viewObject = ProxyRepositoryFactory.getInstance().getLastVersion(process.getId());
                boolean isSwitchWithEditor = false;
                if (viewObject == null) {
                    isSwitchWithEditor = false;
                } else if (viewObject.getRepositoryObjectType() == ERepositoryObjectType.PROCESS
                        || viewObject.getRepositoryObjectType() == ERepositoryObjectType.PROCESS_MR
                        || viewObject.getRepositoryObjectType() == ERepositoryObjectType.PROCESS_STORM) {
                    isSwitchWithEditor = true;
                    if (process instanceof org.talend.designer.core.ui.editor.process.Process) {
                        String version = ((org.talend.designer.core.ui.editor.process.Process) process).getProperty().getVersion();
                        // The trailing true argument is passed through to getSpecificVersion; this
                        // replaces the latest version with the one matching the open editor.
                        viewObject = ProxyRepositoryFactory.getInstance().getSpecificVersion(process.getId(), version, true);
                    }
                    selectedNode = viewObject;
                    historyHandler.setSelectedNode(selectedNode);
                } else if (viewObject.getRepositoryObjectType() == TestContainerRepositoryObjectType.testContainerType) {
                    isSwitchWithEditor = true;
                    selectedNode = (IRepositoryViewObject) process;
                    historyHandler.setSelectedNode(selectedNode);
                } else {
                    isSwitchWithEditor = false;
                }
                refreshViewBodyUI(isSwitchWithEditor, selectedNode);
            } catch (PersistenceException e) {
                // On a persistence failure the error is reported and the body is not refreshed, so
                // it keeps showing what it had.
                ExceptionHandler.process(e);
            }
        } else {
            // With no Talend editor active the display is cleared rather than left on a stale
            // node.
            cleanDisplay();
        }
    }

    public boolean isSelectedNodeActiveTestContainer() {
        IEditorPart activeEditor = getSite().getPage().getActiveEditor();
        if (activeEditor != null && activeEditor instanceof AbstractMultiPageTalendEditor) {
            AbstractTalendEditor talendEditor = ((AbstractMultiPageTalendEditor) activeEditor).getTalendEditor();
            IProcess process = talendEditor.getProcess();
            // True only when both the editor's process and selectedNode are test containers with
            // equal ids; a job selected in the tree never counts.
            if (process instanceof AbstractTestContainer && selectedNode instanceof AbstractTestContainer) {
                return selectedNode.getId().equals(process.getId());
            }
        }
        return false;

    }

    /**
     * Editing needs all four conditions: the selection matches the active container, it exists, it
     * is not marked deleted, and its property belongs to the current main project.
     */
    public boolean isTestCaseEditable() {
        if (!isSelectedNodeActiveTestContainer()) {
            return false;
        }
        IRepositoryViewObject repObj = getTestContainerNode();
        if (repObj == null) {
            return false;
        }

        if (ProxyRepositoryFactory.getInstance().getStatus(repObj) == ERepositoryStatus.DELETED) {
            return false;
        }
        if (!ProjectManager.getInstance().isInCurrentMainProject(repObj.getProperty())) {
            return false;
        }
        return true;
    }

    public void executeCommand(Command c) {
        if (c == null) {
            return;
        }
        // Going through the process's GEF command stack records the command for undo and redo in
        // that editor; otherwise the command runs directly with no undo record.
        if (selectedNode instanceof org.talend.designer.core.ui.editor.process.Process) {
            CommandStack stack = ((org.talend.designer.core.ui.editor.process.Process) selectedNode).getCommandStack();
            if (stack != null) {
                stack.execute(c);
                return;
            }
        }
        c.execute();
    }

    public void refreshViewBodyUI(boolean isSwitchWithEditor, IRepositoryViewObject node) {
        if (bodyUI == null) {
            return;
        }
        // For example, cleanDisplay arrives here with true and null, so the body is set to null;
        // selectionChanged's fallback arrives with false and uses getSelection.
        if (isSwitchWithEditor) {
            bodyUI.setSelectedNode(node);
        } else {
            bodyUI.setSelectedNode(getSelection());
        }
    }

    @Override
    public IRepositoryViewObject getTestContainerNode() {
        return selectedNode;
    }

    @Override
    public void refreshTreeView() {
        if (bodyUI == null) {
            return;
        }
        bodyUI.refreshTreeView();
    }

    @Override
    public ISelection getSelection() {
        // Returns null when no repository view is open, and refreshViewBodyUI then passes that
        // null to the body.
        IRepositoryView repositoryView = RepositoryManagerHelper.findRepositoryView();
        if (repositoryView != null) {
            return repositoryView.getViewer().getSelection();
        }
        return null;
    }

    @Override
    public void refreshCurrentViewTab() {
        // nothing to refresh here
    }

    @Override
    public boolean isCleaned() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        this.parent = parent;
        // The toolkit is created per control and owned by this view; dispose releases it.
        toolkit = new FormToolkit(parent.getDisplay());
        bodyUI = new ContainerBodyUI(this);
        // selectedNode is passed as it stands when the control is built; later changes reach the
        // handler through setSelectedNode.
        historyHandler = new HistoryHandler(selectedNode);
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        // The listener added in the constructor is removed first so no selection event reaches a
        // disposed body.
        CorePlugin.getDefault().getRepositoryService().removeRepositoryTreeViewListener(this);
        if (toolkit != null) {
            toolkit.dispose();
        }
        super.dispose();
    }

    public List<TestInstance> getSelectedInstanceList() {
        return bodyUI.getSelectedInstanceList();
    }

    /**
     * isRunInstance decides what the right pane ends with: false redraws it for selectedNode, true
     * redraws it for the selected history node after its data is reloaded.
     */
    public void refreshSelectedHistoryNode(boolean isRunInstance) {
        if (selectedNode != null && !isRunInstance) {
            bodyUI.refreshRightComposite(selectedNode);
        }
        HistoryTreeNode historyTreeNode = bodyUI.getSelectedHistoryNode();
        // Without a selected history node only the selectedNode redraw above takes effect.
        if (historyTreeNode == null) {
            return;
        }
        TestInstance instance = historyTreeNode.getTestInstance();
        bodyUI.setHistoryData(instance, historyTreeNode);
        if (isRunInstance) {
            bodyUI.refreshRightComposite(historyTreeNode);
        }
    }

    public TreeViewer getTreeView() {
        // bodyUI is null until createPartControl runs, so callers must handle a null viewer.
        if (bodyUI == null) {
            return null;
        } else {
            return bodyUI.getTreeView();
        }
    }

    public HistoryHandler getHistoryHandler() {
        return historyHandler;
    }

    public void disposeBodyUIResource() {
        // Guarded because the body may not exist yet when selection or disposal paths call this.
        if (bodyUI == null) {
            return;
        }
        bodyUI.disposeResource();
    }
}

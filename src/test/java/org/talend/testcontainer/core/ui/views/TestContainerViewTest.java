/*
 * Runs the test-case view and editor inside a started studio. The tests check that the view
 * follows the active editor and the repository selection, shows run history under each instance,
 * renames instances and edits test data through undoable commands, and gives an icon only to test
 * cases. Each test builds its own job and test case with the host example helpers. Every workbench
 * or widget call is wrapped in ui(...). Editors are closed after each test, so no test starts with
 * another test's editor still open.
 */
package org.talend.testcontainer.core.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.talend.core.ui.host.HostExample.createJob;
import static org.talend.core.ui.host.HostExample.createTestCase;
import static org.talend.testcontainer.core.ui.TestStudio.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talend.core.CorePlugin;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.host.HostExample;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.RepositoryView;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestData;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.TestStudio;
import org.talend.testcontainer.core.ui.commands.ModifyTestInstanceNameCommand;
import org.talend.testcontainer.core.ui.commands.SetTestDataEncodingCommand;
import org.talend.testcontainer.core.ui.commands.SetTestDataFileValueCommand;
import org.talend.testcontainer.core.ui.content.TestContainerLabelProvider;
import org.talend.testcontainer.core.ui.editor.TestContainerMultiPageEditor;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;

public class TestContainerViewTest {

    /**
     * Set once in start(), so every test relies on the studio having been started first.
     */
    private static ITestContainerProviderService service;

    @BeforeClass
    public static void start() throws Exception {
        TestStudio.start();
        service = HostExample.getService();
    }

    @After
    public void closeEditors() throws Exception {
        // Passing false closes editors without saving, so the edits made by the undo/redo tests
        // are dropped and no save prompt appears.
        ui(() -> page().closeAllEditors(false));
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    private static TestContainerView view() throws Exception {
        // showView returns the already open view when there is one, so repeated view() calls in a
        // test reach the same instance.
        return ui(() -> (TestContainerView) page().showView("org.talend.testcontainer.core.ui.views.TestContainerView")); //$NON-NLS-1$
    }

    /** Opens the test case in its editor, which the view then follows. */
    private static AbstractTestContainer openInEditor(TestContainerItem testCase) throws Exception {
        // The lambdas hand a value back to ui(...), which is why the void call below returns null.
        IEditorPart editor = ui(() -> service.openTestEditor(testCase));
        ui(() -> {
            // Must follow opening the editor: the view takes the test case of whichever editor is
            // now active.
            service.switchToCurTestContainerView();
            return null;
        });
        // The editor's process is the live model that the tests then edit and whose command stack
        // they undo.
        return (AbstractTestContainer) ((AbstractMultiPageTalendEditor) editor).getProcess();
    }

    private static void selectInRepository(String id) throws Exception {
        ui(() -> {
            RepositoryView repository = (RepositoryView) page().showView(RepositoryView.ID);
            // Refreshed first so the items created by the test are among the viewer's input before
            // the search.
            repository.refresh();
            // The input is walked as a flat list of top-level nodes matched by item id; if several
            // matched, the last selection set would win.
            for (Object node : (List<?>) repository.getViewer().getInput()) {
                if (((RepositoryNode) node).getObject().getId().equals(id)) {
                    repository.getViewer().setSelection(new StructuredSelection(node));
                }
            }
            return null;
        });
    }

    private static TreeItem[] treeItems(TestContainerView view) throws Exception {
        // Only the top-level items are returned, one per test instance, as the assertions below
        // count them.
        return ui(() -> view.getTreeView().getTree().getItems());
    }

    @Test
    public void opensTestCaseInItsEditor() throws Exception {
        ProcessItem job = createJob("Edited", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "EditedTest", "in.csv", "I1", "I2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IEditorPart editor = ui(() -> service.openTestEditor(testCase));
        assertTrue(editor instanceof TestContainerMultiPageEditor);
        assertTrue(service.isTestContainerEditor(editor));
        assertSame(testCase, ((AbstractMultiPageTalendEditor) editor).getProcess().getProperty().getItem());
        // An editor input built from a job, rather than from a test case, is still a
        // ProcessEditorInput.
        assertTrue(service.createTestCaseEditorInput(job, true, null, null, true, false) instanceof ProcessEditorInput);
        // the view switches to the test case of the active editor
        ui(() -> {
            service.switchToCurTestContainerView();
            return null;
        });
        // The view holds the editor's own process object, not a copy, hence assertSame.
        assertSame(((AbstractMultiPageTalendEditor) editor).getProcess(), view().getTestContainerNode());
        // Two top-level items, one for each of the instances I1 and I2.
        assertEquals(2, treeItems(view()).length);
    }

    @Test
    public void viewFollowsRepositorySelectionWithHistory() throws Exception {
        ProcessItem job = createJob("Viewed", "0.1", "tAssert_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "ViewedTest", "in.csv", "I1", "I2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The run history sits under the job's process folder, in a folder named from the test
        // case name and version: history_ViewedTest_0.1.
        File history = service.getProcessFolder(job.getProperty().getId()).getFolder("history_ViewedTest_0.1").getLocation() //$NON-NLS-1$
                .toFile();
        history.mkdirs();
        // One report with a single testcase named testI1, so the view attaches one child to I1 and
        // none to I2.
        Files.writeString(new File(history, "261201120000_TEST-Demo.xml").toPath(), //$NON-NLS-1$
                "<testsuite><testcase name=\"testI1\" time=\"1.0\"/></testsuite>"); //$NON-NLS-1$
        TestContainerView view = view();
        selectInRepository(testCase.getProperty().getId());
        TreeItem[] items = treeItems(view);
        assertEquals("I1", ui(() -> items[0].getText())); //$NON-NLS-1$
        assertEquals(1, (int) ui(() -> items[0].getItemCount()));
        assertEquals(0, (int) ui(() -> items[1].getItemCount()));
        // A test case shown from a repository selection, with no editor open, is read-only in the
        // view.
        assertFalse(ui(view::isTestCaseEditable));
        // a job shows the instances of its test cases
        selectInRepository(job.getProperty().getId());
        // Selecting the job shows the instances of its one test case, so there are again two
        // items.
        assertEquals(2, treeItems(view).length);
        ui(() -> {
            // Refreshing while the job is selected leaves the view with no tree viewer.
            view.refresh();
            return null;
        });
        assertNull(view.getTreeView());
        // a closed view no longer follows the repository
        ui(() -> {
            page().hideView(view);
            return null;
        });
        // Hiding the view must also remove it from the repository's tree listeners, or it would
        // keep reacting to selections.
        assertFalse(CorePlugin.getDefault().getRepositoryService().getRepositoryTreeViewListeners().contains(view));
    }

    @Test
    public void renamesInstanceWithUndo() throws Exception {
        ProcessItem job = createJob("Renamed", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        AbstractTestContainer process = openInEditor(createTestCase(job, "RenamedTest", "in.csv", "I1", "I2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TestContainerView view = view();
        // Editable here, unlike the repository case, because the test case came from an open
        // editor.
        assertTrue(ui(view::isTestCaseEditable));
        TestInstance first = process.getInstanceManager().getInstanceList().get(0);
        ui(() -> {
            // Run through the view so that the command lands on the process's command stack, which
            // the undo below uses.
            view.executeCommand(new ModifyTestInstanceNameCommand(view, first, "First run")); //$NON-NLS-1$
            return null;
        });
        // The stored name has the space turned into an underscore ("First run" becomes
        // "First_run"), while the tree shows the display name as typed.
        assertEquals("First_run", first.getName()); //$NON-NLS-1$
        assertEquals("First run", ui(() -> treeItems(view)[0].getText())); //$NON-NLS-1$
        CommandStack stack = process.getCommandStack();
        ui(() -> {
            stack.undo();
            return null;
        });
        // Undo restores both the stored name and the display name to I1.
        assertEquals("I1", first.getName()); //$NON-NLS-1$
        assertEquals("I1", first.getDisplayName()); //$NON-NLS-1$
        ui(() -> {
            stack.redo();
            return null;
        });
        assertEquals("First run", first.getDisplayName()); //$NON-NLS-1$
        // a name in use, in any case, is refused with an error dialog
        assertFalse(ui(() -> {
            // Armed before canExecute, which raises the error dialog for the duplicate name;
            // otherwise the dialog would block the test.
            TestStudio.closeNextErrorDialog();
            // "i2" clashes with the existing "I2" because the check ignores case.
            return new ModifyTestInstanceNameCommand(view, first, "i2").canExecute(); //$NON-NLS-1$
        }));
    }

    @Test
    public void setsTestDataWithUndo() throws Exception {
        ProcessItem job = createJob("DataSet", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Only the model is needed here, so the test case is opened without switching the view; it
        // has one instance I1 whose data file is in.csv.
        AbstractTestContainer process = TestStudio.open(createTestCase(job, "DataSetTest", "in.csv", "I1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestData data = process.getInstanceManager().getInstanceList().get(0).getTestDatas().get(0);
        CommandStack stack = process.getCommandStack();
        stack.execute(new SetTestDataEncodingCommand(data, "UTF-8")); //$NON-NLS-1$
        // A blank encoding is stored as null, not as the spaces.
        stack.execute(new SetTestDataEncodingCommand(data, " ")); //$NON-NLS-1$
        assertNull(data.getEncoding());
        // Trace: the stack holds null→UTF-8 then UTF-8→null; this undo gives UTF-8, the next gives
        // back the original null, and the redo gives UTF-8 again.
        stack.undo();
        assertEquals("UTF-8", data.getEncoding()); //$NON-NLS-1$
        stack.undo();
        assertNull(data.getEncoding());
        stack.redo();
        assertEquals("UTF-8", data.getEncoding()); //$NON-NLS-1$
        stack.execute(new SetTestDataFileValueCommand(data, "other.csv")); //$NON-NLS-1$
        assertEquals("other.csv", data.getValue()); //$NON-NLS-1$
        stack.undo();
        // in.csv is the data file that createTestCase set.
        assertEquals("in.csv", data.getValue()); //$NON-NLS-1$
        stack.redo();
        assertEquals("other.csv", data.getValue()); //$NON-NLS-1$
        stack.execute(new SetTestDataFileValueCommand(data, "")); //$NON-NLS-1$
        // An empty file value is stored as null, like a blank encoding.
        assertNull(data.getValue());
    }

    @Test
    public void showsTestCaseIcon() throws Exception {
        ProcessItem job = createJob("Iconic", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "IconicTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Built directly, without the view, so only the label logic is tested.
        TestContainerLabelProvider provider = new TestContainerLabelProvider();
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The node of the item's last version is used; a test case node gets an image, while the
        // job's node gets null.
        assertNotNull(ui(() -> provider.getImage(factory.getLastVersion(testCase.getProperty().getId()).getRepositoryNode())));
        assertNull(ui(() -> provider.getImage(factory.getLastVersion(job.getProperty().getId()).getRepositoryNode())));
    }
}

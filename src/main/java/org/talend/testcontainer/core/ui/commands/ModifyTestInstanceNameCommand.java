/*
 * Renames a test instance as an undoable command that keeps the previous name and display name so
 * undo can restore both and refresh the view's tree. The display name always takes the requested
 * text. The internal name first goes through the instance manager's validateInstanceName when the
 * view's node is an AbstractTestContainer. canExecute turns down a display name that another
 * instance already uses and shows an error dialog.
 */
package org.talend.testcontainer.core.ui.commands;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.views.TestContainerView;

public class ModifyTestInstanceNameCommand extends Command {

    private TestContainerView testConView = null;

    private TestInstance selectedInstance;

    private String instanceName;

    private String oldInstanceName;

    private String oldDisplayName;

    public ModifyTestInstanceNameCommand(TestContainerView testConView,
            TestInstance selectedInstance, String instanceName) {
        super();
        this.testConView = testConView;
        this.selectedInstance = selectedInstance;
        this.instanceName = instanceName;
    }

    @Override
    public void execute() {

        // Both old values are read before any setter runs, so undo restores the state from just
        // before the latest execute.
        oldInstanceName = this.selectedInstance.getName();
        oldDisplayName = this.selectedInstance.getDisplayName();

        selectedInstance.setDisplayName(this.instanceName);
        // Only a container node has an instance manager; for any other node the requested text
        // becomes the internal name unchanged.
        if (testConView.getTestContainerNode() instanceof AbstractTestContainer) {
            String validateName = ((AbstractTestContainer) testConView
                    .getTestContainerNode()).getInstanceManager()
                    .validateInstanceName(instanceName);
            selectedInstance.setName(validateName);
        } else {
            selectedInstance.setName(this.instanceName);
        }
        this.testConView.refreshTreeView();
    }

    @Override
    public void redo() {
        // GEF's default redo calls execute again, which captures the old values afresh and repeats
        // the validation.
        super.redo();
    }

    public void undo() {
        this.selectedInstance.setName(oldInstanceName);
        this.selectedInstance.setDisplayName(oldDisplayName);
        this.testConView.refreshTreeView();
    }

    @Override
    public boolean canExecute() {

        // Duplicates are matched against the other instances' display names ignoring case, so
        // 'Test' clashes with another instance's 'test'.
        if (testConView.getTestContainerNode() instanceof AbstractTestContainer) {
            List<TestInstance> instanceList = ((AbstractTestContainer) testConView
                    .getTestContainerNode()).getInstanceManager()
                    .getInstanceList();
            for (TestInstance instance : instanceList) {
                // The identity check skips the instance being renamed, so changing only the case
                // of its own name, such as 'test' to 'Test', is allowed.
                if (instance != selectedInstance && instanceName.equalsIgnoreCase(instance.getDisplayName())) {
                    String errorMessage = "The input '" + instanceName
                            + "' already exist.";

                    // The dialog opens inside canExecute itself, so every call that finds a clash
                    // shows it again.
                    MessageDialog.openError(this.testConView.getParentForm()
                            .getShell(), "Error", errorMessage);
                    return false;
                }
            }
        }
        return true;
    }

}

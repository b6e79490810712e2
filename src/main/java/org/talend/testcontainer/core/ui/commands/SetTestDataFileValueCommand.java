/*
 * Sets the file path value of a test data item as an undoable command and treats blank input as
 * null so the value is cleared.
 */
package org.talend.testcontainer.core.ui.commands;

import org.eclipse.gef.commands.Command;
import org.talend.testcontainer.core.testcontainer.TestData;

public class SetTestDataFileValueCommand extends Command {

    private TestData testData = null;

    private String oldValue = null;

    private String filePath;

    public SetTestDataFileValueCommand(TestData testData, String filePath) {
        super();
        this.testData = testData;
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        if (this.testData == null)
            return;
        // A path with only whitespace becomes null and stays null in the field, so a redo sets
        // null as well.
        if (this.filePath != null && this.filePath.trim().length() <= 0)
            this.filePath = null;

        this.oldValue = this.testData.getValue();
        this.testData.setValue(this.filePath);
    }

    @Override
    public void redo() {
        // Running execute again reads the current value afresh as the value undo will restore.
        execute();
    }

    @Override
    public void undo() {
        if (this.testData == null)
            return;
        this.testData.setValue(this.oldValue);
    }

}

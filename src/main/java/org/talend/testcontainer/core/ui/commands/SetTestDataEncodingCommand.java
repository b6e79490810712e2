/*
 * Sets the encoding of a test data item as an undoable command and treats blank input as null so
 * the encoding is cleared.
 */
package org.talend.testcontainer.core.ui.commands;

import org.eclipse.gef.commands.Command;
import org.talend.testcontainer.core.testcontainer.TestData;

public class SetTestDataEncodingCommand extends Command {

    private TestData testData = null;

    private String oldEncoding = null;

    private String encoding;

    public SetTestDataEncodingCommand(TestData testData, String encoding) {
        super();
        this.testData = testData;
        this.encoding = encoding;
    }

    @Override
    public void execute() {
        if (this.testData == null)
            return;
        // Text with only whitespace, such as "  ", becomes null, and the field itself is
        // overwritten, so a later redo also sets null.
        if (this.encoding != null && this.encoding.trim().length() <= 0)
            this.encoding = null;

        this.oldEncoding = this.testData.getEncoding();
        this.testData.setEncoding(this.encoding);
    }

    @Override
    public void redo() {
        // Running execute again reads the current encoding afresh as the value undo will restore.
        execute();
    }

    @Override
    public void undo() {
        if (this.testData == null)
            return;
        this.testData.setEncoding(this.oldEncoding);
    }

}

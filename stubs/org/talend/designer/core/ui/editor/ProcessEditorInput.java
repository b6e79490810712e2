// Stand-in of the host studio: the editor input of a job, opening it as a plain job.
package org.talend.designer.core.ui.editor;

import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ui.editor.process.Process;

public class ProcessEditorInput extends JobEditorInput {

    public ProcessEditorInput(ProcessItem item, boolean load, Boolean lastVersion, Boolean readonly) {
        super(item, load, lastVersion, readonly);
    }

    @Override
    protected IProcess2 createProcess() {
        return new Process(getItem().getProperty());
    }
}

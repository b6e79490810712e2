// Stand-in of the host studio: the designer page of the job editor, which holds the open job.
package org.talend.designer.core.ui.editor;

import org.talend.core.model.process.IProcess2;

/**
 * This stub only holds the process, unlike the studio's class, which is the graphical editor page.
 */
public class AbstractTalendEditor {

    private final IProcess2 process;

    public AbstractTalendEditor(IProcess2 process) {
        this.process = process;
    }

    public IProcess2 getProcess() {
        return process;
    }
}

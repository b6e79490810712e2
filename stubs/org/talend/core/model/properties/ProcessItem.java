// Stand-in of the host studio: the repository item of a job.
package org.talend.core.model.properties;

import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class ProcessItem extends Item {

    private static final long serialVersionUID = 1L;

    private ProcessType process;

    public ProcessType getProcess() {
        return process;
    }

    public void setProcess(ProcessType process) {
        this.process = process;
    }
}

// Stand-in of the host studio: the code generated for a job.
package org.talend.designer.runprocess;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IProcessor {

    IProject getCodeProject();

    IPath getCodePath();

    void setProcessorStates(int states);
}

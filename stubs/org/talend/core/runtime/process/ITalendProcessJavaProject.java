// Stand-in of the host studio: the Maven project in which a job's code is built.
package org.talend.core.runtime.process;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ITalendProcessJavaProject {

    IProject getProject();

    IFolder getTargetFolder();

    void buildModules(IProgressMonitor monitor, String[] childrenModules, Map<String, Object> argumentsMap)
            throws CoreException;
}

// Stand-in of the host studio: builds a job's code as a Maven project in the workspace, running Maven for real.
package org.talend.designer.runprocess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

public class RunProcessService implements IRunProcessService {

    /** The stand-in's projects always leave deleted items out of their builds. */
    @Override
    public boolean isExcludeDeletedItems(Property property) {
        return true;
    }

    /** The job's folder "jobs/<label>_<version>" in the code project. */
    @Override
    public ITalendProcessJavaProject getTalendJobJavaProject(Property property) {
        IProject project = ProcessorUtilities.getCodeProject();
        IFolder jobFolder = project.getFolder("jobs/" + property.getLabel() + "_" + property.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
        return new ITalendProcessJavaProject() {

            @Override
            public IProject getProject() {
                return project;
            }

            @Override
            public IFolder getTargetFolder() {
                return jobFolder.getFolder("target"); //$NON-NLS-1$
            }

            /** Runs Maven offline in the job's folder with the goal and program arguments given. */
            @Override
            public void buildModules(IProgressMonitor monitor, String[] childrenModules, Map<String, Object> argumentsMap)
                    throws CoreException {
                List<String> command = new ArrayList<String>(Arrays.asList("mvn", "-o", "-B", "-q")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                command.add((String) argumentsMap.get("MAVEN_GOAL")); //$NON-NLS-1$
                if (argumentsMap.get("PROGRAM_ARGUMENTS") != null) { //$NON-NLS-1$
                    command.addAll(Arrays.asList(((String) argumentsMap.get("PROGRAM_ARGUMENTS")).split(" "))); //$NON-NLS-1$ //$NON-NLS-2$
                }
                try {
                    new ProcessBuilder(command).directory(new File(jobFolder.getLocation().toOSString())).inheritIO().start()
                            .waitFor();
                    jobFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                } catch (IOException | InterruptedException e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.designer.runprocess", "Build failed", e)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        };
    }
}

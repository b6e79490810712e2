// Stand-in of the host studio: finds a project's workspace project and its folders.
package org.talend.commons.utils.workbench.resources;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public class ResourceUtils {

    /** The project's workspace project, created and opened when needed. */
    public static IProject getProject(Project project) throws PersistenceException {
        return getOpenProject(ProjectManager.getInstance().getResourceProject(project.getEmfProject()));
    }

    /** The workspace project, created and opened when needed. */
    public static IProject getOpenProject(IProject iProject) throws PersistenceException {
        try {
            if (!iProject.exists()) {
                iProject.create(null);
            }
            if (!iProject.isOpen()) {
                iProject.open(null);
            }
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        return iProject;
    }

    public static IFolder getFolder(IProject project, String folderName, boolean create) throws PersistenceException {
        IFolder folder = project.getFolder(folderName);
        try {
            if (create && !folder.exists()) {
                folder.create(true, true, null);
            }
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        return folder;
    }
}

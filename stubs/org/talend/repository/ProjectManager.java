// Stand-in of the host studio: knows the current main project, the project of each item and their workspace projects.
package org.talend.repository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private Project currentProject;

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }

    public org.talend.core.model.properties.Project getProject(Item item) {
        return ProxyRepositoryFactory.getInstance().getProject(item);
    }

    public org.talend.core.model.properties.Project getProject(Property property) {
        return getProject(property.getItem());
    }

    public boolean isInCurrentMainProject(Item item) {
        return getProject(item) == currentProject.getEmfProject();
    }

    public boolean isInCurrentMainProject(Property property) {
        return isInCurrentMainProject(property.getItem());
    }

    public IProject getResourceProject(org.talend.core.model.properties.Project project) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
    }
}

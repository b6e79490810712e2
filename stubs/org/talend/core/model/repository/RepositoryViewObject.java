// Stand-in of the host studio: the repository's view of one stored item version.
package org.talend.core.model.repository;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;

public class RepositoryViewObject implements IRepositoryViewObject {

    private final Property property;

    public RepositoryViewObject(Property property) {
        this.property = property;
    }

    @Override
    public String getId() {
        return property.getId();
    }

    @Override
    public String getLabel() {
        return property.getLabel();
    }

    @Override
    public String getVersion() {
        return property.getVersion();
    }

    @Override
    public Property getProperty() {
        return property;
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType() {
        return ERepositoryObjectType.getItemType(property.getItem());
    }

    @Override
    public String getProjectLabel() {
        return ProjectManager.getInstance().getProject(property).getTechnicalLabel();
    }

    @Override
    public RepositoryNode getRepositoryNode() {
        Project project = new Project(ProjectManager.getInstance().getProject(property));
        return new RepositoryNode(this, () -> project, getRepositoryObjectType());
    }
}

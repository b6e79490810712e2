// Stand-in of the host studio: an open project, wrapping its stored form.
package org.talend.core.model.general;

public class Project {

    private final org.talend.core.model.properties.Project emfProject;

    public Project(org.talend.core.model.properties.Project emfProject) {
        this.emfProject = emfProject;
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return emfProject;
    }

    public String getLabel() {
        return emfProject.getLabel();
    }

    public String getTechnicalLabel() {
        return emfProject.getTechnicalLabel();
    }
}

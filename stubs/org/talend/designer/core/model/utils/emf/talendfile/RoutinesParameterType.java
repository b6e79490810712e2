// Stand-in of the host studio: a routine used by a job.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.io.Serializable;

public class RoutinesParameterType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

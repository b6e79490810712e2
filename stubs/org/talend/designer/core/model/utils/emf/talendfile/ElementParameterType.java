// Stand-in of the host studio: a saved parameter of a node.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.io.Serializable;

public class ElementParameterType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

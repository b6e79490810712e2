// Stand-in of the host studio: a saved node of a job, its component and parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.io.Serializable;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class NodeType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String componentName;

    private final EList<ElementParameterType> elementParameter = new BasicEList<ElementParameterType>();

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public EList<ElementParameterType> getElementParameter() {
        return elementParameter;
    }
}

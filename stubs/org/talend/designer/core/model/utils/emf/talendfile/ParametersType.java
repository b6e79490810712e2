// Stand-in of the host studio: a job's parameters, among them the routines it uses.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.io.Serializable;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ParametersType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EList<RoutinesParameterType> routinesParameter = new BasicEList<RoutinesParameterType>();

    public EList<RoutinesParameterType> getRoutinesParameter() {
        return routinesParameter;
    }
}

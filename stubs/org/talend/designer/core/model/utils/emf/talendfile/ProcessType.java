// Stand-in of the host studio: a job's saved model, its nodes and parameters.
package org.talend.designer.core.model.utils.emf.talendfile;

import java.io.Serializable;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ProcessType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final EList<NodeType> node = new BasicEList<NodeType>();

    private final ParametersType parameters = new ParametersType();

    public EList<NodeType> getNode() {
        return node;
    }

    public ParametersType getParameters() {
        return parameters;
    }
}

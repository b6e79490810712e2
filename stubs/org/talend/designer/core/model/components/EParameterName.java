// Stand-in of the host studio: names of the nodes' standard parameters.
package org.talend.designer.core.model.components;

public enum EParameterName {
    /**
     * Only UNIQUE_NAME is defined here; the studio's enum names many more parameters.
     */
    UNIQUE_NAME;

    public String getName() {
        return name();
    }
}

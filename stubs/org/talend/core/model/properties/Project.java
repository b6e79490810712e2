// Stand-in of the host studio: a project as stored in the repository.
package org.talend.core.model.properties;

import java.io.Serializable;

public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;

    private String productVersion;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Upper-cased label here; the studio stores the technical label separately.
     */
    public String getTechnicalLabel() {
        return label.toUpperCase();
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
}

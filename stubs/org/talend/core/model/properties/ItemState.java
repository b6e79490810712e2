// Stand-in of the host studio: where an item lies in its type folder, and whether it is deleted.
package org.talend.core.model.properties;

import java.io.Serializable;

public class ItemState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path = ""; //$NON-NLS-1$

    private boolean deleted;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

// Stand-in of the host studio: an item's id, label and version.
package org.talend.core.model.properties;

import java.io.Serializable;

public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String label;

    private String version = "0.1"; //$NON-NLS-1$

    private Item item;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
        item.setProperty(this);
    }
}

// Stand-in of the host studio: a repository item, with its property and its state.
package org.talend.core.model.properties;

import java.io.Serializable;

public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private Property property;

    private final ItemState state = new ItemState();

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public ItemState getState() {
        return state;
    }
}

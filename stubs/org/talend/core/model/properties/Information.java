// Stand-in of the host studio: a message attached to an item.
package org.talend.core.model.properties;

public class Information {

    private String text;

    private InformationLevel level;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public InformationLevel getLevel() {
        return level;
    }

    public void setLevel(InformationLevel level) {
        this.level = level;
    }
}

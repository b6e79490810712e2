// Stand-in of the host studio: a checked item and the problems found in it.
package org.talend.migration.check;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.properties.Property;

public class MigrateItemInfo {

    private final Property property;

    private final List<Problem> problems = new ArrayList<Problem>();

    public MigrateItemInfo(Property property) {
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    public List<Problem> getProblems() {
        return problems;
    }
}

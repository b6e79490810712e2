// Stand-in of the host studio: the index of the repository's items, by id, with the version last indexed.
package org.talend.core.model.relationship;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.model.properties.Item;

public class RelationshipItemBuilder {

    private static final RelationshipItemBuilder INSTANCE = new RelationshipItemBuilder();

    private final Map<String, String> indexedVersions = new HashMap<String, String>();

    public static RelationshipItemBuilder getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateItem(Item item) {
        indexedVersions.put(item.getProperty().getId(), item.getProperty().getVersion());
    }
}

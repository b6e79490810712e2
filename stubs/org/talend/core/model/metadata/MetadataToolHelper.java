// Stand-in of the host studio: copies one schema's columns into another.
package org.talend.core.model.metadata;

public class MetadataToolHelper {

    public static void copyTable(IMetadataTable source, IMetadataTable target) {
        target.getListColumns().clear();
        target.getListColumns().addAll(source.getListColumns());
    }
}

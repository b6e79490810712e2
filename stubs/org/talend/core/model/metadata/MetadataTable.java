// Stand-in of the host studio: a schema as a list of column names.
package org.talend.core.model.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataTable implements IMetadataTable {

    private final List<String> columns = new ArrayList<String>();

    @Override
    public List<String> getListColumns() {
        return columns;
    }

    @Override
    public boolean sameMetadataAs(IMetadataTable other) {
        return columns.equals(other.getListColumns());
    }
}

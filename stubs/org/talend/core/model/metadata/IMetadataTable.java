// Stand-in of the host studio: the schema of a node's rows.
package org.talend.core.model.metadata;

import java.util.List;

public interface IMetadataTable {

    List<String> getListColumns();

    boolean sameMetadataAs(IMetadataTable other);
}

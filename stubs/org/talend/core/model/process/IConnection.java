// Stand-in of the host studio: a link between two nodes.
package org.talend.core.model.process;

import org.talend.core.model.metadata.IMetadataTable;

public interface IConnection {

    String getName();

    INode getSource();

    INode getTarget();

    IMetadataTable getMetadataTable();
}

// Stand-in of the host studio: a node of an open job.
package org.talend.core.model.process;

import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;

public interface INode {

    String getUniqueName();

    IProcess getProcess();

    IComponent getComponent();

    List<? extends IConnection> getIncomingConnections();

    List<? extends IConnection> getOutgoingConnections();

    IMetadataTable getMetadataTable(String metaName);

    IExternalNode getExternalNode();
}

// Stand-in of the host studio: a named link from one node to another, carrying the source's schema.
package org.talend.designer.core.ui.editor.connections;

import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.core.ui.editor.nodes.Node;

public class Connection implements IConnection {

    private final String name;

    private final Node source;

    private final Node target;

    public Connection(String name, Node source, Node target) {
        this.name = name;
        this.source = source;
        this.target = target;
        source.getOutgoingConnections().add(this);
        target.getIncomingConnections().add(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public INode getSource() {
        return source;
    }

    @Override
    public INode getTarget() {
        return target;
    }

    @Override
    public IMetadataTable getMetadataTable() {
        return source.getMetadataTable(source.getUniqueName());
    }
}

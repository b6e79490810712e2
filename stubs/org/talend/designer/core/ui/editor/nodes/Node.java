// Stand-in of the host studio: a node of an open job, kept on its saved model.
package org.talend.designer.core.ui.editor.nodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;

public class Node implements INode {

    private final NodeType nodeType;

    private final IProcess process;

    private final IComponent component;

    private final List<IConnection> incomingConnections = new ArrayList<IConnection>();

    private final List<IConnection> outgoingConnections = new ArrayList<IConnection>();

    private final Map<String, IMetadataTable> metadataTables = new HashMap<String, IMetadataTable>();

    private IExternalNode externalNode;

    public Node(NodeType nodeType, IProcess process, IComponent component) {
        this.nodeType = nodeType;
        this.process = process;
        this.component = component;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    @Override
    public String getUniqueName() {
        for (ElementParameterType parameter : nodeType.getElementParameter()) {
            if (EParameterName.UNIQUE_NAME.getName().equals(parameter.getName())) {
                return parameter.getValue();
            }
        }
        return null;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public List<IConnection> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<IConnection> getOutgoingConnections() {
        return outgoingConnections;
    }

    /** The node's schema of that name, made empty on first use. */
    @Override
    public IMetadataTable getMetadataTable(String metaName) {
        // A name with no schema gets a new empty table, stored under that name and returned on
        // later calls, whereas the studio's node gives null for a name it holds no schema of.
        return metadataTables.computeIfAbsent(metaName, name -> new MetadataTable());
    }

    @Override
    public IExternalNode getExternalNode() {
        return externalNode;
    }

    public void setExternalNode(IExternalNode externalNode) {
        this.externalNode = externalNode;
    }
}

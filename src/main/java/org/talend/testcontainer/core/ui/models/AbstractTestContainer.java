package org.talend.testcontainer.core.ui.models;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.OriginalNode;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.TestInstance;

/**
 * A test case open as a process: its nodes, the copies of its parent job's nodes among them, and its instances.
 */
public abstract class AbstractTestContainer extends Process {

    private final List<INode> addedTestNodes;

    private final InstanceManager instanceManager = new InstanceManager();

    public AbstractTestContainer(Property property, List<INode> testNodes) {
        super(property);
        // A given list is kept, not copied, so the caller's later changes to it show in
        // getTestNodes.
        this.addedTestNodes = testNodes == null ? new ArrayList<INode>() : testNodes;
    }

    private TestContainer getTestContainer() {
        // Assumes the property's item is a TestContainerItem with its model set; any other item
        // fails the cast.
        return ((TestContainerItem) getProperty().getItem()).getTestContainerProcess();
    }

    public String getOriginalJobID() {
        return getTestContainer().getOriginalJobID();
    }

    public String getParentVersion() {
        return getTestContainer().getParentVersion();
    }

    /** The nodes that copy the parent job's nodes, and the job's nodes that the test case was made with. */
    public List<INode> getTestNodes() {
        // Starts from a copy so the added list itself is never changed here.
        List<INode> testNodes = new ArrayList<INode>(addedTestNodes);
        for (INode node : getGraphicalNodes()) {
            for (OriginalNode originalNode : getTestContainer().getOriginalNodes()) {
                if (originalNode.getUniqueName().equals(node.getUniqueName())) {
                    testNodes.add(node);
                }
            }
        }
        return testNodes;
    }

    /** Gives the node the parameters that the parent job's saved node has now. */
    public void reLoadNode(INode node, NodeType nodeType) {
        // The node must be a Node, since its saved model is read through that class.
        copyParameters(nodeType, ((Node) node).getNodeType());
    }

    /** Replaces the test case node's parameters by copies of the job node's. */
    public static void copyParameters(NodeType jobNode, NodeType testNode) {
        // The job node and the test node must differ: the test list is cleared before the job list
        // is read.
        List<ElementParameterType> parameters = testNode.getElementParameter();
        parameters.clear();
        for (ElementParameterType jobParameter : jobNode.getElementParameter()) {
            // Only name and value are carried over, into new objects, so the two nodes share no
            // parameter object.
            ElementParameterType parameter = new ElementParameterType();
            parameter.setName(jobParameter.getName());
            parameter.setValue(jobParameter.getValue());
            parameters.add(parameter);
        }
    }

    /** Makes the nodes anew from another saved model of the test case. */
    public void updateProcess(ProcessType process) {
        loadXmlFile(process);
    }

    @Override
    protected IComponent createComponent(String componentName) {
        // Each call makes a new component; every other name goes to the usual lookup.
        if (TestContainerInputOutputComponent.NAME.equals(componentName)) {
            return new TestContainerInputOutputComponent();
        }
        return super.createComponent(componentName);
    }

    public InstanceManager getInstanceManager() {
        return instanceManager;
    }

    /**
     * The instances of the open test case.
     */
    public class InstanceManager {

        public List<TestInstance> getInstanceList() {
            // The live list of the saved model, not a copy.
            return getTestContainer().getTestInstanceList();
        }

        /** An instance's name names its generated test method, so it keeps only letters, digits and '_'. */
        public String validateInstanceName(String name) {
            // Each other character becomes one '_', so the length stays the same: "my test-1"
            // gives "my_test_1", and "é" gives "_". The name must not be null.
            return name.replaceAll("[^A-Za-z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}

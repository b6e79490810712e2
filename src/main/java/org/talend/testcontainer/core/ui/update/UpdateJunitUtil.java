/*
 * Pushes a saved job's node parameters into its test cases. updateRelationship accepts only a job
 * process, not a test case, and asks the test container provider service for the job's test cases.
 * For each node a test case records as copied, it finds the matching node in both the job and the
 * test case by the UNIQUE_NAME parameter. It then replaces the test case node's parameters with
 * copies of the job node's and saves the test case.
 */
package org.talend.testcontainer.core.ui.update;

import java.util.List;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.OriginalNode;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;

/**
 * Keeps the test cases of a job in step with it.
 */
public class UpdateJunitUtil {

    /**
     * Copies the saved job's nodes into the test cases' copies of them and saves the test cases: those made for the
     * job's version, or all of the job's test cases when updateAll is set.
     */
    public static void updateRelationship(IProcess curJobProcess, boolean updateAll) {
        if (!(curJobProcess instanceof IProcess2)) {
            return;
        }
        Item jobItem = ((IProcess2) curJobProcess).getProperty().getItem();
        // Test case items extend ProcessItem, so the second check keeps a test case from being
        // handled as a job that has test cases of its own.
        if (!(jobItem instanceof ProcessItem) || jobItem instanceof TestContainerItem) {
            return;
        }
        ITestContainerProviderService service = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
                .getService(ITestContainerProviderService.class);
        // updateAll picks every test case of the job. Otherwise only the test cases the service
        // links to the job's current version are picked.
        List<ProcessItem> testCases = updateAll ? service.getAllTestContainers((ProcessItem) jobItem)
                : service.getTestContainersByVersion((ProcessItem) jobItem);
        for (ProcessItem testCase : testCases) {
            // The cast relies on every item the service returns being a TestContainerItem.
            TestContainer testContainer = ((TestContainerItem) testCase).getTestContainerProcess();
            for (OriginalNode originalNode : testContainer.getOriginalNodes()) {
                // The job node is looked up in the job item's saved process model, not in the open
                // editor, so unsaved editor changes are not copied.
                NodeType jobNode = findNode(((ProcessItem) jobItem).getProcess().getNode(), originalNode.getUniqueName());
                NodeType testNode = findNode(testContainer.getNode(), originalNode.getUniqueName());
                // An original node missing on either side is skipped, for example after it was
                // removed from the job, and that test node keeps its old parameters.
                if (jobNode != null && testNode != null) {
                    AbstractTestContainer.copyParameters(jobNode, testNode);
                }
            }
            try {
                // Each test case is saved even when no node matched. A failed save is passed to
                // the exception handler, and the loop goes on with the next test case.
                ProxyRepositoryFactory.getInstance().save(testCase);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Returns the first node that has a UNIQUE_NAME parameter equal to uniqueName, or null. Nodes
     * are matched by that parameter's value, not by object identity.
     */
    private static NodeType findNode(List<NodeType> nodes, String uniqueName) {
        for (NodeType node : nodes) {
            for (ElementParameterType parameter : node.getElementParameter()) {
                if (EParameterName.UNIQUE_NAME.getName().equals(parameter.getName()) && uniqueName.equals(parameter.getValue())) {
                    return node;
                }
            }
        }
        return null;
    }
}

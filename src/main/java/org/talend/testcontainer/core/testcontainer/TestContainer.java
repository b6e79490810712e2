package org.talend.testcontainer.core.testcontainer;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

/**
 * The saved model of a test case: the nodes it holds, the job it tests (by id and version), its instances and the
 * job's nodes that it copies.
 */
public class TestContainer extends ProcessType {

    private static final long serialVersionUID = 1L;

    private String originalJobID;

    /**
     * When null, the parent job's latest version is used instead of a fixed one.
     */
    private String parentVersion;

    /**
     * Both lists are returned live, so callers add to and remove from the saved model directly.
     */
    private final EList<TestInstance> testInstanceList = new BasicEList<TestInstance>();

    private final EList<OriginalNode> originalNodes = new BasicEList<OriginalNode>();

    public String getOriginalJobID() {
        return originalJobID;
    }

    public void setOriginalJobID(String originalJobID) {
        this.originalJobID = originalJobID;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    public void setParentVersion(String parentVersion) {
        this.parentVersion = parentVersion;
    }

    public EList<TestInstance> getTestInstanceList() {
        return testInstanceList;
    }

    public EList<OriginalNode> getOriginalNodes() {
        return originalNodes;
    }
}

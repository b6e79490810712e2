package org.talend.testcontainer.core.testcontainer;

import java.io.Serializable;

/**
 * A node of the parent job that the test case holds a copy of, by its unique name.
 */
public class OriginalNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uniqueName;

    /**
     * Compared exactly, case included, with the unique names of nodes in the test case and in the
     * job.
     */
    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}

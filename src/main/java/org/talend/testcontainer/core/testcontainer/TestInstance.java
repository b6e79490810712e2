/*
 * Serializable record of one test instance: its name, an optional display name, the id of its test
 * case, its context, and its test data. The view keys the instance's history by name plus "_" plus
 * test case id. It labels the instance by display name when one is set, else by name.
 */
package org.talend.testcontainer.core.testcontainer;

import java.io.Serializable;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * One run of a test case: the context it runs in and the test data it reads.
 */
public class TestInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private String testContainerID;

    private String contextInstance;

    /**
     * The list is final and created empty, so callers add and remove test data through the
     * returned list itself.
     */
    private final EList<TestData> testDatas = new BasicEList<TestData>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTestContainerID() {
        return testContainerID;
    }

    public void setTestContainerID(String testContainerID) {
        this.testContainerID = testContainerID;
    }

    public String getContextInstance() {
        return contextInstance;
    }

    public void setContextInstance(String contextInstance) {
        this.contextInstance = contextInstance;
    }

    public EList<TestData> getTestDatas() {
        return testDatas;
    }
}

/*
 * Repository item that carries a test case's saved TestContainer model on top of the job data it
 * inherits from ProcessItem. The model is held by reference and exposed through a plain getter and
 * setter.
 */
package org.talend.testcontainer.core.testConProperties;

import org.talend.core.model.properties.ProcessItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;

/**
 * The repository item of a test case.
 */
public class TestContainerItem extends ProcessItem {

    private static final long serialVersionUID = 1L;

    private TestContainer testContainerProcess;

    public TestContainer getTestContainerProcess() {
        return testContainerProcess;
    }

    public void setTestContainerProcess(TestContainer testContainerProcess) {
        this.testContainerProcess = testContainerProcess;
    }
}

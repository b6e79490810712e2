/*
 * Answers questions about a test case's parent job. getParentJobItem loads the job from the
 * repository at the parent version the test case recorded, or at the job's latest version when
 * none is recorded. isSpark and isSparkStreaming resolve the parent job this way for a test case
 * item and use any other item as it is. They then compare that item's repository type with
 * ERepositoryObjectType.PROCESS_MR or PROCESS_STORM.
 */
package org.talend.testcontainer.core.ui.service;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;

/**
 * The plug-in's core service: a test case's parent job, and whether the job is a Spark batch or streaming one.
 */
public class TestContainerCoreService implements ITestContainerCoreService {

    @Override
    public boolean isSpark(Item item) {
        return getJobType(item) == ERepositoryObjectType.PROCESS_MR;
    }

    @Override
    public boolean isSparkStreaming(Item item) {
        return getJobType(item) == ERepositoryObjectType.PROCESS_STORM;
    }

    private ERepositoryObjectType getJobType(Item item) {
        try {
            Item job = item instanceof TestContainerItem ? getParentJobItem(item) : item;
            // A missing parent job gives a null type, so both checks then answer false.
            return job == null ? null : ERepositoryObjectType.getItemType(job);
        } catch (PersistenceException e) {
            // A repository read failure is swallowed into a null type, so both checks return false
            // instead of throwing.
            return null;
        }
    }

    /** The parent job at the version that the test case was made for, else at its latest version. */
    @Override
    public Item getParentJobItem(Item item) throws PersistenceException {
        if (!(item instanceof TestContainerItem)) {
            return null;
        }
        TestContainer testContainer = ((TestContainerItem) item).getTestContainerProcess();
        IRepositoryViewObject parent;
        // A recorded parent version pins the lookup to that exact version. Without one, the test
        // case follows whatever version of the job is newest.
        if (testContainer.getParentVersion() != null) {
            parent = ProxyRepositoryFactory.getInstance().getSpecificVersion(testContainer.getOriginalJobID(),
                    testContainer.getParentVersion(), true);
        } else {
            parent = ProxyRepositoryFactory.getInstance().getLastVersion(testContainer.getOriginalJobID());
        }
        // When the repository lookup finds nothing, the result is null. Otherwise the result is
        // the job's item, not its view object.
        return parent == null ? null : parent.getProperty().getItem();
    }
}

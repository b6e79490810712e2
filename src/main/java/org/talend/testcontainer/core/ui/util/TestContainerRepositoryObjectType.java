package org.talend.testcontainer.core.ui.util;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;

/**
 * The repository type of test cases, stored under the project's "tests" folder.
 */
public class TestContainerRepositoryObjectType {

    /**
     * One shared instance, so other code compares repository types with it by identity.
     */
    public static final ERepositoryObjectType testContainerType = new ERepositoryObjectType("TEST_CONTAINER", "tests", //$NON-NLS-1$ //$NON-NLS-2$
            TestContainerItem.class);
}

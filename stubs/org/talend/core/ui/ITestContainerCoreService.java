// Stand-in of the host studio: the core test case service that the plug-in implements.
package org.talend.core.ui;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;

public interface ITestContainerCoreService {

    boolean isSpark(Item item);

    boolean isSparkStreaming(Item item);

    Item getParentJobItem(Item item) throws PersistenceException;
}

// Stand-in of the host studio: a migration task that the studio runs on each item.
package org.talend.core.model.migration;

import org.talend.core.model.properties.Item;
import org.talend.migration.IMigrationTask;

public abstract class AbstractItemMigrationTask implements IMigrationTask {

    public abstract ExecutionResult execute(Item item);
}

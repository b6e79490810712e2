// Stand-in of the host studio: a migration task and the results it gives.
package org.talend.migration;

import java.util.Date;

public interface IMigrationTask {

    enum ExecutionResult {
        SUCCESS_WITH_ALERT,
        SUCCESS_NO_ALERT,
        NOTHING_TO_DO,
        FAILURE
    }

    Date getOrder();
}

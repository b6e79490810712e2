/*
 * Fills in a missing parent job version on test container items during migration. For a test
 * container with no parent version, it takes the version of the latest revision of the original
 * job, stores it on the model and saves the item. Items of other types, or with a version already
 * set, are left alone.
 */
package org.talend.testcontainer.core.ui.migration;

import java.util.Date;
import java.util.GregorianCalendar;

import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;

public class TestCaseParentVersionMigrationTask extends AbstractItemMigrationTask {

    private static final ProxyRepositoryFactory FACTORY = ProxyRepositoryFactory.getInstance();

    @Override
    public Date getOrder() {
        // Fixed instant that places this task among the other migration tasks; the routines task
        // returns a later one.
        GregorianCalendar gc = new GregorianCalendar(2016, 7, 11, 12, 0, 0);
        return gc.getTime();
    }

    @Override
    public ExecutionResult execute(Item item) {
        TestContainer processType = null;
        if (!(item instanceof TestContainerItem)) {
            return ExecutionResult.NOTHING_TO_DO;
        }
        processType = ((TestContainerItem) item).getTestContainerProcess();
        // Only an unset version is filled, so running the task again on a migrated item returns
        // NOTHING_TO_DO.
        if (processType.getParentVersion() == null) {
            try {
                IRepositoryViewObject parentObj = FACTORY.getLastVersion(processType.getOriginalJobID());
                // No revision of the original job exists, so there is no version to record.
                if (parentObj == null) {
                    return ExecutionResult.FAILURE;
                }
                String pVersion = parentObj.getProperty().getVersion();
                processType.setParentVersion(pVersion);
                FACTORY.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_NO_ALERT;
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
                return ExecutionResult.FAILURE;
            }
        }
        return ExecutionResult.NOTHING_TO_DO;
    }

}

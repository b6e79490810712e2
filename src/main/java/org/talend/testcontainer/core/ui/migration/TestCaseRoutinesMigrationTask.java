/*
 * Copies routine parameters from a test container's parent job into the test container during
 * migration. The parent is looked up by the stored parent version when there is one, and otherwise
 * by the original job's latest version, so it also works on items that still have no parent
 * version. Routines whose id the test container already has are kept as they are. Only the missing
 * ones are appended, and then the item is saved.
 */
package org.talend.testcontainer.core.ui.migration;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;

public class TestCaseRoutinesMigrationTask extends AbstractItemMigrationTask {

    private static final ProxyRepositoryFactory FACTORY = ProxyRepositoryFactory.getInstance();

    @Override
    public Date getOrder() {
        // Returns a later instant than the parent-version migration task.
        GregorianCalendar gc = new GregorianCalendar(2019, 5, 9, 12, 0, 0);
        return gc.getTime();
    }

    @Override
    public ExecutionResult execute(Item item) {
        TestContainer processType = null;
        if (!(item instanceof TestContainerItem)) {
            return ExecutionResult.NOTHING_TO_DO;
        }
        processType = ((TestContainerItem) item).getTestContainerProcess();
        EList<RoutinesParameterType> routines = processType.getParameters()
                .getRoutinesParameter();
        try {
            String parentVersion = processType.getParentVersion();
            IRepositoryViewObject parentObj = null;
            if (parentVersion != null) {
                // Fetches the revision whose version matches the stored parent version rather than
                // the newest one.
                parentObj = FACTORY.getSpecificVersion(processType.getOriginalJobID(), parentVersion, true);
            } else {
                parentObj = FACTORY.getLastVersion(processType.getOriginalJobID());
            }
            if (parentObj == null) {
                return ExecutionResult.FAILURE;
            }
            Item parItem = parentObj.getProperty().getItem();
            // Only a process item carries routine parameters to copy; any other parent type gives
            // NOTHING_TO_DO without saving.
            if (parItem instanceof ProcessItem) {
                ProcessType parent = ((ProcessItem) parItem).getProcess();
                EList<RoutinesParameterType> parRoutines = parent.getParameters().getRoutinesParameter();
                // Missing routines are gathered first and appended after the scan, so the list
                // being compared does not change during the loop. The scan checks only the test
                // container's own entries, so a parent listing the same id twice adds it twice.
                List<RoutinesParameterType> needAdd = new ArrayList<>();
                for (RoutinesParameterType pRou : parRoutines) {
                    boolean found = false;
                    for (RoutinesParameterType cRou : routines) {
                        if (cRou.getId().equals(pRou.getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        needAdd.add(pRou);
                    }
                }
                processType.getParameters().getRoutinesParameter().addAll(needAdd);
                // Saved even when nothing was missing, so a matched item still reports
                // SUCCESS_NO_ALERT.
                FACTORY.save(item, new boolean[] { true });
                return ExecutionResult.SUCCESS_NO_ALERT;
            }
            return ExecutionResult.NOTHING_TO_DO;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return ExecutionResult.FAILURE;
        }
    }

}

/*
 * Exercises the test-case migration tasks and the migration check handler against the one studio
 * that TestStudio.start brings up for the whole run. Each test creates its own job and test case
 * through HostExample under labels no other test uses, so the tests can share the Demo repository.
 * The parent-version task pins a test case to a version of its job, and the routines task merges
 * the job's routines into the test case. The check handler runs the instances and reports their
 * failures as problems.
 */
package org.talend.testcontainer.core.ui.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.talend.core.ui.host.HostExample.createJob;
import static org.talend.core.ui.host.HostExample.createTestCase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.EList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.migration.IMigrationTask.ExecutionResult;
import org.talend.migration.check.MigrateItemInfo;
import org.talend.migration.check.Problem;
import org.talend.migration.check.ProblemCategory;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.TestStudio;
import org.talend.testcontainer.core.ui.migrationcheck.TestCaseMigrationCheckHandler;

public class MigrationTest {

    /**
     * TestStudio.start is synchronized and starts the studio only on its first call, so other test
     * classes in the same run reuse the same display and project.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestStudio.start();
    }

    /**
     * Appends a routine reference with only its id set, because the tests compare routine lists by
     * id and order alone.
     */
    private static void addRoutine(EList<RoutinesParameterType> routines, String id) {
        RoutinesParameterType routine = new RoutinesParameterType();
        routine.setId(id);
        routines.add(routine);
    }

    /**
     * Runs the check on the repository's latest version of the test case, not on the in-memory
     * item, so any change must be saved first. It asserts that exactly one item info comes back
     * and that every problem is a compilation error, then returns only the problems' texts. An
     * empty list means no problem was reported.
     */
    private static List<String> check(TestContainerItem testCase) throws Exception {
        TestCaseMigrationCheckHandler handler = new TestCaseMigrationCheckHandler();
        handler.setObjectsToCheck(Collections.singletonList(ProxyRepositoryFactory.getInstance().getLastVersion(
                testCase.getProperty().getId())));
        List<MigrateItemInfo> infos = handler.checkMigration();
        assertEquals(1, infos.size());
        infos.get(0).getProblems().forEach(problem -> assertEquals(ProblemCategory.COMPILATION_ERROR, problem.getCategory()));
        return infos.get(0).getProblems().stream().map(Problem::getProblem).collect(Collectors.toList());
    }

    /**
     * The test case is made for 0.1, and the job then gets 0.2. Once the parent version is
     * cleared, the task pins it to 0.2, the job's newest version, and reports success without an
     * alert. A second run finds nothing to change, and a job item is not a test case, so it also
     * gives NOTHING_TO_DO.
     */
    @Test
    public void pinsTestCasesToParentVersion() throws Exception {
        ProcessItem job = createJob("Pinned", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "PinnedTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestStudio.newVersion(job, "0.2"); //$NON-NLS-1$
        testCase.getTestContainerProcess().setParentVersion(null);
        TestCaseParentVersionMigrationTask task = new TestCaseParentVersionMigrationTask();
        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, task.execute(testCase));
        assertEquals("0.2", testCase.getTestContainerProcess().getParentVersion()); //$NON-NLS-1$
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(testCase));
        assertEquals(ExecutionResult.NOTHING_TO_DO, task.execute(job));
        // a test case whose job is gone
        testCase.getTestContainerProcess().setParentVersion(null);
        testCase.getTestContainerProcess().setOriginalJobID("gone"); //$NON-NLS-1$
        // The original job id points at no job, so the task has no version to pin and reports
        // FAILURE.
        assertEquals(ExecutionResult.FAILURE, task.execute(testCase));
    }

    /**
     * The job lists r1 then r2, and the test case ends as r2 then r1. The r2 already present keeps
     * its place, the missing r1 is appended after it, and r2 is not added a second time.
     */
    @Test
    public void addsParentRoutinesToTestCases() throws Exception {
        ProcessItem job = createJob("Routined", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addRoutine(job.getProcess().getParameters().getRoutinesParameter(), "r1"); //$NON-NLS-1$
        addRoutine(job.getProcess().getParameters().getRoutinesParameter(), "r2"); //$NON-NLS-1$
        TestContainerItem testCase = createTestCase(job, "RoutinedTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        EList<RoutinesParameterType> routines = testCase.getTestContainerProcess().getParameters().getRoutinesParameter();
        addRoutine(routines, "r2"); //$NON-NLS-1$
        assertEquals(ExecutionResult.SUCCESS_NO_ALERT, new TestCaseRoutinesMigrationTask().execute(testCase));
        assertEquals(Arrays.asList("r2", "r1"), routines.stream().map(RoutinesParameterType::getId).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void turnsFailedTestsIntoProblems() throws Exception {
        ProcessItem job = createJob("Checked", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "CheckedTest", "in.csv", "Good", "Bad"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Index 1 is the Bad instance because instances keep the order given to createTestCase.
        // The save is needed because check reads the repository's latest version.
        testCase.getTestContainerProcess().getTestInstanceList().get(1).getTestDatas().get(0).setValue("missing.csv"); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().save(testCase);
        List<String> problems = check(testCase);
        // Good still points at in.csv and yields no problem, so the one problem belongs to Bad.
        // Its text starts with the instance name, then the assertion error with its failure count,
        // then the missing data file's path. That path holds the project and test case names
        // lower-cased, with the version's dot as an underscore.
        assertEquals(1, problems.size());
        assertTrue(problems.get(0), problems.get(0).startsWith("Instance: Bad - java.lang.AssertionError: Failure=1 " //$NON-NLS-1$
                + "missing test data: /demo/checkedtest_0_1/datas/missing.csv ")); //$NON-NLS-1$
    }

    /**
     * An instance whose run produced no report is still listed, with a fixed "Executed failed"
     * text instead of an assertion message.
     */
    @Test
    public void reportsInstancesThatRanNoTest() throws Exception {
        ProcessItem job = createJob("Unbuilt", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // a name that is no Java name breaks the build, so no report is written
        TestContainerItem testCase = createTestCase(job, "UnbuiltTest", "in.csv", "bad-name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Arrays.asList("Instance: bad-name - Executed failed"), check(testCase)); //$NON-NLS-1$
    }
}

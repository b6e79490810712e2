/*
 * Covers how HistoryHandler turns JUnit XML run reports into HistoryObject durations, pass and
 * fail counts, percentages and logs. It also covers the naming of a test case's report, the
 * keeping of its ten newest run reports, and the rules that differ for Spark jobs. The shared
 * instance I1 and the FAILED report feed the parsing tests, which derive variants by string
 * replacement, while the other tests build real jobs and test cases in the studio from
 * TestStudio.start.
 */
package org.talend.testcontainer.core.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.talend.core.ui.host.HostExample.createJob;
import static org.talend.core.ui.host.HostExample.createTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.SparkJobItem;
import org.talend.core.model.properties.SparkStreamingJobItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.core.ui.host.HostExample;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestData;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.TestStudio;
import org.talend.testcontainer.core.ui.models.HistoryObject;
import org.talend.testcontainer.core.ui.models.HistoryTreeNode;

public class HistoryHandlerTest {

    /**
     * One testcase whose name ends in testI1 and that took 125.5 seconds. It has one failure whose
     * message holds "Failure=1" and whose body reads "expected 2 rows", plus one stderr line and
     * one stdout line.
     */
    private static final String FAILED = "<testsuite><testcase name=\"a.b.testI1\" time=\"125.5\">" //$NON-NLS-1$
            + "<failure message=\"tAssert_1 Failure=1\">expected 2 rows</failure><system-err>stderr line</system-err>" //$NON-NLS-1$
            + "<system-out>stdout line</system-out></testcase></testsuite>"; //$NON-NLS-1$

    /**
     * An instance named I1 that belongs to no test case, used only by read to match report
     * testcases by name.
     */
    private static TestInstance instance;

    @BeforeClass
    public static void start() throws Exception {
        TestStudio.start();
        instance = new TestInstance();
        instance.setName("I1"); //$NON-NLS-1$
    }

    /**
     * Writes the report text to a temporary file and parses it into a new HistoryObject for the
     * shared instance. asserts is the number of asserts the run is taken to have, and esb picks
     * the ESB reader. The handler is built with a null repository object.
     */
    private static HistoryObject read(String report, int asserts, boolean esb) throws Exception {
        File file = File.createTempFile("report", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(file.toPath(), report);
        HistoryObject history = new HistoryObject(instance);
        if (esb) {
            new HistoryHandler(null).readXMLFileForESB(instance, file, history, asserts);
        } else {
            new HistoryHandler(null).readXMLFile(instance, file, history, asserts);
        }
        return history;
    }

    @Test
    public void keepsNewestTenRunReports() throws Exception {
        ProcessItem job = createJob("Report", "0.1", "tAssert_1", "tAssert_2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TestContainerItem testCase = createTestCase(job, "ReportTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IRepositoryViewObject testObject = ProxyRepositoryFactory.getInstance().getLastVersion(testCase.getProperty().getId());
        IRepositoryViewObject jobObject = ProxyRepositoryFactory.getInstance().getLastVersion(job.getProperty().getId());
        HistoryHandler handler = new HistoryHandler(testObject);
        String reportName = handler.getXmlFileName("DEMO", testObject, jobObject).toString(); //$NON-NLS-1$
        // The name is TEST-, the project, the job and the test case as label_version with the dot
        // as an underscore, then the test case's label followed by "Test", and .xml.
        assertEquals("TEST-DEMO.Report_0_1.ReportTest_0_1.ReportTestTest.xml", reportName); //$NON-NLS-1$
        // the run's surefire report, and ten older runs in the history
        IFolder reports = IRunProcessService.get().getTalendJobJavaProject(testCase.getProperty()).getTargetFolder()
                .getFolder("surefire-reports"); //$NON-NLS-1$
        reports.getLocation().toFile().mkdirs();
        Files.writeString(reports.getLocation().append(reportName).toFile().toPath(), FAILED);
        Files.writeString(reports.getLocation().append("TEST-other.xml").toFile().toPath(), FAILED); //$NON-NLS-1$
        IFolder history = HostExample.getService().getProcessFolder(job.getProperty().getId()).getFolder("history_ReportTest_0.1"); //$NON-NLS-1$
        File historyDir = history.getLocation().toFile();
        historyDir.mkdirs();
        for (int i = 0; i < 10; i++) {
            Files.writeString(new File(historyDir, "01010100000" + i + "_" + reportName).toPath(), FAILED); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The files were written through java.io, so the workspace lists them only after this
        // refresh.
        history.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        handler.copyHistoryFiles(testObject);
        List<IFile> files = HostExample.getService().getTestReportFiles(testCase);
        assertEquals(10, files.size());
        assertFalse(files.get(0).getName().startsWith("0101")); //$NON-NLS-1$
        assertTrue(files.get(0).getName().endsWith("_" + reportName)); //$NON-NLS-1$
        // Worked case: the ten history files plus the copied report make eleven, and ten are
        // listed, newest first. The copied report has no 0101 prefix and comes first, 010101000001
        // comes last, and 010101000000 is gone.
        assertEquals("010101000001_" + reportName, files.get(9).getName()); //$NON-NLS-1$
        // each kept report is read into the instance's history
        TestInstance testInstance = testCase.getTestContainerProcess().getTestInstanceList().get(0);
        HistoryTreeNode node = new HistoryTreeNode(testInstance);
        // Each listed report is read into a HistoryObject keyed by its file name. The job has two
        // tAssert nodes, so one failure out of two gives 50 percent.
        handler.setDataForHistory(null, testInstance, node);
        assertEquals(10, node.getHistoryList().size());
        HistoryObject run = node.getHistoryMap().get(files.get(0).getName());
        assertEquals(1, run.getFailCount());
        assertEquals(50, run.getPercent());
        // every report read keeps the product version, not only the first
        for (HistoryObject read : node.getHistoryList()) {
            assertEquals("1.0.0", read.getVersion()); //$NON-NLS-1$
        }
    }

    @Test
    public void keepsSparkRules() throws Exception {
        // The job has two tCollectAndCheck nodes and one tAssert node. This test checks the Spark
        // rules for data values, data copies, the history folder and the assert count.
        SparkJobItem job = createJob(new SparkJobItem(), "Spark", "0.1", "tCollectAndCheck_1", "tCollectAndCheck_2", "tAssert_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        TestContainerItem testCase = createTestCase(job, "SparkTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestInstance testInstance = testCase.getTestContainerProcess().getTestInstanceList().get(0);
        // A test data with an empty value checks that a Spark lookup returns the value unchanged,
        // not a data-folder path.
        TestData empty = new TestData();
        empty.setName("empty"); //$NON-NLS-1$
        empty.setValue(""); //$NON-NLS-1$
        testInstance.getTestDatas().add(empty);
        // the data values are given as they are, and no file is copied
        IProcess process = TestStudio.open(testCase);
        assertEquals("in.csv", HostExample.getService().getTestDataValue(process, "I1", "input")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("", HostExample.getService().getTestDataValue(process, "I1", "empty")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        HostExample.getService().copyDataSetFiles(process, new Path("sparkcopy")); //$NON-NLS-1$
        // For a Spark test case, copying data set files does not even create the target folder.
        assertFalse(ProcessorUtilities.getCodeProject().getFolder("sparkcopy").exists()); //$NON-NLS-1$
        // the history counts the two tCollectAndCheck nodes as the asserts: one failure is half
        IFolder history = HostExample.getService().getProcessFolder(job.getProperty().getId()).getFolder("history_SparkTest_0.1"); //$NON-NLS-1$
        // A Spark job's folder sits under process_mr, one level above the history folder.
        assertEquals("process_mr", history.getParent().getParent().getName()); //$NON-NLS-1$
        history.getLocation().toFile().mkdirs();
        Files.writeString(history.getLocation().append("TEST-spark.xml").toFile().toPath(), FAILED); //$NON-NLS-1$
        HistoryTreeNode node = new HistoryTreeNode(testInstance);
        new HistoryHandler(null).setDataForHistory(null, testInstance, node);
        // Only the two tCollectAndCheck nodes count as asserts, not all three nodes, so one
        // failure gives 50 percent.
        assertEquals(50, node.getHistoryMap().get("TEST-spark.xml").getPercent()); //$NON-NLS-1$
        // a Spark streaming job's test case is told apart as streaming
        ITestContainerCoreService core = (ITestContainerCoreService) GlobalServiceRegister.getDefault()
                .getService(ITestContainerCoreService.class);
        TestContainerItem streaming = createTestCase(createJob(new SparkStreamingJobItem(), "Streaming", "0.1", "tLogRow_1"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "StreamingTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The streaming job's test case counts as streaming and not as Spark, and the batch Spark
        // test case is not streaming.
        assertTrue(core.isSparkStreaming(streaming));
        assertFalse(core.isSpark(streaming));
        assertFalse(core.isSparkStreaming(testCase));
    }

    @Test
    public void readsReportIntoHistory() throws Exception {
        // Worked case: with 4 asserts and "Failure=1" in the message, there is 1 failure, 3
        // successes and 75 percent. The 125.5 seconds show as 2min5.5s. The fail logs keep the
        // failure body and stderr but not stdout.
        HistoryObject failed = read(FAILED, 4, false);
        assertEquals("2min5.5s", failed.getDuration()); //$NON-NLS-1$
        assertEquals(1, failed.getFailCount());
        assertEquals(3, failed.getSuccessfulCount());
        assertEquals(75, failed.getPercent());
        assertEquals(Arrays.asList("expected 2 rows", "stderr line"), failed.getFailLogs()); //$NON-NLS-1$ //$NON-NLS-2$
        // no count in the message: all asserts failed
        HistoryObject uncounted = read(FAILED.replace("Failure=1", "broken"), 4, false); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(4, uncounted.getFailCount());
        assertEquals(0, uncounted.getPercent());
        // an error overrides a partial result
        HistoryObject error = read(FAILED.replace("<system-err>", "<error>boom</error><system-err>"), 4, false); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(0, error.getSuccessfulCount());
        assertEquals(4, error.getFailCount());
        // A testcase without a failure passes all its asserts, for 100 percent, and its 42.0
        // seconds show as "42.0s".
        HistoryObject passed = read("<testsuite><testcase name=\"testI1\" time=\"42.0\"/></testsuite>", 2, false); //$NON-NLS-1$
        assertEquals("42.0s", passed.getDuration()); //$NON-NLS-1$
        assertEquals(100, passed.getPercent());
        assertTrue(passed.isLoaded());
        // another instance's test case is not read
        assertFalse(read(FAILED.replace("testI1", "testI2"), 2, false).isLoaded()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void readsReportIntoHistoryForEsb() throws Exception {
        // The ESB reader counts any failure as all asserts failing, 4 and 0 percent, whatever
        // count the message gives. Its logs hold the message with a newline added, the failure
        // body, stdout and then stderr.
        HistoryObject failed = read(FAILED, 4, true);
        assertEquals(4, failed.getFailCount());
        assertEquals(0, failed.getPercent());
        assertEquals(Arrays.asList("tAssert_1 Failure=1\n", "expected 2 rows", "stdout line", "stderr line"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                failed.getFailLogs());
        // a clean run without asserts leaves the counts unset
        HistoryObject passed = read("<testsuite><testcase name=\"testI1\" time=\"1\"/></testsuite>", 0, true); //$NON-NLS-1$
        assertEquals(0, passed.getPercent());
        assertTrue(passed.isLoaded());
    }
}

/*
 * Checks the answers ITestContainerProviderService gives about test cases: telling them apart from
 * jobs, finding the parent job at the right version, listing a job's test cases, reading instances
 * and test data, handling data files, copying test cases with a job, keeping them in step with a
 * changed job, and collecting their modules. Every test runs in the single studio from
 * TestStudio.start and uses the service fetched once from HostExample. Each test builds its own
 * job under a label no other test uses. Many steps save through the factory and then read back the
 * latest version, so a save has to come before such a read.
 */
package org.talend.testcontainer.core.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.talend.core.ui.host.HostExample.createJob;
import static org.talend.core.ui.host.HostExample.createNode;
import static org.talend.core.ui.host.HostExample.createTestCase;
import static org.talend.testcontainer.core.ui.TestStudio.newVersion;
import static org.talend.testcontainer.core.ui.TestStudio.open;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Information;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.service.IXmlMapService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.host.HostExample;
import org.talend.designer.core.DesignerPlugin;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.TestStudio;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.TestContainerInputOutputComponent;
import org.talend.testcontainer.core.ui.util.RunTestContainerUtil;

public class TestContainerProviderServiceTest {

    /**
     * Set once in start and shared by every test in the class.
     */
    private static ITestContainerProviderService service;

    /**
     * The repository factory's single instance, used here to save items and to look up the latest
     * version of an id.
     */
    private static final ProxyRepositoryFactory FACTORY = ProxyRepositoryFactory.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        TestStudio.start();
        service = HostExample.getService();
    }

    /**
     * Turns items into "label version" strings sorted alphabetically, so the assertions do not
     * depend on the order the service returns items in. For example, ListerA at 0.1 and 0.2 become
     * "ListerA 0.1" and "ListerA 0.2".
     */
    private static List<String> labels(List<ProcessItem> items) {
        return items.stream().map(item -> item.getProperty().getLabel() + " " + item.getProperty().getVersion()).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Removes any parameter of the same name before adding the new one, so the node keeps a single
     * entry under that name. The new entry always goes to the end of the node's parameter list.
     */
    private static void setParameter(NodeType node, String name, String value) {
        ElementParameterType parameter = new ElementParameterType();
        parameter.setName(name);
        parameter.setValue(value);
        node.getElementParameter().removeIf(old -> old.getName().equals(name));
        node.getElementParameter().add(parameter);
    }

    /**
     * Each check pairs a test-case object with its job counterpart, so the service has to answer
     * yes for one and no for the other. This covers items, repository types, open processes,
     * graphical nodes and components.
     */
    @Test
    public void tellsTestCasesApart() throws Exception {
        ProcessItem job = createJob("Apart", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "ApartTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        AbstractTestContainer process = open(testCase);
        Process jobProcess = (Process) CoreRuntimePlugin.getInstance().getDesignerCoreService().getProcessFromProcessItem(job);
        assertTrue(service.isTestContainerItem(testCase));
        assertFalse(service.isTestContainerItem(job));
        assertTrue(service.isTestContainerType(service.getTestCaseObjectType()));
        assertFalse(service.isTestContainerType(ERepositoryObjectType.PROCESS));
        assertTrue(service.isTestContainerProcess(process));
        assertFalse(service.isTestContainerProcess(jobProcess));
        assertTrue(service.isOriginalNode(process.getGraphicalNodes().get(0)));
        assertFalse(service.isOriginalNode(jobProcess.getGraphicalNodes().get(0)));
        assertTrue(service.isTestCaseComponent(new TestContainerInputOutputComponent()));
        assertFalse(service.isTestCaseComponent(process.getGraphicalNodes().get(0).getComponent()));
        // Test case files live under the tests process folder, in a subfolder named by the job's
        // id, as label_version.properties.
        IPath itemPath = new Path("/DEMO/tests/process").append(job.getProperty().getId()).append("ApartTest_0.1.properties"); //$NON-NLS-1$ //$NON-NLS-2$
        // A path under the tests tree counts as matching /DEMO/process, the folder of the jobs it
        // tests, but does not count as matching /DEMO/tests.
        assertTrue(service.isMatchedPath(new Path("/DEMO/process"), itemPath)); //$NON-NLS-1$
        assertFalse(service.isMatchedPath(new Path("/DEMO/tests"), itemPath)); //$NON-NLS-1$
        // For a job's repository node, the top node path is the tests process folder, not the
        // job's own folder.
        assertEquals(new Path("/DEMO/tests/process"), //$NON-NLS-1$
                service.getWorkspaceTopNodePath(FACTORY.getLastVersion(job.getProperty().getId()).getRepositoryNode()));
    }

    /**
     * The test case records 0.1 as its parent version, so after the job gains 0.2 the service
     * still returns the 0.1 item itself, and an open process at 0.1. getOriginalID gives the job's
     * id for the test case item, its open process and its repository object, and null for the job.
     */
    @Test
    public void findsParentJobAtItsVersion() throws Exception {
        ProcessItem job = createJob("Parent", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "ParentTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ProcessItem latest = newVersion(job, "0.2"); //$NON-NLS-1$
        AbstractTestContainer process = open(testCase);
        assertSame(job, service.getParentJobItem(testCase));
        assertEquals("0.1", ((IProcess2) service.getParentJobProcess(process)).getVersion()); //$NON-NLS-1$
        assertEquals("0.1", service.getParentVersion(testCase)); //$NON-NLS-1$
        assertEquals(job.getProperty().getId(), service.getOriginalID(testCase));
        assertEquals(job.getProperty().getId(), service.getOriginalID(process));
        assertEquals(job.getProperty().getId(), service.getOriginalID(FACTORY.getLastVersion(testCase.getProperty().getId())));
        assertNull(service.getOriginalID(job));
        // without a parent version, the latest version of the job
        testCase.getTestContainerProcess().setParentVersion(null);
        // With no recorded version, the lookup falls back to the newest job version, so it returns
        // the very item that newVersion saved.
        assertSame(latest, service.getParentJobItem(testCase));
        assertEquals("0.2", ((IProcess2) service.getParentJobProcess(process)).getVersion()); //$NON-NLS-1$
    }

    /**
     * Worked case: ListerA exists at 0.1 and 0.2, and ListerB at 0.1 is marked deleted. The
     * one-argument listing returns all three. With this data, the (true, false) form drops ListerA
     * 0.1, keeping only each case's latest version, and (true, true) also drops the deleted
     * ListerB.
     */
    @Test
    public void listsTestCasesOfJob() throws Exception {
        ProcessItem job = createJob("Lister", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem first = createTestCase(job, "ListerA", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        newVersion(first, "0.2"); //$NON-NLS-1$
        TestContainerItem deleted = createTestCase(job, "ListerB", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // ListerB's only test data is emptied before the save, which is what later gives it a
        // warning in its informations.
        deleted.getTestContainerProcess().getTestInstanceList().get(0).getTestDatas().get(0).setValue(""); //$NON-NLS-1$
        deleted.getState().setDeleted(true);
        FACTORY.save(deleted);
        assertEquals(Arrays.asList("ListerA 0.1", "ListerA 0.2", "ListerB 0.1"), labels(service.getAllTestContainers(job))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Arrays.asList("ListerA 0.2", "ListerB 0.1"), labels(service.getAllTestContainers(job, true, false))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Arrays.asList("ListerA 0.2"), labels(service.getAllTestContainers(job, true, true))); //$NON-NLS-1$
        assertEquals(1, service.listExistingTestCases(job.getProperty().getId()).size());
        // hasTestCase is true for a job with test cases and false for a newly created job that has
        // none.
        assertTrue(service.hasTestCase(job.getProperty()));
        assertFalse(service.hasTestCase(createJob("Alone", "0.1", "tLogRow_1").getProperty())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // only the test cases made for the job's version
        ProcessItem latest = newVersion(job, "0.2"); //$NON-NLS-1$
        // ListerC is made from job version 0.2 and is itself at 0.1. Listing by the version of
        // latest returns only ListerC, not ListerA or ListerB, which were made for 0.1.
        createTestCase(latest, "ListerC", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Arrays.asList("ListerC 0.1"), labels(service.getTestContainersByVersion(latest))); //$NON-NLS-1$
        // a test data without a file gives a warning
        List<Information> informations = service.getTestContainerInformations(deleted);
        // The warning's text joins the instance name and the data name with an underscore, I1 and
        // input here. ListerA's data still names a file, so it yields no information at all.
        assertEquals("I1_input", informations.get(0).getText()); //$NON-NLS-1$
        assertEquals(InformationLevel.WARN_LITERAL, informations.get(0).getLevel());
        assertTrue(service.getTestContainerInformations(first).isEmpty());
    }

    /**
     * Both instances get a single test data named input, bound to the job's FILENAME parameter
     * with in.csv. Its value comes back as a path under the test case's folder, with the names
     * lower-cased and the version's dot as an underscore.
     */
    @Test
    public void readsInstancesAndTestData() throws Exception {
        ProcessItem job = createJob("Reader", "0.1", "tFileInputDelimited_1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TestContainerItem testCase = createTestCase(job, "ReaderTest", "in.csv", "I1", "I2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        AbstractTestContainer process = open(testCase);
        assertEquals(Arrays.asList("I1", "I2"), service.getTestInstances(process)); //$NON-NLS-1$ //$NON-NLS-2$
        // the instance to run filters one listing only
        RunTestContainerUtil.runInstance = testCase.getTestContainerProcess().getTestInstanceList().get(1);
        assertEquals(Arrays.asList("I2"), service.getTestInstances(process)); //$NON-NLS-1$
        assertEquals(Arrays.asList("I1", "I2"), service.getTestInstances(process)); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(Arrays.asList("input"), service.getTestData(process, "I1")); //$NON-NLS-1$ //$NON-NLS-2$
        // I2 reports Default as its context.
        assertEquals("Default", service.getInstanceContext(process, "I2")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("/demo/readertest_0_1/datas/in.csv", service.getTestDataValue(process, "I1", "input")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals("FILENAME", service.getTestDataParamemter(process, "I1", "input")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // a plain process of the test case's item is no open test case
        Process plain = new Process(testCase.getProperty());
        // Both lookups give null for this process instead of reading the item's instances.
        assertNull(service.getTestDataValue(plain, "I1", "input")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(service.getTestDataParamemter(plain, "I1", "input")); //$NON-NLS-1$ //$NON-NLS-2$
        // The test case's model holds a node list equal to the job's node list.
        assertEquals(job.getProcess().getNode(), service.getOriginalNodes(testCase.getTestContainerProcess()));
        assertSame(testCase.getTestContainerProcess(), service.getTestContainerProcess(testCase));
        // a test case loaded from elsewhere replaces the open one's model
        TestContainerItem remote = createTestCase(job, "ReaderRemote", "in.csv", "R1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainer original = testCase.getTestContainerProcess();
        // After the swap, the open process lists the remote case's R1 instance, and the call
        // returns the model that was in use before it.
        assertSame(original, service.loadRemoteTestContainer(testCase, process, remote.getProperty()));
        assertEquals(Arrays.asList("R1"), service.getTestInstances(process)); //$NON-NLS-1$
        TestContainer set = new TestContainer();
        // The setter puts the same object in both the item's process and its test-container
        // process.
        service.setTestContainerProcess(set, testCase);
        assertSame(set, testCase.getProcess());
        assertSame(set, testCase.getTestContainerProcess());
    }

    /**
     * A job's folder is /DEMO/tests/process/<job id>, and it is the same whether it is fetched by
     * id alone or with a null first argument. The source path keeps only the file name of its
     * argument, so "in/data.csv" maps to the data folder's data.csv, while an empty argument gives
     * null.
     */
    @Test
    public void keepsDataFiles() throws Exception {
        ProcessItem job = createJob("Data", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "DataTest", "data.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String jobId = job.getProperty().getId();
        IFolder folder = service.getProcessFolder(jobId);
        assertEquals(new Path("/DEMO/tests/process").append(jobId), folder.getFullPath()); //$NON-NLS-1$
        assertEquals(folder, service.getProcessFolder(null, jobId));
        assertEquals("data.csv", service.getDataFiles(testCase).get(0).getName()); //$NON-NLS-1$
        assertEquals("/demo/datatest_0_1/datas/data.csv", service.getDataFileSourcePath(testCase, "in/data.csv")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNull(service.getDataFileSourcePath(testCase, "")); //$NON-NLS-1$
        // Copies the open test case's data files into the named folder of the code project,
        // keeping their file names.
        service.copyDataSetFiles(open(testCase), new Path("datacopy")); //$NON-NLS-1$
        assertTrue(ProcessorUtilities.getCodeProject().getFile("datacopy/data.csv").exists()); //$NON-NLS-1$
        ProcessItem copy = createJob("DataCopy", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Copies the data files from the folder of the job id given into the new job's own folder,
        // under datas.
        service.copyDataFiles(copy, jobId);
        assertTrue(service.getProcessFolder(copy.getProperty().getId()).getFile("datas/data.csv").exists()); //$NON-NLS-1$
        // deleting a test case deletes its data files; deleting a job, its whole folder
        service.deleteDataFiles(FACTORY.getLastVersion(testCase.getProperty().getId()));
        assertFalse(folder.getFile("datas/data.csv").exists()); //$NON-NLS-1$
        // Deleting a test case's data files leaves the job's folder in place.
        assertTrue(folder.exists());
        service.deleteDataFiles(FACTORY.getLastVersion(copy.getProperty().getId()));
        assertFalse(service.getProcessFolder(copy.getProperty().getId()).exists());
    }

    /**
     * Copying from a whole job copies every version of its test case to the new job, and both
     * versions get one new id, different from the source's. Labels gain a Copy_of_ prefix. Each
     * copy points at the new job, and its instance points at the new id. The copy runs on the user
     * interface's thread through TestStudio.ui.
     */
    @Test
    public void copiesEveryVersionWithTheJob() throws Exception {
        ProcessItem job = createJob("Copied", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "CopiedTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        newVersion(testCase, "0.2"); //$NON-NLS-1$
        ProcessItem newJob = createJob("CopiedNew", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IPath path = new Path("process").append(newJob.getProperty().getId()); //$NON-NLS-1$
        TestStudio.ui(() -> {
            service.copyTestCase(newJob, job, path, null, false);
            return null;
        });
        List<ProcessItem> copies = service.getAllTestContainers(newJob);
        assertEquals(Arrays.asList("Copy_of_CopiedTest 0.1", "Copy_of_CopiedTest 0.2"), labels(copies)); //$NON-NLS-1$ //$NON-NLS-2$
        // Any copy's id serves as the reference, because the loop then checks that every copy
        // shares it.
        String newId = copies.get(0).getProperty().getId();
        assertNotEquals(testCase.getProperty().getId(), newId);
        for (ProcessItem copy : copies) {
            assertEquals(newId, copy.getProperty().getId());
            TestContainer container = ((TestContainerItem) copy).getTestContainerProcess();
            assertEquals(newJob.getProperty().getId(), container.getOriginalJobID());
            assertEquals(newId, container.getTestInstanceList().get(0).getTestContainerID());
        }
        // a test case copied alone gets a new id of its own
        TestStudio.ui(() -> {
            service.copyTestCase(newJob, testCase, path, "CopiedAlone", false); //$NON-NLS-1$
            return null;
        });
        // After the single-case copy, the new job holds two distinct ids: one shared by both
        // Copy_of_CopiedTest versions, and one for CopiedAlone.
        assertEquals(2, new HashSet<>(service.getAllTestContainers(newJob).stream().map(item -> item.getProperty().getId())
                .collect(Collectors.toList())).size());
        // The option is off until the designer preference is set on the next line. That preference
        // store stays set for the rest of the run.
        assertFalse(service.isDuplicateTestCaseOptionSelected());
        DesignerPlugin.getDefault().getPreferenceStore().setValue("duplicateTestCases ", true); //$NON-NLS-1$
        assertTrue(service.isDuplicateTestCaseOptionSelected());
    }

    /**
     * The job's first node gets a new FILENAME and is saved. updateDetect on the job's process
     * then writes the value into the saved test case, which is read back from the repository.
     */
    @Test
    public void keepsTestCasesInStepWithJob() throws Exception {
        ProcessItem job = createJob("Step", "0.1", "tFileInputDelimited_1", "tMap_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        TestContainerItem testCase = createTestCase(job, "StepTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        setParameter(job.getProcess().getNode().get(0), "FILENAME", "new.csv"); //$NON-NLS-1$ //$NON-NLS-2$
        FACTORY.save(job);
        service.updateDetect(CoreRuntimePlugin.getInstance().getDesignerCoreService().getProcessFromProcessItem(job), false);
        TestContainerItem saved = (TestContainerItem) service.getAllTestContainers(job).get(0);
        assertEquals("new.csv", saved.getTestContainerProcess().getNode().get(0).getElementParameter().get(1).getValue()); //$NON-NLS-1$
        // a reloaded node takes the job's parameters, and the test component it feeds takes its schema
        AbstractTestContainer process = open(testCase);
        Node original = (Node) process.getGraphicalNodes().get(0);
        // A test input/output node fed by the original node through row1 stands in for the test
        // component that must follow the original's schema.
        Node output = new Node(createNode("TestContainerInputOutput_1"), process, new TestContainerInputOutputComponent()); //$NON-NLS-1$
        new Connection("row1", original, output); //$NON-NLS-1$
        // Adding the column id gives the reload a schema change to pass on to the node it feeds.
        original.getMetadataTable("tFileInputDelimited_1").getListColumns().add("id"); //$NON-NLS-1$ //$NON-NLS-2$
        service.reloadJunitsNodes(original);
        assertEquals("new.csv", original.getNodeType().getElementParameter().get(1).getValue()); //$NON-NLS-1$
        assertEquals(Arrays.asList("id"), output.getMetadataTable("TestContainerInputOutput_1").getListColumns()); //$NON-NLS-1$ //$NON-NLS-2$
        // a map's input from a test component is named as the job's link while open, and back when closed
        List<String> renamed = new ArrayList<>();
        IExternalNode map = new IExternalNode() {

            @Override
            public void renameInputConnection(String oldName, String newName) {
                renamed.add(oldName + ">" + newName); //$NON-NLS-1$
            }

            @Override
            public void renameOutputConnection(String oldName, String newName) {
                renamed.add("out " + oldName + ">" + newName); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        // Registers a map service that answers true only for this anonymous node, so mapNode is
        // treated as a map while the second node's own component is not.
        GlobalServiceRegister.getDefault().registerService(IXmlMapService.class, node -> node == map);
        Node mapNode = (Node) process.getGraphicalNodes().get(1);
        mapNode.setExternalNode(map);
        new Connection("row2", output, mapNode); //$NON-NLS-1$
        // The recorder holds row1 to row2 for the call with true and row2 to row1 for the call
        // with false. The call on the original node records nothing, and no output is ever
        // renamed, since no entry starts with "out".
        service.renameConnection(mapNode, true);
        service.renameConnection(mapNode, false);
        service.renameConnection(original, true);
        assertEquals(Arrays.asList("row1>row2", "row2>row1"), renamed); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Setting a DRIVER parameter on the test case's node makes driver.jar a needed module. For the
     * job, the modules are those of its test cases: just driver.jar. For the test case, they are
     * the same modules plus JUnit's jar.
     */
    @Test
    public void collectsModulesOfTestCases() throws Exception {
        ProcessItem job = createJob("Modules", "0.1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestContainerItem testCase = createTestCase(job, "ModulesTest", "in.csv", "I1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        setParameter(testCase.getTestContainerProcess().getNode().get(0), "DRIVER", "driver.jar"); //$NON-NLS-1$ //$NON-NLS-2$
        FACTORY.save(testCase);
        assertEquals(new HashSet<>(Arrays.asList(new ModuleNeeded("driver.jar"))), service.getAllJobTestcaseModules(job)); //$NON-NLS-1$
        // a test case needs its job's test cases' modules and JUnit's; an older version of the job, JUnit's only
        assertEquals(new HashSet<>(Arrays.asList(new ModuleNeeded("driver.jar"), new ModuleNeeded("junit-4.13.2.jar"))), //$NON-NLS-1$ //$NON-NLS-2$
                service.getAllJobTestcaseModules(testCase));
        // job still refers to the 0.1 item, which is no longer the latest version. Its result
        // therefore loses driver.jar and holds only JUnit's jar.
        newVersion(job, "0.2"); //$NON-NLS-1$
        assertEquals(new HashSet<>(Arrays.asList(new ModuleNeeded("junit-4.13.2.jar"))), service.getAllJobTestcaseModules(job)); //$NON-NLS-1$
    }
}

// Stand-in of the host studio: the example start. It does the studio's part: starts the platform, registers the
// plug-in, opens a project with a job and a test case of it, and shows them in the job editor and the test case view.
package org.talend.core.ui.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.views.RepositoryView;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.OriginalNode;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.TestData;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.service.TestContainerCoreService;
import org.talend.testcontainer.core.ui.service.TestContainerProviderService;
import org.talend.testcontainer.core.ui.util.TestContainerRepositoryObjectType;

public class HostExample {

    public static final String JOB_EDITOR_ID = "org.talend.designer.core.ui.MultiPageTalendEditor"; //$NON-NLS-1$

    public static void main(String[] args) throws Exception {
        File workspace = new File(args.length > 0 ? args[0] : "target/example-workspace").getAbsoluteFile(); //$NON-NLS-1$
        HostStart.startFramework(workspace);
        registerPlugin();
        openProject("Demo"); //$NON-NLS-1$
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if (factory.getAll(ERepositoryObjectType.PROCESS).isEmpty()) {
            ProcessItem job = createJob("Job1", "0.1", "tFileInputDelimited_1", "tMap_1", "tLogRow_1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            createTestCase(job, "Job1Test", "in.csv", "Inst1", "Inst2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        ProcessItem job = (ProcessItem) factory.getAll(ERepositoryObjectType.PROCESS).get(0).getProperty().getItem();
        List<IRepositoryViewObject> testCases = factory.getAll(TestContainerRepositoryObjectType.testContainerType);
        HostStart.runWorkbench(() -> show(job, testCases.isEmpty() ? null : testCases.get(0)));
    }

    /** What the studio does when it loads the plug-in: registers its repository type and its services. */
    public static void registerPlugin() {
        ERepositoryObjectType.getFolderName(TestContainerRepositoryObjectType.testContainerType);
        GlobalServiceRegister.getDefault().registerService(ITestContainerProviderService.class, new TestContainerProviderService());
        GlobalServiceRegister.getDefault().registerService(ITestContainerCoreService.class, new TestContainerCoreService());
    }

    /** Opens the project as the current one, reading the items that the workspace already holds. */
    public static void openProject(String label) throws Exception {
        org.talend.core.model.properties.Project project = new org.talend.core.model.properties.Project();
        project.setLabel(label);
        project.setProductVersion("Studio-1.0.0"); //$NON-NLS-1$
        ProxyRepositoryFactory.getInstance().logOnProject(new Project(project));
    }

    /** A job of the given nodes, by unique name; a node's component is its name less the "_N" end. */
    public static ProcessItem createJob(String label, String version, String... uniqueNames) throws Exception {
        return createJob(new ProcessItem(), label, version, uniqueNames);
    }

    /** Fills the given job item, such as a Spark job's, as {@link #createJob(String, String, String...)} does. */
    public static <T extends ProcessItem> T createJob(T job, String label, String version, String... uniqueNames)
            throws Exception {
        job.setProcess(new ProcessType());
        for (String uniqueName : uniqueNames) {
            job.getProcess().getNode().add(createNode(uniqueName));
        }
        ProxyRepositoryFactory.getInstance().create(newProperty(job, label, version).getItem(), new Path("")); //$NON-NLS-1$
        return job;
    }

    public static NodeType createNode(String uniqueName) {
        NodeType node = new NodeType();
        node.setComponentName(uniqueName.replaceAll("_\\d+$", "")); //$NON-NLS-1$ //$NON-NLS-2$
        ElementParameterType parameter = new ElementParameterType();
        parameter.setName(EParameterName.UNIQUE_NAME.getName());
        parameter.setValue(uniqueName);
        node.getElementParameter().add(parameter);
        return node;
    }

    /**
     * A test case of the job at its version, with copies of its nodes and the given instances, each reading the data
     * file, which is written into the job's test data folder.
     */
    public static TestContainerItem createTestCase(ProcessItem job, String label, String dataFile, String... instances)
            throws Exception {
        TestContainerItem item = new TestContainerItem();
        Property property = newProperty(item, label, "0.1"); //$NON-NLS-1$
        property.setId(UUID.randomUUID().toString());
        TestContainer testContainer = new TestContainer();
        testContainer.setOriginalJobID(job.getProperty().getId());
        testContainer.setParentVersion(job.getProperty().getVersion());
        for (NodeType jobNode : job.getProcess().getNode()) {
            String uniqueName = jobNode.getElementParameter().get(0).getValue();
            testContainer.getNode().add(createNode(uniqueName));
            OriginalNode originalNode = new OriginalNode();
            originalNode.setUniqueName(uniqueName);
            testContainer.getOriginalNodes().add(originalNode);
        }
        for (String name : instances) {
            TestInstance instance = new TestInstance();
            instance.setName(name);
            instance.setDisplayName(name);
            instance.setTestContainerID(property.getId());
            instance.setContextInstance("Default"); //$NON-NLS-1$
            TestData data = new TestData();
            data.setName("input"); //$NON-NLS-1$
            data.setParamemterName("FILENAME"); //$NON-NLS-1$
            data.setValue(dataFile);
            instance.getTestDatas().add(data);
            testContainer.getTestInstanceList().add(instance);
        }
        item.setProcess(testContainer);
        item.setTestContainerProcess(testContainer);
        ProxyRepositoryFactory.getInstance().create(item, new Path(ERepositoryObjectType.getItemType(job).getFolder()).append(
                job.getProperty().getId()));
        IFolder dataFolder = getService().getProcessFolder(job.getProperty().getId()).getFolder("datas"); //$NON-NLS-1$
        if (!dataFolder.exists()) {
            dataFolder.create(true, true, null);
        }
        if (!dataFolder.getFile(dataFile).exists()) {
            dataFolder.getFile(dataFile).create(new ByteArrayInputStream("id;name\n1;a\n".getBytes(StandardCharsets.UTF_8)), //$NON-NLS-1$
                    true, null);
        }
        return item;
    }

    public static ITestContainerProviderService getService() {
        return (ITestContainerProviderService) GlobalServiceRegister.getDefault().getService(ITestContainerProviderService.class);
    }

    private static Property newProperty(ProcessItem item, String label, String version) {
        Property property = new Property();
        property.setLabel(label);
        property.setVersion(version);
        property.setItem(item);
        return property;
    }

    /** Opens the job in the studio's job editor and selects the test case in the repository tree. */
    private static void show(ProcessItem job, IRepositoryViewObject testCase) {
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            page.openEditor(new ProcessEditorInput(job, true, true, false), JOB_EDITOR_ID);
            page.showView("org.talend.testcontainer.core.ui.views.TestContainerView"); //$NON-NLS-1$
            RepositoryView repositoryView = (RepositoryView) page.showView(RepositoryView.ID);
            for (Object node : (List<?>) repositoryView.getViewer().getInput()) {
                if (testCase != null && ((RepositoryNode) node).getObject().getId().equals(testCase.getId())) {
                    repositoryView.getViewer().setSelection(new StructuredSelection(node), true);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

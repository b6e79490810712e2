/*
 * Implements the provider service through which the IDE recognises test-case items, processes,
 * editors and components, and manages the workspace files that belong to test cases. Those files
 * sit under the project's test folder, in a subfolder named after the parent job's repository type
 * folder, then a subfolder named by the parent job ID. Most file operations resolve that folder
 * with getProcessFolder and then read or write its "datas" subfolder or its history report
 * folders. Parent jobs are looked up through the repository factory, using the recorded parent
 * version when there is one and the latest version otherwise. Copy and data-file work runs inside
 * a workspace runnable or a repository work unit, and failures are passed to ExceptionHandler
 * instead of being thrown.
 */
package org.talend.testcontainer.core.ui.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.data.container.RootContainer;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.context.link.ContextLinkService;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.MetadataToolHelper;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Information;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.service.IXmlMapService;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.DesignerPlugin;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;
import org.talend.designer.core.ui.editor.ProcessEditorInput;
import org.talend.designer.core.utils.JavaProcessUtil;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.OriginalNode;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.TestData;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.editor.TestContainerEditorInput;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;
import org.talend.testcontainer.core.ui.models.TestContainerInputOutputComponent;
import org.talend.testcontainer.core.ui.update.UpdateJunitUtil;
import org.talend.testcontainer.core.ui.util.RunTestContainerUtil;
import org.talend.testcontainer.core.ui.util.TestContainerRepositoryObjectType;
import org.talend.testcontainer.core.ui.util.TestContainerUtil;
import org.talend.testcontainer.core.ui.views.TestContainerView;

/**
 * Declares no fields of its own, so every method works from its arguments, the repository factory
 * and project manager singletons, and the registered services. The only shared mutable state it
 * touches is the static RunTestContainerUtil.runInstance, which getTestInstances reads and clears.
 */
public class TestContainerProviderService implements ITestContainerProviderService {

    /**
     * Reports whether path belongs to a job whose top-level repository folder is
     * topLevelNodeWorkspaceRelativePath. It builds "/<project label>/<type folder>" for the job
     * found by ID and compares that path with the argument in OS form.
     */
    @Override
    public boolean isMatchedPath(IPath topLevelNodeWorkspaceRelativePath, IPath path) {
        // Example: /proj/tests/process/abc123/x.properties has five segments, so segment three,
        // "abc123", is taken as the job ID. Paths with fewer than two segments cannot carry an ID
        // and give false.
        int count = path.segmentCount();
        if (count < 2) {
            return false;
        }
        String jobID = path.segment(count - 2);
        if (jobID == null) {
            return false;
        }
        try {
            // Only the latest version is consulted, because the project label and the type folder
            // are all that is needed here. An unknown ID gives false, and so does a persistence
            // error in the catch below.
            IRepositoryViewObject jobNode = ProxyRepositoryFactory.getInstance().getLastVersion(jobID);
            if (jobNode == null) {
                return false;
            }
            if (jobNode.getRepositoryObjectType() == null) {
                return false;
            }
            IPath workspaceRelativePath = null;
            String projectName = jobNode.getProjectLabel();
            String topLevelNodeProjectRelativePath = jobNode.getRepositoryObjectType().getFolder();
            // A null project label, or a null or empty type folder, leaves workspaceRelativePath
            // null, and the next check turns that into false.
            if (projectName != null && topLevelNodeProjectRelativePath != null && !"".equals(topLevelNodeProjectRelativePath)) { //$NON-NLS-1$
                workspaceRelativePath = Path.fromPortableString("/" + projectName).append(topLevelNodeProjectRelativePath); //$NON-NLS-1$
            }
            if (workspaceRelativePath == null) {
                return false;
            }
            // Both sides are compared with toOSString, so the separators match on every platform.
            // A null expected path gives false instead of an exception.
            if (topLevelNodeWorkspaceRelativePath == null
                    || !workspaceRelativePath.toOSString().equals(topLevelNodeWorkspaceRelativePath.toOSString())) {
                return false;
            }
            return true;
        } catch (PersistenceException e) {
            return false;
        }
    }

    /**
     * Compares by identity with the single test-container type constant, so only that exact
     * instance matches.
     */
    @Override
    public boolean isTestContainerType(ERepositoryObjectType type) {
        if (type == TestContainerRepositoryObjectType.testContainerType) {
            return true;
        }
        return false;
    }

    /**
     * Three cases count as a test container: the process object itself, an IProcess2 whose
     * property item is a TestContainerItem, or an IProcess2 whose open editor is a multi-page
     * editor holding an AbstractTestContainer. Any other input, non-IProcess2 processes included,
     * leaves realProcess null and gives false.
     */
    @Override
    public boolean isTestContainerProcess(IProcess process) {
        if (process instanceof AbstractTestContainer) {
            return true;
        }
        IProcess2 realProcess = null;
        if (process instanceof IProcess2) {
            if (((IProcess2) process).getProperty().getItem() instanceof TestContainerItem) {
                return true;
            }
            IEditorPart editorPart = ((IProcess2) process).getEditor();
            if (editorPart instanceof AbstractMultiPageTalendEditor) {
                realProcess = ((AbstractMultiPageTalendEditor) editorPart).getProcess();
            }
        }
        return realProcess instanceof AbstractTestContainer;
    }

    @Override
    public boolean isTestContainerItem(Item item) {
        if (item instanceof TestContainerItem) {
            return true;
        }
        return false;
    }

    /**
     * Returns the item's test-container process model, or null for any item that is not a
     * TestContainerItem.
     */
    @Override
    public ProcessType getTestContainerProcess(Item item) {
        if (item instanceof TestContainerItem) {
            return ((TestContainerItem) item).getTestContainerProcess();
        }
        return null;
    }

    /**
     * Delegates to the registered core service. When that service is not registered or the
     * registry returns null, the result is null, which callers such as copyDataSetFiles,
     * getTestReportFiles and openTestEditor read as having no parent.
     */
    @Override
    public Item getParentJobItem(Item item) throws PersistenceException {
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)) {
            ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerCoreService.class);
            if (testContainerService != null) {
                return testContainerService.getParentJobItem(item);
            }
        }

        return null;
    }

    /**
     * Builds a fresh IProcess for the parent job of a test container through the designer core
     * service. Non-test processes, a missing original job ID, a repository object that cannot be
     * found, or a parent whose item is not a ProcessItem all give null.
     */
    @Override
    public IProcess getParentJobProcess(IProcess process) throws PersistenceException {
        if (process instanceof AbstractTestContainer) {
            final AbstractTestContainer testProcess = (AbstractTestContainer) process;

            String originalJobID = testProcess.getOriginalJobID();
            String parentVersion = testProcess.getParentVersion();
            if (originalJobID == null) {
                return null;
            }
            IRepositoryViewObject repositoryNode = null;

            // The recorded parent version takes priority, so a test case bound to an older job
            // version is compared against that version and not the latest.
            if (parentVersion != null) {
                repositoryNode = ProxyRepositoryFactory.getInstance().getSpecificVersion(originalJobID, parentVersion, true);
            } else {
                repositoryNode = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
            }
            if (repositoryNode != null) {
                Item item = repositoryNode.getProperty().getItem();
                if (item instanceof ProcessItem) {
                    ProcessItem processItem = (ProcessItem) item;

                    IDesignerCoreService designerCoreService = CoreRuntimePlugin.getInstance().getDesignerCoreService();
                    return designerCoreService.getProcessFromProcessItem(processItem);
                }
            }

        }
        return null;
    }

    /**
     * Rebuilds the open test-container view. Its body UI resources are disposed before the full
     * refresh is requested. When the view is not open nothing happens.
     */
    @Override
    public void switchToCurTestContainerView() {
        final TestContainerView testContainerView = getView();
        if (testContainerView != null) {
            testContainerView.disposeBodyUIResource();
            testContainerView.refresh(true, null);
        }
    }

    /**
     * Walks workbench, active window, active page and then the view with the fixed ID. A missing
     * link at any step gives null. findView returns only a view that is already open and does not
     * create one.
     */
    private static TestContainerView getView() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return null;
        }
        IWorkbenchWindow benchWindow = workbench.getActiveWorkbenchWindow();
        if (benchWindow == null) {
            return null;
        }
        IWorkbenchPage page = benchWindow.getActivePage();
        if (page == null) {
            return null;
        }
        IViewPart view = page.findView("org.talend.testcontainer.core.ui.views.TestContainerView"); //$NON-NLS-1$
        if (view != null && view instanceof TestContainerView) {
            return (TestContainerView) view;
        }
        return null;
    }

    /**
     * Delegates entirely to UpdateJunitUtil. updateAll is passed through unchanged.
     */
    @Override
    public void updateDetect(IProcess curJobProcess, boolean updateAll) {
        UpdateJunitUtil.updateRelationship(curJobProcess, updateAll);
    }

    /**
     * Reloads one node of a test container from its definition in the parent job, then realigns
     * the schemas of the test input/output components directly downstream of it. Nodes outside a
     * test container, or whose container has no original job ID, are left untouched.
     */
    @Override
    public void reloadJunitsNodes(INode nc) {
        if (!(nc.getProcess() instanceof AbstractTestContainer)) {
            return;
        }
        AbstractTestContainer testProcess = (AbstractTestContainer) nc.getProcess();
        String oriID = testProcess.getOriginalJobID();
        if (oriID == null) {
            return;
        }
        try {
            String parentVersion = testProcess.getParentVersion();
            IRepositoryViewObject repositoryNode;

            // The same version rule as getParentJobProcess applies: the recorded parent version
            // when set, otherwise the latest version.
            if (parentVersion != null) {
                repositoryNode = ProxyRepositoryFactory.getInstance().getSpecificVersion(oriID, parentVersion, true);
            } else {
                repositoryNode = ProxyRepositoryFactory.getInstance().getLastVersion(oriID);
            }
            if (repositoryNode == null) {
                return;
            }
            Item item = repositoryNode.getProperty().getItem();
            ProcessType process = null;

            if (item instanceof ProcessItem) {
                process = ((ProcessItem) item).getProcess();
            }

            // For each parent node only its UNIQUE_NAME parameter decides. A match breaks out of
            // both loops with nType on the matching node. A mismatch breaks the inner loop and
            // moves on to the next node. With no match, nType still holds the last node inspected,
            // so found has to be tested as well as nType.
            if (process != null) {
                boolean found = false;
                NodeType nType = null;
                EList nodeList = process.getNode();
                out: for (int i = 0; i < nodeList.size(); i++) {
                    nType = (NodeType) nodeList.get(i);
                    for (int j = 0; j < nType.getElementParameter().size(); j++) {
                        ElementParameterType pType = nType.getElementParameter().get(j);
                        if (pType.getName().equals(EParameterName.UNIQUE_NAME.getName())) {
                            if (pType.getValue().equals(nc.getUniqueName())) {
                                found = true;
                                break out;
                            }
                            break;
                        }
                    }
                }
                // After the reload, each outgoing connection that has a metadata table and ends in
                // a test input/output component copies its table over that component's own table,
                // looked up by the component's unique name. The copy happens only when the two
                // tables differ, so the test component mirrors the reloaded schema.
                if (found && nType != null) {
                    testProcess.reLoadNode(nc, nType);
                    for (IConnection conn : nc.getOutgoingConnections()) {
                        IMetadataTable sourceTable = conn.getMetadataTable();
                        if (sourceTable != null) {
                            IComponent component = conn.getTarget().getComponent();
                            if (component instanceof TestContainerInputOutputComponent) {
                                String inputOutputUniqueName = conn.getTarget().getUniqueName();
                                IMetadataTable inputOutputTable = conn.getTarget().getMetadataTable(inputOutputUniqueName);
                                if (!inputOutputTable.sameMetadataAs(sourceTable)) {
                                    MetadataToolHelper.copyTable(sourceTable, inputOutputTable);
                                }
                            }
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Copies the data file of every test data entry into srcPath inside the test container's
     * generated Java project. It returns early for non-test processes, when the run-process
     * service is missing or gives no Java project, and for items that the core service flags
     * through isSpark or isSparkStreaming.
     */
    @Override
    public void copyDataSetFiles(IProcess process, IPath srcPath) {
        if (!(process instanceof AbstractTestContainer)) {
            return;
        }
        ITalendProcessJavaProject talendJavaProject = null;
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IRunProcessService.class)) {
            IRunProcessService service = (IRunProcessService) GlobalServiceRegister.getDefault()
                    .getService(IRunProcessService.class);
            talendJavaProject = service.getTalendJobJavaProject(((AbstractTestContainer) process).getProperty());
        }
        if (talendJavaProject == null) {
            return;
        }
        IProject project = talendJavaProject.getProject();
        AbstractTestContainer testProcess = (AbstractTestContainer) process;
        // iproject stays null when the parent job belongs to the current main project, and
        // getProcessFolder then falls back to the current project. Only parents from a reference
        // project resolve a different project.
        IProject iproject = null;
        try {
            Item parentJobItem = getParentJobItem(testProcess.getProperty().getItem());
            if (parentJobItem != null && !ProjectManager.getInstance().isInCurrentMainProject(parentJobItem)) {
                Project testProject = ProjectManager.getInstance().getProject(parentJobItem);
                iproject = ProjectManager.getInstance().getResourceProject(testProject);
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)) {
            ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerCoreService.class);
            if (testContainerService != null && (testContainerService.isSpark(testProcess.getProperty().getItem())
                    || testContainerService.isSparkStreaming(testProcess.getProperty().getItem()))) {
                return;
            }
        }
        // The data folder is keyed by the parent job ID, so every test case of one job shares the
        // same "datas" folder.
        IFolder processFolder = getProcessFolder(iproject, testProcess.getOriginalJobID());
        if (processFolder != null && processFolder.exists()) {
            // The "datas" folder is created on demand so that the members() scan below cannot fail
            // on a folder that does not exist yet.
            IFolder dataFolder = processFolder.getFolder("datas"); //$NON-NLS-1$
            try {
                if (!dataFolder.exists()) {
                    dataFolder.create(true, true, null);
                }

                for (TestInstance instance : testProcess.getInstanceManager().getInstanceList()) {
                    for (TestData data : instance.getTestDatas()) {
                        // Null or empty data values give a null path and are skipped. Otherwise
                        // only the file name of the returned path selects the target and the
                        // matching source in "datas". The full path is used only by the fallback
                        // copy in step two.
                        String path = getDataFileSourcePath(testProcess.getProperty().getItem(), data.getValue());

                        if (path == null) {
                            continue;
                        }
                        File datasetFile = new File(path);
                        boolean alreadySet = false;
                        // The target folder is checked before every entry, which also covers the
                        // first entry when srcPath does not exist yet.
                        IFolder parent = project.getProject().getFolder(srcPath);
                        if (!parent.exists()) {
                            parent.create(true, true, null);
                        }

                        IFile targetFile = project.getProject().getFile(srcPath.append(datasetFile.getName()));
                        // An existing target is deleted on disk and its parent refreshed, because
                        // IFile.create fails when the resource still exists in the workspace. The
                        // refresh makes the workspace forget the deleted file.
                        if (targetFile.exists()) { // delete the file and recreate it
                            File systemFile = targetFile.getLocation().toFile();
                            if (systemFile.exists()) {
                                systemFile.delete();
                                targetFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
                            }
                        }

                        // 1. try to copy from dataset folder
                        for (IResource resource : dataFolder.members()) {
                            if (resource instanceof IFile) {
                                IFile sourceFile = (IFile) resource;
                                if (sourceFile.exists() && sourceFile.getName().equals(datasetFile.getName())) {
                                    alreadySet = true;
                                    // A same-named file in the shared "datas" folder takes
                                    // precedence. The break stops after the first match, so at
                                    // most one source is copied per entry.
                                    targetFile.create(sourceFile.getContents(), true, null);
                                    break;
                                }
                            }
                        }
                        // 2. otherwise, copy from original data folder
                        if (!alreadySet) {
                            // The fallback reads the file from the resolved source path. When that
                            // file does not exist on disk nothing is copied and no error is
                            // raised.
                            if (datasetFile.exists()) {
                                targetFile.create(new FileInputStream(datasetFile), true, null);
                            }
                        }
                    }
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * Builds <project>/<test type folder>/<parent type folder>/<originalJobID>. It creates the
     * test root and the parent type folder when they are missing, but not the ID folder, so
     * callers check exists() or create it themselves. A null project means the current project.
     * Unresolvable test folders and unknown job IDs give null, and so do persistence or core
     * errors, because processIDFolder is assigned only after every step that can throw.
     */
    @Override
    public IFolder getProcessFolder(IProject project, String originalJobID) {
        IFolder processIDFolder = null;
        try {
            if (project == null) {
                org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
                project = ResourceUtils.getProject(currentProject);
            }
            // The test root is named by the repository folder name of the test-container type, so
            // test files never mix with the job's own folder.
            String folderName = ERepositoryObjectType.getFolderName(TestContainerRepositoryObjectType.testContainerType);
            IFolder testFolder = ResourceUtils.getFolder(project, folderName, true);
            if (testFolder == null) {
                return null;
            }
            if (!testFolder.exists()) {
                testFolder.create(true, true, null);
            }
            IRepositoryViewObject parent = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);

            if (parent == null) {
                return null;
            }
            // The parent job's own type folder becomes a relative path under the test root.
            // Example: a job whose type folder is "process" with ID abc maps to <test
            // root>/process/abc.
            IPath processPath = new Path(parent.getRepositoryObjectType().getFolder());
            IFolder processFolder = testFolder.getFolder(processPath);
            if (processFolder == null) {
                return null;
            }
            if (!processFolder.exists()) {
                processFolder.create(true, true, null);
            }
            processPath = processPath.append(originalJobID);
            processIDFolder = testFolder.getFolder(processPath);
            if (processIDFolder != null) {
                return processIDFolder;
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }

        return processIDFolder;
    }

    /**
     * Convenience overload for the current project. If resolving that project fails, null is
     * passed on and the other overload resolves the current project again.
     */
    @Override
    public IFolder getProcessFolder(String originalJobID) {
        org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();
        IProject fsProject = null;
        try {
            fsProject = ResourceUtils.getProject(currentProject);
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return getProcessFolder(fsProject, originalJobID);
    }

    /**
     * Default form: every version of every test case, with deleted items kept.
     */
    @Override
    public List<ProcessItem> getAllTestContainers(ProcessItem item) {
        return getAllTestContainers(item, false, false);
    }

    /**
     * Lists a job's test cases by loading each .properties file directly inside the job's test
     * folder, without recursing, and keeping the items that are ProcessItem. With latest set, only
     * the highest version per test-case ID remains. With excludeDeleted set, and the run-process
     * service's exclusion setting on for this job, items flagged deleted are dropped. A missing
     * folder gives an empty list.
     */
    @Override
    public List<ProcessItem> getAllTestContainers(ProcessItem item, boolean latest, boolean excludeDeleted) {
        List<ProcessItem> processItems = new ArrayList<ProcessItem>();

        try {
            String originalJobID = item.getProperty().getId();

            // A null project here makes getProcessFolder use the current project, so only jobs
            // from reference projects switch the project.
            IProject iproject = null;
            if (!ProjectManager.getInstance().isInCurrentMainProject(item)) {
                Project testProject = ProjectManager.getInstance().getProject(item);
                iproject = ProjectManager.getInstance().getResourceProject(testProject);
            }
            IFolder processFolder = this.getProcessFolder(iproject, originalJobID);
            if (processFolder == null || !processFolder.exists()) {
                return processItems;
            }
            // The refresh lets members() see files written outside the workspace API, such as
            // those copied through java.io.
            if (!processFolder.isSynchronized(IResource.DEPTH_INFINITE)) {
                processFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
            // Several entries may share an ID, one for each stored version, until the latest
            // filter below reduces them.
            for (IResource resource : processFolder.members()) {
                if (resource instanceof IFile && resource.getFullPath().getFileExtension().equals("properties")) { //$NON-NLS-1$
                    Property property = new XmiResourceManager().loadProperty(resource);
                    Item pitem = property.getItem();
                    if (pitem instanceof ProcessItem) {
                        processItems.add((ProcessItem) pitem);
                    }
                }
            }
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
        // return the latest version of testcases
        if (latest) {
            getAllLatestTestContainers(processItems);
        }
        // The deleted filter runs after the version filter, so a test case whose latest version is
        // deleted disappears entirely rather than falling back to an older version.
        if (excludeDeleted && IRunProcessService.get().isExcludeDeletedItems(item.getProperty())) {
            processItems.removeIf(testcaseItem -> testcaseItem.getProperty().getItem().getState().isDeleted());
        }
        return processItems;
    }

    /**
     * Finds the named test data in the named instance. For items flagged through isSpark or
     * isSparkStreaming the stored value is returned as it is. Otherwise a non-empty value is
     * turned into a path by getDataFileSourcePath. Example: a value ending in "in.csv" becomes
     * "/<package folder>/datas/in.csv". With no match, or an empty value outside that case, the
     * result is null.
     */
    @Override
    public String getTestDataValue(IProcess process, String instance, String testData) {
        if (!(process instanceof AbstractTestContainer)) {
            return null;
        }
        AbstractTestContainer testProcess = (AbstractTestContainer) process;
        boolean isSpark = false;
        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)) {
            ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerCoreService.class);
            if (testContainerService != null) {
                isSpark = testContainerService.isSpark(testProcess.getProperty().getItem())
                        || testContainerService.isSparkStreaming(testProcess.getProperty().getItem());
            }
        }
        // Names are compared with equals on the stored names, so a TestInstance or TestData with a
        // null name would throw here. Lookups are exact and case-sensitive.
        for (TestInstance testInstance : testProcess.getInstanceManager().getInstanceList()) {
            if (testInstance.getName().equals(instance)) {
                for (TestData data : testInstance.getTestDatas()) {
                    if (data.getName().equals(testData)) {
                        String dataValue = data.getValue();
                        if (isSpark) {
                            return dataValue;
                        } else if (dataValue != null && dataValue.length() > 0) {
                            return getDataFileSourcePath(testProcess.getProperty().getItem(), dataValue);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds one warning Information for each test data entry whose value is null or empty, labelled
     * "<instance>_<data>". Example: instance Default with data in1 gives "Default_in1". Non-test
     * items give an empty list.
     */
    @Override
    public List<Information> getTestContainerInformations(Item item) {
        List<Information> informations = new ArrayList<Information>();
        if (!(item instanceof TestContainerItem)) {
            return informations;
        }
        for (TestInstance instance : ((TestContainerItem) item).getTestContainerProcess().getTestInstanceList()) {
            for (TestData data : instance.getTestDatas()) {
                if (data.getValue() == null || data.getValue().length() == 0) {
                    Information information = PropertiesFactory.eINSTANCE.createInformation();
                    information.setText(instance.getName() + "_" + data.getName()); //$NON-NLS-1$
                    information.setLevel(InformationLevel.WARN_LITERAL);
                    informations.add(information);
                }

            }
        }
        return informations;
    }

    /**
     * Collects the files in this test case's history folder, which sits inside the parent job's
     * process folder. They are sorted newest first by the yyMMddHHmmss timestamp that comes before
     * the first underscore in each file name. Any exception is reported, and whatever was
     * collected up to that point is still sorted and returned.
     */
    @Override
    public List<IFile> getTestReportFiles(ProcessItem testItem) {
        List<IFile> reportFiles = new ArrayList<IFile>();
        String hisFolderName = getHistoryFolderName(testItem);
        try {
            IProject iproject = null;
            if (!ProjectManager.getInstance().isInCurrentMainProject(testItem)) {
                Project testProject = ProjectManager.getInstance().getProject(testItem);
                iproject = ProjectManager.getInstance().getResourceProject(testProject);
            }

            // The report folder lives under the parent job's ID, so a test case without a
            // resolvable parent has no reports.
            Item parentJobItem = getParentJobItem(testItem);
            if (parentJobItem == null) {
                return reportFiles;
            }
            String originalJobID = parentJobItem.getProperty().getId();

            IFolder processFolder = this.getProcessFolder(iproject, originalJobID);
            if (processFolder == null || !processFolder.exists()) {
                return reportFiles;
            }
            // Only the folder whose name matches this test case's label and version is read. Other
            // versions keep their reports in separate folders, and nested subfolders are ignored.
            for (IResource resource : processFolder.members()) {
                if (resource instanceof IFolder && resource.getName().equals(hisFolderName)) {
                    for (IResource member : ((IFolder) resource).members()) {
                        if (member instanceof IFile) {
                            reportFiles.add((IFile) member);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        Collections.sort(reportFiles, new Comparator<IFile>() {

            @Override
            public int compare(IFile rept1, IFile rept2) {
                // The prefix before the first underscore is parsed. Example: "<12
                // digits>_report.html" parses to a date, while a name whose prefix is not in that
                // form yields null.
                String dateName1 = rept1.getName().substring(0, rept1.getName().indexOf("_")); //$NON-NLS-1$
                String dateName2 = rept2.getName().substring(0, rept2.getName().indexOf("_")); //$NON-NLS-1$
                // A new formatter is created for each comparison, so the comparator shares no
                // mutable formatter state.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss"); //$NON-NLS-1$
                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = sdf.parse(dateName1);
                } catch (ParseException e) {
                    // test report is invalid
                }
                try {
                    date2 = sdf.parse(dateName2);
                } catch (ParseException e) {
                    // test report is invalid
                }
                // A report whose prefix does not parse is ordered after those whose prefix does.
                if (date1 != null && date2 != null) {
                    // The arguments are reversed here, so the later timestamp sorts first.
                    // Returning 1 when only date2 parsed puts rept1 after rept2. Two unparsable
                    // names compare equal and keep their order, because Collections.sort is
                    // stable.
                    return date2.compareTo(date1);
                } else if (date2 != null) {
                    return 1;
                } else {
                    return date1 != null ? -1 : 0;
                }
            }
        });
        return reportFiles;
    }

    /**
     * Example: label MyTest with version 0.1 gives "history_MyTest_0.1". The version is part of
     * the name, so each version's reports stay apart.
     */
    private String getHistoryFolderName(ProcessItem item) {
        Property itemProperty = item.getProperty();
        StringBuffer hisFolderName = new StringBuffer("history_"); //$NON-NLS-1$
        hisFolderName.append(itemProperty.getLabel());
        hisFolderName.append("_"); //$NON-NLS-1$
        hisFolderName.append(itemProperty.getVersion());
        return hisFolderName.toString();
    }

    /**
     * True only when the node's process is a test container and one of its test nodes has the same
     * unique name.
     */
    @Override
    public boolean isOriginalNode(INode node) {

        if (node.getProcess() instanceof AbstractTestContainer) {
            AbstractTestContainer testProcess = (AbstractTestContainer) node.getProcess();
            for (INode testNode : testProcess.getTestNodes()) {
                if (testNode.getUniqueName().equals(node.getUniqueName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the instance names in list order. When RunTestContainerUtil.runInstance is set, only
     * the instance with the same name is returned.
     */
    @Override
    public List<String> getTestInstances(IProcess process) {
        final List<String> instanceList = new ArrayList<String>();
        if (process instanceof AbstractTestContainer) {
            AbstractTestContainer testProcess = (AbstractTestContainer) process;

            for (TestInstance instance : testProcess.getInstanceManager().getInstanceList()) {
                if (RunTestContainerUtil.runInstance != null) {
                    if (RunTestContainerUtil.runInstance.getName().equals(instance.getName())) {
                        instanceList.add(instance.getName());
                    }
                } else {
                    instanceList.add(instance.getName());
                }
            }
        }
        // The static selection is cleared on every call, even for non-test processes, so a chosen
        // run instance filters only the next call.
        RunTestContainerUtil.runInstance = null;
        return instanceList;
    }

    /**
     * Returns the data names of the first instance whose name matches. A null instance name, a
     * non-test process or no match gives an empty list.
     */
    @Override
    public List<String> getTestData(IProcess process, String instanceName) {
        List<String> testDataList = new ArrayList<String>();
        if (instanceName == null) {
            return testDataList;
        }
        if (process instanceof AbstractTestContainer) {
            AbstractTestContainer testProcess = (AbstractTestContainer) process;

            for (TestInstance instance : testProcess.getInstanceManager().getInstanceList()) {
                if (instance.getName() != null && instance.getName().equals(instanceName)) {
                    for (TestData data : instance.getTestDatas()) {
                        testDataList.add(data.getName());
                    }
                    break;
                }
            }
        }
        return testDataList;
    }

    /**
     * Returns the context name stored on the first instance with the given name, or null when
     * there is none.
     */
    @Override
    public String getInstanceContext(IProcess process, String instanceName) {
        if (instanceName == null) {
            return null;
        }
        if (process instanceof AbstractTestContainer) {
            AbstractTestContainer testProcess = (AbstractTestContainer) process;

            for (TestInstance instance : testProcess.getInstanceManager().getInstanceList()) {
                if (instance.getName() != null && instance.getName().equals(instanceName)) {
                    return instance.getContextInstance();
                }
            }
        }
        return null;
    }

    /**
     * Accepts three shapes: a repository view object of the test-container type, a
     * TestContainerItem, or an AbstractTestContainer. The cast in the first branch happens only
     * after the type check, and every other input gives null.
     */
    @Override
    public String getOriginalID(final Object curNode) {
        if (curNode instanceof IRepositoryViewObject
                && ((IRepositoryViewObject) curNode).getRepositoryObjectType() == TestContainerRepositoryObjectType.testContainerType) {
            final TestContainerItem item = (TestContainerItem) ((IRepositoryViewObject) curNode).getProperty().getItem();
            return item.getTestContainerProcess().getOriginalJobID();
        } else if (curNode instanceof TestContainerItem) {
            return ((TestContainerItem) curNode).getTestContainerProcess().getOriginalJobID();
        } else if (curNode instanceof AbstractTestContainer) {
            return ((AbstractTestContainer) curNode).getOriginalJobID();
        }
        return null;
    }

    /**
     * Scans every repository object of the test-container type. A null parent ID returns all of
     * them. Otherwise only those whose stored original job ID matches are kept. A persistence
     * error is reported, and whatever was gathered is returned.
     */
    @Override
    public List<IRepositoryViewObject> listExistingTestCases(final String originalParentID) {
        final List<IRepositoryViewObject> testObjectList = new ArrayList<IRepositoryViewObject>();
        try {
            final List<IRepositoryViewObject> allObjs = ProxyRepositoryFactory.getInstance()
                    .getAll(TestContainerRepositoryObjectType.testContainerType);
            if (originalParentID != null) {
                TestContainerItem testItem;
                for (IRepositoryViewObject obj : allObjs) {
                    // Every object of this type is cast to TestContainerItem, so the type must
                    // hold only such items.
                    testItem = (TestContainerItem) obj.getProperty().getItem();
                    if (originalParentID.equals(testItem.getTestContainerProcess().getOriginalJobID())) {
                        testObjectList.add(obj);
                    }
                }
            } else {
                testObjectList.addAll(allObjs);
            }

        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return testObjectList;
    }

    /**
     * Reads a boolean from the designer plugin's preference store. A preference that was never set
     * reads as false, the store's boolean default.
     */
    @Override
    public boolean isDuplicateTestCaseOptionSelected() {

        return DesignerPlugin.getDefault().getPreferenceStore().getBoolean("duplicateTestCases "); //$NON-NLS-1$
    }

    /**
     * Builds "/<project technical label>/tests/<content type folder>". Example: project P with
     * content folder "process" gives /P/tests/process. The result is null when there is no root or
     * no content type, or when the folder is empty.
     */
    @Override
    public IPath getWorkspaceTopNodePath(RepositoryNode topLevelNode) {
        IPath workspaceRelativePath = null;

        IProjectRepositoryNode root = topLevelNode.getRoot();

        if (root != null) {
            String projectName = root.getProject().getTechnicalLabel();
            String topLevelNodeProjectRelativePath = null;

            if (topLevelNode != null && topLevelNode.getContentType() != null) {
                topLevelNodeProjectRelativePath = topLevelNode.getContentType().getFolder();
            }

            if (projectName != null && topLevelNodeProjectRelativePath != null && !"".equals(topLevelNodeProjectRelativePath)) { //$NON-NLS-1$
                workspaceRelativePath = Path.fromPortableString("/" + projectName + "/" + "tests") //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
                        .append(topLevelNodeProjectRelativePath);
            }
        }

        return workspaceRelativePath;
    }

    /**
     * Copies test cases to path for a copied job. When item is a plain job, every test container
     * of that job is copied; when item is itself a test case, only that one is copied. Items that
     * are not ProcessItem are ignored.
     */
    @Override
    public void copyTestCase(final Item jobItem, final Item item, final IPath path, final String newName,
            final boolean isDuplicate) {
        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if (!(item instanceof ProcessItem)) {
            return;
        }
        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    if (!(item instanceof TestContainerItem)) {
                        String id = null;
                        boolean isFirst = false;
                        TestContainerItem testNewItem = null;
                        // getAllTestContainers returns every stored version. Consecutive items
                        // with the same ID are treated as versions of one test case. The first of
                        // a run gets a new ID from the copy, and later ones reuse the ID of the
                        // previous copy so the copied versions stay grouped. Example: A 0.1, A
                        // 0.2, B 0.1 gives a new ID for the A 0.1 copy, the same ID for the A 0.2
                        // copy, and a new ID for B. The grouping relies on versions of one ID
                        // following each other in the list.
                        for (ProcessItem testItem : getAllTestContainers((ProcessItem) item)) {
                            if (!(testItem instanceof TestContainerItem)) {
                                continue;
                            }

                            if (id == null || !id.equals(testItem.getProperty().getId())) {
                                id = testItem.getProperty().getId();
                                isFirst = true;
                            } else {
                                isFirst = false;
                            }
                            String testID = null;
                            if (!isFirst && testNewItem != null) {
                                testID = testNewItem.getProperty().getId();
                            }
                            testNewItem = copyTestCaseItem(jobItem, (TestContainerItem) testItem, path, newName, isDuplicate,
                                    factory, isFirst, testID);
                        }
                    } else {
                        copyTestCaseItem(jobItem, (TestContainerItem) item, path, newName, isDuplicate, factory, true, null);
                    }
                } catch (PersistenceException e) {
                    // Repository and business errors are wrapped as CoreException so that they can
                    // leave the workspace runnable.
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.core.repository", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (BusinessException e) {
                    throw new CoreException(new Status(IStatus.ERROR, "org.talend.core.repository", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        };

        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    // Locking the workspace root keeps other resource jobs out for the whole copy.
                    // AVOID_UPDATE postpones resource notifications until the runnable ends.
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    // the update the project files need to be done in the workspace runnable to avoid all
                    // notification
                    // of changes before the end of the modifications.
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    // The CoreException is wrapped again, because IRunnableWithProgress may only
                    // throw InvocationTargetException or InterruptedException.
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            // run the copy operation
            new ProgressMonitorDialog(null).run(false, false, iRunnableWithProgress);
        } catch (InvocationTargetException e) {
            ExceptionHandler.process(e);
        } catch (InterruptedException e) {
        }

    }

    /**
     * For a later version (isFirst false with a known testID), the copy is given testID so it
     * joins the earlier copy, and newName is used whenever it is given. For the first version,
     * newName is used only when not duplicating. Otherwise the factory's flagged copy is used and
     * the new ID is kept.
     */
    private TestContainerItem copyTestCaseItem(final Item jobItem, TestContainerItem testItem, final IPath path,
            final String newName, final boolean isDuplicate, IProxyRepositoryFactory factory, boolean isFirst, String testID)
                    throws PersistenceException, BusinessException {
        TestContainerItem newItem = null;

        if (!isFirst && testID != null) {
            if (newName != null) {
                newItem = (TestContainerItem) factory.copy(testItem, path, newName);
            } else {
                newItem = (TestContainerItem) factory.copy(testItem, path, true);
            }
            newItem.getProperty().setId(testID);
        } else {
            if (newName != null && !isDuplicate) {
                newItem = (TestContainerItem) factory.copy(testItem, path, newName);
            } else {
                newItem = (TestContainerItem) factory.copy(testItem, path, true);
            }
            testID = newItem.getProperty().getId();
        }

        // The copy is re-pointed at jobItem, its parent version is carried over from the source,
        // and every instance gets the copy's ID. Relationships are then updated, and the item is
        // saved last.
        newItem.getTestContainerProcess().setOriginalJobID(jobItem.getProperty().getId());
        newItem.getTestContainerProcess().setParentVersion(testItem.getTestContainerProcess().getParentVersion());
        for (TestInstance instance : newItem.getTestContainerProcess().getTestInstanceList()) {
            instance.setTestContainerID(newItem.getProperty().getId());
        }
        RelationshipItemBuilder.getInstance().addOrUpdateItem(newItem);
        factory.save(newItem);
        return newItem;
    }

    /**
     * Copies every resource in the source job's "datas" folder into the "datas" folder of the
     * folder keyed by newItem's own ID, replacing same-named files. The source folder is resolved
     * in newItem's project, or the current project when newItem is in the main project. The target
     * always comes from the current project through the one-argument getProcessFolder.
     */
    @Override
    public void copyDataFiles(final Item newItem, final String sourceNodeid) {
        IRepositoryService service = CorePlugin.getDefault().getRepositoryService();
        IProxyRepositoryFactory factory = service.getProxyRepositoryFactory();

        RepositoryWorkUnit workUnit = new RepositoryWorkUnit("CreateTestContainer") { //$NON-NLS-1$

            @Override
            protected void run() {
                IProject iproject = null;
                if (!ProjectManager.getInstance().isInCurrentMainProject(newItem)) {
                    Project testProject = ProjectManager.getInstance().getProject(newItem);
                    iproject = ProjectManager.getInstance().getResourceProject(testProject);
                }
                final IFolder sourceProcessFolder = getProcessFolder(iproject, sourceNodeid);
                // No source folder, or no "datas" folder inside it, means there is nothing to
                // copy, and the work unit ends without creating the target.
                if (sourceProcessFolder == null || !sourceProcessFolder.exists()) {
                    return;
                }
                final IFolder sourceDataFolder = sourceProcessFolder.getFolder("datas"); //$NON-NLS-1$

                if (!sourceDataFolder.exists()) {
                    return;
                }
                final IFolder targetProcessFolder = getProcessFolder(newItem.getProperty().getId());
                if (targetProcessFolder == null) {
                    return;
                }
                try {
                    if (!targetProcessFolder.exists()) {
                        targetProcessFolder.create(true, true, null);
                    }

                    // The file-system path built here is used only to take the file name back out,
                    // which equals the source resource's last segment.
                    File targetReports = new File(targetProcessFolder.getLocation().append("datas").toString()); //$NON-NLS-1$
                    IFolder targetDataFolder = targetProcessFolder.getFolder("datas"); //$NON-NLS-1$
                    if (!targetDataFolder.exists()) {
                        targetDataFolder.create(true, true, null);
                    }
                    for (IResource datasetFile : sourceDataFolder.members()) {
                        if (datasetFile.exists()) {
                            IPath sourcePath = datasetFile.getLocation();
                            String targetFileName = sourcePath.lastSegment();
                            IPath targetPath = new Path(targetReports.getPath()).append(targetFileName);
                            File targetFile = new File(targetPath.toOSString());

                            IFile targetSource = targetDataFolder.getFile(targetFile.getName());
                            // The existing target is deleted first, because IFile.create fails
                            // when the resource already exists.
                            if (targetSource.exists()) {
                                targetSource.delete(true, null);
                            }
                            // Content is read from the source's file-system location, so the file
                            // must exist on disk and not only in the workspace tree.
                            targetSource.create(new FileInputStream(new File(datasetFile.getLocationURI())), true, null);
                        }
                    }

                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                } catch (FileNotFoundException e) {
                    ExceptionHandler.process(e);
                }

            }

        };
        // The work unit is set not to unload resources and is then run through the factory, which
        // invokes run().
        workUnit.setAvoidUnloadResources(true);
        factory.executeRepositoryWorkUnit(workUnit);
    }

    /**
     * Joins the job class package folder from JavaResourcesHelper, the segment "datas" and the
     * last segment of dataValue, with a leading slash. Example: package folder a/b with value
     * /tmp/in.csv gives "/a/b/datas/in.csv". Any directory part of dataValue is dropped. Null or
     * empty values give null.
     */
    @Override
    public String getDataFileSourcePath(Item item, String dataValue) {
        if (dataValue != null && dataValue.length() > 0) {
            String jobClassPackageFolder = JavaResourcesHelper.getJobClassPackageFolder(item, true);
            IPath dataPath = new Path(jobClassPackageFolder).append("datas"); //$NON-NLS-1$
            return ("/" + dataPath.append(new Path(dataValue).lastSegment()).toPortableString()); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Only acts on nodes the map service recognises. For each neighbour that is a test
     * input/output component, the map's input or output connection is renamed between two names:
     * the neighbour's connection on the far side and its connection touching this node. With
     * isOpen true the far-side name is passed first and the near-side name second. With false the
     * order is reversed, so a false call undoes a true one.
     */
    @Override
    public void renameConnection(INode node, boolean isOpen) {
        boolean isXMLMap = false;
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IXmlMapService.class)) {
            IXmlMapService service = (IXmlMapService) GlobalServiceRegister.getDefault().getService(IXmlMapService.class);
            if (service != null) {
                if (service.isXmlMapComponent(node.getExternalNode())) {
                    isXMLMap = true;
                }
            }
        }

        if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)
                && node.getProcess() instanceof IProcess2) {
            ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister.getDefault()
                    .getService(ITestContainerCoreService.class);
            if (testContainerService != null) {
                testContainerService.isSpark(((IProcess2) node.getProcess()).getProperty().getItem());
            }
        }
        if (!isXMLMap) {
            return;
        }
        for (IConnection inConn : node.getIncomingConnections()) {
            if (inConn.getSource().getComponent() instanceof TestContainerInputOutputComponent) {
                INode source = inConn.getSource();

                // A test component without both an incoming and an outgoing connection is skipped.
                // Only the first connection on each side is used.
                if (source.getIncomingConnections().isEmpty() || source.getOutgoingConnections().isEmpty()) {
                    continue;
                }
                IConnection inputNodeOutputConnection = source.getOutgoingConnections().get(0);
                IConnection testInputConnection = source.getIncomingConnections().get(0);
                String originalTargetConnectionName = inputNodeOutputConnection.getName();
                String targetConnectionName = testInputConnection.getName();

                IExternalNode externalNode = node.getExternalNode();
                if (externalNode != null) {
                    if (isOpen) {
                        externalNode.renameInputConnection(targetConnectionName, originalTargetConnectionName);
                    } else {
                        externalNode.renameInputConnection(originalTargetConnectionName, targetConnectionName);
                    }
                }
            }
        }

        // Mirrors the input loop for downstream test components. Here the far-side name comes from
        // the component's outgoing link and the near-side name from its incoming link.
        for (IConnection outConn : node.getOutgoingConnections()) {
            if (outConn.getTarget().getComponent() instanceof TestContainerInputOutputComponent) {

                INode target = outConn.getTarget();
                if (target.getIncomingConnections().isEmpty() || target.getOutgoingConnections().isEmpty()) {
                    continue;
                }
                IConnection inputNodeOutputConnection = target.getOutgoingConnections().get(0);
                IConnection testInputConnection = target.getIncomingConnections().get(0);
                String targetConnectionName = inputNodeOutputConnection.getName();
                String originalTargetConnectionName = testInputConnection.getName();

                IExternalNode externalNode = node.getExternalNode();
                if (externalNode != null) {
                    if (isOpen) {
                        externalNode.renameOutputConnection(targetConnectionName, originalTargetConnectionName);
                    } else {
                        externalNode.renameOutputConnection(originalTargetConnectionName, targetConnectionName);
                    }
                }
            }
        }
    }

    @Override
    public boolean isTestCaseComponent(IComponent component) {
        if (component instanceof TestContainerInputOutputComponent) {
            return true;
        }
        return false;
    }

    /**
     * Lists the existing resources in the parent job's "datas" folder. Because that folder is
     * keyed by the parent job ID, every test case of the same job gets the same list. Non-test
     * items, a missing original ID, or missing folders give an empty list.
     */
    @Override
    public List<IResource> getDataFiles(Item item) {
        List<IResource> dataFileList = new ArrayList<IResource>();
        if (!(item instanceof TestContainerItem)) {
            return dataFileList;
        }
        TestContainerItem testItem = (TestContainerItem) item;
        String originalID = testItem.getTestContainerProcess().getOriginalJobID();
        if (originalID == null) {
            return dataFileList;
        }
        IProject iproject = null;
        if (!ProjectManager.getInstance().isInCurrentMainProject(testItem)) {
            Project testProject = ProjectManager.getInstance().getProject(testItem);
            iproject = ProjectManager.getInstance().getResourceProject(testProject);
        }
        final IFolder sourceProcessFolder = getProcessFolder(iproject, originalID);
        if (sourceProcessFolder == null || !sourceProcessFolder.exists()) {
            return dataFileList;
        }
        final IFolder sourceDataFolder = sourceProcessFolder.getFolder("datas"); //$NON-NLS-1$

        if (!sourceDataFolder.exists()) {
            return dataFileList;
        }
        try {
            for (IResource datasetFile : sourceDataFolder.members()) {
                if (datasetFile.exists()) {
                    dataFileList.add(datasetFile);
                }
            }
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
        return dataFileList;
    }

    /**
     * TestContainerItems get a test-case editor input built by TestContainerUtil. Any other
     * ProcessItem gets a plain ProcessEditorInput, which does not use originalJobID or testNodes.
     */
    @Override
    public IRepositoryEditorInput createTestCaseEditorInput(ProcessItem junitItem, boolean load, String originalJobID,
            List<INode> testNodes, Boolean lastVersion, Boolean readonly) throws PersistenceException {
        if (junitItem instanceof TestContainerItem) {
            return new TestContainerUtil().createTestCaseEditorInput((TestContainerItem) junitItem, load, originalJobID,
                    testNodes, lastVersion, readonly);
        }
        return new ProcessEditorInput(junitItem, load, lastVersion, readonly);
    }

    /**
     * Finds the project through the root of the latest version's repository node. When there is no
     * node or no root, it builds the project from ProjectManager for the property. Any exception
     * is reported and true is returned.
     */
    @Override
    public boolean hasTestCase(Property property) {
        try {
            IRepositoryViewObject repositoryObj = ProxyRepositoryFactory.getInstance().getLastVersion(property.getId());
            org.talend.core.model.general.Project project = null;
            if (repositoryObj.getRepositoryNode() != null && repositoryObj.getRepositoryNode().getRoot() != null) {
                project = repositoryObj.getRepositoryNode().getRoot().getProject();
            }
            if (project == null) {
                // for current opened job , when the repository node is null
                Project testProject = ProjectManager.getInstance().getProject(property);
                project = new org.talend.core.model.general.Project(testProject);
            }
            return hasTestCase(project, property);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return true;
    }

    /**
     * Looks in the test-case type for the folder "<job type folder>/<job ID>", for example
     * process/abc, and returns true only when the returned container has members. Null inputs or
     * an unknown job give false. A persistence error is reported and gives true.
     */
    @Override
    public boolean hasTestCase(org.talend.core.model.general.Project project, Property property) {
        if (property == null || project == null) {
            return false;
        }
        IRepositoryViewObject repositoryObj;
        try {
            repositoryObj = ProxyRepositoryFactory.getInstance().getLastVersion(project, property.getId());
            if (repositoryObj == null) {
                return false;
            }
            ERepositoryObjectType type = repositoryObj.getRepositoryObjectType();
            IPath path = new Path(type.getFolder());
            path = path.append(property.getId());
            RootContainer<String, IRepositoryViewObject> junitObjects = ProxyRepositoryFactory.getInstance()
                    .getObjectFromFolder(project, TestContainerRepositoryObjectType.testContainerType, path.toOSString(), 6);
            // An empty container gives false before its members are read. Members that are present
            // give true.
            if (junitObjects.isEmpty()) {
                return false;
            }
            if (!junitObjects.getMembers().isEmpty()) {
                return true;
            }
            return false;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return true;
    }

    /**
     * Swaps item's test container for the one from loadProperty's item, sets both items' process
     * to that same object, and pushes it into the loaded process. Returns the test container item
     * held before the swap. All three arguments are cast without checks, so they must be
     * test-container types, or a ClassCastException follows.
     */
    @Override
    public ProcessType loadRemoteTestContainer(Item item, IProcess2 loadedProcess, Property loadProperty) {
        ProcessType originalProcess = ((TestContainerItem) item).getTestContainerProcess();
        ((TestContainerItem) item).setProcess(((TestContainerItem) loadProperty.getItem()).getTestContainerProcess());
        ((TestContainerItem) item).setTestContainerProcess(((TestContainerItem) loadProperty.getItem()).getTestContainerProcess());
        ((TestContainerItem) loadProperty.getItem()).setProcess(((TestContainerItem) loadProperty.getItem()).getTestContainerProcess());
        ((AbstractTestContainer) loadedProcess).updateProcess(((TestContainerItem) loadProperty.getItem()).getTestContainerProcess());
        return originalProcess;
    }

    @Override
    public ERepositoryObjectType getTestCaseObjectType() {
        return TestContainerRepositoryObjectType.testContainerType;
    }

    /**
     * Sets both the test container and the generic process to the same object. Other item or
     * process types are ignored.
     */
    @Override
    public void setTestContainerProcess(ProcessType process, Item item) {
        if (item instanceof TestContainerItem && process instanceof TestContainer) {
            ((TestContainerItem) item).setTestContainerProcess((TestContainer) process);
            ((TestContainerItem) item).setProcess(process);
        }
    }

    /**
     * Returns the stored parent version, or null for items that are not test containers.
     */
    @Override
    public String getParentVersion(Item item) {
        if (item instanceof TestContainerItem) {
            return ((TestContainerItem) item).getTestContainerProcess().getParentVersion();
        }
        return null;
    }

    /**
     * Keeps test cases whose recorded parent version equals this job's current version. Test cases
     * without a recorded parent version are left out. Every stored version of each test case is
     * considered.
     */
    @Override
    public List<ProcessItem> getTestContainersByVersion(ProcessItem item) {
        List<ProcessItem> testCaseItems = new ArrayList<ProcessItem>();
        List<ProcessItem> processItems = getAllTestContainers(item);
        for (ProcessItem pitem : processItems) {
            if (pitem instanceof TestContainerItem) {
                String parentVersion = ((TestContainerItem) pitem).getTestContainerProcess().getParentVersion();
                if (parentVersion != null && parentVersion.equals(item.getProperty().getVersion())) {
                    testCaseItems.add(pitem);
                }
            }
        }
        return testCaseItems;
    }

    /**
     * Returns the parameter name stored on the first matching test data, or null when the process
     * is not a test container or nothing matches.
     */
    @Override
    public String getTestDataParamemter(IProcess process, String instance, String testData) {
        if (!(process instanceof AbstractTestContainer)) {
            return null;
        }
        AbstractTestContainer testProcess = (AbstractTestContainer) process;

        for (TestInstance testInstance : testProcess.getInstanceManager().getInstanceList()) {
            if (testInstance.getName().equals(instance)) {
                for (TestData data : testInstance.getTestDatas()) {
                    if (data.getName().equals(testData)) {
                        return data.getParamemterName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on the editor site ID of the test-container multi-page editor, so editors without a
     * site give false.
     */
    @Override
    public boolean isTestContainerEditor(IEditorPart editor) {
        if (editor != null && editor.getSite() != null) {
            return "org.talend.testcontainer.core.ui.editor.TestContainerMultiPageEditor" //$NON-NLS-1$
                    .equals(editor.getSite().getId());
        }
        return false;
    }

    /**
     * Collects the modules that a job's test cases need. For a test case, it switches to the
     * parent job and asks for latest versions. For a job, it asks for latest versions only when
     * this item is the repository's latest version. Deleted test cases are dropped when the
     * run-process setting says so.
     */
    @Override
    public Set<ModuleNeeded> getAllJobTestcaseModules(ProcessItem item) throws PersistenceException {
        Set<ModuleNeeded> modules = new HashSet<>();

        if (item != null) {
            boolean isTestCase = isTestContainerItem(item);
            boolean isLatestJob = false;
            if (isTestCase) {
                item = (ProcessItem) getParentJobItem(item);
            } else {
                IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(item.getProperty().getId());
                // A job counts as latest only when its version compares equal to the repository's
                // latest version. A job that cannot be found stays not latest.
                if (object != null && VersionUtils.compareTo(item.getProperty().getVersion(), object.getVersion()) == 0) {
                    isLatestJob = true;
                }
            }
            List<ProcessItem> testContainers = getAllTestContainers(item, isTestCase || isLatestJob, true);
            // latest version needed modules
            if ((isTestCase || isLatestJob) && testContainers != null && !testContainers.isEmpty()
                    && GlobalServiceRegister.getDefault().isServiceRegistered(IDesignerCoreService.class)) {
                // Reached for test cases and latest jobs. The modules of each test-case process
                // are added, each loaded through the designer core service.
                IDesignerCoreService designerCoreService = (IDesignerCoreService) GlobalServiceRegister.getDefault()
                        .getService(IDesignerCoreService.class);
                for (ProcessItem testcaseItem : testContainers) {
                    IProcess testcaseProcess = designerCoreService.getProcessFromProcessItem(testcaseItem);
                    modules.addAll(testcaseProcess.getNeededModules(1));
                }
            }
            // junit job
            if (!isLatestJob && testContainers != null && !testContainers.isEmpty()) {
                // Reached for test cases and non-latest jobs whenever test containers exist, so a
                // latest job gets only the per-process modules. Example: a test case of a job with
                // two test containers gets both sets.
                JavaProcessUtil.addJunitNeededModules(modules);
            }
        }

        return modules;
    }

    /**
     * keep only the latest version of each testcase
     * 
     * @param testContainers
     */
    private void getAllLatestTestContainers(List<ProcessItem> testContainers) {
        // Example: A 0.1, A 0.2 and B 0.1 leave A 0.2 and B 0.1. Equal versions keep the item seen
        // first. A null list is left untouched.
        Map<String, ProcessItem> latestTestContainers = new HashMap<>();
        if (testContainers != null) {
            for (ProcessItem item : testContainers) {
                String id = item.getProperty().getId();
                ProcessItem latestItem = latestTestContainers.get(id);
                if (latestItem == null) {
                    latestTestContainers.put(id, item);
                } else {
                    String currentVersion = item.getProperty().getVersion();
                    String latestVersion = latestItem.getProperty().getVersion();
                    if (VersionUtils.compareTo(currentVersion, latestVersion) > 0) {
                        latestTestContainers.put(id, item);
                    }
                }
            }
            // The caller's list is refilled in place, in HashMap iteration order and not in the
            // input order.
            testContainers.clear();
            testContainers.addAll(latestTestContainers.values());
        }
    }

    /**
     * Removes the files of a deleted repository object. For a test case, only the data files named
     * by its own test data values are deleted from the parent job's "datas" folder. For a job, its
     * whole test process folder is deleted. Nothing happens when the test-container type constant
     * is null or the object has no ProcessItem.
     */
    @Override
    public void deleteDataFiles(Object deleteObj) {
        if (ERepositoryObjectType.TEST_CONTAINER == null) {
            return;
        }
        if (deleteObj instanceof IRepositoryViewObject) {

            final IRepositoryViewObject currentJobNode = (IRepositoryViewObject) deleteObj;

            Property property = currentJobNode.getProperty();
            if (property == null) {
                return;
            }
            if (!(property.getItem() instanceof ProcessItem)) {
                return;
            }
            String originalJobID = null;
            TestContainer testCase = null;
            if (currentJobNode.getProperty().getItem() instanceof TestContainerItem) {
                testCase = ((TestContainerItem) currentJobNode.getProperty().getItem()).getTestContainerProcess();
                originalJobID = testCase.getOriginalJobID();
            } else {
                originalJobID = currentJobNode.getProperty().getId();
            }
            if (currentJobNode.getProperty().getItem() instanceof ProcessItem) {

                // Context link JSON files are removed for every test container that
                // getAllTestContainers finds for this item. Each failure is reported on its own
                // and does not stop the rest.
                List<ProcessItem> processItems = getAllTestContainers((ProcessItem) currentJobNode.getProperty().getItem());
                for (ProcessItem pi : processItems) {
                    try {
                        ContextLinkService.getInstance().deleteContextLinkJsonFile(pi);
                    } catch (PersistenceException ex) {
                        ExceptionHandler.process(ex);
                    }
                }

            }
            final IFolder processFolder = getProcessFolder(originalJobID);

            if (processFolder == null || !processFolder.exists()) {
                return;
            }
            // Test cases delete only their own named files, so the data of other test cases
            // sharing the folder stays. A missing "datas" folder ends the method.
            if (testCase != null) {
                IFolder dataFolder = processFolder.getFolder("datas"); //$NON-NLS-1$
                if (dataFolder == null || !dataFolder.exists()) {
                    return;
                }
                for (TestInstance instance : testCase.getTestInstanceList()) {
                    for (TestData data : instance.getTestDatas()) {
                        String fileName = data.getValue();
                        if (fileName == null) {
                            continue;
                        }
                        IFile file = dataFolder.getFile(fileName);
                        if (!file.exists()) {
                            continue;
                        }
                        try {
                            file.delete(true, null);
                        } catch (CoreException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }

            } else {
                // For a job, the whole folder goes, including the "datas" and history subfolders.
                try {
                    processFolder.delete(true, null);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
    }

    /**
     * Returns the parent job NodeType entries whose UNIQUE_NAME matches one of the test
     * container's OriginalNodes, in parent order. Non-test processes, a missing original job ID,
     * no original nodes, an unknown parent or a non-ProcessItem parent give an empty list.
     */
    @Override
    public List<NodeType> getOriginalNodes(ProcessType process) {
        List<NodeType> nodeList = new ArrayList<>();
        try {
            if (process instanceof TestContainer) {
                String originalJobID = ((TestContainer) process).getOriginalJobID();
                String parentVersion = ((TestContainer) process).getParentVersion();

                EList<OriginalNode> oriNodes = ((TestContainer) process).getOriginalNodes();
                if (originalJobID != null && !oriNodes.isEmpty()) {
                    IProxyRepositoryFactory proxyFactory = CorePlugin.getDefault().getRepositoryService()
                            .getProxyRepositoryFactory();
                    IRepositoryViewObject parentObj = null;
                    // The recorded parent version is used when present, otherwise the latest, as
                    // in getParentJobProcess.
                    if (parentVersion != null) {
                        parentObj = proxyFactory.getSpecificVersion(originalJobID, parentVersion, true);
                    } else {
                        parentObj = proxyFactory.getLastVersion(originalJobID);
                    }
                    if (parentObj != null) {
                        Item parentItem = parentObj.getProperty().getItem();
                        if (parentItem instanceof ProcessItem) {
                            ProcessType parentProcess = ((ProcessItem) parentItem).getProcess();
                            EList<NodeType> nodes = parentProcess.getNode();
                            // For each node only its UNIQUE_NAME parameter is checked. The
                            // labelled continue moves to the next node whether it matched or not,
                            // so no other parameter is scanned.
                            out: for (NodeType type : nodes) {
                                List<ElementParameterType> params = type.getElementParameter();
                                for (ElementParameterType param : params) {
                                    if ("UNIQUE_NAME".equals(param.getName())) { //$NON-NLS-1$
                                        for (OriginalNode oNode : oriNodes) {
                                            if (oNode.getUniqueName().equals(param.getValue())) {
                                                nodeList.add(type);
                                                continue out;
                                            }
                                        }
                                        continue out;
                                    }
                                }
                            }
                            return nodeList;
                        }

                    }
                }
            }
        } catch (PersistenceException e) {
            // Repository errors are reported, and the list as built so far is returned.
            ExceptionHandler.process(e);
        }
        return nodeList;
    }

    /**
     * Opens the multi-page test editor for a test-case item. A missing active window or page gives
     * null. jobItem must be a TestContainerItem with a resolvable parent job, because it is cast
     * and the parent's property is read directly.
     */
    @Override
    public IEditorPart openTestEditor(ProcessItem jobItem) throws PersistenceException, PartInitException {
        IEditorPart editorPart = null;
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return editorPart;
        }

        final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) {
            return editorPart;
        }
        Project project = ProxyRepositoryFactory.getInstance().getProject(jobItem);

        // The latest version is looked up in the item's own project, path and type, so items from
        // reference projects resolve correctly.
        IRepositoryViewObject lastVersionViewObject = ProxyRepositoryFactory.getInstance().getLastVersion(
                new org.talend.core.model.general.Project(project), jobItem.getProperty().getId(), jobItem.getState().getPath(),
                ERepositoryObjectType.getItemType(jobItem));
        String version = lastVersionViewObject.getVersion();
        // The input is told whether the item is the latest version. It gets the parent job ID, an
        // empty test-node list, and no repository node.
        boolean isLatestVersion = version.equals(jobItem.getProperty().getVersion());
        final JobEditorInput fileEditorInput = new TestContainerEditorInput((TestContainerItem) jobItem, true,
                getParentJobItem(jobItem).getProperty().getId(), new ArrayList<>(), isLatestVersion, false);
        fileEditorInput.setRepositoryNode(null);

        editorPart = activePage.openEditor(fileEditorInput,
                "org.talend.testcontainer.core.ui.editor.TestContainerMultiPageEditor", true); //$NON-NLS-1$
        return editorPart;
    }
}

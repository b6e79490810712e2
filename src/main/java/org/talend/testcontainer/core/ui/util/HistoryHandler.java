/*
 * Copies the test report produced for a test container into a history folder in the workspace,
 * keeps that folder small, and later reads the stored reports back into HistoryObject entries.
 * copyHistoryFiles runs in a repository work unit and finds the surefire-reports folder and the
 * container's process folder. copyTestHistoryFile then stores the report named by getXmlFileName
 * under a timestamp prefix, in the folder named by getHistoryFolderName, and calls deleteOldFiles.
 * setDataForHistory counts the container's assertion components and parses each history file it
 * has not seen yet with readXMLFile or readXMLFileForESB. The static
 * ContainerBodyUI.historyListMap is shared: setDataForHistory adds tree nodes to it, and
 * deleteOldFiles removes the entries of pruned files from those nodes.
 */
package org.talend.testcontainer.core.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Text;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.models.HistoryObject;
import org.talend.testcontainer.core.ui.models.HistoryTreeNode;
import org.talend.testcontainer.core.ui.views.ContainerBodyUI;
import org.xml.sax.SAXException;

/**
 * Apart from the workspace folders and ContainerBodyUI.historyListMap, no method keeps state
 * between calls. Each call works out the projects and folders again from the repository node it is
 * given.
 */
public class HistoryHandler {

    private IRepositoryViewObject selectedNode;

    public HistoryHandler(IRepositoryViewObject selectedNode) {
        this.selectedNode = selectedNode;
    }

    public void setSelectedNode(IRepositoryViewObject selectedNode) {
        this.selectedNode = selectedNode;
    }

    /**
     * Stores the report of repNode's latest run in its history folder. It does so inside a
     * RepositoryWorkUnit that the proxy repository factory runs. Each missing piece ends the run
     * quietly: no Java project, no surefire-reports folder, no test container folder, or no
     * process folder. Checked exceptions go to ExceptionHandler and are not passed to the caller.
     * repNode's property item is cast to TestContainerItem with no check, so it must be one.
     */
    public void copyHistoryFiles(IRepositoryViewObject repNode) {

        IRepositoryService service = CorePlugin.getDefault().getRepositoryService();
        IProxyRepositoryFactory factory = service.getProxyRepositoryFactory();

        RepositoryWorkUnit workUnit = new RepositoryWorkUnit("CreateTestContainer") { //$NON-NLS-1$

            @Override
            protected void run() {
                try {
                    // The Java project built for this container's job supplies the target folder,
                    // and its surefire-reports subfolder holds the generated report files.
                    IRunProcessService runProcessService = (IRunProcessService) GlobalServiceRegister.getDefault().getService(
                            IRunProcessService.class);
                    ITalendProcessJavaProject talendProcessJavaProject = runProcessService
                            .getTalendJobJavaProject(repNode.getProperty());
                    if (talendProcessJavaProject == null) {
                        return;
                    }
                    IPath path = talendProcessJavaProject.getTargetFolder().getFolder("surefire-reports").getLocation(); //$NON-NLS-1$
                    File reports = new File(path.toOSString());

                    if (!reports.exists()) {
                        return;
                    }
                    // A node from a reference project gets its workspace project through
                    // ProjectManager, and a node from the main project through ResourceUtils. In
                    // both cases fsProject's name becomes part of the expected report file name.
                    Property property = repNode.getProperty();
                    IProject fsProject = null;
                    if (!ProjectManager.getInstance().isInCurrentMainProject(property)) {
                        Project tempProject = ProjectManager.getInstance().getProject(property);
                        fsProject = ProjectManager.getInstance().getResourceProject(tempProject);

                    } else {
                        org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();

                        fsProject = ResourceUtils.getProject(currentProject);
                    }
                    String folderName = ERepositoryObjectType.getFolderName(TestContainerRepositoryObjectType.testContainerType);
                    IFolder testFolder = ResourceUtils.getFolder(fsProject, folderName, true);
                    if (testFolder == null || !testFolder.exists()) {
                        return;
                    }
                    // The parent is the job under test. A stored parentVersion selects that exact
                    // version; without one, the latest version of the original job is used.
                    String originalJobID = ((TestContainerItem) property.getItem()).getTestContainerProcess().getOriginalJobID();
                    String parentVersion = ((TestContainerItem) property.getItem()).getTestContainerProcess().getParentVersion();
                    IRepositoryViewObject parent = null;
                    if (parentVersion != null) {
                        parent = ProxyRepositoryFactory.getInstance().getSpecificVersion(originalJobID, parentVersion, true);
                    } else {
                        parent = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
                    }
                    // The process folder path is the parent type's folder followed by
                    // originalJobID, under the test container folder. Only the type and the ID
                    // enter the path, not the parent's version.
                    IPath processPath = new Path(parent.getRepositoryObjectType().getFolder());
                    processPath = processPath.append(originalJobID);
                    IFolder processFolder = testFolder.getFolder(processPath);

                    if (processFolder == null || !processFolder.exists()) {
                        return;
                    }
                    // The parent is passed on because its label and version form part of the
                    // report name that must be matched.
                    copyTestHistoryFile(repNode, parent, processFolder, reports, fsProject.getName());
                } catch (PartInitException e) {
                    ExceptionHandler.process(e);
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                } catch (FileNotFoundException e) {
                    ExceptionHandler.process(e);
                } catch (IOException e) {
                    ExceptionHandler.process(e);
                } catch (CoreException e) {
                    ExceptionHandler.process(e);
                }
            }

        };
        workUnit.setAvoidUnloadResources(true);
        factory.executeRepositoryWorkUnit(workUnit);

    }

    /**
     * A history folder that does not exist yet is created. Then every file in reports is compared
     * with the expected name, ignoring case. Only a matching file is copied, and each copy is
     * followed by pruning. The timestamp prefix added here is what deleteOldFiles, readXMLFile and
     * readXMLFileForESB later parse back as the run date.
     */
    private void copyTestHistoryFile(IRepositoryViewObject repositoryNode, IRepositoryViewObject parentNode, IFolder processFolder,
            File reports, String projectName) throws PersistenceException, FileNotFoundException, IOException, CoreException {
        StringBuffer xmlFileName = getXmlFileName(projectName, repositoryNode, parentNode);

        StringBuffer hisFolderName = getHistoryFolderName(repositoryNode);
        File spaceReports = new File(processFolder.getLocation().append(hisFolderName.toString()).toOSString());
        IFolder hisFolder = processFolder.getFolder(hisFolderName.toString());
        if (!hisFolder.exists()) {
            hisFolder.create(true, true, null);
        }

        // Any file whose name differs from the expected report name, ignoring case, is passed over
        // and never copied.
        for (File source : reports.listFiles()) {
            if (!source.exists()) {
                return;
            }

            IPath sourcePath = new Path(source.getPath());
            String targetFileName = sourcePath.lastSegment();

            if (targetFileName.equalsIgnoreCase(xmlFileName.toString())) {
                // The prefix is twelve digits, two each for year, month, day, hour, minute and
                // second, then '_'. The stored name is therefore the timestamp, then "_", then
                // "TEST-…", and the readers cut the date at "_TEST".
                SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss"); //$NON-NLS-1$
                targetFileName = format.format(new Date()) + "_" + targetFileName; //$NON-NLS-1$
                IPath targetPath = new Path(spaceReports.getPath()).append(targetFileName);
                File targetFile = new File(targetPath.toOSString());

                // The workspace handle uses the same name as targetFile. If a file with that name
                // already exists, as with a second copy within the same second, it is left
                // unchanged and nothing is written.
                IFile targetSource = hisFolder.getFile(targetFile.getName());
                if (!targetSource.exists()) {
                    targetSource.create(new FileInputStream(source), true, null);
                }

                // Pruning runs right after the new file is added, so the folder returns to its
                // limit before the next report arrives.
                deleteOldFiles(hisFolder, repositoryNode);

            }
        }

    }

    /**
     * Keeps no more than ten members in the history folder by deleting the oldest one per pass.
     * Each pass scans the current members and parses the part of each name before the first '_' as
     * yyMMddHHmmss. It deletes the earliest file found. It then removes that file's HistoryObject
     * from the tree node of every test instance in ContainerBodyUI.historyListMap, so open history
     * lists match the folder.
     */
    private void deleteOldFiles(IFolder parent, IRepositoryViewObject repositoryNode) throws CoreException {
        if (!parent.exists()) {
            return;
        }
        // With ten or fewer members there is nothing to prune.
        if (parent.members().length <= 10) {
            return;
        }
        // The test instances supply the same name + "_" + container ID keys under which
        // setDataForHistory registers tree nodes.
        EList<TestInstance> instanceList = ((TestContainerItem) repositoryNode.getProperty().getItem())
                .getTestContainerProcess().getTestInstanceList();
        Date min = null;
        IResource minFile = null;
        // The number of passes equals the member count minus ten. For example, 12 members give
        // passes at i = 12 and i = 11, so two files are deleted.
        for (int i = parent.members().length; i > 10; i--) {
            for (IResource targetFile : parent.members()) {
                if (!targetFile.exists()) {
                    continue;
                }

                String fileName = targetFile.getName();
                String dateName = fileName.substring(0, fileName.indexOf("_")); //$NON-NLS-1$
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss"); //$NON-NLS-1$

                try {
                    // A name whose prefix does not parse is reported and can never be chosen as
                    // the oldest.
                    Date date = sdf.parse(dateName);
                    if (min == null) {
                        min = date;
                        minFile = targetFile;
                    } else {
                        // Only a strictly earlier date replaces the current minimum. Among equal
                        // timestamps, the first member listed stays the candidate.
                        if (date.compareTo(min) < 0) {
                            min = date;
                            minFile = targetFile;
                        }
                    }
                } catch (ParseException e) {
                    ExceptionHandler.process(e);
                }
            }
            if (minFile != null && minFile.exists()) {
                minFile.delete(true, null);
            }

            for (TestInstance instance : instanceList) {
                String key = instance.getName() + "_" + instance.getTestContainerID(); //$NON-NLS-1$
                HistoryTreeNode hisNode = ContainerBodyUI.historyListMap.get(key);
                if (hisNode != null) {
                    if (minFile != null) {
                        // The HistoryObject is looked up in the map before the map entry is
                        // removed. Reversing these two steps would make the lookup return null,
                        // and the list entry would remain.
                        hisNode.getHistoryList().remove(hisNode.getHistoryMap().get(minFile.getName()));
                        hisNode.getHistoryMap().remove(minFile.getName());
                    }
                }
            }
            // Resetting these makes the next pass look for the new oldest file among those left.
            min = null;
            minFile = null;

        }

    }

    /**
     * Builds the report file name expected in surefire-reports. The dots in each version become
     * underscores. For example, project "P", parent "Job" version "0.1" and container "Case"
     * version "0.2" give "TEST-P.Job_0_1.Case_0_2.CaseTest.xml". The container label appears
     * twice: once as a segment and once before "Test".
     */
    public StringBuffer getXmlFileName(String projectName, IRepositoryViewObject repositoryNode, IRepositoryViewObject parentNode) {
        StringBuffer xmlFileName = new StringBuffer("TEST-"); //$NON-NLS-1$
        xmlFileName.append(projectName);
        xmlFileName.append('.');
        xmlFileName.append(parentNode.getLabel());
        xmlFileName.append('_');
        xmlFileName.append(parentNode.getVersion().replace(".", "_")); //$NON-NLS-1$ //$NON-NLS-2$
        xmlFileName.append('.');
        xmlFileName.append(repositoryNode.getLabel());
        xmlFileName.append('_');
        xmlFileName.append(repositoryNode.getVersion().replace(".", "_")); //$NON-NLS-1$ //$NON-NLS-2$
        xmlFileName.append('.');
        xmlFileName.append(repositoryNode.getLabel());
        xmlFileName.append("Test"); //$NON-NLS-1$
        xmlFileName.append('.');
        xmlFileName.append("xml"); //$NON-NLS-1$
        return xmlFileName;
    }

    /**
     * Produces "history_" + label + "_" + version, with the version unchanged, for example
     * "history_Case_0.2". copyTestHistoryFile and setDataForHistory both use this, so the writer
     * and the reader look in the same folder.
     */
    private StringBuffer getHistoryFolderName(IRepositoryViewObject repositoryNode) {
        StringBuffer hisFolderName = new StringBuffer("history_");
        hisFolderName.append(repositoryNode.getLabel());
        hisFolderName.append("_");
        hisFolderName.append(repositoryNode.getVersion());
        return hisFolderName;
    }

    /**
     * Fills historyNode from the stored report files of instance's test container. It does so only
     * when repositoryNode is null: it then loads the latest version of the container with the
     * instance's container ID. A non-null repositoryNode, or a null container ID, makes the call
     * do nothing. Persistence and parse errors go to ExceptionHandler. Files parsed before a parse
     * error stay added.
     */
    public void setDataForHistory(IRepositoryViewObject repositoryNode, TestInstance instance, HistoryTreeNode historyNode) {
        String testID = instance.getTestContainerID();
        if (repositoryNode == null) {
            if (testID == null) {
                return;
            }
            try {
                repositoryNode = ProxyRepositoryFactory.getInstance().getLastVersion(testID);
                Property property = repositoryNode.getProperty();
                IProject fsProject = null;
                String version = null;
                if (!ProjectManager.getInstance().isInCurrentMainProject(property)) {
                    Project tempProject = ProjectManager.getInstance().getProject(property);

                    // The product version of the owning project is kept so that its part after '-'
                    // can be attached to each loaded HistoryObject.
                    version = tempProject.getProductVersion();
                    fsProject = ProjectManager.getInstance().getResourceProject(tempProject);
                } else {
                    org.talend.core.model.general.Project currentProject = ProjectManager.getInstance().getCurrentProject();

                    version = currentProject.getEmfProject().getProductVersion();
                    fsProject = ResourceUtils.getProject(currentProject);
                }
                String folderName = ERepositoryObjectType.getFolderName(TestContainerRepositoryObjectType.testContainerType);
                IFolder testFolder = ResourceUtils.getFolder(fsProject, folderName, true);
                if (testFolder == null || !testFolder.exists()) {
                    return;
                }

                // Counts how many assertions a run is expected to make, which becomes the
                // successful count when a run passes. Spark and Spark Streaming containers count
                // tCollectAndCheck nodes. Others count tAssert nodes, plus each cMock node that
                // has TEST_COUNT, TEST_HEADER or TEST_BODY set to "true". Example: two tAssert
                // nodes and one cMock with TEST_BODY true give 3.
                EList nodeList = ((TestContainerItem) property.getItem()).getTestContainerProcess().getNode();
                int tAssertNum = 0;
                boolean isESB = false;
                boolean isSpark = false;
                boolean isSparkStreaming = false;
                // If the service is not registered, both Spark flags stay false and the
                // tAssert/cMock counting applies.
                if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)) {
                    ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister
                            .getDefault().getService(ITestContainerCoreService.class);
                    if (testContainerService != null) {
                        isSpark = testContainerService.isSpark(property.getItem());
                        isSparkStreaming = testContainerService.isSparkStreaming(property.getItem());
                    }
                }
                for (int i = 0; i < nodeList.size(); i++) {
                    NodeType nType = (NodeType) nodeList.get(i);
                    if (isSpark || isSparkStreaming) {
                        if (nType.getComponentName().equals("tCollectAndCheck")) { //$NON-NLS-1$
                            tAssertNum++;
                        }
                    } else {
                        if (nType.getComponentName().equals("tAssert")) { //$NON-NLS-1$
                            tAssertNum++;
                        } else if (nType.getComponentName().equals("cMock")) { //$NON-NLS-1$
                            EList parameters = nType.getElementParameter();
                            for (int j = 0; j < parameters.size(); j++) {
                                ElementParameterType pType = (ElementParameterType) parameters.get(j);
                                if (pType != null && "true".equals(pType.getValue())) { //$NON-NLS-1$
                                    if ("TEST_COUNT".equals(pType.getName()) || "TEST_HEADER".equals(pType.getName()) //$NON-NLS-1$ //$NON-NLS-2$
                                            || "TEST_BODY".equals(pType.getName())) { //$NON-NLS-1$
                                        tAssertNum++;
                                        // A cMock adds at most one to the count, however many of
                                        // the three flags are true.
                                        break;
                                    }
                                }
                            }
                            // Any cMock node, counted or not, sends every file of this container
                            // to readXMLFileForESB.
                            isESB = true;
                        }
                    }

                }
                String originalJobID = ((TestContainerItem) property.getItem()).getTestContainerProcess().getOriginalJobID();
                // This always takes the latest parent version, but the folder path below uses only
                // the parent's type folder and the job ID.
                IRepositoryViewObject parentNode = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
                IPath processPath = new Path(parentNode.getRepositoryObjectType().getFolder());
                processPath = processPath.append(originalJobID);
                IFolder processFolder = testFolder.getFolder(processPath);

                if (processFolder == null || !processFolder.exists()) {
                    return;
                }

                StringBuffer hisFolderName = getHistoryFolderName(repositoryNode);
                File spaceReports = new File(processFolder.getLocation().append(hisFolderName.toString()).toOSString());

                if (!spaceReports.exists()) {
                    return;
                }
                // The map is keyed by history file name. Files already in it are skipped, so
                // calling this again only parses files added since the last call.
                Map<String, HistoryObject> map = historyNode.getHistoryMap();
                for (File targetFile : spaceReports.listFiles()) {

                    if (!map.containsKey(targetFile.getName())) {
                        HistoryObject history = new HistoryObject(instance);
                        if (isESB) {
                            this.readXMLFileForESB(instance, targetFile, history, tAssertNum);
                        } else {
                            this.readXMLFile(instance, targetFile, history, tAssertNum);
                        }
                        // Only a file that held the matching testcase is marked loaded. Other
                        // files are not added to the map, so they are parsed again on the next
                        // call.
                        if (history.isLoaded()) {
                            // A product version of the form A-B sets the HistoryObject's version
                            // to B. Without a '-', the version is not set.
                            if (version != null && version.contains("-")) { //$NON-NLS-1$
                                history.setVersion(version.substring(version.indexOf("-") + 1)); //$NON-NLS-1$
                            }

                            map.put(targetFile.getName(), history);
                            historyNode.getHistoryList().add(history);
                            String key = instance.getName() + "_" + instance.getTestContainerID(); //$NON-NLS-1$
                            // The node is registered under the same name + "_" + container ID key
                            // that deleteOldFiles uses to drop entries for pruned files.
                            ContainerBodyUI.historyListMap.put(key, historyNode);
                        }
                    }
                }
            } catch (PersistenceException | DocumentException e) {
                ExceptionHandler.process(e);
            }
        }

    }

    // report files never need external entities or DTDs, so their resolution is switched off
    private void disableExternalEntities(SAXReader reader) {
        // A feature the parser does not support is reported to ExceptionHandler, and the caller
        // still uses the reader.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        } catch (SAXException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Parses one stored report and fills history from the first testcase element whose name, after
     * its last '.', equals "test" followed by the instance name. If no testcase matches, history
     * stays unloaded and unchanged. The pass, fail and percent values come from tAssertNum and the
     * failure and error elements. The failure, system-err and error texts are collected, in that
     * order, as fail logs.
     */
    public void readXMLFile(TestInstance instance, File targetFile, HistoryObject history, int tAssertNum)
            throws DocumentException {
        SAXReader reader = new SAXReader();
        disableExternalEntities(reader);
        Document document = reader.read(targetFile);
        Element root = document.getRootElement();
        List<Element> list = root.elements("testcase"); //$NON-NLS-1$
        String testcaseName = "test" + instance.getName(); //$NON-NLS-1$
        for (Element resourceitem : list) {
            String name = resourceitem.attributeValue("name"); //$NON-NLS-1$
            // A qualified name such as "a.b.testFoo" is reduced to "testFoo" before comparison.
            if (name.contains(".")) { //$NON-NLS-1$
                name = name.substring(name.lastIndexOf(".") + 1); //$NON-NLS-1$
            }

            if (!testcaseName.equals(name)) {
                continue;
            }

            String time = resourceitem.attributeValue("time"); //$NON-NLS-1$
            // The time attribute is in seconds. "75.5" gives 1 minute and 15.5 seconds, shown as
            // "1min15.5s". "42.0" gives "42.0s".
            int min = (int) Math.floor(Double.valueOf(time) / 60);
            double s = Double.valueOf(time) % 60;
            if (min > 0) {
                history.setDuration(min + "min" + s + "s"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                history.setDuration(s + "s"); //$NON-NLS-1$
            }

            SimpleDateFormat format = new SimpleDateFormat("MMMMMMMM  dd , yyyy - hh:mm aaa"); //$NON-NLS-1$

            Date date = null;
            // The timestamp prefix from copyTestHistoryFile ends just before "_TEST". A name with
            // no such prefix, or one that does not parse, uses the file's last-modified time
            // instead.
            if (targetFile.getName().indexOf("_TEST") > 0) { //$NON-NLS-1$
                String dateName = targetFile.getName().substring(0, targetFile.getName().indexOf("_TEST")); //$NON-NLS-1$
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss"); //$NON-NLS-1$
                try {
                    date = sdf.parse(dateName);
                } catch (ParseException e) {
                    date = new Date(targetFile.lastModified());
                }

            } else {
                date = new Date(targetFile.lastModified());
            }

            history.setDate(format.format(date));
            history.setOriginalDate(date);

            List<Element> failureList = resourceitem.elements("failure"); //$NON-NLS-1$
            List<Element> errorsList = resourceitem.elements("error"); //$NON-NLS-1$

            List<Element> sys_errors = resourceitem.elements("system-err"); //$NON-NLS-1$

            List<String> contentList = new ArrayList<String>();
            // With no failure and no error elements, every expected assertion counts as passed at
            // 100 percent. With tAssertNum 0, the successful count is 0.
            if (failureList.isEmpty() && errorsList.isEmpty()) {
                history.setFailCount(0);
                history.setSuccessfulCount(tAssertNum);
                history.setPercent(100);

            }
            for (Element failure : failureList) {
                String targetStr = null;
                String message = failure.attributeValue("message"); //$NON-NLS-1$
                if (message != null) {
                    // Looks for "Failure=" followed by at most one digit. If there are several
                    // matches, the last one is kept.
                    Pattern pattern = Pattern.compile(".*(Failure=[0-9]?).*"); //$NON-NLS-1$
                    Matcher matcher = pattern.matcher(message);
                    while (matcher.find()) {
                        targetStr = matcher.group(1);
                    }
                }
                if (targetStr != null) {
                    // Removing the eight characters of "Failure=" leaves the count. For example,
                    // "Failure=2" gives 2.
                    targetStr = targetStr.substring(8);

                    Integer num = Integer.valueOf(targetStr);

                    history.setFailCount(num);

                    // Integer percentage: 5 expected and 2 failed give 3 successful and 300 / 5 =
                    // 60 percent. Failures equal to or above the expected count give 0.
                    if (tAssertNum > num) {
                        history.setSuccessfulCount(tAssertNum - num);
                        history.setPercent((tAssertNum - num) * 100 / tAssertNum);
                    } else {
                        history.setSuccessfulCount(0);
                        history.setPercent(0);
                    }

                } else {

                    // With no count in the message, a container with no expected assertions uses
                    // the number of failure elements, and otherwise every expected assertion
                    // counts as failed.
                    if (tAssertNum == 0) {
                        history.setFailCount(failureList.size());
                    } else {
                        history.setFailCount(tAssertNum);

                    }
                    history.setPercent(0);
                    history.setSuccessfulCount(0);
                }
                // Only text and CDATA children are kept as log lines. Nested elements and other
                // node types are skipped.
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = failure.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }

            for (Element sys_error : sys_errors) {// system err output
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = sys_error.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }

            // Any error element overrides the counts set from failures: zero successful and 0
            // percent. The fail count is either the number of error elements or all expected
            // assertions.
            for (Element error : errorsList) {
                history.setSuccessfulCount(0);
                if (tAssertNum == 0) {
                    history.setFailCount(errorsList.size());
                } else {
                    history.setFailCount(tAssertNum);

                }
                history.setPercent(0);
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = error.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }
            // The break means only the first matching testcase is used, even if later ones match
            // too.
            history.setFailLogs(contentList);
            history.setLoaded(true);
            break;
        }

    }

    /**
     * Parses a report for a container that has a cMock node, matching the testcase the same way
     * readXMLFile does. It differs in four ways. A run counts as passed only if tAssertNum is not
     * zero. Each failure's message attribute is logged, followed by a newline. Failures never
     * yield a count from the message. system-out text is logged too. Logs are ordered as failure
     * messages and text, then system-out, then system-err, then error text.
     */
    public void readXMLFileForESB(TestInstance instance, File targetFile, HistoryObject history, int tAssertNum)
            throws DocumentException {
        SAXReader reader = new SAXReader();
        disableExternalEntities(reader);
        Document document = reader.read(targetFile);
        Element root = document.getRootElement();
        List<Element> list = root.elements("testcase"); //$NON-NLS-1$
        String testcaseName = "test" + instance.getName(); //$NON-NLS-1$
        for (Element resourceitem : list) {
            String name = resourceitem.attributeValue("name"); //$NON-NLS-1$
            if (name.contains(".")) { //$NON-NLS-1$
                name = name.substring(name.lastIndexOf(".") + 1); //$NON-NLS-1$
            }

            if (!testcaseName.equals(name)) {
                continue;
            }

            // Same duration formatting as readXMLFile: "75.5" seconds is shown as "1min15.5s".
            String time = resourceitem.attributeValue("time"); //$NON-NLS-1$
            int min = (int) Math.floor(Double.valueOf(time) / 60);
            double s = Double.valueOf(time) % 60;
            if (min > 0) {
                history.setDuration(min + "min" + s + "s"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                history.setDuration(s + "s"); //$NON-NLS-1$
            }

            SimpleDateFormat format = new SimpleDateFormat("MMMMMMMM  dd , yyyy - hh:mm aaa"); //$NON-NLS-1$

            Date date = null;
            // The date comes from the "_TEST"-terminated timestamp prefix, or from the file's
            // last-modified time if that is missing or does not parse.
            if (targetFile.getName().indexOf("_TEST") > 0) { //$NON-NLS-1$
                String dateName = targetFile.getName().substring(0, targetFile.getName().indexOf("_TEST")); //$NON-NLS-1$
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss"); //$NON-NLS-1$
                try {
                    date = sdf.parse(dateName);
                } catch (ParseException e) {
                    date = new Date(targetFile.lastModified());
                }

            } else {
                date = new Date(targetFile.lastModified());
            }

            history.setDate(format.format(date));
            history.setOriginalDate(date);

            List<Element> failureList = resourceitem.elements("failure"); //$NON-NLS-1$
            List<Element> errorsList = resourceitem.elements("error"); //$NON-NLS-1$

            List<Element> sys_errors = resourceitem.elements("system-err"); //$NON-NLS-1$
            List<Element> sys_outputs = resourceitem.elements("system-out"); //$NON-NLS-1$

            List<String> contentList = new ArrayList<String>();
            // With tAssertNum 0 and no failures or errors, fail, success and percent are never
            // set, so history keeps whatever values HistoryObject starts with.
            if (failureList.isEmpty() && errorsList.isEmpty() && tAssertNum != 0) {
                history.setFailCount(0);
                history.setSuccessfulCount(tAssertNum);
                history.setPercent(100);

            }
            for (Element failure : failureList) {
                String message = failure.attributeValue("message"); //$NON-NLS-1$
                if (message != null) {
                    contentList.add(message + "\n"); //$NON-NLS-1$
                }

                // Each failure marks the whole run failed. The fail count is the number of failure
                // elements when no assertions are expected, and otherwise all expected assertions.
                if (tAssertNum == 0) {
                    history.setFailCount(failureList.size());
                } else {
                    history.setFailCount(tAssertNum);

                }
                history.setPercent(0);
                history.setSuccessfulCount(0);

                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = failure.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }
            // system-out text is logged after the failure text and before system-err.
            for (Element output : sys_outputs) {
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = output.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }

            }

            for (Element sys_error : sys_errors) {// system err output
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = sys_error.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    }
                    if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }

            // As in readXMLFile, error elements override any counts set earlier, leaving zero
            // successful and 0 percent.
            for (Element error : errorsList) {
                history.setSuccessfulCount(0);
                if (tAssertNum == 0) {
                    history.setFailCount(errorsList.size());
                } else {
                    history.setFailCount(tAssertNum);

                }
                history.setPercent(0);
                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = error.content().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Text) {
                        contentList.add(((Text) obj).getText());

                    } else if (obj instanceof CDATA) {
                        contentList.add(((CDATA) obj).getText());
                    }
                }
            }
            // Only the first matching testcase fills history, and the break stops the scan there.
            history.setFailLogs(contentList);
            history.setLoaded(true);
            break;
        }

    }

}

// Stand-in of the host studio: the service through which the studio calls the test case plug-in.
package org.talend.core.ui;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Information;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.repository.model.RepositoryNode;

public interface ITestContainerProviderService {

    ERepositoryObjectType getTestCaseObjectType();

    IEditorPart openTestEditor(ProcessItem jobItem) throws PersistenceException, PartInitException;

    IFolder getProcessFolder(IProject project, String originalJobID);

    IFolder getProcessFolder(String originalJobID);

    IPath getWorkspaceTopNodePath(RepositoryNode topLevelNode);

    IProcess getParentJobProcess(IProcess process) throws PersistenceException;

    IRepositoryEditorInput createTestCaseEditorInput(ProcessItem junitItem, boolean load, String originalJobID,
            List<INode> testNodes, Boolean lastVersion, Boolean readonly) throws PersistenceException;

    Item getParentJobItem(Item item) throws PersistenceException;

    List<IFile> getTestReportFiles(ProcessItem testItem);

    List<IRepositoryViewObject> listExistingTestCases(String originalParentID);

    List<IResource> getDataFiles(Item item);

    List<Information> getTestContainerInformations(Item item);

    List<NodeType> getOriginalNodes(ProcessType process);

    List<ProcessItem> getAllTestContainers(ProcessItem item);

    List<ProcessItem> getAllTestContainers(ProcessItem item, boolean latest, boolean excludeDeleted);

    List<ProcessItem> getTestContainersByVersion(ProcessItem item);

    List<String> getTestData(IProcess process, String instanceName);

    List<String> getTestInstances(IProcess process);

    ProcessType getTestContainerProcess(Item item);

    ProcessType loadRemoteTestContainer(Item item, IProcess2 loadedProcess, Property loadProperty);

    Set<ModuleNeeded> getAllJobTestcaseModules(ProcessItem item) throws PersistenceException;

    String getDataFileSourcePath(Item item, String dataValue);

    String getInstanceContext(IProcess process, String instanceName);

    String getOriginalID(Object curNode);

    String getParentVersion(Item item);

    String getTestDataParamemter(IProcess process, String instance, String testData);

    String getTestDataValue(IProcess process, String instance, String testData);

    boolean hasTestCase(Property property);

    boolean hasTestCase(org.talend.core.model.general.Project project, Property property);

    boolean isDuplicateTestCaseOptionSelected();

    boolean isMatchedPath(IPath topLevelNodeWorkspaceRelativePath, IPath path);

    boolean isOriginalNode(INode node);

    boolean isTestCaseComponent(IComponent component);

    boolean isTestContainerEditor(IEditorPart editor);

    boolean isTestContainerItem(Item item);

    boolean isTestContainerProcess(IProcess process);

    boolean isTestContainerType(ERepositoryObjectType type);

    void copyDataFiles(Item newItem, String sourceNodeid);

    void copyDataSetFiles(IProcess process, IPath srcPath);

    void copyTestCase(Item jobItem, Item item, IPath path, String newName, boolean isDuplicate);

    void deleteDataFiles(Object deleteObj);

    void reloadJunitsNodes(INode nc);

    void renameConnection(INode node, boolean isOpen);

    void setTestContainerProcess(ProcessType process, Item item);

    void switchToCurTestContainerView();

    void updateDetect(IProcess curJobProcess, boolean updateAll);
}

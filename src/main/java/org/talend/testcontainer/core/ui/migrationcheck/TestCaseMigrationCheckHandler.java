/*
 * Checks each process item offered for migration checking and gathers its problems into a
 * MigrateItemInfo. For each one it loads the process, checks for missing components, generates
 * code, and checks the generated file for compilation errors and the needed modules. When the code
 * compiles, each test instance of the test container is run through a Maven test build, and the
 * JUnit report left in the surefire-reports folder is parsed. Failure logs, and instances with no
 * matching report, become problems. Every problem added here uses the COMPILATION_ERROR category.
 */
package org.talend.testcontainer.core.ui.migrationcheck;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.process.ITalendProcessJavaProject;
import org.talend.core.ui.ITestContainerCoreService;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.runprocess.IProcessor;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.migration.check.AbsMigrationCheckHandler;
import org.talend.migration.check.MigrateItemInfo;
import org.talend.migration.check.Problem;
import org.talend.migration.check.ProblemCategory;
import org.talend.repository.ProjectManager;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.testcontainer.TestContainer;
import org.talend.testcontainer.core.testcontainer.TestInstance;
import org.talend.testcontainer.core.ui.models.HistoryObject;
import org.talend.testcontainer.core.ui.util.HistoryHandler;

public class TestCaseMigrationCheckHandler extends AbsMigrationCheckHandler {

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public List<MigrateItemInfo> checkMigration() throws Exception {
        List<MigrateItemInfo> migratedItemInfo = new ArrayList<MigrateItemInfo>();
        List<IRepositoryViewObject> objectsToCheck = getObjectsToCheck();
        // A null list gives an empty result rather than an error.
        if (objectsToCheck == null) {
            return migratedItemInfo;
        }
        // Objects whose item is not a ProcessItem are skipped and get no entry in the result.
        for (IRepositoryViewObject repositoryObject : objectsToCheck) {
            Property property = repositoryObject.getProperty();
            Item item = property.getItem();
            if (item instanceof ProcessItem) {
                ProcessItem processItem = (ProcessItem) item;
                MigrateItemInfo itemInfo = getItemInfo(property);
                // The info is added before any check, so an item whose loading or code generation
                // fails still appears in the result, carrying just that one problem.
                migratedItemInfo.add(itemInfo);
                IDesignerCoreService service = (IDesignerCoreService) GlobalServiceRegister.getDefault()
                        .getService(IDesignerCoreService.class);
                IProcess currentProcess = null;
                try {
                    currentProcess = service.getProcessFromProcessItem(processItem);
                } catch (Exception e) {
                    Problem problem = new Problem();
                    problem.setCategory(ProblemCategory.COMPILATION_ERROR);
                    problem.setProblem("Process load failed");
                    itemInfo.getProblems().add(problem);
                    // Without a loaded process none of the later checks can run, so the item is
                    // skipped after recording the failure.
                    continue;
                }
                checkProcessComponentMissing(currentProcess, itemInfo);
                // Code is generated with the process's default context only.
                IContext context = currentProcess.getContextManager().getDefaultContext();
                IProcessor processor = null;
                try {
                    processor = ProcessorUtilities.generateCode(currentProcess, context, false, false, true, true);
                } catch (Exception e) {
                    Problem problem = new Problem();
                    problem.setCategory(ProblemCategory.COMPILATION_ERROR);
                    problem.setProblem("Code generation failed");
                    itemInfo.getProblems().add(problem);
                    continue;
                }
                IProject codeProject = processor.getCodeProject();
                processor.setProcessorStates(0);
                IPath codePath = processor.getCodePath();
                boolean hasCompilationError = checkCompilationError(codeProject.getFile(codePath), itemInfo);
                Set<String> neededLibraries = currentProcess.getNeededLibraries(2);
                checkModules(neededLibraries, itemInfo);
                // Tests run only for code that compiles; with errors, the item keeps just the
                // problems found so far.
                if (!hasCompilationError) {
                    // The same item is read as a test container to reach its nodes and test
                    // instances.
                    TestContainerItem testCaseItem = (TestContainerItem) item;
                    TestContainer testContainer = testCaseItem.getTestContainerProcess();
                    EList nodeList = testContainer.getNode();
                    // Number of assertion nodes handed to the report reader: tCollectAndCheck
                    // nodes when the test case is Spark or Spark streaming, and tAssert nodes
                    // otherwise. For example, a non-Spark test with two tAssert nodes and one
                    // tCollectAndCheck gives 2.
                    int tAssertNum = 0;
                    boolean isSpark = false;
                    boolean isSparkStreaming = false;
                    // If the test container service is not registered, both flags stay false and
                    // tAssert nodes are counted.
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(ITestContainerCoreService.class)) {
                        ITestContainerCoreService testContainerService = (ITestContainerCoreService) GlobalServiceRegister
                                .getDefault().getService(ITestContainerCoreService.class);
                        if (testContainerService != null) {
                            isSpark = testContainerService.isSpark(testCaseItem);
                            isSparkStreaming = testContainerService.isSparkStreaming(testCaseItem);
                        }
                    }
                    for (int i = 0; i < nodeList.size(); i++) {
                        NodeType nType = (NodeType) nodeList.get(i);
                        if (isSpark || isSparkStreaming) {
                            if (nType.getComponentName().equals("tCollectAndCheck")) {
                                tAssertNum++;
                            }
                        } else {
                            if (nType.getComponentName().equals("tAssert")) {
                                tAssertNum++;
                            }
                        }
                    }
                    EList<TestInstance> testInstanceList = testContainer.getTestInstanceList();
                    for (TestInstance instance : testInstanceList) {
                        // Stays false unless a matching report file is found for this instance,
                        // which leads to the Executed failed problem below.
                        boolean testCaseExecuted = false;
                        Map<String, Object> argumentsMap = new HashMap<String, Object>();
                        argumentsMap.put("MAVEN_GOAL", "test");
                        // Selects one JUnit method in the generated test class: label myCase and
                        // instance name 1 give -Dtest=myCaseTest#test1.
                        String programArgs = "-Dtest=" + processItem.getProperty().getLabel()
                                + "Test#test" + instance.getName();
                        argumentsMap.put("PROGRAM_ARGUMENTS", programArgs);
                        // The run-process service gives the Java project for this test case, whose
                        // target folder holds surefire-reports after the build.
                        IRunProcessService runProcessService = (IRunProcessService) GlobalServiceRegister.getDefault()
                                .getService(IRunProcessService.class);
                        ITalendProcessJavaProject talendProcessJavaProject = runProcessService
                                .getTalendJobJavaProject(testCaseItem.getProperty());
                        if (talendProcessJavaProject != null) {
                            // One Maven build runs per instance, each narrowed by
                            // PROGRAM_ARGUMENTS to that instance's test method.
                            talendProcessJavaProject.buildModules(new NullProgressMonitor(), null, argumentsMap);
                            IPath path = talendProcessJavaProject.getTargetFolder().getFolder("surefire-reports")
                                    .getLocation();
                            File reports = new File(path.toOSString());
                            // When the folder is missing, or no Java project was found above, the
                            // instance is reported as not executed.
                            if (reports.exists()) {
                                String originalJobID = testCaseItem.getTestContainerProcess().getOriginalJobID();
                                String parentVersion = testCaseItem.getTestContainerProcess().getParentVersion();
                                IRepositoryViewObject parent = null;
                                // Parent job lookup uses the stored parent version when set, and
                                // otherwise the original job's latest version.
                                if (parentVersion != null) {
                                    parent = ProxyRepositoryFactory.getInstance().getSpecificVersion(originalJobID, parentVersion,
                                            true);
                                } else {
                                    parent = ProxyRepositoryFactory.getInstance().getLastVersion(originalJobID);
                                }
                                HistoryHandler handler = new HistoryHandler(null);
                                String projectLabel = null;
                                // Items from a referenced project use that project's label; others
                                // use the current main project's label.
                                if (!ProjectManager.getInstance().isInCurrentMainProject(testCaseItem)) {
                                    Project project = ProjectManager.getInstance().getProject(testCaseItem);
                                    projectLabel = project.getLabel();
                                } else {
                                    projectLabel = ProjectManager.getInstance().getCurrentProject().getLabel();
                                }
                                // The expected report name depends on the project label, the test
                                // case and its parent job but not on the instance, so each
                                // instance looks for the same name after its own build.
                                String junitResultFile = handler.getXmlFileName(projectLabel, repositoryObject, parent).toString();
                                for (File source : reports.listFiles()) {
                                    IPath sourcePath = new Path(source.getPath());
                                    String targetFileName = sourcePath.lastSegment();
                                    // Compared without regard to case; every other report in the
                                    // folder is ignored.
                                    if (targetFileName.equalsIgnoreCase(junitResultFile)) {
                                        testCaseExecuted = true;
                                        HistoryObject history = new HistoryObject(instance);
                                        // The reader fills history with this instance's results,
                                        // using tAssertNum counted above.
                                        handler.readXMLFile(instance, source, history, tAssertNum);
                                        if (!history.getFailLogs().isEmpty()) {
                                            for (String log : history.getFailLogs()) {
                                                // Blank logs are skipped so they do not produce
                                                // empty problems.
                                                if (log.trim().length() == 0) {
                                                    continue;
                                                }
                                                Problem problem = new Problem();
                                                problem.setCategory(ProblemCategory.COMPILATION_ERROR);
                                                // Each whitespace character, line breaks included,
                                                // becomes a space, keeping each problem on one line.
                                                // For example, a log of expected, newline, 1 for
                                                // instance A reads Instance: A - expected 1.
                                                log = "Instance: " + instance.getDisplayName() + " - " + log.replaceAll("\\s", " ");
                                                problem.setProblem(log);
                                                itemInfo.getProblems().add(problem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Added once for each instance that found no report; instances whose
                        // report has no failure logs add nothing.
                        if (!testCaseExecuted) {
                            Problem problem = new Problem();
                            problem.setCategory(ProblemCategory.COMPILATION_ERROR);
                            problem.setProblem("Instance: " + instance.getDisplayName() + " - Executed failed");
                            itemInfo.getProblems().add(problem);
                        }
                    }
                }
            }
        }
        return migratedItemInfo;
    }
}

// Stand-in of the host studio: the code generator, writing a job's Maven project; for a test case, one JUnit test
// per instance that checks that the instance's test data files are on the class path.
package org.talend.designer.runprocess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.utils.JavaResourcesHelper;
import org.talend.core.ui.ITestContainerProviderService;
import org.talend.repository.ProjectManager;

public class ProcessorUtilities {

    private static final String POM = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n" //$NON-NLS-1$
            + "  <modelVersion>4.0.0</modelVersion>\n  <groupId>code</groupId>\n  <artifactId>%s</artifactId>\n" //$NON-NLS-1$
            + "  <version>1</version>\n  <properties>\n    <maven.compiler.release>17</maven.compiler.release>\n" //$NON-NLS-1$
            + "    <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>\n  </properties>\n" //$NON-NLS-1$
            + "  <dependencies>\n    <dependency>\n      <groupId>junit</groupId>\n      <artifactId>junit</artifactId>\n" //$NON-NLS-1$
            + "      <version>4.13.2</version>\n      <scope>test</scope>\n    </dependency>\n  </dependencies>\n" //$NON-NLS-1$
            + "  <build>\n    <plugins>\n      <plugin>\n        <artifactId>maven-compiler-plugin</artifactId>\n" //$NON-NLS-1$
            + "        <version>3.13.0</version>\n      </plugin>\n      <plugin>\n" //$NON-NLS-1$
            + "        <artifactId>maven-surefire-plugin</artifactId>\n        <version>3.2.5</version>\n" //$NON-NLS-1$
            + "      </plugin>\n    </plugins>\n  </build>\n</project>\n"; //$NON-NLS-1$

    /** The workspace project ".Java" that holds the code of every job, created and opened when needed. */
    public static IProject getCodeProject() {
        try {
            return ResourceUtils.getOpenProject(ResourcesPlugin.getWorkspace().getRoot().getProject(".Java")); //$NON-NLS-1$
        } catch (PersistenceException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stub ignores the context and the statistics, trace, properties and withTests flags. It
     * writes only a JUnit class that checks each test instance's data files, while the studio's
     * generator writes the job's own Java code according to those options.
     */
    public static IProcessor generateCode(IProcess process, IContext context, boolean statistics, boolean trace,
            boolean properties, boolean withTests) throws PersistenceException {
        Property property = ((IProcess2) process).getProperty();
        Item item = property.getItem();
        IFolder jobFolder = (IFolder) IRunProcessService.get().getTalendJobJavaProject(property).getTargetFolder().getParent();
        ITestContainerProviderService testService = (ITestContainerProviderService) GlobalServiceRegister.getDefault()
                .getService(ITestContainerProviderService.class);
        boolean testCase = testService != null && testService.isTestContainerProcess(process);
        String packageName = ProjectManager.getInstance().getProject(item).getLabel();
        if (testCase) {
            Property parent = testService.getParentJobItem(item).getProperty();
            packageName += "." + parent.getLabel() + "_" + parent.getVersion().replace('.', '_'); //$NON-NLS-1$ //$NON-NLS-2$
        }
        packageName += "." + property.getLabel() + "_" + property.getVersion().replace('.', '_'); //$NON-NLS-1$ //$NON-NLS-2$
        String className = property.getLabel() + "Test"; //$NON-NLS-1$
        StringBuilder code = new StringBuilder("package " + packageName + ";\n\npublic class " + className + " {\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (String instance : testCase ? testService.getTestInstances(process) : new java.util.ArrayList<String>()) {
            code.append("\n    @org.junit.Test\n    public void test").append(instance).append("() {\n        String[] files = { "); //$NON-NLS-1$ //$NON-NLS-2$
            for (String data : testService.getTestData(process, instance)) {
                String value = testService.getTestDataValue(process, instance, data);
                if (value != null) {
                    code.append('"').append(value).append("\", "); //$NON-NLS-1$
                }
            }
            code.append("};\n        String missing = \"\";\n        int count = 0;\n        for (String file : files) {\n" //$NON-NLS-1$
                    + "            if (getClass().getResource(file) == null) {\n                count++;\n" //$NON-NLS-1$
                    + "                missing += \" \" + file;\n            }\n        }\n" //$NON-NLS-1$
                    + "        org.junit.Assert.assertTrue(\"Failure=\" + count + \" missing test data:\" + missing, count == 0);\n    }\n"); //$NON-NLS-1$
        }
        code.append("}\n"); //$NON-NLS-1$
        IPath codePath = jobFolder.getProjectRelativePath().append("src/test/java").append(packageName.replace('.', '/')) //$NON-NLS-1$
                .append(className + ".java"); //$NON-NLS-1$
        IPath resourcesPath = jobFolder.getProjectRelativePath().append("src/test/resources") //$NON-NLS-1$
                .append(JavaResourcesHelper.getJobClassPackageFolder(item, true));
        IProject codeProject = jobFolder.getProject();
        try {
            File codeFile = codeProject.getFile(codePath).getLocation().toFile();
            codeFile.getParentFile().mkdirs();
            Files.writeString(codeFile.toPath(), code);
            Files.writeString(jobFolder.getFile("pom.xml").getLocation().toFile().toPath(), String.format(POM, property.getLabel())); //$NON-NLS-1$
            codeProject.getFolder(resourcesPath).getLocation().toFile().mkdirs();
            codeProject.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (IOException | CoreException e) {
            throw new PersistenceException(e);
        }
        if (testCase) {
            testService.copyDataSetFiles(process, resourcesPath.append("datas")); //$NON-NLS-1$
        }
        return new IProcessor() {

            @Override
            public IProject getCodeProject() {
                return codeProject;
            }

            @Override
            public IPath getCodePath() {
                return codePath;
            }

            @Override
            public void setProcessorStates(int states) {
                // the stand-in's processor has a single state
            }
        };
    }
}

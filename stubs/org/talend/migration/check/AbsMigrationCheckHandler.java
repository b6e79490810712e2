// Stand-in of the host studio: a check that the studio runs on the items of a migrated project.
package org.talend.migration.check;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.runprocess.ProcessorUtilities;
import org.talend.designer.core.ui.editor.process.Process;

public abstract class AbsMigrationCheckHandler {

    private List<IRepositoryViewObject> objectsToCheck;

    public abstract List<MigrateItemInfo> checkMigration() throws Exception;

    public List<IRepositoryViewObject> getObjectsToCheck() {
        return objectsToCheck;
    }

    /** The studio hands in the migrated items that this check looks at. */
    public void setObjectsToCheck(List<IRepositoryViewObject> objectsToCheck) {
        this.objectsToCheck = objectsToCheck;
    }

    protected MigrateItemInfo getItemInfo(Property property) {
        return new MigrateItemInfo(property);
    }

    /** A node without a component name has lost its component. */
    protected void checkProcessComponentMissing(IProcess process, MigrateItemInfo itemInfo) {
        for (INode node : ((Process) process).getGraphicalNodes()) {
            if (node.getComponent().getName() == null) {
                addProblem(itemInfo, ProblemCategory.COMPONENT_MISSING, "Component missing: " + node.getUniqueName()); //$NON-NLS-1$
            }
        }
    }

    /** The generated code must be there; returns whether it is missing. */
    protected boolean checkCompilationError(IFile file, MigrateItemInfo itemInfo) {
        if (!file.exists()) {
            addProblem(itemInfo, ProblemCategory.COMPILATION_ERROR, "Generated code missing: " + file.getFullPath()); //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /** Each library must be in the code project's lib folder. */
    protected void checkModules(Set<String> libraries, MigrateItemInfo itemInfo) {
        for (String library : libraries) {
            if (!ProcessorUtilities.getCodeProject().getFile("lib/" + library).exists()) { //$NON-NLS-1$
                addProblem(itemInfo, ProblemCategory.MODULE_MISSING, "Module missing: " + library); //$NON-NLS-1$
            }
        }
    }

    private void addProblem(MigrateItemInfo itemInfo, ProblemCategory category, String text) {
        Problem problem = new Problem();
        problem.setCategory(category);
        problem.setProblem(text);
        itemInfo.getProblems().add(problem);
    }
}

// Stand-in of the host studio: an open job, its nodes made from its saved model, and its command stack.
package org.talend.designer.core.ui.editor.process;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IEditorPart;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.editor.nodes.Node;

public class Process extends RepositoryViewObject implements IProcess2 {

    private final CommandStack commandStack = new CommandStack();

    private final List<INode> nodes = new ArrayList<INode>();

    private IEditorPart editor;

    public Process(Property property) {
        super(property);
        loadXmlFile(((ProcessItem) property.getItem()).getProcess());
    }

    /** Makes the nodes anew from the saved model. */
    protected void loadXmlFile(ProcessType processType) {
        nodes.clear();
        for (NodeType nodeType : processType.getNode()) {
            nodes.add(new Node(nodeType, this, createComponent(nodeType.getComponentName())));
        }
    }

    protected IComponent createComponent(String componentName) {
        return () -> componentName;
    }

    public List<INode> getGraphicalNodes() {
        return nodes;
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }

    @Override
    public IEditorPart getEditor() {
        return editor;
    }

    public void setEditor(IEditorPart editor) {
        this.editor = editor;
    }

    /** Every jar that a node's parameter names. */
    @Override
    public Set<ModuleNeeded> getNeededModules(int options) {
        // The options argument is ignored in this stub, and modules come only from node parameter
        // values that end in ".jar". The studio's Process instead works out a job's modules from
        // its components and filters them by the option flags.
        Set<ModuleNeeded> modules = new LinkedHashSet<ModuleNeeded>();
        for (INode node : nodes) {
            for (ElementParameterType parameter : ((Node) node).getNodeType().getElementParameter()) {
                if (parameter.getValue() != null && parameter.getValue().endsWith(".jar")) { //$NON-NLS-1$
                    modules.add(new ModuleNeeded(parameter.getValue()));
                }
            }
        }
        return modules;
    }

    @Override
    public Set<String> getNeededLibraries(int options) {
        Set<String> libraries = new LinkedHashSet<String>();
        getNeededModules(options).forEach(module -> libraries.add(module.getModuleName()));
        return libraries;
    }

    @Override
    public IContextManager getContextManager() {
        return () -> () -> "Default"; //$NON-NLS-1$
    }
}

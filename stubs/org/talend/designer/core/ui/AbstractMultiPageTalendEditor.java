// Stand-in of the host studio: the job editor; a real workbench editor that lists the open job's nodes plainly.
package org.talend.designer.core.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess2;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.ui.editor.JobEditorInput;
import org.talend.designer.core.ui.editor.AbstractTalendEditor;
import org.talend.designer.core.ui.editor.process.Process;

/**
 * This stub extends EditorPart, not MultiPageEditorPart as the studio's editor does, so it has no
 * pages.
 */
public abstract class AbstractMultiPageTalendEditor extends EditorPart {

    private AbstractTalendEditor talendEditor;

    private List nodeList;

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        IProcess2 process = ((JobEditorInput) input).getLoadedProcess();
        ((Process) process).setEditor(this);
        talendEditor = new AbstractTalendEditor(process);
        setPartName(input.getName());
    }

    @Override
    public void createPartControl(Composite parent) {
        nodeList = new List(parent, SWT.V_SCROLL);
        for (INode node : ((Process) getProcess()).getGraphicalNodes()) {
            nodeList.add(node.getUniqueName() + " (" + node.getComponent().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public IProcess2 getProcess() {
        return talendEditor.getProcess();
    }

    public AbstractTalendEditor getTalendEditor() {
        return talendEditor;
    }

    @Override
    public boolean isDirty() {
        return ((Process) getProcess()).getCommandStack().isDirty();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            ProxyRepositoryFactory.getInstance().save(getProcess().getProperty().getItem());
            ((Process) getProcess()).getCommandStack().markSaveLocation();
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        nodeList.setFocus();
    }
}

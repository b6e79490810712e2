// Stand-in of the host studio: the editor input of a job, which makes the open job on first use.
package org.talend.core.ui.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryEditorInput;
import org.talend.repository.model.RepositoryNode;

public abstract class JobEditorInput implements IRepositoryEditorInput {

    private final Item item;

    private final boolean load;

    private IProcess2 loadedProcess;

    private RepositoryNode repositoryNode;

    /**
     * The lastVersion and readonly arguments are dropped here, while the studio's job input keeps
     * readonly so the editor opens the job read-only, and uses lastVersion when it loads the job.
     */
    public JobEditorInput(Item item, boolean load, Boolean lastVersion, Boolean readonly) {
        this.item = item;
        this.load = load;
    }

    protected abstract IProcess2 createProcess();

    public IProcess2 getLoadedProcess() {
        if (loadedProcess == null && load) {
            loadedProcess = createProcess();
        }
        return loadedProcess;
    }

    @Override
    public Item getItem() {
        return item;
    }

    public void setRepositoryNode(RepositoryNode repositoryNode) {
        this.repositoryNode = repositoryNode;
    }

    public RepositoryNode getRepositoryNode() {
        return repositoryNode;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return item.getProperty().getLabel() + " " + item.getProperty().getVersion(); //$NON-NLS-1$
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JobEditorInput && getClass() == obj.getClass()
                && item.getProperty().getId().equals(((JobEditorInput) obj).item.getProperty().getId())
                && item.getProperty().getVersion().equals(((JobEditorInput) obj).item.getProperty().getVersion());
    }

    @Override
    public int hashCode() {
        return item.getProperty().getId().hashCode();
    }
}

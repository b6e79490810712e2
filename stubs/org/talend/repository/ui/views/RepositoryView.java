// Stand-in of the host studio: the repository view, a plain list of the last version of the project's jobs, Spark jobs
// and test cases with the label providers that plug-ins contribute, and telling the repository's listeners what is
// selected.
package org.talend.repository.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.CorePlugin;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.viewer.label.RepositoryViewLabelProvider;

public class RepositoryView extends ViewPart implements IRepositoryView {

    public static final String ID = "org.talend.repository.views.repository"; //$NON-NLS-1$

    private TableViewer viewer;

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TableViewer(parent);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new RepositoryViewLabelProvider());
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.talend.core.ui.host.labelProviders")) { //$NON-NLS-1$
            try {
                viewer.setLabelProvider((RepositoryViewLabelProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }
        }
        refresh();
        viewer.addSelectionChangedListener(event -> CorePlugin.getDefault().getRepositoryService()
                .getRepositoryTreeViewListeners().forEach(listener -> listener.selectionChanged(event)));
    }

    public void refresh() {
        List<RepositoryNode> nodes = new ArrayList<RepositoryNode>();
        try {
            for (ERepositoryObjectType type : new ERepositoryObjectType[] { ERepositoryObjectType.PROCESS,
                    ERepositoryObjectType.PROCESS_MR, ERepositoryObjectType.PROCESS_STORM, ERepositoryObjectType.TEST_CONTAINER }) {
                for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(type)) {
                    nodes.add(object.getRepositoryNode());
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        viewer.setInput(nodes);
    }

    @Override
    public StructuredViewer getViewer() {
        return viewer;
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }
}

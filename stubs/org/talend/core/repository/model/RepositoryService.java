// Stand-in of the host studio: the repository service, handing out the factory and the tree's listeners.
package org.talend.core.repository.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryService;

public class RepositoryService implements IRepositoryService {

    private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

    @Override
    public IProxyRepositoryFactory getProxyRepositoryFactory() {
        return ProxyRepositoryFactory.getInstance();
    }

    @Override
    public void addRepositoryTreeViewListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeRepositoryTreeViewListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<ISelectionChangedListener> getRepositoryTreeViewListeners() {
        return listeners;
    }
}

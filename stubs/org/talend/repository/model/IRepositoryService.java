// Stand-in of the host studio: the repository service, with the listeners of the repository tree.
package org.talend.repository.model;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;

public interface IRepositoryService {

    IProxyRepositoryFactory getProxyRepositoryFactory();

    void addRepositoryTreeViewListener(ISelectionChangedListener listener);

    void removeRepositoryTreeViewListener(ISelectionChangedListener listener);

    List<ISelectionChangedListener> getRepositoryTreeViewListeners();
}

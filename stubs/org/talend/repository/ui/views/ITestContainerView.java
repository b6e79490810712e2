// Stand-in of the host studio: the test case view, as the studio refreshes it.
package org.talend.repository.ui.views;

import org.eclipse.jface.viewers.ISelection;
import org.talend.core.model.repository.IRepositoryViewObject;

public interface ITestContainerView {

    void cleanDisplay();

    void refresh();

    void refresh(boolean force, Object obj);

    IRepositoryViewObject getTestContainerNode();

    void refreshTreeView();

    ISelection getSelection();

    void refreshCurrentViewTab();

    boolean isCleaned();
}

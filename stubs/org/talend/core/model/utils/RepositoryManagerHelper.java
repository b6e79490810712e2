// Stand-in of the host studio: finds the repository view on the active page.
package org.talend.core.model.utils;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.repository.ui.views.IRepositoryView;

public class RepositoryManagerHelper {

    public static IRepositoryView findRepositoryView() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null || window.getActivePage() == null) {
            return null;
        }
        for (IViewReference reference : window.getActivePage().getViewReferences()) {
            if (reference.getView(false) instanceof IRepositoryView) {
                return (IRepositoryView) reference.getView(false);
            }
        }
        return null;
    }
}

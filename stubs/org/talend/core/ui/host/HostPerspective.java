// Stand-in of the host studio: its perspective, with the editor area, the repository view on its left and the test case view below it.
package org.talend.core.ui.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HostPerspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        layout.addView("org.talend.testcontainer.core.ui.views.TestContainerView", IPageLayout.BOTTOM, 0.6f, //$NON-NLS-1$
                layout.getEditorArea());
        layout.addView("org.talend.repository.views.repository", IPageLayout.LEFT, 0.25f, layout.getEditorArea()); //$NON-NLS-1$
    }
}

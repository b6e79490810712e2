// Stand-in of the host studio: the repository tree view.
package org.talend.repository.ui.views;

import org.eclipse.jface.viewers.StructuredViewer;

public interface IRepositoryView {

    StructuredViewer getViewer();
}

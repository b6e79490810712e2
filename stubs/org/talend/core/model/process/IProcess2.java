// Stand-in of the host studio: an open job of the repository, with its item and its editor.
package org.talend.core.model.process;

import org.eclipse.ui.IEditorPart;
import org.talend.core.model.repository.IRepositoryViewObject;

public interface IProcess2 extends IProcess, IRepositoryViewObject {

    IEditorPart getEditor();
}

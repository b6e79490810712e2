// Stand-in of the host studio: an editor input on a repository item.
package org.talend.core.model.repository;

import org.eclipse.ui.IEditorInput;
import org.talend.core.model.properties.Item;

public interface IRepositoryEditorInput extends IEditorInput {

    Item getItem();
}

// Stand-in of the host studio: the label of a repository tree node, with the icon of its type.
package org.talend.repository.viewer.label;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.RepositoryNode;

public class RepositoryViewLabelProvider extends LabelProvider {

    /**
     * Always null here; the studio's provider gives the icon of the item type.
     */
    protected IImage getIcon(ERepositoryObjectType itemType) {
        return null;
    }

    @Override
    public String getText(Object element) {
        IRepositoryViewObject object = ((RepositoryNode) element).getObject();
        return object.getLabel() + " " + object.getVersion(); //$NON-NLS-1$
    }

    /** The stand-in has no image registry: any icon is shown as the workbench's element image. */
    @Override
    public Image getImage(Object element) {
        IImage icon = getIcon(((RepositoryNode) element).getContentType());
        return icon == null ? null : PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
    }
}

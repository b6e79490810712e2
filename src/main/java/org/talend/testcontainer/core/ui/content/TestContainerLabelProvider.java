/*
 * Picks repository view icons, giving test container items the default wizard image.
 */
package org.talend.testcontainer.core.ui.content;

import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.viewer.label.RepositoryViewLabelProvider;

public class TestContainerLabelProvider extends RepositoryViewLabelProvider {

    protected IImage getIcon(ERepositoryObjectType itemType) {
        if(itemType!=null&&itemType.equals(ERepositoryObjectType.TEST_CONTAINER))
            return ECoreImage.DEFAULT_WIZ;
        // Any other type, or a null type, gets null here rather than the superclass icon.
        return null;
    }

}

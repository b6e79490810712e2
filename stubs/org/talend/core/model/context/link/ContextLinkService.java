// Stand-in of the host studio: the files that link an item's contexts to the repository's contexts.
package org.talend.core.model.context.link;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.repository.ProjectManager;

public class ContextLinkService {

    private static final ContextLinkService INSTANCE = new ContextLinkService();

    public static ContextLinkService getInstance() {
        return INSTANCE;
    }

    /** Deletes the item's ".settings/links/<id>.json" file, when there is one. */
    public void deleteContextLinkJsonFile(Item item) throws PersistenceException {
        IFile file = ProjectManager.getInstance().getResourceProject(ProjectManager.getInstance().getProject(item))
                .getFile(".settings/links/" + item.getProperty().getId() + ".json"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            if (file.exists()) {
                file.delete(true, null);
            }
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }
}

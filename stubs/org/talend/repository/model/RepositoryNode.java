// Stand-in of the host studio: a node of the repository tree.
package org.talend.repository.model;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public class RepositoryNode {

    private final IRepositoryViewObject object;

    private final IProjectRepositoryNode root;

    private final ERepositoryObjectType contentType;

    public RepositoryNode(IRepositoryViewObject object, IProjectRepositoryNode root, ERepositoryObjectType contentType) {
        this.object = object;
        this.root = root;
        this.contentType = contentType;
    }

    public IRepositoryViewObject getObject() {
        return object;
    }

    public IProjectRepositoryNode getRoot() {
        return root;
    }

    public ERepositoryObjectType getContentType() {
        return contentType;
    }
}

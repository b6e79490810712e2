// Stand-in of the host studio: an item version as the repository shows it.
package org.talend.core.model.repository;

import org.talend.core.model.properties.Property;
import org.talend.repository.model.RepositoryNode;

public interface IRepositoryViewObject {

    String getId();

    String getLabel();

    String getVersion();

    Property getProperty();

    ERepositoryObjectType getRepositoryObjectType();

    String getProjectLabel();

    RepositoryNode getRepositoryNode();
}

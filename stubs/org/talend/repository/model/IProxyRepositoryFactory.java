// Stand-in of the host studio: the repository that stores items and their versions.
package org.talend.repository.model;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.RepositoryWorkUnit;

public interface IProxyRepositoryFactory {

    Item copy(Item item, IPath path, String newName) throws PersistenceException, BusinessException;

    Item copy(Item item, IPath path, boolean changeLabel) throws PersistenceException, BusinessException;

    void save(Item item, boolean... isMigrationTask) throws PersistenceException;

    IRepositoryViewObject getLastVersion(String id) throws PersistenceException;

    IRepositoryViewObject getSpecificVersion(String id, String version, boolean avoidSaveProject) throws PersistenceException;

    void executeRepositoryWorkUnit(RepositoryWorkUnit workUnit);
}

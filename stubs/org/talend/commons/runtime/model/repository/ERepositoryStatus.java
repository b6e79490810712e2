// Stand-in of the host studio: the status of a repository object.
package org.talend.commons.runtime.model.repository;

public enum ERepositoryStatus {
    DEFAULT,
    DELETED
}

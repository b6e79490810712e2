// Stand-in of the host studio: the root node of a project in the repository tree.
package org.talend.repository.model.nodes;

import org.talend.core.model.general.Project;

public interface IProjectRepositoryNode {

    Project getProject();
}

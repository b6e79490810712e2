// Stand-in of the host studio: where a job's generated classes and resources lie.
package org.talend.core.model.utils;

import org.talend.core.model.properties.Item;
import org.talend.repository.ProjectManager;

public class JavaResourcesHelper {

    /** For project "Demo" and job "Job1" 0.1, gives "demo/job1_0_1". */
    public static String getJobClassPackageFolder(Item item, boolean isTest) {
        String project = ProjectManager.getInstance().getProject(item).getLabel();
        return (project + "/" + item.getProperty().getLabel() + "_" //$NON-NLS-1$ //$NON-NLS-2$
                + item.getProperty().getVersion().replace('.', '_')).toLowerCase();
    }
}

// Stand-in of the host studio: the service that builds and runs jobs.
package org.talend.designer.runprocess;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

public interface IRunProcessService {

    static IRunProcessService get() {
        return (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    }

    boolean isExcludeDeletedItems(Property property);

    ITalendProcessJavaProject getTalendJobJavaProject(Property property);
}

// Stand-in of the host studio: the designer's service.
package org.talend.designer.core;

import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.ProcessItem;

public interface IDesignerCoreService {

    IProcess getProcessFromProcessItem(ProcessItem item);
}

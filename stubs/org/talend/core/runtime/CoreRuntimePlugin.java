// Stand-in of the host studio: the core runtime plug-in, giving the designer's service.
package org.talend.core.runtime;

import org.talend.core.GlobalServiceRegister;
import org.talend.designer.core.IDesignerCoreService;

public class CoreRuntimePlugin {

    private static final CoreRuntimePlugin INSTANCE = new CoreRuntimePlugin();

    public static CoreRuntimePlugin getInstance() {
        return INSTANCE;
    }

    public IDesignerCoreService getDesignerCoreService() {
        return (IDesignerCoreService) GlobalServiceRegister.getDefault().getService(IDesignerCoreService.class);
    }
}

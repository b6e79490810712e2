// Stand-in of the host studio: the core plug-in, giving the repository service.
package org.talend.core;

import org.talend.repository.model.IRepositoryService;

public class CorePlugin {

    private static final CorePlugin INSTANCE = new CorePlugin();

    public static CorePlugin getDefault() {
        return INSTANCE;
    }

    public IRepositoryService getRepositoryService() {
        return (IRepositoryService) GlobalServiceRegister.getDefault().getService(IRepositoryService.class);
    }
}

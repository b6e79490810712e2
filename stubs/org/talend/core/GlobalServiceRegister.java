// Stand-in of the host studio: the register of the studio's and plug-ins' services.
package org.talend.core;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.repository.model.RepositoryService;
import org.talend.designer.core.DesignerCoreService;
import org.talend.designer.core.IDesignerCoreService;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.designer.runprocess.RunProcessService;
import org.talend.repository.model.IRepositoryService;

public class GlobalServiceRegister {

    private static final GlobalServiceRegister INSTANCE = new GlobalServiceRegister();

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private GlobalServiceRegister() {
        // the studio's own services
        services.put(IRepositoryService.class, new RepositoryService());
        services.put(IDesignerCoreService.class, new DesignerCoreService());
        services.put(IRunProcessService.class, new RunProcessService());
    }

    public static GlobalServiceRegister getDefault() {
        return INSTANCE;
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    public boolean isServiceRegistered(Class<?> type) {
        return services.containsKey(type);
    }

    public Object getService(Class<?> type) {
        return services.get(type);
    }
}

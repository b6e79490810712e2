// Stand-in of the host studio: the modules that the generated jobs need.
package org.talend.designer.core.utils;

import java.util.Set;

import org.talend.core.model.general.ModuleNeeded;

public class JavaProcessUtil {

    public static void addJunitNeededModules(Set<ModuleNeeded> modules) {
        modules.add(new ModuleNeeded("junit-4.13.2.jar")); //$NON-NLS-1$
    }
}

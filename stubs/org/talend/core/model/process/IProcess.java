// Stand-in of the host studio: an open job.
package org.talend.core.model.process;

import java.util.Set;

import org.talend.core.model.general.ModuleNeeded;

public interface IProcess {

    String getId();

    Set<ModuleNeeded> getNeededModules(int options);

    Set<String> getNeededLibraries(int options);

    IContextManager getContextManager();
}

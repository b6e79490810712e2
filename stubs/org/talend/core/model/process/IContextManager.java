// Stand-in of the host studio: the contexts of a job.
package org.talend.core.model.process;

public interface IContextManager {

    IContext getDefaultContext();
}

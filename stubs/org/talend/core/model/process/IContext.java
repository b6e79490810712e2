// Stand-in of the host studio: a context of a job.
package org.talend.core.model.process;

public interface IContext {

    String getName();
}

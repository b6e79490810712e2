// Stand-in of the host studio: a piece of repository work that the factory runs.
package org.talend.repository;

public abstract class RepositoryWorkUnit {

    /**
     * The name is dropped here; the studio's work unit keeps it as its name.
     */
    public RepositoryWorkUnit(String name) {
    }

    protected abstract void run();

    public void executeRun() {
        run();
    }

    public void setAvoidUnloadResources(boolean avoidUnloadResources) {
        // resources are never unloaded by this stand-in
    }
}

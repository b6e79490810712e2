// Stand-in of the host studio: starts the real Eclipse platform (OSGi framework, workspace, workbench).
package org.talend.core.ui.host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public final class HostStart {

    public static final String PERSPECTIVE_ID = "org.talend.core.ui.host.perspective"; //$NON-NLS-1$

    private static Framework framework;

    private HostStart() {
    }

    /** Starts Felix Atomos on the class path with the workspace in the given folder, and all its bundles. */
    public static Framework startFramework(File workspaceDir) throws BundleException {
        Map<String, String> p = new HashMap<>();
        p.put("osgi.instance.area", workspaceDir.toURI().toString()); //$NON-NLS-1$
        p.put("osgi.configuration.area", new File(workspaceDir, ".metadata/.config").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        p.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // batik-css from Maven Central has no OSGi headers, while e4.ui.css.core requires its bundle
        Atomos.HeaderProvider headers = (location, h) -> {
            String name = new File(location.substring(location.indexOf(':') + 1)).getName();
            if (!name.matches("batik-css-[\\d.]+\\.jar") || h.containsKey(Constants.BUNDLE_SYMBOLICNAME)) { //$NON-NLS-1$
                return Optional.empty();
            }
            Map<String, String> m = new HashMap<>(h);
            m.put(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
            m.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css"); //$NON-NLS-1$
            m.put(Constants.BUNDLE_VERSION, name.substring(10, name.length() - 4));
            return Optional.of(m);
        };
        Framework f = Atomos.newAtomos(headers).newFramework(p);
        f.start();
        for (Bundle b : f.getBundleContext().getBundles()) {
            if (b.getHeaders("").get(Constants.FRAGMENT_HOST) == null) { //$NON-NLS-1$
                try {
                    b.start();
                } catch (BundleException e) {
                    System.err.println("Bundle not started: " + b.getSymbolicName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        f.getBundleContext().registerService(IApplicationContext.class, new AppContext(), null);
        framework = f;
        return f;
    }

    /**
     * Runs the workbench in this thread until it closes, then stops the framework (else the JVM stays up);
     * onWindowOpen (may be null) runs once the window is open.
     */
    public static void runWorkbench(Runnable onWindowOpen) {
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {

                @Override
                public String getInitialWindowPerspectiveId() {
                    return PERSPECTIVE_ID;
                }

                @Override
                public void postStartup() {
                    if (onWindowOpen != null) {
                        onWindowOpen.run();
                    }
                }

                @Override
                public void postShutdown() {
                    try {
                        ResourcesPlugin.getWorkspace().save(true, null);
                    } catch (CoreException e) {
                        System.err.println("Workspace not saved: " + e.getMessage()); //$NON-NLS-1$
                    }
                }
            });
        } finally {
            display.dispose();
        }
        if (framework != null) {
            try {
                framework.stop();
                framework.waitForStop(30000);
            } catch (BundleException | InterruptedException e) {
                System.err.println("Framework not stopped: " + e); //$NON-NLS-1$
            }
        }
    }

    /** For tests: starts framework and workbench (in a daemon thread); returns the Display once the window is open. */
    public static Display startInBackground(File workspaceDir) throws Exception {
        startFramework(workspaceDir);
        CompletableFuture<Display> open = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            try {
                runWorkbench(() -> open.complete(Display.getCurrent()));
                open.completeExceptionally(new IllegalStateException("The workbench closed")); //$NON-NLS-1$
            } catch (Throwable e) {
                open.completeExceptionally(e);
            }
        }, "workbench"); //$NON-NLS-1$
        t.setDaemon(true);
        t.start();
        try {
            return open.get(60, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new IllegalStateException("The workbench window did not open within 60 s", e); //$NON-NLS-1$
        }
    }

    private static final class AppContext implements IApplicationContext {

        /**
         * The arguments are always an empty array under APPLICATION_ARGS, whereas Equinox's own
         * application context passes the launch's command-line arguments; applicationRunning and
         * setResult below do nothing, and every branding getter gives null.
         */
        @Override
        public Map<String, Object> getArguments() {
            Map<String, Object> m = new HashMap<>();
            m.put(APPLICATION_ARGS, new String[0]);
            return m;
        }

        @Override
        public void applicationRunning() {
        }

        @Override
        public String getBrandingApplication() {
            return null;
        }

        @Override
        public String getBrandingName() {
            return null;
        }

        @Override
        public String getBrandingDescription() {
            return null;
        }

        @Override
        public String getBrandingId() {
            return null;
        }

        @Override
        public String getBrandingProperty(String key) {
            return null;
        }

        @Override
        public Bundle getBrandingBundle() {
            return null;
        }

        @Override
        public void setResult(Object result, IApplication application) {
        }
    }
}

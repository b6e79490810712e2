package org.talend.testcontainer.core.ui;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.properties.Item;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.ui.host.HostExample;
import org.talend.core.ui.host.HostStart;
import org.talend.testcontainer.core.testConProperties.TestContainerItem;
import org.talend.testcontainer.core.ui.models.AbstractTestContainer;

/**
 * The tests' fixture: the platform, the workbench, the plug-in and the project "Demo", started once for the whole
 * run in a fresh folder, as the example starts them.
 */
public final class TestStudio {

    /**
     * Null until start() runs; ui() and closeNextErrorDialog() read it unchecked, so start() must
     * come first.
     */
    private static Display display;

    /**
     * Synchronized and guarded by the null check, so test classes calling it in turn share one
     * started studio; later calls only return the display.
     */
    public static synchronized Display start() throws Exception {
        if (display == null) {
            display = HostStart.startInBackground(Files.createTempDirectory("workspace").toFile()); //$NON-NLS-1$
            HostExample.registerPlugin();
            HostExample.openProject("Demo"); //$NON-NLS-1$
        }
        return display;
    }

    /** Runs the call in the user interface's thread. */
    @SuppressWarnings("unchecked")
    public static <T> T ui(Callable<T> call) throws Exception {
        // Slot 0 carries the call's result and slot 1 its exception, because the runnable given to
        // syncExec cannot throw a checked exception.
        Object[] result = new Object[2];
        display.syncExec(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null) {
            // Rethrown in the calling thread, so a failure inside the call fails the test that
            // made it.
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** Closes the next error dialog once it is open; call it in the user interface's thread. */
    public static void closeNextErrorDialog() {
        // Checks every 100 ms and reschedules itself until a shell titled "Error" exists, then
        // closes only that first one; if none ever opens, it keeps polling.
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if ("Error".equals(shell.getText())) { //$NON-NLS-1$
                    shell.close();
                    return;
                }
            }
            closeNextErrorDialog();
        });
    }

    /** The test case open as a process. */
    public static AbstractTestContainer open(TestContainerItem item) {
        return (AbstractTestContainer) CoreRuntimePlugin.getInstance().getDesignerCoreService().getProcessFromProcessItem(item);
    }

    /** Saves a new version of the item, under the same id. */
    @SuppressWarnings("unchecked")
    public static <T extends Item> T newVersion(T item, String version) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        // The copy is kept in the item's own folder; its id and label are then set back to the
        // original's so the save adds a version of the same item, differing only in version.
        T copy = (T) factory.copy(item, new Path(item.getState().getPath()), true);
        copy.getProperty().setId(item.getProperty().getId());
        copy.getProperty().setLabel(item.getProperty().getLabel());
        copy.getProperty().setVersion(version);
        factory.save(copy);
        return copy;
    }
}

// Stand-in of the host studio: the designer plug-in and its preferences.
package org.talend.designer.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class DesignerPlugin {

    private static final DesignerPlugin INSTANCE = new DesignerPlugin();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    public static DesignerPlugin getDefault() {
        // Values here live only in memory, unlike the plug-in's preferences, which the workspace
        // keeps.
        return INSTANCE;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}

/*
 * Registers a default visibility of true for the writer, presentation and spreadsheet file bars in
 * the plugin preference store; CategoriesPage reads these through getDefaultBoolean when comparing
 * and restoring defaults.
 */
package com.ibm.symphony.ui.toolbar.preferences;

import com.ibm.symphony.ui.toolbar.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();    
        store.setDefault("com.ibm.symphony.ui.toolbar.writer.filebar",  true);
        store.setDefault("com.ibm.symphony.ui.toolbar.presentation.filebar", true);
        store.setDefault("com.ibm.symphony.ui.toolbar.spreadsheet.filebar", true);
    }

}

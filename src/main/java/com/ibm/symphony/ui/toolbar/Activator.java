/*
 * Manages the toolbar plug-in's lifecycle and its shared lookups. start records the shared
 * instance, then registers four listeners: a workbench window listener, a preference listener on
 * the Symphony UI preference node, a property listener on the ToolbarManager singleton, and a
 * platform shutdown listener. stop clears the instance and removes the same four listeners. Two
 * instance-scope preference nodes are opened once, when the class loads, and handed out through
 * getters. getImageDescriptor resolves icon files against the bundle root and relies on
 * getDefault, so it works only while the plug-in is started.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.ui.toolbar.internal.CTLIPreferenceChangeListener;
import com.ibm.symphony.ui.toolbar.internal.PlatformShutdownListener;
import com.ibm.symphony.ui.toolbar.internal.PropertyChangeListener;
import com.ibm.symphony.ui.toolbar.internal.WorkbenchWindowListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator class.
 */

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.symphony.ui.toolbar"; //$NON-NLS-1$
	// The shared instance
	private static Activator plugin;
	
	private static Logger logger = Logger.getLogger(Activator.class
			.getPackage().getName());

	private static String CLAZZ = Activator.class.getName();

	/**
	 * This same node object gets ctlListener in start and loses it in stop, so both calls must go
	 * through this field.
	 */
	private static IEclipsePreferences store = new InstanceScope()
			.getNode(ToolbarConstants.SYMPHONY_UI_PLUGIN_ID);
	
	private static IEclipsePreferences rcpStore = new InstanceScope()
	.getNode(ToolbarConstants.RCPUI_PLUGIN_ID);

	private CTLIPreferenceChangeListener ctlListener = new CTLIPreferenceChangeListener();
	
	private PropertyChangeListener propertyListener = new PropertyChangeListener();

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before any listener is registered, so getDefault returns this instance to all code
		// run from here on.
		plugin = this;
		
		WorkbenchWindowListener.getInstance().addListener();
		
		store.addPreferenceChangeListener(ctlListener);
		
		ToolbarManager.getInstance().addPropertyChangeListener(propertyListener);

		PlatformShutdownListener.getInstance().addListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// From this point getDefault returns null, so getImageDescriptor must not be called during
		// or after shutdown.
		plugin = null;
		super.stop(context);
		
		WorkbenchWindowListener.getInstance().removeListener();
		
		store.removePreferenceChangeListener(ctlListener);
		
		ToolbarManager.getInstance().removePropertyChangeListener(propertyListener);

		PlatformShutdownListener.getInstance().removeListener();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file in the plug-in's
	 * icons folder
	 * 
	 * @param imageName
	 *            the image file name
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageName) {
		logger.entering(CLAZZ, "getImageDescriptor", imageName);
		String iconPath = "icons/";
		ImageDescriptor imageDesc = null;
		try {
			URL installURL;
			installURL = getDefault().getBundle().getEntry("/");
			// The name is resolved under icons/ relative to the bundle root entry; for example,
			// "cut.gif" becomes icons/cut.gif.
			URL url = new URL(installURL, iconPath + imageName);
			imageDesc = ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			// A malformed URL yields the missing-image descriptor instead of null, so callers
			// always get a descriptor back from this path.
			imageDesc = ImageDescriptor.getMissingImageDescriptor();
		}
		logger.exiting(CLAZZ, "getImageDescriptor", imageDesc);
		return imageDesc;
	}

	public static IEclipsePreferences getUIPrefStore() {
		return store;
	}
	
	public static IEclipsePreferences getRCPUIPrefStore() {
		return rcpStore;
	}
}

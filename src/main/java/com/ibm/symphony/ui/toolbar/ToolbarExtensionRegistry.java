/*
 * Registers toolbar control set extensions when ToolbarManager.isExtRegistered is still false. It
 * loads the customisation state and passes every control set id from ToolbarManager to
 * addToolbarExtension with false, logging timestamps around each phase.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.ui.api.IToolbarExtensionRegistry;

import java.util.logging.Logger;

import org.eclipse.ui.PlatformUI;

public class ToolbarExtensionRegistry implements IToolbarExtensionRegistry {
	private static Logger logger = Logger.getLogger(ToolbarExtensionRegistry.class.getPackage().getName());

	private static String CLAZZ = ToolbarExtensionRegistry.class.getName();
		
		
	public void regToolbarControlSetExtensions() {
		
		// The active window is fetched but not used.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// This method never sets the flag itself, so a second call sees it unchanged unless
		// ToolbarManager sets it.
		if(!ToolbarManager.isExtRegistered) {
			logger.info("Read XML Start: " + System.currentTimeMillis()); //$NON-NLS-1$
			
			// The success result is ignored here, unlike in ToolbarExtend, so registration goes on
			// even if loading fails.
			ToolbarManager.getInstance().loadCustomizeState();
			 
	    	logger.info("Read XML End: " + System.currentTimeMillis()); //$NON-NLS-1$
	    	
	    	String[] controlsetIds = ToolbarManager.getInstance().getControlSetIDs();		

	    	logger.info("Add Extension Start: " + System.currentTimeMillis()); //$NON-NLS-1$
			for (int j = 0; j < controlsetIds.length; j++) {	
				ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlsetIds[j]);
				ToolbarManager.getInstance().addToolbarExtension(toolbar, false);
			}
		}
	}	
	
}

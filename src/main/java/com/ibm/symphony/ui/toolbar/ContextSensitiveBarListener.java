package com.ibm.symphony.ui.toolbar;

/**
 * Any 3rd party Toolbar or statusline support can be contributed 
 */
public interface ContextSensitiveBarListener {

	/**
	 * Receives the id of the changed bar, the view type and the toolbar state that holds its style
	 * information.
	 */
	public abstract void barChanged(String barId, String viewType, ToolbarState toolbarState) ;
}

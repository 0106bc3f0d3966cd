/*
 * Holds shared string constants for the toolbar code: plugin ids, drawing bar item names, toolbar
 * category names, and the group names used in toolbar paths.
 */
package com.ibm.symphony.ui.toolbar;

public class ToolbarConstants {

	public static String RCPUI_PLUGIN_ID = "com.ibm.rcp.ui"; //$NON-NLS-1$
	public static String SYMPHONY_UI_PLUGIN_ID = "com.ibm.symphony.ui"; //$NON-NLS-1$

	/**
	 * None of these five drawing bar names is matched in Toolbar.getClassName, so they get the
	 * default ControlSetContribution class.
	 */
	public static String CALLOUTS = "drawingbar.callouts"; //$NON-NLS-1$
	public static String STARSSYMBOLS = "drawingbar.starssymbols"; //$NON-NLS-1$
	public static String RECTANGLE = "drawingbar.rectangle"; //$NON-NLS-1$
	public static String ELLIPSE = "drawingbar.ellipse"; //$NON-NLS-1$
	public static String CONNECTORS = "drawingbar.connectors"; //$NON-NLS-1$
	public static String CS = "contextsensitive"; //$NON-NLS-1$
	public static String EDITING = "editing"; //$NON-NLS-1$
	
	public static String DRAWING = "drawingglobalobject"; //$NON-NLS-1$
	public static String FORMS = "formfunctions"; //$NON-NLS-1$

	
	
	/**
	 * OTHER_GROUP's value is the literal that Toolbar.getToolbarStatuslineXML compares against,
	 * and END_GROUP is the path it writes.
	 */
	public static String MIDDLE_GROUP = "MIDDLE_GROUP"; //$NON-NLS-1$
	public static String END_GROUP = "END_GROUP"; //$NON-NLS-1$
	public static String BEGIN_GROUP = "BEGIN_GROUP"; //$NON-NLS-1$
	public static String OTHER_GROUP = "OTHER_GROUP"; //$NON-NLS-1$

}

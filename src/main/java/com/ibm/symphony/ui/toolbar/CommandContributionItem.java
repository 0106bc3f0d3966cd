package com.ibm.symphony.ui.toolbar;

/**
 * The CommandContributionItem represents the UI part in toolbar definition,
 * it gets refreshed when commandState changes. 
 *
 */
public interface CommandContributionItem {

	/**
	 * text constants for identify toolbar control type 
	 */
	public static final String NATIVE_CONTROL = "NativeControl"; 
	/**
	 * ControlSet compares getType() against UNO_COMMAND case-insensitively to decide whether the
	 * item wraps a CommonAction.
	 */
	public static final String UNO_COMMAND = "UNOCommand";
	public static final String COMPLEX_UNO_COMMAND = "ComplexUNOCommand";

	/**
	 * Get the UNO command ID this control wraps
	 * 
	 * @return the UNO command ID
	 */
	public abstract String getUnoCommandId();

	/**
	 * Update the control. It has style information of the control here 
	 * 
	 * @param toolbarState store style information of the control
	 */
	public abstract void update(ToolbarState toolbarState);

	/**
	 * Set the latest status of the command status item to control
	 * 
	 * @param commandState command state item
	 */
	public abstract void setValue(CommandState commandState);

	/**
	 * Expected to return one of the type constants above; callers compare it ignoring case.
	 */
	public abstract String getType();

}

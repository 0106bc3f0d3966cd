package com.ibm.symphony.ui.toolbar;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * CommandState represents state change of a UNO command.
 * 
 */
public class CommandState {
	// the sender of the command state item
	private ToolbarState source = null;
	// is the command enabled?
	private boolean enabled = false;
	// the extra state information stored in the toolbar state item
	private Object state = null;
	// the UNO command id
	private String commandId = null;
	/**
	 * Unlike the other fields, this one has a public setter, so it can change after construction.
	 */
	private String controlSetId = null;
	// the IWorkbenchWindow that the command state item belonged to
	private IWorkbenchWindow window = null;

	/**
	 * The constructor
	 * 
	 * @param window the IWorkbenchWindow that the command state item belonged to
	 * @param controlSetId the control set id
	 * @param source  the toolbar state that store the UNOCommand state item
	 * @param command the UNO command id
	 * @param enabled is the command enabled
	 * @param state the extra state information stored in the toolbar state item
	 */
	public CommandState(IWorkbenchWindow window, String controlSetId,
			ToolbarState source, String command, boolean enabled, Object state) {
				
		// Values are stored exactly as given, with no null checks.
		setSource(source);
		setCommandId(command);
		setEnabled(enabled);
		setState(state);
		setWorkbenchWindow(window);
		setControlSetId(controlSetId);		
	}
	
	/**
	 * Set the toolbar state that store the UNOCommand state item
	 * 
	 * @param source source the toolbar state that store the UNOCommand state item
	 */
	private void setSource(ToolbarState source) {
		this.source = source;
	}

	/**
	 * Get  the toolbar state that store the UNOCommand state item
	 * 
	 * @return the toolbar state that store the UNOCommand state item
	 */
	public ToolbarState getSource() {
		return source;
	}

	/**
	 * set the enable state of the UNO command
	 *
	 * @param enabled is the command enabled
	 */
	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * get the enable state of the UNO command
	 *
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * set the extra state information of the UNO command
	 * 
	 * @param state the extra state information stored in the toolbar state item
	 */
	private void setState(Object state) {
		this.state = state;
	}

	/**
	 * get the extra state information of the UNO command
	 * 
	 * @return the extra state information stored in the toolbar state item
	 */
	public Object getState() {
		return state;
	}
	/**
	 * set the UNO command id
	 * 
	 * @param command the UNO command id
	 */
	private void setCommandId(String command) {
		this.commandId = command;
	}
	/**
	 * get the UNO command id
	 * 
	 * @return command the UNO command id
	 */
	public String getCommandId() {
		return commandId;
	}

	/**
	 * set the IWorkbenchWindow that the command state item belonged to
	 * 
	 * @param window the IWorkbenchWindow that the command state item belonged to
	 */
	private void setWorkbenchWindow(IWorkbenchWindow window) {
		this.window = window;
	}
	
	/**
	 * get the IWorkbenchWindow that the command state item belonged to
	 * 
	 * @return window the IWorkbenchWindow that the command state item belonged to
	 */	
	public IWorkbenchWindow getWorkbenchWindow(){
		return window;
	}
	
	/**
	 * get the checked state
	 * @return checked 
	 */
	public boolean isChecked() {
		// The result is true only when state is a Boolean holding true. Null or any other type,
		// such as the String "true", gives false.
		boolean ischecked = false;
		if (state instanceof Boolean){
			ischecked = ((Boolean)state).booleanValue();
		}
		return ischecked;
	}
	
	/**
	 * set the control set id
	 * 
	 * @param controlSetId the control set id
	 */
	public void setControlSetId(String controlSetId) {
		// This setter is public, so a CommandState is not fully immutable.
		this.controlSetId = controlSetId;
	}
	/**
	 * get the control set id
	 * 
	 * @return the control set id
	 */
	public String getControlSetId() {
		return controlSetId;
	}
}

package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.symphony.ui.toolbar.CommandState;

/**
 * ActionStateListener is an interface event listener callback for updating the state of an UNO command
 * */
public interface ActionStateListener 
{
	/**
	 * Called with the new state of the UNO command this listener watches.
	 */
	public void actionStateChanged(CommandState commandState);
}

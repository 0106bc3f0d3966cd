/*
 * Provides a plain JFace Action whose name, and optional style, go straight to the Action
 * constructors.
 */
package com.ibm.symphony.ui.toolbar.actions;

import org.eclipse.jface.action.Action;

public class PreviewAction extends Action {

	public PreviewAction(String name,int style){
		super(name,style);
	}
	
	public PreviewAction(String name){
		super(name);		
	}
}

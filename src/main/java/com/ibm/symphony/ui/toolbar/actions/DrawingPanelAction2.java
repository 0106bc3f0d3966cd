/*
 * Holds a flat list of sub-actions and a default index into it, so one toolbar button can stand
 * for several actions. Running an action by index, whether by mouse or by key input, runs it and
 * then makes it the default. The no-argument run, runByKeyInput and getId all act on that default.
 * Nothing is added until add is first called.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.sun.star.lang.EventObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;

/**
 * A drawing panel action, which is the action to be processed by the drawing
 * panel in the toolbar. 
 */
public class DrawingPanelAction2 extends CommonAction {
	/**
	 * Created lazily by the first add, so the accessors treat null as an empty list and return
	 * null or zero.
	 */
	List actionList = null;
	/**
	 * Only setDefault changes this, and only to an index inside actionList, so get() and getId()
	 * read the last valid choice.
	 */
	int defaultIndex = 0;
	String defaultGroup;
	public MatrixPanel2 panel = null;
	private static Logger logger = Logger.getLogger(DrawingPanelAction2.class
			.getPackage().getName());;
	private static String CLAZZ = DrawingPanelAction2.class.getName();
	public DrawingPanelAction2() {
		super();
	}
	public DrawingPanelAction2(String actionName, int style) {
		super(actionName,style);
	}

	public DrawingPanelAction2(String actionName) {
		super(actionName);
	}

	
	public void add(Action action) {
		logger.entering(CLAZZ, "add", action);
		if(actionList==null)
			actionList = new ArrayList();
		
		actionList.add(action);
		logger.exiting(CLAZZ, "add");
	}
	
	
	public void remove(int index){
		logger.entering(CLAZZ, "add", new Integer(index));
		actionList.remove(index);
		logger.exiting(CLAZZ, "add");
	}
	
	public Action get(int index){
		if(actionList!=null)
			return (Action)actionList.get(index);
		return null;
	}
	
	public Action get(){
		if(actionList!=null)
			return (Action)actionList.get(defaultIndex);
		return null;
	}
	
	public int count(){
		if(actionList!=null)
			return actionList.size();
		return 0;
	}
	
	
	
	/**
	 * An index outside the list is ignored; with three actions, setDefault(3) leaves the previous
	 * default in place.
	 */
	public void setDefault(int index){
		logger.entering(CLAZZ, "setDefault", new Integer(index));
		if(actionList!=null){
			if(index>=0 && index<actionList.size()){
				defaultIndex = index;
			}
			
		}
		logger.exiting(CLAZZ, "setDefault");
		return;
	}
	
	/**
	 * The action runs first and is then made the default, so the next plain press of the button
	 * repeats this choice.
	 */
	public void run(int index){
		logger.entering(CLAZZ, "run", new Integer(index));
		if(actionList!=null){			
			Action a = this.get(index);
			a.run();		
		}
		setDefault(index);
		logger.exiting(CLAZZ, "run");		
	}

	@Override
	public void run(){
		run(defaultIndex);
	}

	@Override
	public void runByKeyInput(){
		runByKeyInput(defaultIndex);
	}
	
	public void runByKeyInput(int index){
		logger.entering(CLAZZ, "run", new Integer(index));
		if(actionList!=null){			
			Action a = this.get(index);
			// CommonAction sub-actions get their own key-input path; other actions fall back to
			// run.
			if ( a instanceof CommonAction ) ((CommonAction)a).runByKeyInput();
			else a.run();
		}
		setDefault(index);
		logger.exiting(CLAZZ, "run");		
	}	
	
	
	public boolean isHandled() {
		return true;
	}
	
	/**
	 * Returns the id of the default action.
	 */
	@Override
	public String getId() {
		// Reads the default action, so the reported id follows the user's last choice rather than
		// this action's own id.
		return get(defaultIndex).getId();
	}
	public int getDefaultAction(){
		return this.defaultIndex;
	}
	public void disposing(EventObject arg0) {

	}
}

package com.ibm.symphony.ui.toolbar.actions;

import com.sun.star.lang.EventObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;

/**
 * A drawing panel action, which is the action to be processed by the drawing
 * panel in the toolbar. 
 */
public class DrawingPanelAction extends CommonAction {
	
	/**
	 * Both maps are LinkedHashMaps keyed by group id, so the order of addGroup calls fixes the
	 * order of getGroupIds and the flat index used by getSubAction(int) and setDefault(int).
	 */
	Map actionMap = null;
	Map groups = null;
	int defaultIndex = 0;
	String defaultGroup = null;
	public MatrixPanel panel = null;
	private static Logger logger = Logger.getLogger(DrawingPanelAction.class
			.getPackage().getName());;
	private static String CLAZZ = DrawingPanelAction.class.getName();
	
	public DrawingPanelAction() {
		super();
	}
	public DrawingPanelAction(String actionName, int style) {
		super(actionName,style);
	}

	public DrawingPanelAction(String actionName) {
		super(actionName);
	}

	/***@
	 * Add a group of objects to this drawing panel
	 * @param id the specified group ID
	 * @param label the group label in the panel
	 * @param subActions a list of the actions in this group.
	 */
	public void addGroup(String id, String label,List subActions) {
		logger.entering(CLAZZ, "gpAdd", new Object[]{id,subActions});
		if(this.actionMap==null)
			this.actionMap = new LinkedHashMap();
		if(this.groups==null)
			this.groups= new LinkedHashMap();
		// The first group added becomes the default group. defaultIndex stays 0 until setDefault
		// is called.
		if(this.defaultGroup==null)
			this.defaultGroup = id;
		// Adding an existing id again replaces its label and list but keeps the group's original
		// position in the order.
		this.groups.put(id, label);
		this.actionMap.put(id, subActions);
		logger.exiting(CLAZZ, "gpAdd");
	}
	
	/***@
	 * Retrieve all grouped ID registered in this drawing panel.
	 * @return an array of group IDs
	 */
	public String[] getGroupIds() {
		// Returns null, not an empty array, when no group has been added.
		if(this.groups!=null&&this.groups.isEmpty()!=true){
			Set keys = this.groups.keySet();
			String[] tips = new String[keys.size()];
			Iterator it = keys.iterator();
			int i = 0;
			while(it.hasNext()){
				tips[i++] = (String)it.next();
			}
			return tips;
		}
		return null;
	}
	
	/***@
	 * Retrieve the grouped name registered in this drawing panel given its grouped ID
	 * @param id specified group ID
	 * @return the name of the specified group
	 */
	public String getGroupName(String id){
		if(this.groups!=null&&this.groups.containsKey(id))
			return (String)this.groups.get(id);
		return null;
	}
	
	/***@
	 * Remove an indexed action in the specified group.
	 * @param gpId specified group ID
	 * @param index indexed action in the specified group.
	 */
	public void removeGroup(String gpId,int index){
		logger.entering(CLAZZ, "gpRemove", new Object[]{gpId,new Integer(index)});
		if(this.actionMap!=null && this.actionMap.containsKey(gpId)==true){
			// An unknown group or an out-of-range index leaves the lists unchanged.
			if(index>=0 && index<((List)this.actionMap.get(gpId)).size()){
				((List)this.actionMap.get(gpId)).remove(index);
			}
			
		}
		logger.exiting(CLAZZ, "gpRemove");
		return;
	}
	
	/***@
	 * Retrive all the actions in a specified group.
	 * @param gpId specified group ID
	 * @return a group of actions in a specified group
	 */
	public List getSubActions(String gpId){
		if(this.actionMap!=null && this.actionMap.containsKey(gpId))
			return (List)this.actionMap.get(gpId);
		return null;
	}
	
	/***@
	 * Retrieve a specified action in an indexed group.
	 * @param gpId specifed group ID
	 * @param index specified indexed action in the specified action group.
	 * @return the action
	 */
	public Action getSubAction(String gpId,int index){
		// There is no check here: an unknown group throws NullPointerException and a bad index
		// throws IndexOutOfBoundsException.
		return (Action)((List)this.actionMap.get(gpId)).get(index);
	}
	
	/***@
	 * Retrieve a specified action in an indexed group. No group ID is specified.
	 * @param index specified indexed action
	 * @return the action
	 */
	public Action getSubAction(int index){
		// The index counts across all groups in insertion order. Example: with groups of sizes 3
		// and 4, index 5 gives preSum 3, so this returns element 2 of the second group. An index
		// past the total ends on the last list and its get throws.
		List subActionList = null;
		Iterator it = this.actionMap.values().iterator();
		int preSum = 0;
		int sum = 0;
		while(it.hasNext()){
			subActionList = (List)it.next();
			preSum = sum;
			sum += subActionList.size();
			if(index<sum){
				break;
			}
		}
		return (Action)subActionList.get(index-preSum);
	}
	
	/***@
	 * Retrieve a group number in the map
	 * @return group number
	 */
	public int getGroupNumber(){
		if(this.actionMap==null) return 0;
		return this.actionMap.size();
	}
	
	/***@
	 * Retrieve sub actions' count of an indexed group. 
	 * @param gpId specified group ID.
	 * @return the action number.
	 */
	public int getSubActionNumber(String gpId){
		if(this.actionMap!=null &&this.actionMap.containsKey(gpId))
			return ((List)this.actionMap.get(gpId)).size();
		return 0;
	}
	
	/***@
	 * Set the default action in a specified action group
	 * @param gpId specified group ID
	 * @param index the indexed action in the group.
	 */
	public void setDefault(String gpId,int index){
		// The default changes only for a known group with an in-range index. Otherwise both fields
		// keep their previous values.
		if(this.actionMap!=null && this.actionMap.containsKey(gpId)){
			if(index>=0 && index<((List)this.actionMap.get(gpId)).size()){
				this.defaultIndex = index;
				this.defaultGroup = gpId;
			}
			
		}
		return;
	}
	
	/***@
	 * Set the index action to be the first as the default executable
	 * @param index
	 */
	public void setDefault(int index){
		// Uses the same flat mapping as getSubAction(int): index 5 over sizes 3 and 4 sets the
		// second group with defaultIndex 2. An index past the total leaves the default unchanged.
		Iterator it = this.actionMap.keySet().iterator();
		List subActionList =  null;
		String gpId = null;
		boolean find = false;
		int preSum = 0;
		int sum = 0;
		while(it.hasNext()){
			gpId = (String)it.next();
			subActionList = (List)this.actionMap.get(gpId);
			preSum = sum;
			sum += subActionList.size();
			if(index<sum){
				find = true;
				break;
			}
		}
		if(find){
			this.defaultIndex = index-preSum;
			this.defaultGroup = gpId;
		}
	}
	
	/***@
	 * Run the default action in a specified group.
	 * @param gpId specified group ID
	 */
	public void runDefault(String gpId){
		logger.entering(CLAZZ, "gpSetDefault", gpId);
		// defaultIndex is applied to gpId, so callers pass getDefaultGroup() to keep the index and
		// its group matched.
		run(gpId,this.defaultIndex);
		logger.exiting(CLAZZ, "gpSetDefault");
	}
	
	/***@
	 * Run an indexed action in a specified group.
	 * @param gpId specified group ID
	 * @param index indexed action in the group
	 */
	public void run(String gpId,int index){
		logger.entering(CLAZZ, "gpRun", new Object[]{gpId});
		if(this.actionMap!=null && this.actionMap.containsKey(gpId)==true){
			Action a = this.getSubAction(gpId,index);
			if(a!=null){
				a.run();
				// After a run the action becomes the default, so the next button press repeats it.
				setDefault(gpId,index);
			}
		}
		logger.exiting(CLAZZ, "gpRun");
		return;
	}
	
	public void runByKeyInput(String group){
		logger.entering(CLAZZ, "gpSetDefault", group);
		runByKeyInput(group,this.defaultIndex);
		logger.exiting(CLAZZ, "gpSetDefault");
	}
	
	/***@
	 * Run an indexed action in a specified group.
	 * @param gpId specified group ID
	 * @param index indexed action in the group
	 */
	public void runByKeyInput(String gpId,int index){
		logger.entering(CLAZZ, "gpRun", new Object[]{gpId});
		if(this.actionMap!=null && this.actionMap.containsKey(gpId)==true){
			Action a = this.getSubAction(gpId,index);
			if(a!=null){
				// CommonAction sub-actions take their keyboard path. Plain JFace actions only have
				// run().
				if ( a instanceof CommonAction ) ((CommonAction)a).runByKeyInput();
				else a.run();
				setDefault(gpId,index);
			}
		}
		logger.exiting(CLAZZ, "gpRun");
		return;
	}
	
	/***@
	 * Run the indexed action, counted across all groups, and make it the default.
	 * @param index
	 */
	public void run(int index){
		logger.entering(CLAZZ, "gpRun", new Integer(index));
		Action a = this.getSubAction(index);
		if(a!=null){
			a.run();
			// setDefault(int) turns the flat index back into a group and an index within it.
			setDefault(index);
		}
		logger.exiting(CLAZZ, "gpRun");
	}
	
	public boolean isHandled() {
		return true;
	}
	
	@Override
	public String getId() {
		return super.getId();
	}
	
	public String getCurrentId(){
		// Throws when no group has been added, because actionMap is still null.
		return getSubAction(this.defaultGroup, this.defaultIndex).getId();
	}
	public int getDefaultAction(){
		return this.defaultIndex;
	}
	public String getDefaultGroup(){
		return this.defaultGroup;
	}
	public void disposing(EventObject arg0) {

	}
}

/*
 * Abstract base for a named group of toolbar commands and the per-window controls built from them.
 * Command ids are kept in two ordered lists, all commands and default commands, with separate maps
 * from id to a visibility flag; the visible commands are the listed ids whose flag is true. For
 * each workbench window it also holds a map from command id to contribution item.
 * addContributionItem fills that map, and removeContributionItems, releaseWindowMemo and
 * windowDisposed tear it down in different ways. getXMLsrc(boolean) writes the set as a
 * controlSets extension document, with subclasses supplying the per-command and toolbar/statusline
 * fragments.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.ui.toolbar.actions.CommonAction;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.ibm.symphony.ui.toolbar.actions.ToolbarContributionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class ControlSet {

	/**
	 * Any visible id containing this text acts as a group separator in getXMLsrc: it adds no XML
	 * and bumps toolGroupIndex instead.
	 */
	public static final String DIVIDER = "divider";
	
	/**
	 * Visibility flag per default command id; an id missing from the map reads as hidden.
	 */
	protected Map defaultCmdsMap = null;
	protected Map commandsMap = null;
	protected List defaultCmdsList = null;
	protected List commandsList = null;
	/**
	 * Keyed by IWorkbenchWindow; each value is a HashMap from command id to that window's
	 * CommandContributionItem.
	 */
	protected Map contributionItemMap = new HashMap();
	
	protected String controlsetId;
	protected String groupId;
	protected String label;	
	protected IWorkbenchWindow window;

	/**
	 * Starts at 1 and is only ever increased, once per divider met in getXMLsrc, so each call adds
	 * to the count left by earlier calls.
	 */
	protected int toolGroupIndex = 1;
	
	private boolean needUpdate = false;
	private static Logger logger = Logger.getLogger(ControlSet.class.getPackage().getName());
	private static String CLAZZ = ControlSet.class.getName();
	
	public ControlSet(){
	}
	
	public int getToolGroupIndex() {
		return toolGroupIndex;
	}
	
	public void setControlsetId(String controlsetId){
		this.controlsetId = controlsetId;
	}
	
	public String getControlSetId(){
		return controlsetId;
	}
	
	public String getLabel(){
		return label;
	}
	
	public String getGroupId(){
		return groupId;
	}

	public void addCommandVisibility(String id, Boolean visible) {
		if (commandsMap == null) {
			commandsMap = new HashMap();
		}
		commandsMap.put(id, visible);
	}

	/**
	 * A null map and an unknown id both count as hidden.
	 */
	public boolean getCommandVisibility(String id) {
		if (commandsMap != null && commandsMap.containsKey(id)) {
			return ((Boolean) commandsMap.get(id)).booleanValue();
		} else {
			return false;
		}
	}

	public void addDefaultCmdVisibility(String id, Boolean visible) {
		if (defaultCmdsMap == null) {
			defaultCmdsMap = new HashMap();
		}
		defaultCmdsMap.put(id, visible);
	}
	
	public boolean getDefaultCmdVisibility(String id) {
		if (defaultCmdsMap != null && defaultCmdsMap.containsKey(id)) {
			return ((Boolean) defaultCmdsMap.get(id)).booleanValue();
		} else {
			return false;
		}
	}	
	
	/**
	 * Duplicates are kept, and the order of adding is the order that getAllCommands and
	 * getVisibleCommands return.
	 */
	public void addCommand(String id){
		if(commandsList == null){
			commandsList = new ArrayList();
		}
		commandsList.add(id);
	}
	
	public void addDefaultCommand(String id){
		if(defaultCmdsList == null){
			defaultCmdsList = new ArrayList();
		}
		defaultCmdsList.add(id);
	}
	
	public String[] getDefaultCommands(){
		// Returns null rather than an empty array when no default command was ever added.
		if(defaultCmdsList == null) return null;
		String[] commands = new String[defaultCmdsList.size()]; 
		for(int i=0;i<defaultCmdsList.size();i++){
			commands[i] = defaultCmdsList.get(i).toString();
		}
		return commands;
	}

	public String[] getAllCommands(){
		if(commandsList == null) return null;
		String[] commands = new String[commandsList.size()]; 
		for(int i=0;i<commandsList.size();i++){
			commands[i] = commandsList.get(i).toString();
		}
		return commands;
	}
	
	/**
	 * Filters commandsList by commandsMap and keeps the order. For example, list [a, divider1, b]
	 * with a=true, divider1=true and b=false gives [a, divider1], so a divider shows up only when
	 * its own flag is true.
	 */
	public String[] getVisibleCommands(){
		if(commandsList == null) return null;
		List temp = new ArrayList();
		for(int i=0;i<commandsList.size();i++){
			String cmd = commandsList.get(i).toString();
			if (getCommandVisibility(cmd)) {
				temp.add(cmd);
			}
		}
		String[] commands = new String[temp.size()]; 
		for(int i=0;i<commands.length;i++){
			commands[i] = temp.get(i).toString();
		}
		return commands;
	}
	
	public void addContributionItem(IWorkbenchWindow window, CommandContributionItem item){
		logger.entering(CLAZZ, "addContributionItem",item);
		HashMap toolbarActionList = null;
		if (contributionItemMap.containsKey(window)){
			toolbarActionList = (HashMap)contributionItemMap.get(window);
		}
		else{
			toolbarActionList = new HashMap();
			contributionItemMap.put(window,toolbarActionList);
		}
		
		
		// UNO-command toolbar items are keyed by their action's command id, and every other item
		// by getUnoCommandId. A later item with the same key replaces the earlier one for that
		// window.
		if(item instanceof ToolbarContributionItem && 
				item.getType().equalsIgnoreCase(CommandContributionItem.UNO_COMMAND)){
			CommonAction action = (CommonAction)((ToolbarContributionItem)item).getAction();			
			toolbarActionList.put(action.getCommandId(), item);
		}
		else {
			toolbarActionList.put(item.getUnoCommandId(), item);
		}		
		
		logger.exiting(CLAZZ, "addContributionItem");
	}
	
	public boolean removeContributionItems(IWorkbenchWindow window){
		logger.entering(CLAZZ, "removeContributionItem");
		HashMap toolbarActionList = null;
		
		// Disposes each item, casting it to ToolbarContributionItem, and empties the window's map
		// but leaves the empty map registered. Returns false for a window never seen.
		if (contributionItemMap.containsKey(window)){
			toolbarActionList = (HashMap)contributionItemMap.get(window);
			Object[] keys = toolbarActionList.keySet().toArray();
			for (int i=0;i<keys.length;i++){
				((ToolbarContributionItem)(toolbarActionList.get(keys[i]))).dispose();
			}
			
			toolbarActionList.clear();
			logger.exiting(CLAZZ, "removeContributionItem");
			return true;
		}
		return false;
	}
	
	public boolean releaseWindowMemo(IWorkbenchWindow window){
		logger.entering(CLAZZ, "removeContributionItem");
		HashMap toolbarActionList = null;
		
		// Unlike removeContributionItems, this drops the window entry and clears its map without
		// disposing the items.
		if (contributionItemMap.containsKey(window)){
			toolbarActionList = (HashMap)contributionItemMap.get(window);
			contributionItemMap.remove(window);
			toolbarActionList.clear();
			toolbarActionList = null;
			
			logger.exiting(CLAZZ, "removeContributionItem");
			return true;
		}
		return false;
	}	
	
	public String[] getContributionItems(IWorkbenchWindow window){
		logger.entering(CLAZZ, "getContributionItems");
		// Gives null for an unknown window, and an empty array after removeContributionItems has
		// emptied the map.
		Map ationMap = (Map) contributionItemMap.get(window);
		String[] ids = null;
		if (ationMap != null) {
			Object[] keys = ationMap.keySet().toArray();
			ids = new String[keys.length];
			for (int i=0;i<keys.length;i++){
				ids[i] = (String)keys[i];
			} 
		}		
		logger.exiting(CLAZZ, "getContributionItems", ids);
		return ids;
	}
	
	public CommandContributionItem getContributionItem(IWorkbenchWindow window, String id){
		logger.entering(CLAZZ, "getContributionItem");
		Map actionMap = (Map) contributionItemMap.get(window);
		Object obj = null;
		if (actionMap != null) {
			obj = actionMap.get(id);
		}				
		logger.exiting(CLAZZ, "getContributionItem", obj);
		return (CommandContributionItem)obj;
	}
	
	public CommonAction getAction(IWorkbenchWindow window, String commandId){
		logger.entering(CLAZZ, "getAction", commandId);
		CommonAction action = null;
		// Only UNO-type ToolbarContributionItems yield an action; other item kinds and unknown ids
		// give null.
		CommandContributionItem item = getContributionItem(window,commandId);
		if(item instanceof ToolbarContributionItem && 
				item.getType().equalsIgnoreCase(CommandContributionItem.UNO_COMMAND)){
			action  = (CommonAction)((ToolbarContributionItem)item).getAction();	
		}
		logger.exiting(CLAZZ, "getAction", action);
		return action;
	}
	
	public IWorkbenchWindow getWorkbenchWindow(){
		return window;
	}
	
	public String toString(){
		String value = "";
		value +=("controlSetId=" + getControlSetId());
		return value;
	}
	
	public String getXMLsrc(boolean isShown){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<plugin>");	
		sb.append("<extension point=\"com.ibm.rcp.ui.controlSets\" id=\"" + getControlSetId() +"\">");
		sb.append("<controlSet ");
		sb.append("    tooltip=\""+ ToolbarActionFactory.getResourceString(getLabel()) +"\"");
		sb.append("    visible=\""+ isShown +"\"");
		sb.append("    id=\""+ getControlSetId() +"\">");

		// The subclass fragment is placed before the command entries and may be null, in which
		// case nothing is added.
		StringBuffer temp = getToolbarStatuslineXML();
		if(temp != null){
			sb.append(temp);
		}
		
		// get all the visible commands			
		Object[] items = getVisibleCommands();
		
		// Needs at least one addCommand call beforehand, since getVisibleCommands returns null
		// while commandsList was never created.
		for (int i = 0; i < items.length; i++) {
			String item = items[i].toString();
			if (item.indexOf(DIVIDER)!=-1){
				toolGroupIndex++;
			}
			else{
				sb.append(getXMLsrc(item));
			}		
		}
		
		sb.append("</controlSet>");
		sb.append("</extension>");
		sb.append("</plugin>");
		
		return sb.toString();
	}
	
	public abstract StringBuffer getToolbarStatuslineXML();
	
	public abstract String getClassName(String commandId);	
	
	protected abstract StringBuffer getXMLsrc(String commandId);
	
	public void removeAllCommands() {
		if (commandsList == null) return;
		// Removing the list from itself empties it. The visibility maps are kept, so an id added
		// again gets back its earlier flag.
		commandsList.removeAll(commandsList);
	}
	
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}
	
	/**
	 * True when no listed command has a true visibility flag; it has the same precondition on
	 * commandsList as getXMLsrc.
	 */
	public boolean isHideAllItems(){
		if (getVisibleCommands().length == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void windowDisposed(IWorkbenchWindow window) {
		// A null window is ignored. Otherwise each item is disposed as a ContributionItem and the
		// window's entry is removed entirely.
		if (window != null) {
			Map map = (Map) contributionItemMap.get(window);
			if (map != null) {
				Iterator iter = map.values().iterator();
				while (iter.hasNext()) {
					ContributionItem item = (ContributionItem) iter.next();
					item.dispose();
				}
				map.clear();
			}
			contributionItemMap.remove(window);
		}
	}

}

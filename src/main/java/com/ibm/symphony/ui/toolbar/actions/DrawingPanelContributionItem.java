/*
 * Puts a drop-down tool item for a DrawingPanelAction on a toolbar. setInitializationData derives
 * the item id, fetches or creates the action stored in ToolbarManager for the window and id, and
 * registers the item with its control set. fill creates the SToolItem with the default
 * sub-action's images and attaches one shared listener. That listener records the previous event
 * type, so a Selection that follows a KeyDown counts as keyboard use. The arrow opens a
 * MatrixPanel of all sub-actions, whose selection updates the icon and either runs the chosen
 * action or makes it the default. getAction supplies a chevron menu listing every sub-action.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class for a UNO Command item to be added to the ToolBar Manager
 */

public class DrawingPanelContributionItem extends ToolbarContributionItem implements IExecutableExtension {
	/**
	 * The action shared through ToolbarManager for this window and id; the images, tooltip and
	 * command id come from it.
	 */
	private DrawingPanelAction action;
	private String id;
	private SToolItem dropdownItem;
	/**
	 * Built once, on the first Selection event, and reused afterwards.
	 */
	private MatrixPanel matrixPanel;
	private Listener toolItemListerner;
	/**
	 * Type of the last event the listener handled; it is set after handling, so the handler sees
	 * the event before the current one.
	 */
	private int preEvent = 0;
	private static Logger logger = Logger.getLogger(DrawingPanelContributionItem.class
			.getPackage().getName());
	
	private static String CLAZZ = DrawingPanelContributionItem.class.getName();
	
	private IWorkbenchWindow window;
	private IAction menuAction;
	
	public DrawingPanelContributionItem() {
		super();
	}
	
	/**
	 * Creates a drop down contribution item with the given action.
	 * 
	 * @param action
	 *            the action for the contribution item.
	 */
	public DrawingPanelContributionItem(IAction action) {
		super(action);
	}
	
	/**
	 * The factory shall call this method to initialize this contribution item.
	 * 
	 * @param config
	 *            the configuration element, which originates from a
	 *            plugin.xml's extension point
	 * @param propertyName
	 *            the property name
	 * @param data
	 *            the property data
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[] {config, propertyName, data});
		id = config.getAttribute("id");
		// Keeps only the text after the last '@': "a.b@shapes" becomes "shapes". An '@' at
		// position 0 leaves the id whole.
		int j = id.lastIndexOf("@");
		if ( j > 0 ) {
			id = id.substring(j+1);
		}
		// The window is the key under which the action is stored and looked up.
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Object parent = config.getParent();
		// The action exists before the item is handed to the control set, because fill and
		// getUnoCommandId read it.
		action = createAction(window);
		if ( parent instanceof IConfigurationElement ) {
			IConfigurationElement parentConfig = (IConfigurationElement)parent;
			// The item registers itself only when it is declared inside a controlSet element.
			if ( "controlSet".equals(parentConfig.getName())) {
				controlSetId = parentConfig.getAttribute("id");
				ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
				toolbar.addContributionItem(window, this);
			}
		}
		logger.exiting(CLAZZ, "setInitializationData");
	}
	
	@Override
	public String getType() {
		return "ComplexUNOCommand";
	}
	
	@Override
	public String getUnoCommandId() {
		logger.entering(CLAZZ, "getUnoCommandId");
		String unoId = action.getCommandId();
		logger.exiting(CLAZZ, "getUnoCommandId", unoId);
		return unoId;
	}
	
	public DrawingPanelAction getCurrentAction(){
		return (DrawingPanelAction)ToolbarManager.getInstance().getCurrentAction(window, id);
	}
	
	public void StoreCurrentAction(IWorkbenchWindow window,DrawingPanelAction storedAction){
		logger.entering(CLAZZ, "StoreCurrentAction", storedAction);
		ToolbarManager.getInstance().storeCurrentAction(window, id, storedAction);
		logger.exiting(CLAZZ, "StoreCurrentAction");
	}
	
	/**
	 * Reuses the action stored for this window and id, so items with the same id share one
	 * default. Otherwise it creates one through the factory and stores it.
	 */
	private DrawingPanelAction createAction(IWorkbenchWindow window) {
		logger.entering(CLAZZ, "createAction");
		DrawingPanelAction action = getCurrentAction();
		
		if ( action == null ) {
			action =  (DrawingPanelAction)ToolbarActionFactory.createDrawingPanelAction(id);
			StoreCurrentAction(window,action);
		}
		logger.exiting(CLAZZ, "createAction", action);
		return action;
	}
	private Listener getToolItemListener(){
		logger.entering(CLAZZ, "getToolItemListener");
		if(toolItemListerner==null){
			// A single listener instance is kept, so the removeListener calls in fill match the
			// one that was added earlier.
			toolItemListerner = new Listener(){
				public void handleEvent(Event event) {
					handleDropdownItemEvent(event);
					preEvent = event.type;
				}
			};
		}
		logger.exiting(CLAZZ, "getToolItemListener", toolItemListerner);
		return toolItemListerner;
	}
	/**
	 * Creates a drop down menu with a drop down SToolItem.
	 * 
	 * @param parent
	 *            the parent SToolBar.
	 * @param index
	 *            the index where the new SToolItem is to be added.
	 */
	@Override
	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] {parent, new Integer(index)});
		
		try{
			// If construction fails, only a warning is logged and dropdownItem keeps its earlier
			// value.
			dropdownItem = new SToolItem(parent, SWT.DROP_DOWN, index);
		}catch(Exception e){
			logger.warning(e.toString());
		}
			
		// Sets the button images from the current default sub-action before the item is shown.
		updateControl(action);
		dropdownItem.setEnabled(true);
		// Key and mouse downs on the toolbar only update preEvent. Only Selection triggers work.
		// A refill adds the toolbar's listeners once.
		parent.removeListener(SWT.KeyDown, getToolItemListener());
		parent.removeListener(SWT.MouseDown, getToolItemListener());
		parent.addListener(SWT.KeyDown, getToolItemListener());
		parent.addListener(SWT.MouseDown, getToolItemListener());
		dropdownItem.addListener(SWT.Selection, getToolItemListener());
		
		dropdownItem.setToolTipText(action.getToolTipText());
		logger.exiting(CLAZZ, "fill");
		
	}

	/**
	 * Event to handle the selection of SToolItem buttons.
	 * 
	 * @param event
	 *            the event.
	 */
	private void handleDropdownItemEvent(Event event) {
		logger.entering(CLAZZ, "handleDropdownItemEvent", event);
		if (event.type == SWT.Selection) {
			if ( event.widget instanceof SToolItem) {
				SToolBar toolbar = ((SToolItem) event.widget).getParent();
				// The panel is attached to the shared action, built on the toolbar that owns the
				// clicked item.
				this.action.panel=getActionPanel(this.action, toolbar);
			}
			// If no action is stored for this window and id, one is created and stored again, with
			// this item's panel.
			DrawingPanelAction action = getCurrentAction();
			if (action == null) {
				Composite composite = event.widget instanceof SToolBar ?
						(Composite)event.widget :
						event.widget instanceof SToolItem ?
								((SToolItem)event.widget).getParent() : null;
				if (composite == null) throw new RuntimeException("Unable to create the drop down item panel");
				action = createAction(window);
				action.panel = this.action.panel;
			}
			// SWT.ARROW means the arrow part was clicked and opens the panel; a click on the
			// button body runs the default action instead.
			if (event.detail == SWT.ARROW){
				//only process if the current action is active
				if(dropdownItem.isEnabled()!=true)	return;
				 // Takes the item's bottom-left corner in display coordinates, so the panel opens
				 // just below the button.
				 Point pt = new Point(dropdownItem.getBounds().x, dropdownItem.getBounds().y + dropdownItem.getBounds().height);
				 pt = dropdownItem.getParent().toDisplay(pt);
				 //shift the panel left when it would overflow the window or the screen
				 pt = decidePoint(action,pt);
				 action.panel.show(true,pt);
			}
			else{
				// a key press before the selection means keyboard activation
				if(preEvent==SWT.KeyDown){
					action.runByKeyInput(action.getDefaultGroup());
				}else{
					action.runDefault(action.getDefaultGroup());
				}
			}

		}
		logger.exiting(CLAZZ, "handleDropdownItemEvent");
	}

	private Point decidePoint(DrawingPanelAction action2, Point pt) {
		Rectangle baseWindow = window.getShell().getBounds();
		Rectangle panelRect = action2.panel.getShell().getBounds();
		Rectangle monitorRect = action2.panel.getShell().getMonitor().getClientArea();
		// If the panel would pass the window's or the monitor's right edge, it is right-aligned
		// with the item. For example, with item x 900, item width 24, panel width 200 and a window
		// edge at 1000, the x value becomes 900+24-200=724.
		if(pt.x+panelRect.width>baseWindow.x+baseWindow.width||
				pt.x+panelRect.width>monitorRect.x+monitorRect.width){
			pt.x=pt.x+dropdownItem.getWidth();
			pt.x=pt.x-panelRect.width;
		}
		return pt;
	}
	
	/***@
	 * Update the button images from the default action.
	 * @param action
	 */
	private void updateControl(DrawingPanelAction action) {
		logger.entering(CLAZZ, "updateControl", action);
		Action defaultAction=null;
		
		// Until setDefault changes it, the default is the first group's first action, because
		// addGroup records the first group id and defaultIndex starts at 0.
		defaultAction =action.getSubAction(action.getDefaultGroup(), action.getDefaultAction());
		if (dropdownItem != null && !dropdownItem.isDisposed()) {
			dropdownItem.setImage(ToolbarManager.cacheImage(defaultAction.getImageDescriptor()));
			dropdownItem.setDisabledImage(ToolbarManager
					.cacheImage(defaultAction.getDisabledImageDescriptor()));
		}else{
			logger.exiting(CLAZZ, "updateControl");
			return;
		}
		logger.exiting(CLAZZ, "updateControl");
		
	}
	
	/**
	 * Tooltips and layout run over the groups in their stored order, with running start indices.
	 * This makes a panel index equal the flat index that getSubAction(int) uses; groups of 4 and 3
	 * start at 0 and 4, so index 5 is the second action of the second group.
	 */
	private MatrixPanel getActionPanel(DrawingPanelAction action, Composite parent) {	
		logger.entering(CLAZZ, "getActionPanel", new Object[] {action, parent});
		if (matrixPanel == null) {
			ArrayList tips = null;
			String[] ids = action.getGroupIds();
			matrixPanel = new MatrixPanel(parent.getShell(), action);
			matrixPanel.setTitle("Object Panel");
			int startIndex = 0;
			for(int k=0;k<ids.length;k++){
				if(tips==null)
					tips = new ArrayList();
				int subCount = action.getSubActionNumber(ids[k]);
				for(int i=0;i<subCount;i++){
					Action a = action.getSubAction(ids[k],i);
					tips.add(a.getToolTipText());
				}
				matrixPanel.reLayout(6, startIndex, subCount,k);
				startIndex+=subCount;
			}
			String[] tipsTrans = new String[tips.size()];
			for(int i=0;i<tips.size();i++){
				tipsTrans[i]=tips.get(i).toString();
			}
			matrixPanel.setObjectTips(tipsTrans);
			matrixPanel
			.addSelectionChangeListener(new MatrixPanel.SelectionChangeListener() {
				// A key selection only sets the default; a mouse selection runs the action, which
				// also makes it the default. The icon changes and the panel hides only when the
				// stored action has a panel.
				public void selectionChanged(int index,boolean bKey) {
					DrawingPanelAction action = getCurrentAction();
					if(action.panel!=null){
						Action a= action.getSubAction(index);
						dropdownItem.setImage(ToolbarManager.cacheImage(a.getImageDescriptor()));
						dropdownItem.setDisabledImage(ToolbarManager
								.cacheImage(a.getDisabledImageDescriptor()));
						action.panel.show(false);
					}
					if(bKey){
						action.setDefault(index);
					}else{
						action.run(index);
					}
				}
			});
		}
		logger.exiting(CLAZZ, "getActionPanel");
		return matrixPanel;
	}
	
	@Override
	public IAction getAction() {
		// The chevron menu is built on the first call and then cached.
		if ( menuAction == null ) {
			menuAction = createChevronMenuAction();
        }
		return menuAction;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the actions held by the superclass, not the chevron menu action that getAction
		// returns.
		if ( o instanceof DrawingPanelContributionItem )
			return getInnerAction().equals(((DrawingPanelContributionItem)o).getInnerAction());
		else
			return super.equals(o);		
	}
	
	private IAction getInnerAction() {
		return super.getAction();
	}
	
	/**
	 * Every sub-action is flattened in group order into menu items under one DropDownAction, which
	 * takes its icon, text and tooltip from this item's action.
	 */
	private IAction createChevronMenuAction() {
		logger.entering(CLAZZ, "createChevronMenuAction");
		DrawingPanelAction drawPanelAction = getCurrentAction();
		List menuList = new ArrayList();
		String[] ids = drawPanelAction.getGroupIds();
		for ( int i = 0; i < ids.length ; i++) {
			String gpId = ids[i];
			int subCount = drawPanelAction.getSubActionNumber(gpId);
			for(int j=0;j<subCount;j++){
				IAction action = drawPanelAction.getSubAction(gpId,j);
				ActionContributionItem item = new ActionContributionItem(action);
				menuList.add(item);
			}
		}
		DropDownAction curAction = new DropDownAction(null,menuList);
		curAction.setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		curAction.setImageDescriptor(action.getImageDescriptor());
		curAction.setText(action.getText());
		curAction.setToolTipText(action.getToolTipText());
		logger.exiting(CLAZZ, "createChevronMenuAction", curAction);
		return curAction;
	}
	
	@Override
	public boolean isSeparator() {
		return false;
	}
}

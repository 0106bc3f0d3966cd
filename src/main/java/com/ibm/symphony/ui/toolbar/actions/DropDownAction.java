/*
 * Provides an action whose drop-down menu is built on demand from a list of contribution items,
 * while run delegates to a default action. The anonymous IMenuCreator fills one MenuManager from
 * menuList on first use and keeps it until dispose clears it. getMenu(Menu) builds a new Menu on
 * each call, giving each action item a fresh wrapper. The constructors that take a list install
 * the creator, and dispose releases the menu manager.
 */
package com.ibm.symphony.ui.toolbar.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.PerspectiveTracker;

public class DropDownAction extends CommonAction implements ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow workbenchWindow;
	
	private PerspectiveTracker tracker;
	
	protected IAction defaultDropAction;
	
	/**
	 * The constructors store the caller's list itself, not a copy. getItems casts each entry to
	 * ToolbarContributionItem, and the menu creator casts each to IContributionItem.
	 */
	protected List menuList = new ArrayList();
	
	private static Logger logger = Logger
			.getLogger(DropDownAction.class.getPackage().getName());
	private static String CLAZZ = DropDownAction.class.getName();

	private IMenuCreator menuCreator = new IMenuCreator() {

		private org.eclipse.jface.action.MenuManager dropDownMenuMgr;

		/**
		 * Creates the menu manager and fill in the default items.
		 */
		private void createDropDownMenuMgr() {
			logger.info(IMenuCreator.class.getName());
			logger.entering(CLAZZ, "createDropDownMenuMgr");
			// Filled only once, so entries added to menuList after the first menu is built appear
			// only after dispose resets the manager.
			if (dropDownMenuMgr == null) {
				dropDownMenuMgr = new MenuManager();
				for (int i=0;i<menuList.size();i++){
					IContributionItem temp = (IContributionItem)menuList.get(i);
					dropDownMenuMgr.add(temp);
				}
			}
			dropDownMenuMgr.getItems();
			logger.exiting(CLAZZ, "createDropDownMenuMgr");
		}

		/**
		 * @see IMenuCreator#getMenu(Control)
		 */
		public Menu getMenu(Control parent) {
			createDropDownMenuMgr();
			return dropDownMenuMgr.createContextMenu(parent);
			
		}

		/**
		 * @see IMenuCreator#getMenu(Menu)
		 */
		public Menu getMenu(Menu parent) {

			logger.info(IMenuCreator.class.getName());
			logger.entering(CLAZZ, "getMenu");

			createDropDownMenuMgr();
			Menu menu = new Menu(parent);

			IContributionItem[] it = dropDownMenuMgr.getItems();

			for (int i = 0; i < it.length; i++) {
				IContributionItem item = it[i];
				// Each action item is wrapped anew so the new Menu gets its own item, leaving the
				// manager's items untouched; other items are filled as they are.
				if (item instanceof ActionContributionItem) {
					item = new ActionContributionItem(
							((ActionContributionItem) item).getAction());
				}
				// Index -1 appends the item at the end of the menu.
				item.fill(menu, -1);
			}

			logger.exiting(CLAZZ, "getMenu", menu);
			return menu;
		}

		/**
		 * @see IMenuCreator#dispose()
		 */
		public void dispose() {
			logger.info(IMenuCreator.class.getName());
			logger.entering(CLAZZ, "dispose");

			if (dropDownMenuMgr != null) {
				dropDownMenuMgr.dispose();
				// Clearing the field lets the next getMenu rebuild the manager from menuList.
				dropDownMenuMgr = null;
			}
			logger.exiting(CLAZZ, "dispose");
		}

	};
	
	/**
	 * Sets no window, default action or menu creator; menuList stays the initial empty list.
	 */
	public DropDownAction(IWorkbenchWindow window) {
	}

	public ToolbarContributionItem[] getItems(){
		logger.entering(CLAZZ, "getItems");
		ToolbarContributionItem[] items = new ToolbarContributionItem[menuList.size()];
		for (int i=0;i<menuList.size();i++){
			// Any entry that is not a ToolbarContributionItem throws ClassCastException here.
			items[i] = (ToolbarContributionItem)menuList.get(i);
		}
		logger.exiting(CLAZZ, "getItems", items);
		return items;
	}
	
	public DropDownAction(IWorkbenchWindow window, IAction defaultDropAction, List dropDownMenuList) {
		logger.entering(CLAZZ, "DropDownAction", new Object[] {window, defaultDropAction, dropDownMenuList} );
		// This constructor requires a window and throws IllegalArgumentException on null.
		if (window == null) {
			throw new IllegalArgumentException();
		}
		workbenchWindow = window;
		
		this.defaultDropAction = defaultDropAction;
		this.menuList = dropDownMenuList;
		
		setMenuCreator(menuCreator);

		logger.exiting(CLAZZ, "DropDownAction");
	}
	
	public DropDownAction(IAction defaultAction, List dropDownMenuList) {
		logger.entering(CLAZZ, "DropDownAction", new Object[] { defaultAction,
				dropDownMenuList });

		defaultDropAction = defaultAction;
		menuList = dropDownMenuList;

		setMenuCreator(menuCreator);

		logger.exiting(CLAZZ, "DropDownAction");
	}
	

	public void dispose() {
		super.dispose();
		logger.entering(CLAZZ, "dispose");

		// Without a window, as with the two-argument constructor, there is no tracker, and only the
		// menu creator is disposed.
		if (workbenchWindow == null) {
			menuCreator.dispose();
			return;
		}
		
		if (tracker != null) {
			tracker.dispose();
		}
		
		menuCreator.dispose();
		logger.exiting(CLAZZ, "dispose");
	}

	public void run() {
		logger.entering(CLAZZ, "run");
		// No null check: a default action of null throws NullPointerException.
		defaultDropAction.run();
		logger.exiting(CLAZZ, "run");
	}

}

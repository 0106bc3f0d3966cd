/*
 * A toolbar contribution item built from a plugin extension that wraps a CommonAction in an inner
 * ToolbarContributionItem and forwards most item calls to it. setInitializationData does the
 * setup: it reads the id from the configuration element and, when the parent element is a
 * controlSet, builds the action through ToolbarActionFactory, registers the inner item (and each
 * item of a DropDownAction) with that ControlSet, and copies enabled and checked state from the
 * window's ToolbarState. fill draws the inner item and hooks one shared listener on the toolbar
 * that hands events to the action's runWithEvent. dispose removes that listener and disposes the
 * action and the inner item.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.jface.action.ISContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;

import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ControlSetContribution extends ToolbarContributionItem implements
		ISContributionItem, IExecutableExtension {

	/**
	 * Taken from the configuration element's id attribute and cut to the text after its last '@';
	 * getId returns it only when the superclass id is null.
	 */
	private String id;

	/**
	 * Set on the first getAction call; fill and the toolbar listener read this field directly, so
	 * before that they see null.
	 */
	protected IAction action = null;

	/**
	 * Most delegating methods below need this item, which exists only after setInitializationData
	 * ran under a controlSet parent and until dispose; isDynamic and setParent also accept null.
	 */
	protected ToolbarContributionItem actionContributionItem = null;

	private IConfigurationElement config = null;

	protected IWorkbenchWindow window = null;
	
	private Listener toolItemListener;
	
	/**
	 * Event types hooked in fill and unhooked in dispose; these are the values
	 * CommonAction.runWithEvent tests in prevEvent.
	 */
	private static final int[] capturedEvents = { 1, 2, 3, 4, 8 };

	private static Logger logger = Logger.getLogger(ControlSetContribution.class.getPackage().getName());

	private static String CLAZZ = ControlSetContribution.class.getName();
	
	public ControlSetContribution() {
		super();
	}

	public ControlSetContribution(IAction action) {
		super(action);
	}

	/**
	 * Created lazily once from getId and cached; createAction casts the factory result to
	 * CommonAction, so any other action type throws ClassCastException.
	 */
	@Override
	public IAction getAction() {
		logger.entering(CLAZZ, "getAction"); //$NON-NLS-1$
		if (action == null) {
			action = createAction();
		}
		logger.exiting(CLAZZ, "getAction", action); //$NON-NLS-1$
		return action;
	}
	
	private CommonAction createAction() {
		logger.entering(CLAZZ, "createAction"); //$NON-NLS-1$
		CommonAction action = (CommonAction) ToolbarActionFactory
				.createAction(getId());
		logger.exiting(CLAZZ, "createAction", action); //$NON-NLS-1$
		return action;
	}


	@Override
	public String getId() {
		if (super.getId() == null)
			return id;
		return super.getId();
	}

	public void setInitializationData(IConfigurationElement configElement,
			String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[]{configElement, propertyName, data}); //$NON-NLS-1$

		config = configElement;

		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		Object parent = this.config.getParent();

		this.id = config.getAttribute("id"); //$NON-NLS-1$
		// Example: "a.b@.uno:Bold" becomes ".uno:Bold"; because the test is atIndex > 0, an id
		// starting with '@' is kept whole.
		int atIndex = id.lastIndexOf('@');
		if (atIndex > 0)
			id = id.substring(atIndex + 1);

		// Only a controlSet parent creates the action and the inner item; under any other parent
		// both stay null.
		if (parent instanceof IConfigurationElement) {
			IConfigurationElement config = (IConfigurationElement) parent;
			if ("controlSet".equals(config.getName())) { //$NON-NLS-1$
				controlSetId = config.getAttribute("id"); //$NON-NLS-1$
				CommonAction action = (CommonAction) getAction();
				actionContributionItem = new ToolbarContributionItem(action);
				actionContributionItem.setControlSetId(controlSetId);
				ControlSet toolbar = ToolbarManager.getInstance()
						.getControlSet(controlSetId);
				toolbar.addContributionItem(window, actionContributionItem);
				initializeAction(controlSetId, action);

				// Drop-down items get the same control set id and are registered in the same
				// ControlSet; only those whose action is a CommonAction get their state copied.
				if (action instanceof DropDownAction) {
					DropDownAction dropDownAction = (DropDownAction) action;
					ToolbarContributionItem[] items = dropDownAction.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].setControlSetId(controlSetId);
						toolbar.addContributionItem(window, items[i]);
						if (items[i].getAction() instanceof CommonAction) {
							initializeAction(controlSetId,
									(CommonAction) items[i].getAction());
						}
					}
				}
			}
		}

		logger.exiting(CLAZZ, "setInitializationData"); //$NON-NLS-1$
	}
	
	/**
	 * Draws the inner item, then hooks the listener only when the action is a CommonAction and the
	 * toolbar has at least one item.
	 */
	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[]{parent, new Integer(index)}); //$NON-NLS-1$
		actionContributionItem.fill(parent, index);
		if (action != null && action instanceof CommonAction) {
			int itemCount = parent.getItemCount();
			if (itemCount == 0) {
				return;
			}
			// The listener goes on the toolbar control, not on the item, so every event of these
			// types on that toolbar reaches this action's runWithEvent and updates its prevEvent.
			if (capturedEvents != null) {
				for (int i = 0; i < capturedEvents.length; i++)
					parent.addListener(capturedEvents[i], getToolItemListener());
			}
		}
		logger.exiting(CLAZZ, "fill"); //$NON-NLS-1$
	}

	/**
	 * Created once and kept so dispose can remove the same instance that fill added; it reads the
	 * action field when each event arrives.
	 */
	private Listener getToolItemListener() {
		logger.entering(CLAZZ, "getToolItemListener"); //$NON-NLS-1$
		if (toolItemListener == null) {
			toolItemListener = new Listener() {
				public void handleEvent(Event event) {
					if (action != null) {
						action.runWithEvent(event);
					}
				}
				
			};
		}
		logger.exiting(CLAZZ, "getToolItemListener", toolItemListener); //$NON-NLS-1$
		return toolItemListener;
	}

	/**
	 * equals and hashCode delegate to the inner item, so this item compares and hashes exactly as
	 * its inner item does.
	 */
	public boolean equals(Object o) {
		return actionContributionItem.equals(o);
	}

	public int getMode() {
		return actionContributionItem.getMode();
	}

	public IContributionManager getParent() {
		return actionContributionItem.getParent();
	}

	public int hashCode() {
		return actionContributionItem.hashCode();
	}

	public boolean isDirty() {
		return actionContributionItem.isDirty();
	}

	public boolean isDynamic() {
		if (actionContributionItem == null) {
			return false;
		}
		return actionContributionItem.isDynamic();
	}

	public boolean isEnabled() {
		return actionContributionItem.isEnabled();
	}

	public boolean isGroupMarker() {
		return actionContributionItem.isGroupMarker();
	}

	public boolean isSeparator() {
		return actionContributionItem.isSeparator();
	}

	public boolean isVisible() {
		return actionContributionItem.isVisible();
	}

	public void saveWidgetState() {
		logger.entering(CLAZZ, "saveWidgetState"); //$NON-NLS-1$
		actionContributionItem.saveWidgetState();
		logger.exiting(CLAZZ, "saveWidgetState"); //$NON-NLS-1$
	}

	public void setMode(int mode) {
		logger.entering(CLAZZ, "setMode", new Integer(mode)); //$NON-NLS-1$
		actionContributionItem.setMode(mode);
		logger.exiting(CLAZZ, "setMode"); //$NON-NLS-1$
	}

	public void setParent(IContributionManager parent) {
		logger.entering(CLAZZ, "setParent", parent); //$NON-NLS-1$
		if (actionContributionItem != null) {
			actionContributionItem.setParent(parent);
		}
		logger.exiting(CLAZZ, "setParent"); //$NON-NLS-1$
	}

	public String toString() {
		return actionContributionItem.toString();
	}

	public void update(String propertyName) {
		logger.entering(CLAZZ, "update", propertyName); //$NON-NLS-1$
		actionContributionItem.update(propertyName);
		logger.exiting(CLAZZ, "update"); //$NON-NLS-1$
	}
	
	public IWorkbenchWindow getWindow() {
		return window;
	}

	public void setVisible(boolean visible) {
		logger.entering(CLAZZ, "setVisible", Boolean.valueOf(visible)); //$NON-NLS-1$
		actionContributionItem.setVisible(visible);
		logger.exiting(CLAZZ, "setVisible");  //$NON-NLS-1$
	}

	@Override
	public String getType() {
		return "UNOCommand"; //$NON-NLS-1$
	}

	/**
	 * The state key is the control set id joined directly to the command id, e.g. "fmt" and
	 * ".uno:Bold" give "fmt.uno:Bold"; when no state or no ToolbarState exists, the action keeps
	 * its current enabled and checked values.
	 */
	private void initializeAction(String controlSetId, CommonAction action) {
		ToolbarState toolbarState = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		logger.entering(CLAZZ, "initializeAction", new Object[]{controlSetId, action}); //$NON-NLS-1$
		if (toolbarState != null) {
			CommandState actionState = toolbarState
					.getState(controlSetId + action.getCommandId());
	
		if (actionState != null) {
				action.setEnabled(actionState.isEnabled());
				action.setChecked(actionState.isChecked());
			} 
			
		} 
		logger.exiting(CLAZZ, "initializeAction");  //$NON-NLS-1$
	}

	@Override
	public String getUnoCommandId() {
		logger.entering(CLAZZ, "getUnoCommandId"); //$NON-NLS-1$
		// Goes through getAction, so asking for the id creates the action if needed.
		CommonAction action = (CommonAction) getAction();
		logger.exiting(CLAZZ, "getUnoCommandId", action.getCommandId());  //$NON-NLS-1$
		return action.getCommandId();
	}

	/**
	 * The parent manager is fetched before the inner item is cleared, because getParent delegates
	 * to that item; listeners are removed only when the manager is an SToolBarManager with a
	 * control.
	 */
	public void dispose() {
		super.dispose();
		if (action instanceof CommonAction) {
			((CommonAction) action).dispose();
		}
	    Control parent = null;
	    IContributionManager mgr = getParent();
	    if (mgr instanceof SToolBarManager){
	       SToolBarManager toolBarManager = (SToolBarManager)mgr;
	       parent = toolBarManager.getControl2();
	    }
		if (parent != null && capturedEvents != null && toolItemListener!=null) {
			for (int i = 0; i < capturedEvents.length; i++)
				parent.removeListener(capturedEvents[i], toolItemListener);
		}
		toolItemListener = null;
		if (actionContributionItem != null){
			actionContributionItem.dispose();
			actionContributionItem = null;
		}
	}

}

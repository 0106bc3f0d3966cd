/*
 * Turns a toolbar command declared in an extension into a toolbar item. setInitializationData
 * derives the command id from the configuration and creates the CommonAction for it through
 * ToolbarActionFactory. It wraps that action in a ToolbarContributionItem, then registers this
 * item with its control set, creating and adding a Toolbar when the set does not exist yet. Most
 * contribution-item calls are forwarded to the wrapped item. fill also hangs one listener on the
 * whole toolbar that feeds key and mouse events to the action, and dispose removes it and disposes
 * the action and the wrapped item.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.jface.action.ISContributionItem;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.Toolbar;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class StaticContributionItem extends ToolbarContributionItem implements ISContributionItem, IExecutableExtension {

    private String id;
    protected IAction action = null;
    /**
     * Created in setInitializationData; most delegating methods assume it exists, while isDynamic,
     * setParent and dispose check it for null.
     */
    protected ToolbarContributionItem actionContributionItem = null;
    private IConfigurationElement config = null;
    protected IWorkbenchWindow window = null;
    private Listener toolItemListener;
    private SToolBar toolBar;
    /**
     * Event types forwarded to the action by the toolbar-wide listener, and removed again in
     * dispose.
     */
    private static final int[] capturedEvents = new int[]{SWT.KeyDown, SWT.KeyUp, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick};
    /**
     * Logs under the package and class name of ControlSetContribution, not of this class.
     */
    private static Logger logger = Logger.getLogger(ControlSetContribution.class.getPackage().getName());
    private static String CLAZZ = ControlSetContribution.class.getName();

    /**
     * Creates a contribution item without an action.
     */
    public StaticContributionItem() {

    }

    /**
     * Creates a contribution item for the given action.
     * 
     * @param action the action
     */
    public StaticContributionItem(IAction action) {
        super(action);
    }

    /**
     * This class's own action field starts null even when a constructor receives an action, so the
     * first call builds it from getId() through ToolbarActionFactory and later calls reuse it.
     */
    public IAction getAction() {
        logger.entering(CLAZZ, "getAction");
        if (action == null) {
            action = createAction();
        }
        logger.exiting(CLAZZ, "getAction", action);
        return action;
    }

    /**
     * Create CommonAction based on the ID specified in extension
     * 
     * @return CommonAction
     */
    private CommonAction createAction() {
        logger.entering(CLAZZ, "createAction");
        // The cast requires the factory to return a CommonAction for this id, or a
        // ClassCastException is thrown.
        CommonAction tempAction = (CommonAction) ToolbarActionFactory.createAction(getId());
        logger.exiting(CLAZZ, "createAction", tempAction);
        return tempAction;
    }

    /**
     * Prefers the superclass id and falls back to the one parsed from the configuration in
     * setInitializationData.
     */
    public String getId() {
        if (super.getId() == null) {
            return id;
        }
        return super.getId();
    }

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        logger.entering(CLAZZ, "setInitializationData", new Object[]{config, propertyName, data});
        this.config = config;
        window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Object parent = this.config.getParent();
        id = this.config.getAttribute("id");
        // Keeps only the part after the last '@', and only when that '@' is not the first
        // character: "a@b@cmd" becomes "cmd", while "@cmd" stays as it is.
        int atIndex = id.lastIndexOf("@");
        if (atIndex > 0) {
            id = id.substring(atIndex + 1);
        }
        if (parent instanceof IConfigurationElement) {
            IConfigurationElement parentConfig = (IConfigurationElement)parent;
            if ("controlSet".equals(parentConfig.getName())) {
                controlSetId = parentConfig.getAttribute("id");

                // The toolbar id and path come from the first toolBar child, which must exist, and
                // are used only when the control set has to be created.
                IConfigurationElement[] c = parentConfig.getChildren("toolBar");
                // tooltip of the control set
                String tooltip = parentConfig.getAttribute("tooltip");
                String toolbarId = c[0].getAttribute("id");
                String path = c[0].getAttribute("path");
                // Calling getAction() here fills the action field, so fill later finds a
                // CommonAction and installs the event listener.
                CommonAction action = (CommonAction) getAction();
                actionContributionItem = new ToolbarContributionItem(action);
                actionContributionItem.setControlSetId(this.controlSetId);
                ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
                if (toolbar == null) {
                    toolbar = new Toolbar(controlSetId, toolbarId, path, ToolbarActionFactory.getResourceString(tooltip), "");
                    ToolbarManager.getInstance().addStaticControlSet(toolbar);
                }
                toolbar.addContributionItem(window, this);

                toolbar.addCommand(id);
                toolbar.addCommandVisibility(id, Boolean.TRUE);
            }
        }
        logger.exiting(CLAZZ, "setInitializationData");
    }

    public void fill(SToolBar parent, int index) {
        logger.entering(CLAZZ, "fill", new Object[]{parent, new Integer(index)});

        // The wrapped item creates the actual tool item; if the toolbar still has no items
        // afterwards, no listener is installed.
        actionContributionItem.fill(parent, index);
        if (action != null && action instanceof CommonAction) {

            final int itemIndex = parent.getItemCount();
            if (itemIndex == 0)
                return;

            if (capturedEvents != null) {
                toolBar = parent;
                for (int i = 0; i < capturedEvents.length; i++) {

                    // The listeners sit on the whole toolbar, so every key and mouse event of
                    // these types reaches this action. A refill adds each one once.
                    parent.removeListener(capturedEvents[i], getToolItemListener());
                    parent.addListener(capturedEvents[i], getToolItemListener());
                }
            }
        }
        logger.exiting(CLAZZ, "fill");
    }

    /**
     * Creates the listener once and returns the same instance afterwards, so removeListener in
     * fill and dispose finds the one added earlier.
     */
    private Listener getToolItemListener() {
        logger.entering(CLAZZ, "getToolItemListener");
        if (toolItemListener == null) {
            toolItemListener = new Listener() {
                public void handleEvent(Event event) {

                    // Each captured event goes to the action's runWithEvent as it arrives,
                    // whichever tool item it hit.
                    if (action != null) {
                        action.runWithEvent(event);
                    }
                }
            };
        }
        logger.exiting(CLAZZ, "getToolItemListener", toolItemListener);
        return toolItemListener;
    }

    /**
     * Equality and hash code both come from the wrapped item, so they stay consistent with each
     * other.
     */
    public boolean equals(Object obj) {
        return actionContributionItem.equals(obj);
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

    /**
     * Like setParent, this tolerates a missing wrapped item, which is the case until
     * setInitializationData has run under a controlSet parent.
     */
    public boolean isDynamic() {
        if (actionContributionItem == null) {
            return false;
        } else {
            return actionContributionItem.isDynamic();
        }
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
        logger.entering(CLAZZ, "saveWidgetState");
        actionContributionItem.saveWidgetState();
        logger.exiting(CLAZZ, "saveWidgetState");
    }

    public void setMode(int mode) {
        logger.entering(CLAZZ, "setMode", new Integer(mode));
        actionContributionItem.setMode(mode);
        logger.exiting(CLAZZ, "setMode");
    }

    public void setParent(IContributionManager parent) {
        logger.entering(CLAZZ, "setParent", parent);
        if (actionContributionItem != null) {
            actionContributionItem.setParent(parent);
        }
        logger.exiting(CLAZZ, "setParent");
    }

    public String toString() {
        return actionContributionItem.toString();
    }

    public void update(String id) {
        logger.entering(CLAZZ, "update", id);
        actionContributionItem.update(id);
        logger.exiting(CLAZZ, "update");
    }

    public IWorkbenchWindow getWindow() {
        return window;
    }

    /**
     * set visibility of the UI control
     */
    public void setVisible(boolean visible) {

        logger.entering(CLAZZ, "setVisible", Boolean.valueOf(visible));
        actionContributionItem.setVisible(visible);
        logger.exiting(CLAZZ, "setVisible");
    }

    /**
     * get type of the static contribution item
     * 
     * @return UNOCommand
     */
    public String getType() {
        return "UNOCommand";
    }

    /**
     * get the UNO command id
     * 
     * @return UNOCommandID
     */
    public String getUnoCommandId() {
        logger.entering(CLAZZ, "getUnoCommandId");
        // Goes through getAction(), so the action is created first if needed.
        CommonAction action = (CommonAction)getAction();
        logger.exiting(CLAZZ, "getUnoCommandId", action.getCommandId());
        return action.getCommandId();
    }

    public void dispose() {
        super.dispose();
        // The toolbar's listeners go with the item.
        if (toolBar != null && !toolBar.isDisposed()) {
            for (int i = 0; i < capturedEvents.length; i++) {
                toolBar.removeListener(capturedEvents[i], toolItemListener);
            }
        }
        // The action is disposed only after the toolbar listeners are removed, so no captured
        // event reaches it afterwards.
        if (action instanceof CommonAction) {
            ((CommonAction)action).dispose();
        }
        if (actionContributionItem != null) {
            actionContributionItem.dispose();
        }
    }
}

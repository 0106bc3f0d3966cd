/*
 * Provides a drop-down toolbar item for a drawing panel, set up from an extension configuration
 * element. setInitializationData derives the id, fetches or creates the DrawingPanelAction2 stored
 * in ToolbarManager for this window and id, and registers the item with its parent control set.
 * fill creates the SToolItem and attaches one shared listener to the toolbar's key and mouse
 * presses and to the item's selection. The listener records each event type, so a selection can
 * tell whether a key press came just before it. An arrow click opens a lazily built MatrixPanel2
 * of sub-actions, a body click runs the action, and getAction supplies a chevron menu built from
 * the same sub-actions.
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

public class DrawingPanelContributionItem2 extends ToolbarContributionItem
		implements IExecutableExtension {
	public static final String DRAWINGBAR_CONNECTOR = "drawingbar.connector";
	public static final String DRAWINGBAR_CALLOUT = "drawingbar.ca";
	public static final String SD_DRAWINGBAR_TEXTBOX = "sd_drawingbar.textbox";
	public static final String VERTICAL_TEXT = "drawingbar.textbox.VerticalText";
	public static final String VERTICAL_CALLOUTS = "drawingbar.textbox.VerticalCallOuts";

	private String id;
	private SToolItem dropdownItem;
	private MatrixPanel2 matrixPanel;
	private Listener toolItemListerner;
	private IWorkbenchWindow window;
	private DrawingPanelAction2 action;
	private IAction menuAction;
	/**
	 * Type of the last event the listener handled; SWT.None until the first event arrives.
	 */
	private int preEvent = SWT.None;
	/**
	 * Set when id equals SD_DRAWINGBAR_TEXTBOX ignoring case; the panel is then refreshed with
	 * updateSDTextBox each time it opens.
	 */
	private boolean isSDTextbox = false;

	private static Logger logger = Logger
			.getLogger(DrawingPanelContributionItem2.class.getPackage()
					.getName());
	private static String CLAZZ = DrawingPanelContributionItem2.class.getName();

	public DrawingPanelContributionItem2() {
	};

	public DrawingPanelContributionItem2(IAction action) {
		super(action);
	}

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[] { config,
				propertyName, data });
		// A missing id attribute gives null here, and the lastIndexOf call below then throws
		// NullPointerException.
		id = config.getAttribute("id");
		// The "@" must be past index 0, so "@drawingbar.ca" keeps its leading "@".
		int j = id.lastIndexOf("@");
		if (j > 0) {
			id = id.substring(j + 1);
		} else {
			id = id;
		}
		if (id.equalsIgnoreCase(SD_DRAWINGBAR_TEXTBOX)) {
			isSDTextbox = true;
		}

		// The window active at initialization; the stored action and every later lookup are keyed
		// by it.
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Object parent = config.getParent();

		// Must come after id and window are set, because createAction looks up the stored action
		// by both.
		action = createAction(window);

		// Registration happens only when the parent element is named "controlSet"; otherwise the
		// item is added to no ControlSet.
		if ((parent instanceof IConfigurationElement)) {
			IConfigurationElement parentConfig = (IConfigurationElement) parent;
			// get the controlSet id
			if ("controlSet".equals(parentConfig.getName())) {
				controlSetId = parentConfig.getAttribute("id");
				// in terms of controlSet id, get the ControlSet
				ControlSet toolbar = ToolbarManager.getInstance().getControlSet(
						controlSetId);
				toolbar.addContributionItem(window, this);
			}
		}
		logger.exiting(CLAZZ, "setInitializationData");
	}

	public String getType() {
		return "ComplexUNOCommand";
	}

	public String getUnoCommandId() {
		logger.entering(CLAZZ, "getUnoCommandId");
		logger.exiting(CLAZZ, "getUnoCommandId", action.getCommandId());
		return action.getCommandId();
	}

	/**
	 * Returns whatever ToolbarManager holds for this window and id, which may be null before
	 * anything is stored.
	 */
	public DrawingPanelAction2 getCurrentAction() {
		return (DrawingPanelAction2) ToolbarManager.getInstance().getCurrentAction(window, id);
	}

	public void StoreCurrentAction(IWorkbenchWindow window, DrawingPanelAction2 action) {
		logger.entering(CLAZZ, "StoreCurrentAction", action);
		ToolbarManager.getInstance().storeCurrentAction(window, id, action);
		logger.exiting(CLAZZ, "StoreCurrentAction");
	}

	/**
	 * Items with the same id in the same window therefore share one action; the factory is called,
	 * and its result stored, only when nothing is stored yet.
	 */
	private DrawingPanelAction2 createAction(IWorkbenchWindow window) {
		logger.entering(CLAZZ, "createAction");
		DrawingPanelAction2 action = getCurrentAction();
		if (action == null) {
			action = (DrawingPanelAction2) ToolbarActionFactory
					.createDrawingPanelAction(id);
			StoreCurrentAction(window, action);
		}
		logger.exiting(CLAZZ, "createAction", action);
		return action;
	}

	private Listener getToolItemListener() {
		logger.entering(CLAZZ, "getToolItemListener");
		// Created once and reused, so the removeListener calls in fill pass the very instance
		// added earlier and can detach it.
		if (toolItemListerner == null) {
			toolItemListerner = new Listener() {
				public void handleEvent(Event event) {
					handleDropdownItemEvent(event);
					// Recorded after handling, so while a Selection is processed preEvent still
					// holds the type of the event before it.
					preEvent =  event.type;
				}

			};
		}
		logger.exiting(CLAZZ, "getToolItemListener", toolItemListerner);
		return toolItemListerner;
	}

	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] { parent, new Integer(index) });
		try {
			dropdownItem = new SToolItem(parent, SWT.DROP_DOWN, index);
		}
		catch(Exception e){
			logger.warning(e.toString());
		}
		updateControl(action.get());
		dropdownItem.setEnabled(true);
		// A refill adds the toolbar's listeners once.
		parent.removeListener(SWT.KeyDown, getToolItemListener());
		parent.removeListener(SWT.MouseDown, getToolItemListener());
		parent.addListener(SWT.KeyDown, getToolItemListener());
		parent.addListener(SWT.MouseDown, getToolItemListener());
		dropdownItem.addListener(SWT.Selection, getToolItemListener());
		dropdownItem.setToolTipText(action.getToolTipText());
		logger.exiting(CLAZZ, "fill");
	}

	private void handleDropdownItemEvent(Event event) {
		logger.entering(CLAZZ, "handleDropdownItemEvent", event);
		// Key and mouse presses do nothing here; they only update preEvent.
		if (event.type == SWT.Selection) {
			if (event.widget instanceof SToolItem) {
				SToolBar toolbar = ((SToolItem) event.widget).getParent();
				// This line uses the field action, because the local declared next is not yet in
				// scope; getActionPanel builds the panel only on its first call.
				action.panel = getActionPanel(action, toolbar);
			}

			DrawingPanelAction2 action = getCurrentAction();

			// With nothing stored, a RuntimeException is thrown when the widget is neither an
			// SToolBar nor an SToolItem; otherwise a new action is created and stored.
			if (action == null) {
				Composite composite = null;
				if (event.widget instanceof SToolBar) {
					composite = (Composite) event.widget;
				} else if (event.widget instanceof SToolItem) {
					composite = ((SToolItem) event.widget).getParent();
				}

				if (composite == null)
					throw new RuntimeException(
							"Unable to create the drop down item panel");

				action = createAction(window);
			}

			// SWT.ARROW marks a click on the arrow part of a drop-down item, which opens the panel
			// instead of running the action.
			if (event.detail == SWT.ARROW) {
				if (!dropdownItem.isEnabled())
					return;

				// Bottom-left corner of the item in toolbar coordinates, e.g. bounds (40, 2, 24,
				// 22) give (40, 24), converted next to display coordinates.
				Point pt = new Point(dropdownItem.getBounds().x, dropdownItem
						.getBounds().y
						+ dropdownItem.getBounds().height);
				pt = dropdownItem.getParent().toDisplay(pt);
				pt = decidePoint(action, pt);
				if (isSDTextbox && matrixPanel != null)
					matrixPanel.updateSDTextBox();
				action.panel.show(true, pt);
			} else {
				// A selection right after a KeyDown is treated as keyboard activation; anything
				// else runs the normal way.
				if(preEvent == SWT.KeyDown)
					action.runByKeyInput();
				else
					action.run();
			}
		}
		logger.exiting(CLAZZ, "handleDropdownItemEvent");
	}

	/**
	 * When the panel would pass the right edge of the window or of its monitor's client area, it
	 * is right-aligned with the item: with x 900, item width 24, panel width 200 and window right
	 * edge 1000, x becomes 900 + 24 - 200 = 724. The y value is never changed.
	 */
	private Point decidePoint(DrawingPanelAction2 action,Point pt) {
		Rectangle windowRect = window.getShell().getBounds();
		Rectangle paneRect = action.panel.getShell().getBounds();

		/*
		 * Get Panel's parent screen not current widget's screen.
		 */
		Rectangle screenRect = action.panel.getShell().getMonitor().getClientArea();

		if ((pt.x + paneRect.width > windowRect.x + windowRect.width)
				|| (pt.x + paneRect.width > screenRect.x + screenRect.width)) {
			pt.x = pt.x + dropdownItem.getWidth();
			pt.x = pt.x - paneRect.width;
		}
		return pt;
	}

	private void updateControl(Action imgAction) {
		logger.entering(CLAZZ, "updateControl", imgAction);
		// Skips a missing or disposed item, so it can be called before fill or after the toolbar
		// is gone.
		if (dropdownItem != null && !dropdownItem.isDisposed()) {
			dropdownItem.setImage(ToolbarManager.cacheImage(imgAction.getImageDescriptor())); 
			dropdownItem.setDisabledImage(ToolbarManager.cacheImage(imgAction.getDisabledImageDescriptor()));
		}
		logger.exiting(CLAZZ, "updateControl");
	}

	/**
	 * Built once per contribution item; later calls return the same panel whatever arguments they
	 * pass. There is one tip per sub-action, and tips is null when the action has none.
	 */
	private MatrixPanel2 getActionPanel(final DrawingPanelAction2 action,
			Composite parent) {
		logger.entering(CLAZZ, "getActionPanel", new Object[] { action, parent });
		if (this.matrixPanel == null) {
			String[] tips = null;
			int subCount = action.count();
			this.matrixPanel = new MatrixPanel2(parent.getShell(), action);
			this.matrixPanel.setTitle("Object Panel");
			if (subCount > 0) {
				tips = new String[subCount];
				for (int i = 0; i < subCount; i++) {
					Action subAction = action.get(i);
					tips[i] = subAction.getToolTipText();
				}
			}

			this.matrixPanel.reLayout(4);
			this.matrixPanel.setObjectTips(tips);

			this.matrixPanel.addSelectionChangeListener(new MatrixPanel.SelectionChangeListener() {
						public void selectionChanged(int index,boolean bKey) {
							// Looks up the stored action at selection time rather than the one the
							// panel was built with.
							DrawingPanelAction2 action = getCurrentAction();
							if(action.panel != null){
								Action subAction = action.get(index);
								updateControl(subAction);
								action.panel.show(false);
							}
							// Keyboard choice only makes the entry the default; a mouse choice
							// runs that sub-action.
							if (bKey) {
								action.setDefault(index);
							} else {
								action.run(index);
							}
						}
					});
		}
		logger.exiting(CLAZZ, "getActionPanel");
		return this.matrixPanel;
	}

	/**
	 * Overrides the inherited getter to return the chevron menu action, built on first use; the
	 * wrapped action is still reachable through getInnerAction.
	 */
	public IAction getAction() {
		if (menuAction == null)
			menuAction = this.createChevronMenuAction();
		return menuAction;
	}

	/**
	 * Two such items are equal when they wrap equal inner actions, whatever their panels or menu
	 * actions.
	 */
	public boolean equals(Object o) {
		if (o instanceof DrawingPanelContributionItem2) {
			return getInnerAction().equals(
					((DrawingPanelContributionItem2) o).getInnerAction());
		}
		return super.equals(o);
	}

	// extract the original action
	private IAction getInnerAction() {
		return super.getAction();
	}

	/**
	 * One ActionContributionItem per sub-action of the stored action, inside a DropDownAction with
	 * no default action; images, text and tooltip come from the field action.
	 */
	private IAction createChevronMenuAction() {
		logger.entering(CLAZZ, "createChevronMenuAction");
		DrawingPanelAction2 drawPanelAction = getCurrentAction();
		List menuList = new ArrayList();
		for (int i = 0; i < drawPanelAction.count(); i++) {
			IAction action = drawPanelAction.get(i);
			menuList.add(new ActionContributionItem(action));
		}
		DropDownAction curAction = new DropDownAction(null, menuList);
		
		curAction.setDisabledImageDescriptor(this.action
				.getDisabledImageDescriptor());
		curAction.setImageDescriptor(this.action.getImageDescriptor());
		curAction.setText(this.action.getText());
		curAction.setToolTipText(this.action.getToolTipText());
		logger.exiting(CLAZZ, "createChevronMenuAction", curAction);
		return curAction;
	}

	public boolean isSeparator() {
		return false;
	};
}

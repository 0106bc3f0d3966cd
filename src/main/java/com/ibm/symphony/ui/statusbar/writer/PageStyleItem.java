/*
 * Shows the document's current page style in a Writer status bar label and offers a pop-up menu of
 * the document's page styles. createControl builds the label. When a toolbar state exists and no
 * OLE object is active, it queues work on the UI thread that reads the style display names from
 * the document and then builds the menu from them. update stores the toolbar state and passes the
 * .uno:PageStyleName command state to setValue, which sets the label text, the tooltip and the
 * checked radio item. Picking a different item dispatches .uno:StyleApply with that style's
 * display name, and the name array, item array, item-to-name map and number counter are shared by
 * menu building, setValue and that listener.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyle;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.uno.Any;
import com.sun.star.uno.UnoRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PageStyleItem extends StatusbarContributionItem implements
		IExecutableExtension {
	String status = "                 ";
	/**
	 * Blank placeholder shown before a style is known and whenever the state is an Any, through
	 * setDefault.
	 */
	String text = "                  ";
	/**
	 * Initial tooltip. setValue replaces it with the localized template for every String state,
	 * and setDefault keeps showing whatever value was last built.
	 */
	String tooltip = "Page Style: ";
	private static Logger logger = Logger.getLogger(PageStyleItem.class
			.getPackage().getName());
	private static String CLAZZ = PageStyleItem.class.getName();
	private MenuItem[] menuItems;
	private Menu contextMenu;
	/**
	 * One listener shared by the items built from displayNames and by items that setValue adds
	 * later.
	 */
	private SelectionListener sl;
	/**
	 * Radio item checked for the style last reported. The listener ignores selection of this item,
	 * so choosing the current style again dispatches nothing.
	 */
	private MenuItem currentMenuItem;
	/**
	 * Next number for the menu item prefix. It is reset to 1 when the menu is built and
	 * incremented for each item, including items that setValue adds.
	 */
	private short number = 1;
	/**
	 * this array mainly used to initialize menu items. Each page style's
	 * display name should be showed in the menu item text.
	 */
	private String[] displayNames;
	/**
	 * key:The menuItem; value:The display's name of the menu item This HashMap
	 * is used to match the relation between displayName and menuItems
	 */
	private Map keyAndDisplayName;

	public PageStyleItem() {
		UNO_COMMAND_ID = ".uno:PageStyleName";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);

		final ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(100, 20);
		label.setText(text);

		// Without a current state, or while an OLE object is active, neither the style list nor
		// the menu is built here, and the label keeps its blank text until update is called.
		if (ts != null && !ts.isOLEActivated()) {

			// asyncExec runs this later on the UI thread, after the label exists. initContextMenu
			// is called after runBlockingMethodWithCallBack returns, and it sizes the menu from
			// displayNames.
			Display.getCurrent().asyncExec(new Runnable() {

				public void run() {
					BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
						public void run() {
							try {
								initializePageStyles(ts);
							} catch (Exception e) {
								// On any failure the menu still gets one item with an empty name
								// rather than no array at all.
								displayNames = new String[1];
								displayNames[0] = new String();
							}
						}
					});
					initContextMenu(ts);
				}
			});
		}

		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	/**
	 * Initialize context menu towards displayNames array.
	 */
	private void initContextMenu(ToolbarState ts) {
		try {
			// The pop-up is parented to the label's shell and attached to the label, so it opens
			// on the label's context-menu gesture.
			contextMenu = new Menu(label.getShell(), SWT.POP_UP);
			label.setMenu(contextMenu);

			// selecting a menu item applies the chosen page style
			sl = new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					try {
						if (e.widget != currentMenuItem) {
							// The map gives the plain display name without the numeric prefix
							// shown in the item text, and that plain name is sent as the Template
							// argument.
							String strTemplate = (String) keyAndDisplayName
									.get(e.widget);
							// The toolbar state is looked up fresh at selection time instead of
							// reusing the ts passed to initContextMenu.
							ToolbarState status = ToolbarStateManager
									.getInstance().getCurrentToolbarState(
											window);

							Frame currentframe = status.getFrame();
							Dispatcher dispatcher = currentframe
									.getDispatch(".uno:StyleApply");

							PropertyValue[] pv = new PropertyValue[2];

							pv[0] = new PropertyValue();
							pv[0].Name = "Template";
							pv[0].Value = strTemplate;

							pv[1] = new PropertyValue();
							pv[1].Name = "Family";
							pv[1].Value = new Short((short) 8);

							dispatcher.dispatch(pv);
						}
					} catch (Exception exception) {
						// Any failure, including a null frame or dispatcher, is only logged as a
						// warning.
						logger.log(Level.WARNING, exception.getMessage());
					}
				}

				public void widgetDefaultSelected(SelectionEvent arg0) {

				}
			};

			menuItems = new MenuItem[displayNames.length];
			keyAndDisplayName = new HashMap();
			// number restarts at 1, so items read &1, &2 and so on, where the & makes the
			// following digit the SWT mnemonic. For example, names {Default, Landscape} give "&1
			// Default" and "&2 Landscape" and leave number at 3.
			number = 1;
			for (int i = 0; i < displayNames.length; i++) {
				menuItems[i] = new MenuItem(contextMenu, SWT.RADIO);
				menuItems[i].setText("&" + (number++) + " " + displayNames[i]);
				keyAndDisplayName.put(menuItems[i], displayNames[i]);
				menuItems[i].addSelectionListener(sl);
			}
		} catch (SWTException e) {
			logger.warning(e.getLocalizedMessage());
		}
		// Syncs the label and the checked item with the current state as soon as the menu exists.
		if (ts != null) {
			update(ts);
		}
	}

	/**
	 * Fills displayNames with the DisplayName of each entry in the document's "PageStyles" family,
	 * in getElementNames order. If a UNO call throws, the error is logged and rethrown, so the
	 * caller falls back to one empty name.
	 */
	private void initializePageStyles(ToolbarState ts) {
		logger.entering(CLAZZ, "initializePageStyles", ts);

		// The frame controller's model is the document, and it is queried both for the service
		// factory and for the style-families supplier.
		Frame frame = ts.getFrame();
		Object xTextDocument = frame.getController().getModel();

		XMultiServiceFactory mxDocFactory = (XMultiServiceFactory) UnoRuntime
				.queryInterface(XMultiServiceFactory.class, xTextDocument);

		try {
			XStyle xStyle = (XStyle) UnoRuntime.queryInterface(XStyle.class,
					mxDocFactory.createInstance("com.sun.star.style.PageStyle"));
			XPropertySet set = (XPropertySet) UnoRuntime.queryInterface(
					XPropertySet.class, xStyle);

			XStyleFamiliesSupplier xSupplier = (XStyleFamiliesSupplier) UnoRuntime
					.queryInterface(XStyleFamiliesSupplier.class, xTextDocument);

			XNameAccess xFamilies = (XNameAccess) UnoRuntime.queryInterface(
					XNameAccess.class, xSupplier.getStyleFamilies());

			XNameContainer xFamily = (XNameContainer) UnoRuntime
					.queryInterface(XNameContainer.class, xFamilies
							.getByName("PageStyles"));
			String[] names = xFamily.getElementNames();

			// An empty PageStyles family yields a zero-length array, so initContextMenu then adds
			// no items.
			displayNames = new String[names.length];

			for (int i = 0; i < names.length; i++) {
				XStyle xstyle = (XStyle) UnoRuntime.queryInterface(
						XStyle.class, xFamily.getByName(names[i]));
				XPropertySet xpropset = (XPropertySet) UnoRuntime
						.queryInterface(XPropertySet.class, xstyle);

				displayNames[i] = (String) xpropset.getPropertyValue("DisplayName");
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLAZZ, "initializePageStyles",
					"initialize PageStyles error!", e);
			// The checked UNO exceptions are wrapped in the unchecked IllegalStateException, since
			// this method declares no throws clause.
			throw new IllegalStateException(e);
		}

		logger.exiting(CLAZZ, "initializePageStyles");

	}

	public String getType() {
		return "ComplexUNOCommand";
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		// The state is looked up under controlSetId followed by the command id, so the key depends
		// on both.
		toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId
				+ UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");

	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		// Nothing happens when the label is gone or no state is given. States that are neither Any
		// nor String are also ignored.
		if (label == null || label.isDisposed() || event == null)
			return;

		if (event.getState() instanceof Any) {
			setDefault();
		} else if (event.getState() instanceof String) {
			String currentStyle = (String) event.getState();
			tooltip = ToolbarActionFactory.getResourceString("statusbar.writer.styleTip");
			// quoteReplacement makes $ and \ in the style name literal, so a name such as "A$1" is
			// not read as a group reference.
			tooltip = Pattern.compile("\\$\\(ARG1\\)").matcher(tooltip)
					.replaceAll(Matcher.quoteReplacement(currentStyle));
			label.setText(currentStyle);

			// The old item is unchecked first, because the new style may map to a different item
			// or to none.
			if (currentMenuItem != null && !currentMenuItem.isDisposed()) {
				currentMenuItem.setSelection(false);
			}

			currentMenuItem = null;

			// Before the menu exists, only the label text and the tooltip change.
			if (menuItems != null) {

				for (int i = 0; i < menuItems.length; i++) {
					if (!menuItems[i].isDisposed()) {
						// The first pass compares the state with each live item's full text,
						// ignoring case.
						if (currentStyle.equalsIgnoreCase(menuItems[i]
								.getText())) {
							currentMenuItem = menuItems[i];
							break;
						}
					}
				}

				if (currentMenuItem == null) {
					// containsValue compares exactly, while the search below ignores case. A name
					// that differs only in case from a known name therefore reuses that item
					// instead of adding a new one.
					if (!keyAndDisplayName
							.containsValue((String) event.getState())) {
						// An unknown style gets a new radio item numbered from number. For
						// example, after three initial items a reported "Envelope" adds "&4
						// Envelope" and number becomes 5.
						MenuItem newItem = new MenuItem(contextMenu, SWT.RADIO);
						newItem.setText("&"
								+ (number++) + " " + (String) event.getState());
						keyAndDisplayName.put(newItem, (String) event.getState());
						newItem.addSelectionListener(sl);
					}

					// HashMap iteration order is unspecified, so if several names match ignoring
					// case, any one of them may be picked.
					for (Iterator iterator = keyAndDisplayName.keySet()
							.iterator(); iterator.hasNext();) {
						Object o = iterator.next();
						String temp = (String) keyAndDisplayName.get(o);
						if (temp
								.equalsIgnoreCase((String) event.getState())) {

							currentMenuItem = (MenuItem) o;

							break;
						}
					}
				}
			}

			if (currentMenuItem != null && !currentMenuItem.isDisposed()) {
				currentMenuItem.setSelection(true);
			}
			label.setToolTipText(tooltip);
			label.update();
		}

		logger.exiting(CLAZZ, "setValue");
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		// The tooltip kept here is whatever setValue last built, or the initial one if no String
		// state has arrived.
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault");
	}

	/**
	 * Disposing the pop-up menu also disposes all its items, including any added by setValue,
	 * before the base class's dispose runs.
	 */
	public void dispose() {
		if (currentMenuItem != null) {
			currentMenuItem.dispose();
		}
		if (keyAndDisplayName != null) {
			keyAndDisplayName.clear();
			keyAndDisplayName = null;
		}
		if (contextMenu != null) {
			contextMenu.dispose();
		}

		super.dispose();
	}
}

/*
 * Shows the Writer selection mode in a status bar label and lets the user switch it from a pop-up
 * menu of four radio items. createControl builds the label and the menu, then calls update if a
 * toolbar state exists. update stores that state and passes the .uno:SelectionMode command state
 * to setValue. setValue maps a Short from 0 to 3 to localized text, a tooltip and the matching
 * checked item. Choosing a different item dispatches .uno:SelectionMode with the same 0 to 3 code,
 * so both directions share one numbering, and currentMenuItem links them by marking the item last
 * reported.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.uno.Any;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SelectionModeItem extends StatusbarContributionItem implements
		IExecutableExtension {
	String status = "        ";
	/**
	 * Blank placeholder shown until a mode is reported and again for Any states.
	 */
	String text = "         ";
	/**
	 * Tooltip used only by setDefault; the tooltips for each mode come from resources in setValue.
	 */
	String tooltip = "Selection Mode: ";
	private static Logger logger = Logger.getLogger(SelectionModeItem.class
			.getPackage().getName());
	private static String CLAZZ = SelectionModeItem.class.getName();
	private MenuItem stdMenuItem;
	private MenuItem extMenuItem;
	private MenuItem addMenuItem;
	private MenuItem blockMenuItem;
	/**
	 * Item checked for the last reported mode. Selecting it again dispatches nothing.
	 */
	private MenuItem currentMenuItem;

	public SelectionModeItem() {
		UNO_COMMAND_ID = ".uno:SelectionMode";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(100, 20);
		label.setText(text);

		label.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

		});

		// No field holds the menu; dispose reaches it through stdMenuItem's parent.
		Menu contextMenu = new Menu(label.getShell(), SWT.POP_UP);
		stdMenuItem = new MenuItem(contextMenu, SWT.RADIO);
		stdMenuItem.setText(ToolbarActionFactory
				.getResourceString("statusbar.writer.menuSelectionSTD"));
		extMenuItem = new MenuItem(contextMenu, SWT.RADIO);
		extMenuItem.setText(ToolbarActionFactory
				.getResourceString("statusbar.writer.menuSelectionEXT"));
		addMenuItem = new MenuItem(contextMenu, SWT.RADIO);
		addMenuItem.setText(ToolbarActionFactory
				.getResourceString("statusbar.writer.menuSelectionADD"));
		blockMenuItem = new MenuItem(contextMenu, SWT.RADIO);
		blockMenuItem.setText(ToolbarActionFactory
				.getResourceString("statusbar.writer.menuSelectionBLK"));

		SelectionListener sl = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					if (currentMenuItem != e.widget) {
						// Codes match the cases in setValue: std 0, ext 1, add 2 and block 3. The
						// initial 2 applies only to a widget that is none of the four items.
						short nFunc = 2;	//default set to ADD
						if (e.widget == stdMenuItem) {
							nFunc = 0;
						} else if (e.widget == extMenuItem) {
							nFunc = 1;
						} else if (e.widget == addMenuItem) {
							nFunc = 2;
						} else if (e.widget == blockMenuItem) {
							nFunc = 3;
						}
						// Uses the toolbarState last stored by update. Any exception from here on,
						// including a null frame or dispatcher, is caught and logged below.
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame
								.getDispatch(".uno:SelectionMode");
						PropertyValue[] pv = new PropertyValue[1];

						pv[0] = new PropertyValue();
						pv[0].Name = "SelectionMode";
						pv[0].Value = new Short(nFunc);
						dispatcher.dispatch(pv);
					}
				} catch (Exception exception) {
					logger.log(Level.WARNING, exception.getMessage());
				}
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {

			}
		};
		stdMenuItem.addSelectionListener(sl);
		extMenuItem.addSelectionListener(sl);
		addMenuItem.addSelectionListener(sl);
		blockMenuItem.addSelectionListener(sl);
		label.setMenu(contextMenu);

		// Initial sync, so the label and the checked item reflect the current mode when the
		// control is created.
		ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		if (ts != null) {
			update(ts);
		}

		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	public String getType() {
		return "ComplexUNOCommand";
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId
				+ UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");

	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null)
			return;

		if (event.getState() instanceof Any) {
			setDefault();
		} else if (event.getState() instanceof Short) {
			Short state = (Short) event.getState();
			short intState = state.shortValue();

			// The old item is unchecked before the switch. For a value outside 0 to 3, no case
			// runs, so no item stays checked, currentMenuItem keeps its old reference and the
			// label text is unchanged.
			if (currentMenuItem != null && !currentMenuItem.isDisposed()) {
				currentMenuItem.setSelection(false);
			}

			switch (intState) {
			case 0:
				label
						.setText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionSTD"));
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionTipSTD"));
				stdMenuItem.setSelection(true);
				currentMenuItem = stdMenuItem;
				break;
			case 1:
				label
						.setText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionEXT"));
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionTipEXT"));
				extMenuItem.setSelection(true);
				currentMenuItem = extMenuItem;
				break;

			case 2:
				label
						.setText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionADD"));
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionTipADD"));
				addMenuItem.setSelection(true);
				currentMenuItem = addMenuItem;
				break;
			case 3:
				label
						.setText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionBLK"));
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.selectionTipBLK"));
				blockMenuItem.setSelection(true);
				currentMenuItem = blockMenuItem;
				break;
			}

			// Processes pending paint events so the new text appears at once.
			label.update();
		}

		logger.exiting(CLAZZ, "setValue");
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault");
	}

	public void dispose() {
		// The context menu is reached through stdMenuItem's parent, and disposing it also disposes
		// the four items before the per-item calls that follow.
		if (stdMenuItem != null && !stdMenuItem.isDisposed()) {
			stdMenuItem.getParent().dispose();
		}
		if (stdMenuItem != null) {
			stdMenuItem.dispose();
		}
		if (extMenuItem != null) {
			extMenuItem.dispose();
		}

		if (addMenuItem != null) {
			addMenuItem.dispose();
		}

		if (blockMenuItem != null) {
			blockMenuItem.dispose();
		}

		if (currentMenuItem != null) {
			currentMenuItem.dispose();
		}

		super.dispose();
	}
}

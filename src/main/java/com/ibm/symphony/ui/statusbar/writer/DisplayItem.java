/*
 * Shows the size command's text state in a status-bar label. createControl builds the label and,
 * when the window already has a toolbar state, calls update. update looks up the command state
 * under controlSetId followed by the command id and hands it to setValue. setValue shows a String
 * state as the label text and as the tooltip after the tooltip prefix, and an Any state restores
 * the blank placeholder. The mouse listener has empty handlers, so clicks do nothing.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.uno.Any;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DisplayItem extends StatusbarContributionItem implements IExecutableExtension{
	String status = "                ";
	/**
	 * Blank placeholder that the label shows when it is created and whenever the state is an Any.
	 */
	String text = "            ";
	String tooltip = "         ";
	private static Logger logger = Logger.getLogger(DisplayItem.class.getPackage().getName());
	private static String CLAZZ = DisplayItem.class.getName();

	public DisplayItem() {
		// update appends this id to controlSetId to build the state key, so a controlSetId of "w"
		// looks up "w.uno:Size".
		UNO_COMMAND_ID = ".uno:Size";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(40, 20);
		label.setText(text);
		label.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		// Fills the new label at once, so it does not stay blank until the next update; with no
		// toolbar state yet it keeps the placeholder.
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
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
		this.toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		// Before createControl, after disposal or for a null state, nothing changes.
		if (label == null || label.isDisposed() || event == null)
			return;

		// An Any carries no usable value; states of any type other than Any or String leave the
		// label as it is.
		if (event.getState() instanceof Any) {
			setDefault();
		}else if (event.getState() instanceof String) {
			label.setText((String)event.getState());
			label.setToolTipText(tooltip + (String)event.getState());
		}

		logger.exiting(CLAZZ, "setValue");
	}
	
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		// Only the text is reset, so the tooltip from the last String state stays in place.
		label.setText(text);
		logger.exiting(CLAZZ, "setDefault");
	}

}

/*
 * Shows insert or overwrite mode in a status-bar label and lets a left click toggle it. update
 * stores the toolbar state and passes the command state to setValue. setValue takes a Boolean
 * state, records it in currentMode and shows the matching localized text and tooltip. A left click
 * schedules a Job that dispatches the InsertMode command through the frame of the stored toolbar
 * state. That Job reads toolbarState and currentMode, so a click acts only after update and
 * setValue have run.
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

import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InsertModeItem extends StatusbarContributionItem implements IExecutableExtension{
	String status = "        "; //NOI18N
	String text = "       "; //NOI18N
	String tooltip = "Insert Mode: "; //NOI18N
	/**
	 * Stays null until the first Boolean state arrives. setValue writes it and the background Job
	 * reads it.
	 */
	private Boolean currentMode;

	private static Logger logger = Logger.getLogger(InsertModeItem.class.getPackage().getName());
	private static String CLAZZ = InsertModeItem.class.getName();

	public InsertModeItem() {
		UNO_COMMAND_ID = ".uno:InsertMode"; //NOI18N
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent); //NOI18N
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(100, 20);
		label.setText(text);
		label.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// In SWT, button 1 is the primary button; clicks with any other button are
				// ignored.
				if (e.button != 1)
					return;
				// The dispatch runs in a Job, off the SWT thread; schedule returns at once and the
				// label changes only when a later state update arrives.
				Job job = new Job("execute toolbar actions"){ //NOI18N
					protected IStatus run(IProgressMonitor monitor) {
						// This is the toolbar state stored by the most recent update call.
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame.getDispatch(".uno:InsertMode"); //NOI18N
						PropertyValue [] props = new PropertyValue[1];
						props[0] = new PropertyValue();
						// One named argument; its Value is the mode being requested.
						props[0].Name = "InsertMode";
						// Sends the inverse of the last Boolean state seen by setValue;
						// currentMode is set only there, and nothing is sent before it.
						if (currentMode == null)
							return Status.OK_STATUS;
						// If the last state seen was true (insert), FALSE is sent to ask for
						// overwrite, and a false state sends TRUE.
						if (currentMode){
							props[0].Value = Boolean.FALSE;
						}else{
							props[0].Value = Boolean.TRUE;
						}
						dispatcher.dispatch(props); 
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if (ts != null) {
			update(ts);
		}
		
		logger.exiting(CLAZZ, "createControl", label); //NOI18N
		return label;
	}

	public String getType() {
		return "ComplexUNOCommand"; //NOI18N
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts); //NOI18N
		this.toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update"); //NOI18N
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event); //NOI18N
		if (label == null || label.isDisposed() || event == null)
			return;

		// An Any blanks the text and tooltip but leaves currentMode alone, so a click still sends
		// the inverse of the last Boolean seen.
		if (event.getState() instanceof Any) {
			setDefault();
		}else if (event.getState() instanceof Boolean) {
			// Recorded before the label changes, so a click in between already toggles from the
			// new mode.
			currentMode = (Boolean)event.getState();
			// true selects the INSERT resource strings and false selects the OVER ones, for both
			// the text and the tooltip.
			if (((Boolean)event.getState()).booleanValue() == true){ 
				label.setText(ToolbarActionFactory.getResourceString("statusbar.writer.insertINSERT")); //NOI18N
				label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.insertTipINSERT")); //NOI18N
			}else{
				label.setText(ToolbarActionFactory.getResourceString("statusbar.writer.insertOVER")); //NOI18N
				label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.insertTipOVER")); //NOI18N
			}
		}

		logger.exiting(CLAZZ, "setValue"); //NOI18N
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
	private void setDefault() {
		logger.entering(CLAZZ, "setDefault"); //NOI18N
		label.setText(text);
		// The text falls back to the blank field, but the tooltip comes from a resource string.
		label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.insertBlankTip")); //NOI18N
		logger.exiting(CLAZZ, "setDefault"); //NOI18N
	}

}

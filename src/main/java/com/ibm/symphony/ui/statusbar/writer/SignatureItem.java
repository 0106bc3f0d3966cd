/*
 * Shows the document's digital signature status as an icon in a narrow Writer status bar label,
 * and runs the .uno:Signature command when the label is double-clicked. createControl builds the
 * label, attaches the mouse listener and, if a toolbar state exists, calls update. update stores
 * that state and passes the .uno:Signature command state to setValue. setValue picks the icon and
 * the tooltip from the Short value, while the double-click handler dispatches through the frame of
 * the toolbarState that update last stored.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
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

/**
 * Signature will use image to display.
 * 
 * If non-signature, different message will display
 */
public class SignatureItem extends StatusbarContributionItem implements
		IExecutableExtension {
	String status = "       ";
	/**
	 * Blank text shown for an Any state and for the value 0.
	 */
	String text = "      ";
	private static Logger logger = Logger.getLogger(SignatureItem.class
			.getPackage().getName());
	private static String CLAZZ = SignatureItem.class.getName();

	public SignatureItem() {
		UNO_COMMAND_ID = ".uno:Signature";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(40, 20);
		label.setText(text);

		label.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

				// The dispatch runs in an Eclipse Job on a worker thread rather than inside the
				// SWT mouse handler.
				Job job = new Job("execute toolbar actions") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor arg0) {

						// toolbarState is read when the job runs, not at the click, so it reflects
						// the latest update call at that moment.
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame
								.getDispatch(".uno:Signature");
						dispatcher.dispatch();
						return Status.OK_STATUS;
					}

				};

				job.schedule();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

		});

		ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		// Initial sync, so the icon reflects the current signature state when the control is
		// created.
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
			int intState = state.intValue();

			// Values 1, 3 and 4 replace the text with an icon and a resource tooltip, and 1 and 4
			// use the same icon with different tooltips. Value 0 only restores the blank text, and
			// any other value, such as 2, leaves the label as it was.
			switch (intState) {
			case 0:
				label.setText(text);
				break;
			case 1:
				label.setImage(createImage("com.ibm.symphony.ui.toolbar",
						"icons/DigitalSignature.png")); //$NON-NLS-1$ //$NON-NLS-2$
				// Clearing the text leaves only the image in the label, and redraw then requests a
				// repaint.
				label.setText(""); //$NON-NLS-1$
				label.redraw();
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.signatureTipValidated"));
				break;
			case 3:
				label.setImage(createImage("com.ibm.symphony.ui.toolbar",
						"icons/Altered.png")); //$NON-NLS-1$ //$NON-NLS-2$
				label.setText(""); //$NON-NLS-1$
				label.redraw();
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.signatureTipAltered"));
				break;
			case 4:
				label.setImage(createImage("com.ibm.symphony.ui.toolbar",
						"icons/DigitalSignature.png")); //$NON-NLS-1$ //$NON-NLS-2$
				label.setText(""); //$NON-NLS-1$
				label.redraw();
				label
						.setToolTipText(ToolbarActionFactory
								.getResourceString("statusbar.writer.signatureTipInvalidated"));
				break;
			}
		}

		logger.exiting(CLAZZ, "setValue");
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		// Only the text and the tooltip are reset here; any image set earlier stays on the label.
		label.setText(text);
		label.setToolTipText(""); //$NON-NLS-1$
		logger.exiting(CLAZZ, "setDefault");
	}
}

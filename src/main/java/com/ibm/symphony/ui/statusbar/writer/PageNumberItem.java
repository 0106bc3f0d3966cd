/*
 * Shows the current page number in a status-bar cell and, during a save, swaps it for a saving
 * label and an indeterminate progress bar. createControl builds a bordered three-column grid
 * Canvas holding the page label and records the canvas and label in static maps keyed by workbench
 * window. update and setValue fill the label and its formatted tooltip. showProgressBar and
 * hideProgressBar find the canvas and label for the active window in those maps, add or dispose
 * the extra widgets, and collapse or restore the page label. dispose removes a window's map
 * entries only when WindowHelper reports it as a standalone leaf window.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.progressbar.ShowHideProgressBar;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.uno.Any;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PageNumberItem extends StatusbarContributionItem implements ShowHideProgressBar,IExecutableExtension{
	/**
	 * The label of this item; labelMap keeps the label for each window.
	 */
	private CLabel label = null;

	String status = "                 "; //NOI18N
	String text = "                "; //NOI18N
	String tooltip = " "; //NOI18N
	/**
	 * Static, so shared by every instance. Keys are IWorkbenchWindow objects and values are read
	 * back with a cast.
	 */
	private static Map compositeMap = new HashMap();
	private static Map labelMap = new HashMap();
	private Composite composite;
	private CLabel clabel;
	/**
	 * bar and clabel belong to this instance rather than to a window, so hideProgressBar disposes
	 * the ones made by this object's last showProgressBar call.
	 */
	private ProgressBar bar;
	private String documentType = "writer"; //NOI18N

	private static Logger logger = Logger.getLogger(PageNumberItem.class.getPackage().getName());
	private static String CLAZZ = PageNumberItem.class.getName();

	public PageNumberItem() {
		UNO_COMMAND_ID = ".uno:StatePageNumber"; //NOI18N
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent); //NOI18N

		composite = new Canvas(parent,SWT.FILL|SWT.BORDER);
		compositeMap.put(window,composite);
		// The page label is created first and takes column one; the saving label and bar added by
		// showProgressBar fill columns two and three.
		GridLayout layout = new GridLayout(3, false);      
		layout.marginLeft = 0;
		layout.marginRight = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		
		label = new CLabel(composite, SWT.NONE);
		labelMap.put(window,label);
		GridData l_data = new GridData();
		// hideProgressBar restores this same 120 width hint.
		l_data.widthHint= 120;
		label.setLayoutData(l_data);
		
		label.setSize(100, 20);
		label.setText(text);
		
		label.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				// A double-click dispatches the page-number command with no arguments through the
				// frame of the toolbar state stored by update.
				Frame frame = toolbarState.getFrame();
				Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
				dispatcher.dispatch();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if (ts != null) {
			update(ts);
		}

		logger.exiting(CLAZZ, "createControl", composite); //NOI18N
		return composite;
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
		// Set before the type check, so a state of any type marks the page number as initialized
		// on the shared toolbar state.
		this.toolbarState.isPageNumberInitialized = true;
		if (event.getState() instanceof Any) {
			setDefault();
		}else if (event.getState() instanceof String) {
			label.setText((String)event.getState());
			tooltip = ToolbarActionFactory.getResourceString("statusbar.writer.pageNoTip"); //NOI18N
			// Every literal "$(ARG1)" in the template becomes the page text, and quoteReplacement
			// keeps any $ or \ in that text literal. With a template such as "Page $(ARG1)" and a
			// state "3 / 10", the tooltip is "Page 3 / 10".
			tooltip = tooltip.replaceAll("\\$\\(ARG1\\)", Matcher.quoteReplacement((String)event.getState())); //NOI18N
			label.setToolTipText(tooltip );
		}

		logger.exiting(CLAZZ, "setValue"); //NOI18N
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
	private void setDefault() {
		logger.entering(CLAZZ, "setDefault"); //NOI18N
		label.setText(text);
		// Reuses the last formatted tooltip, or the single-space initial value if no String state
		// has arrived yet.
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault"); //NOI18N
	}

	public void showProgressBar() {
		// Works on the active workbench window, not this item's own window; the local composite
		// and label hide the fields of the same names.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Composite composite = (Composite)compositeMap.get(window);
		CLabel label = (CLabel)labelMap.get(window);

		if (composite == null || label  == null||composite.isDisposed())
			return;

		clabel = new CLabel(composite,SWT.NONE);
		String labeltext = ToolbarActionFactory.getResourceString("statusbar.progressbar.saving"); //$NON-NLS-1$
		clabel.setText(labeltext);
		GridData cl_data = new GridData();
		// The saving label is 80 pixels wide on Linux and 60 elsewhere.
		cl_data.widthHint= getWidth();
		clabel.setLayoutData(cl_data);

		bar = new ProgressBar(composite, SWT.INDETERMINATE);
		GridData bar_data = new GridData();
		bar_data.widthHint= 60;
		bar.setLayoutData(bar_data);
		
		//hide page number
		GridData l_data = new GridData();
		// A zero size hint together with setVisible(false) collapses the page-label column, so the
		// saving label and bar take its place.
		l_data.widthHint= 0;
		l_data.heightHint=0;
		label.setLayoutData(l_data);
		label.setVisible(false);
		
		// Without layout() the new children and the changed layout data would not be positioned
		// until the next layout pass.
		composite.layout();
	}

	public void hideProgressBar() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Composite composite = (Composite)compositeMap.get(window);
		CLabel label = (CLabel)labelMap.get(window);

		// Needs an earlier showProgressBar on this instance; if none has run, bar and clabel are
		// still null and the call returns.
		if (composite == null || bar == null || clabel == null|| label == null||composite.isDisposed())
			return;
		
		bar.dispose();
		clabel.dispose();
		
		//show page number
		GridData l_data = new GridData();
		// Restores the 120 width from createControl and also fixes the height at 20.
		l_data.widthHint = 120;
		l_data.heightHint = 20;
		label.setLayoutData(l_data);
		label.setVisible(true);
		composite.layout();
	}
	
	public String getDocumentType() {
		return documentType;
	}
	
	@Override
	public void dispose() {
		IWorkbenchWindow window = this.window;
		// Only standalone leaf windows lose their entries; for every other window, the map entries
		// stay in place.
		if( WindowHelper.getInstance().isStandAloneLeafWindow(window) ) {
			compositeMap.remove(window); 
			labelMap.remove(window);
		}
		
	}
	
	private int getWidth() {
		if( Platform.getOS().equals(Platform.OS_LINUX))
			return 80;
		else
			return 60;
	}
}

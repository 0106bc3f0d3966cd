/*
 * Shows the spreadsheet document-position text in a bordered status bar cell, and can swap it for
 * a saving label and an indeterminate progress bar for a while. createControl builds the cell and
 * registers its canvas and label in static maps keyed by window. It then passes the current
 * toolbar state through update into setValue, which rewrites the label text and tooltip.
 * showProgressBar and hideProgressBar find the widgets through the active workbench window rather
 * than through this instance. hideProgressBar acts only after a showProgressBar call on this
 * instance has created the bar and its label.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class SheetNumberItem extends StatusbarContributionItem implements
		ShowHideProgressBar, IExecutableExtension {
	private CLabel label = null;
	
	private Composite composite;
	private ProgressBar bar;
	private CLabel clabel;

	private String documentType = "spreadsheet";
	String status="                ";
	/**
	 * Blank placeholder text, shown until a String state arrives and restored by setDefault.
	 */
	String text = "            ";
	String tooltip = " ";
	/**
	 * Both maps are static and keyed by window, so every instance shares them and the progress bar
	 * methods can reach the cell of whichever window is active.
	 */
	private static Map compositeMap = new HashMap();
	private static Map labelMap = new HashMap();

	private static Logger logger = Logger.getLogger(SheetNumberItem.class.getPackage().getName());
	private static String CLAZZ = SheetNumberItem.class.getName();

	public SheetNumberItem() {		
		UNO_COMMAND_ID = ".uno:StatusDocPos";		
	}

	@Override
	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		composite = new Canvas(parent, SWT.BORDER | SWT.SHADOW_IN);
		compositeMap.put(window, composite);
		// The three columns hold the sheet label and, during a save, the saving label and progress
		// bar that showProgressBar adds.
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 0; 
		layout.marginRight = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		label = new CLabel(composite, SWT.NONE);
		labelMap.put(window, label);
		// If createControl runs again for the same window, the map already holds the newer label,
		// so disposing the older one leaves both entries in place.
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The window's entries go with the label they still point at.
				if (labelMap.get(window) == e.widget) {
					compositeMap.remove(window);
					labelMap.remove(window);
				}
			}
		});
		GridData l_data = new GridData();
		// The value 120 matches the width that hideProgressBar restores after a save.
		l_data.widthHint = 120;
		label.setLayoutData(l_data);
		label.setSize(100, 20);
		label.setText(text);
		label.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
		// Fills the label at once from the state the manager already holds for this window; with
		// no state yet, the placeholder stays.
		ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		if (ts != null) {
			update(ts);
		}
		logger.exiting(CLAZZ, "createControl", composite);
		return composite;
	}

	public String getType(){
		return "ComplexUNOCommand";
	}
	/**
	 * Keeps ts as toolbarState and looks up the state under controlSetId followed by
	 * ".uno:StatusDocPos"; a missing state ends at setValue's null check.
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId
				+ UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");
	}

	@Override
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		
		// This flag is set for every non-null event that reaches a live label, whatever the type
		// of its state.
		toolbarState.isPageNumberInitialized = true;
			
			// An Any state resets the label to the placeholder, and a state that is neither Any
			// nor String changes nothing.
			if (event.getState() instanceof Any) {
				setDefault();
			} else if (event.getState() instanceof String ) {
				label.setText((String) event.getState());
				tooltip = ToolbarActionFactory.getResourceString("statusbar.spreadsheet.sheetnumberTip");
				// Replaces each literal "$(ARG1)" in the resource text with the state string;
				// quoteReplacement stops any "$" or "\" in that string from being read as a group
				// reference, so a text such as "Sheet 2 / 3" lands unchanged.
				tooltip = tooltip.replaceAll("\\$\\(ARG1\\)",Matcher.quoteReplacement((String) event.getState()));
				label.setToolTipText(tooltip);
			}

		logger.exiting(CLAZZ, "setValue");
	}

	@Override
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault(){
		logger.entering(CLAZZ, "setDefault");
		// tooltip keeps its last value, so after a String state the earlier formatted tooltip
		// stays while the text goes back to blanks.
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault");
	}

	public void showProgressBar() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow();
		Composite composite = (Composite) compositeMap.get(window);
		CLabel label = (CLabel) labelMap.get(window);
		if (composite==null || label == null || composite.isDisposed()) {
			return;
		}
		// bar and clabel are instance fields, so hideProgressBar disposes the widgets made by the
		// latest show on this instance.
		clabel = new CLabel(composite, SWT.NONE); 
		String labeltext = ToolbarActionFactory.getResourceString("statusbar.progressbar.saving");
		clabel.setText(labeltext);
		GridData cl_data = new GridData();		
		cl_data.widthHint = getWidth();
		clabel.setLayoutData(cl_data);

		bar = new ProgressBar(composite, SWT.INDETERMINATE);
		GridData bar_data = new GridData();
		bar_data.widthHint = 60;
		bar.setLayoutData(bar_data);

		// collapse the sheet number label while the progress bar is shown
		GridData l_data = new GridData();
		l_data.widthHint = 0;
		l_data.heightHint = 0;
		label.setLayoutData(l_data);
		label.setVisible(false);
		composite.layout();
	}

	public void hideProgressBar() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow();
		Composite composite = (Composite) compositeMap.get(window);
		CLabel label = (CLabel) labelMap.get(window);
		// Without a prior showProgressBar on this instance, bar or clabel is null and nothing
		// changes.
		if (composite==null||bar == null || clabel == null || label == null || composite.isDisposed()) {
			return;
		}
		bar.dispose();
		clabel.dispose();
		GridData l_data = new GridData();
		// Restores the 120 width from createControl with a 20 height, undoing the zero-size
		// collapse made in showProgressBar.
		l_data.widthHint = 120;
		l_data.heightHint = 20;
		label.setLayoutData(l_data);
		label.setVisible(true);		
		composite.layout();
	}

	public String getDocumentType() {
		return this.documentType;
	}
	
	private int getWidth()
	{
		// Width in pixels of the saving label: 80 on Linux, 60 elsewhere.
		if(Platform.getOS().equals("linux"))
			return 80;
		else
			return 60;
	}


}

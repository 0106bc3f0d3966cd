/*
 * Page indicator for the presentation status bar, which can also swap in a saving progress bar.
 * createControl builds a bordered canvas with a three-column grid holding one page label, records
 * the canvas and label for the item's window in static maps, and fills the label from that
 * window's cached toolbar state. update looks up the ".uno:PageStatus" command state and passes it
 * to setValue, which shows a String state as label text and tooltip and shows the blank
 * placeholder for an Any state. showProgressBar and hideProgressBar act on the active window's map
 * entries: show adds a saving label and an indeterminate bar and collapses the page label, and
 * hide disposes both and restores the label.
 */
package com.ibm.symphony.ui.statusbar.presentation;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PageItem extends StatusbarContributionItem implements
ShowHideProgressBar, IExecutableExtension{

	/**
	 * The label of this item. The show and hide methods use labelMap to find the label for a
	 * window.
	 */
	private CLabel label = null;
	String status = "                "; //$NON-NLS-1$
	/**
	 * Blank placeholder shown before any page state arrives and whenever the state is an Any.
	 */
	String text = "              "; //$NON-NLS-1$
	/**
	 * Initial tooltip; setValue overwrites it with the resource text, and setDefault reuses
	 * whatever value it last held.
	 */
	String tooltip = "Page: "; //$NON-NLS-1$
	private static Logger logger = Logger.getLogger(PageItem.class.getPackage().getName());
	private static String CLAZZ = PageItem.class.getName();
	/**
	 * Both maps are keyed by workbench window, so showProgressBar and hideProgressBar act on the
	 * active window's controls. Entries are added in createControl and removed when their label
	 * is disposed.
	 */
	private static Map compositeMap = new HashMap();
	private static Map labelMap = new HashMap();
	/**
	 * Holds the canvas from the latest createControl; the progress methods use their own map
	 * lookups rather than this field.
	 */
	private Composite composite;
	/**
	 * bar and clabel hold the widgets from the last showProgressBar call, and hideProgressBar
	 * needs both to be non-null before it does anything.
	 */
	private ProgressBar bar;
	private CLabel clabel;
	private String documentType = "presentation";

	/**
	 * Default constructor
	 */
	public PageItem() {
		//Path to the UNO_COMMAND
		UNO_COMMAND_ID = ".uno:PageStatus"; 		 //$NON-NLS-1$

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.symphony.ui.toolbar.items.ComplexToolbarItem#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(final Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		composite = new Canvas(parent, SWT.BORDER | SWT.SHADOW_IN);
		// Keyed by the inherited window field, so calling createControl again for the same window
		// replaces that window's earlier canvas and label.
		compositeMap.put(window, composite);
		// Three columns let the page label, the saving label and the progress bar sit in one row
		// once showProgressBar adds the last two.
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
		// hideProgressBar restores this 120-pixel width hint after the label was collapsed.
		l_data.widthHint = 120;
		label.setLayoutData(l_data);
		label.setSize(100, 20);
		label.setText(text);
		
		//update the new created controlElement with the cached state
		ToolbarState ts = ToolbarStateManager.getInstance()
		.getCurrentToolbarState(window);
		// With no cached state the label keeps the blank placeholder until the first update
		// arrives.
		if (ts != null) {
			update(ts);
		}
		label.redraw();

		logger.exiting(CLAZZ, "createControl", composite);
		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.symphony.ui.toolbar.items.ToolbarItem#getType()
	 */
	public String getType() {
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.symphony.ui.toolbar.ToolbarState.IUIToolbarStateEventListener#update(com.ibm.symphony.ui.toolbar.ToolbarState)
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		// The state key joins controlSetId and the command id, for example the set id followed
		// directly by ".uno:PageStatus".
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		
		logger.exiting(CLAZZ, "update");
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		// Does nothing before createControl, after the label is disposed, or when no state is
		// cached for the key.
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		//Set isPageNumberInitialized to true...
		toolbarState.isPageNumberInitialized = true;
		// An Any state restores the blank placeholder; a state that is neither an Any nor a String
		// leaves the label unchanged.
		if (event.getState() instanceof Any)
		{
			setDefault();
		} else if (event.getState() instanceof String)
		{
			label.setText((String)event.getState());
			// The resource text's literal "$(ARG1)" marker is replaced by the page string, so a
			// state of "2 / 5" puts "2 / 5" where the marker stood.
			tooltip = ToolbarActionFactory.getResourceString("statusbar.presentation.pagenumberTip"); //$NON-NLS-1$
			// quoteReplacement keeps a '$' or '\' in the page text literal.
			tooltip = tooltip.replaceAll("\\$\\(ARG1\\)",Matcher.quoteReplacement((String)event.getState())); //$NON-NLS-1$
			label.setToolTipText(tooltip);
		}
		logger.exiting(CLAZZ, "setValue");
	}
	
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
	/**
	 * Only the text is reset; the tooltip keeps the field's last value, which is "Page: " until a
	 * String state has been shown.
	 */
	private void setDefault()
	{
		logger.entering(CLAZZ, "setDefault");
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault");
	}

	
	
	public void showProgressBar() {
		// Uses the currently active window, not this item's own window, so the call changes
		// whichever window is in front.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Composite composite = (Composite) compositeMap.get(window);
		CLabel label = (CLabel) labelMap.get(window);
		// Returns quietly when the active window never built this control or its canvas or label
		// is already disposed.
		if (composite == null || label == null || composite.isDisposed() || label.isDisposed())
		{
			return;
		}
		
		// New children are appended after the page label, so they take the grid's second and third
		// columns.
		clabel = new CLabel(composite,SWT.NONE);
		
		String labeltext = ToolbarActionFactory.getResourceString("statusbar.progressbar.saving"); //$NON-NLS-1$
		clabel.setText(labeltext);
		GridData cl_data = new GridData();
		// getWidth gives the saving label 80 pixels on Linux and 60 pixels elsewhere.
		cl_data.widthHint = getWidth();
		clabel.setLayoutData(cl_data);
		
		bar = new ProgressBar(composite, SWT.INDETERMINATE);
		GridData bar_data = new GridData();
		bar_data.widthHint = 60;
		bar.setLayoutData(bar_data);
		
		GridData l_data = new GridData();
		l_data.widthHint = 0;
		l_data.heightHint = 0;
		// A zero-size hint combined with setVisible(false) removes the page label from the row;
		// layout() then applies the changed hints.
		label.setLayoutData(l_data);
		label.setVisible(false);
		composite.layout();
	}

	public void hideProgressBar() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Composite composite = (Composite) compositeMap.get(window);
		CLabel label = (CLabel) labelMap.get(window);
		// bar and clabel come from an earlier showProgressBar, so calling hide first is a no-op.
		if (composite == null || bar == null || clabel == null || label == null || composite.isDisposed() || label.isDisposed())
		{
			return;
		}
		
		// Disposing both widgets removes them from the grid, leaving the page label as the only
		// child again.
		bar.dispose();
		clabel.dispose();
		
		GridData l_data = new GridData();
		l_data.widthHint = 120;
		l_data.heightHint = 20;
		label.setLayoutData(l_data);
		label.setVisible(true);
		
		composite.layout();
	}


	public String getDocumentType() {
		return documentType;
	}
	
	private int getWidth() {
		if(Platform.getOS().equals(Platform.OS_LINUX)) {
			return 80;
		}
		return 60;
	}
}

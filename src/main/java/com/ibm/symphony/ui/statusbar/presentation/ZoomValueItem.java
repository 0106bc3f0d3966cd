/*
 * Zoom readout for the presentation status bar. createControl records whether the default locale
 * is French, creates the label with a GC that is disposed along with it, sets a blank text, wires
 * a double-click that dispatches ".uno:Zoom", and fills the label from the window's cached state.
 * setValue takes the "Value" entry from a PropertyValue[] state and formats it as a percentage,
 * choosing between bidi, isTRK, French and plain layouts. Any other state type shows the blank
 * text with the blank tooltip.
 */
package com.ibm.symphony.ui.statusbar.presentation;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;

import java.util.Locale;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ZoomValueItem extends StatusbarContributionItem implements	IExecutableExtension{

	final String status = "                      "; //$NON-NLS-1$
	final String text = "           "; 
	final String Zoom = ToolbarActionFactory.getResourceString("globalbar.impress.Zoom"); //$NON-NLS-1$
	final String ZoomOptimal = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomOptimal"); //$NON-NLS-1$
	final String ZoomPageWidth = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomPageWidth"); //$NON-NLS-1$
	final String ZoomEntirePage = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomEntirePage"); //$NON-NLS-1$
	final String percentageBlank = "% "; //$NON-NLS-1$
	/**
	 * The French layouts put a space before "%" and spaces around the colon; the other layouts use
	 * the unspaced variants.
	 */
	final String blankPercentage = " %"; //$NON-NLS-1$
	final String percentage = "%"; //$NON-NLS-1$
	final String colonBlank = ": "; //$NON-NLS-1$
	final String blankColon = " :"; //$NON-NLS-1$
	final String blankColonBlank = " : "; //$NON-NLS-1$
	/**
	 * Set on each createControl call from the default locale, so it reflects the locale at control
	 * creation time.
	 */
	private boolean french = false;
	private static Logger logger = Logger.getLogger(ZoomValueItem.class.getPackage().getName());
	private static String CLAZZ = ZoomValueItem.class.getName();

public ZoomValueItem() {
        UNO_COMMAND_ID = ".uno:Zoom"; //$NON-NLS-1$
    }

	protected Control createControl(final Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		french = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage());
		label = new CLabel(parent,SWT.LEFT | SWT.SHADOW_IN);
		label.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e)
			{	
				// Skips the cleanup when the GC is already gone.
				if ((gc == null) || gc.isDisposed()) return;
				gc.dispose();
				gc = null;				
				// Clearing label makes setValue's null check stop all updates after disposal.
				label = null;
			}
		});
		
		// A GC is created only while the field holds none, so repeated createControl calls reuse
		// it until the dispose listener clears it.
		if(gc == null)
		{
			gc = new GC(label);
		}
		
		defaultWidth = 50;
		setText(text);

		label.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e) {
				Frame frame = toolbarState.getFrame();
				// Double-clicking dispatches the same ".uno:Zoom" command whose state the label
				// shows.
				Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
				dispatcher.dispatch();				
			}
			public void mouseDown(MouseEvent e) {					
			}
			public void mouseUp(MouseEvent e) {				
			}
		});
		
		//update the new created controlElement with the cached state
		ToolbarState ts = ToolbarStateManager.getInstance()
		.getCurrentToolbarState(window);
		if (ts != null) {
			update(ts);
		}
		
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.symphony.ui.toolbar.items.ToolbarItem#getType()
	 */
	public String getType() {
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = ts.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		
		logger.exiting(CLAZZ, "update");
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		if (event.getState() instanceof PropertyValue[])
		{
			
			PropertyValue[] prop = (PropertyValue[]) event.getState();
			// value stays 0 when no "Value" entry exists; names are matched ignoring case, and a
			// Value that is not an Integer throws ClassCastException.
			int value = 0;
			short type;
			for (int i=0;i<prop.length;i++)
			{
				if (prop[i].Name.equalsIgnoreCase("Type")) { //$NON-NLS-1$
					type = (Short)prop[i].Value;
				}
				if (prop[i].Name.equalsIgnoreCase("Value")) { //$NON-NLS-1$
					value = (Integer)prop[i].Value;
				}		
			}
			// Bidi text label
			if (isBIDISignOrder())
			{
				if(french)
				{
					// For 75 this gives the text "% 75" and a tooltip of that text, " : " and the
					// Zoom resource text.
					setText(percentageBlank + value);
					label.setToolTipText(label.getText() +  blankColonBlank + Zoom);
				}
				else
				{
					String bidiKey = "statusbar.writer.zoom.bidi"; //$NON-NLS-1$
					String nomKey = "statusbar.writer.zoom"; //$NON-NLS-1$
					String textValue = ToolbarActionFactory.getResourceString(bidiKey);
					String tipValue = ToolbarActionFactory.getResourceString(nomKey);
					String strValue = new Integer(value).toString();
					// The number is filled into both resource texts, and the zoomTip text then
					// wraps the plain zoom text through its own $(ARG1).
					tipValue = tipValue.replaceAll("\\$\\(ARG1\\)",strValue); //$NON-NLS-1$
					textValue = textValue.replaceAll("\\$\\(ARG1\\)",strValue); //$NON-NLS-1$
					setText(textValue);
					// This local text hides the blank text field inside this block only.
					String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip"); //$NON-NLS-1$
					tipValue = text.replaceAll("\\$\\(ARG1\\)",tipValue); //$NON-NLS-1$
					label.setToolTipText(tipValue);
				}
			}
			else if(SEditorUtil.isTRK()){
				String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoom"); //$NON-NLS-1$
	    	    // Same nesting as the bidi case but without a bidi text variant: the zoom text
	    	    // shows on the label and is also placed inside the zoomTip tooltip.
	    	    text = text.replaceAll("\\$\\(ARG1\\)",new Integer(value).toString()); //$NON-NLS-1$
	    	    setText(text);
				String tooltip = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip"); //$NON-NLS-1$
				tooltip = tooltip.replaceAll("\\$\\(ARG1\\)",text); //$NON-NLS-1$
				label.setToolTipText(tooltip);
			}
			else
			{
				// LTR
				if(french)
				{
					// For 75 French gives "75 %" with tooltip Zoom + " : 75 %"; other locales give
					// "75%" with Zoom + ": 75%".
					setText(value + blankPercentage);
					label.setToolTipText(Zoom + blankColonBlank + label.getText());
				}
				else
				{
					setText(value + percentage);
					label.setToolTipText(Zoom + colonBlank + label.getText());
				}
			}
		}
		else
		{
			// A state that is not a PropertyValue[] shows the blank text with the blank tooltip
			// and returns before the exit log.
			String tipValue = ToolbarActionFactory.getResourceString("statusbar.writer.zoomBlankTip"); //$NON-NLS-1$
			setBlankwithTooltip(tipValue, text);	
			return;
		}
		logger.exiting(CLAZZ, "setValue");
	}
	
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
}

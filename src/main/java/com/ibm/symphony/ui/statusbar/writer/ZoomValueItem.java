/*
 * Shows the document zoom percentage in the writer status bar as a single label, and a
 * double-click dispatches .uno:Zoom with no arguments. createControl builds the label with a GC
 * that is disposed along with it and sets placeholder text. It then marks the label ready, so
 * update, which always stores the toolbar state, forwards the .uno:Zoom command state to setValue
 * only once the label exists. setValue reads the integer Value property and formats it for BiDi,
 * TRK or French locales from resource templates and fixed separators; any other state blanks the
 * label.
 */
package com.ibm.symphony.ui.statusbar.writer;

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

/**
 * This class is to provide the status bar content for 
 * the zoom value. It listen to the signal from the bridge and
 * to decide the content to display
 */
public class ZoomValueItem extends StatusbarContributionItem implements IExecutableExtension {
	
	final String status = "                      ";
	/**
	 * Eleven spaces, used as the initial label text and as the text shown when the zoom state is
	 * not a property array.
	 */
	final String text = "           ";
	final String Zoom = ToolbarActionFactory.getResourceString("globalbar.impress.Zoom"); //$NON-NLS-1$
	final String ZoomOptimal = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomOptimal"); //$NON-NLS-1$
	final String ZoomPageWidth = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomPageWidth"); //$NON-NLS-1$
	final String ZoomEntirePage = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomEntirePage"); //$NON-NLS-1$
	final String percentageBlank = "% "; //$NON-NLS-1$
	final String blankPercentage = " %"; //$NON-NLS-1$
	final String percentage = "%"; //$NON-NLS-1$
	final String colonBlank = ": "; //$NON-NLS-1$
	final String blankColon = " :"; //$NON-NLS-1$
	final String blankColonBlank = " : "; //$NON-NLS-1$
	private static Logger logger = Logger.getLogger(ZoomValueItem.class.getPackage().getName());
	private static String CLAZZ = ZoomValueItem.class.getName();
	private boolean lableSizeInitial = false;
	private boolean french = false;

	public ZoomValueItem() {
        UNO_COMMAND_ID = ".uno:Zoom";
    }
	
	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);//$NON-NLS-1$
		// Checked from the default locale each time the control is created; French formatting puts
		// a space between the number and the percent sign.
		french = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage());
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.addDisposeListener( new DisposeListener(){
			public void widgetDisposed(DisposeEvent event) {
				// Disposing the GC also nulls label, which makes setValue return early after
				// disposal; the nulling happens only while the GC is still live.
				if( gc != null && ! gc.isDisposed()) {
					gc.dispose();
					gc =null;
					label = null;
				}
			}
		});
		if( gc == null )
			gc = new GC(label);
		defaultWidth = 50;
		setText(text);
		label.addMouseListener(new MouseListener(){
			// Dispatches .uno:Zoom with no arguments through the frame of the last stored toolbar
			// state.
			public void mouseDoubleClick(MouseEvent e){
				Frame frame = toolbarState.getFrame();
				Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
				dispatcher.dispatch();
			}

			public void mouseDown(MouseEvent e){ }
			public void mouseUp(MouseEvent e){ }
		});		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);

		// Set before the first update so that setValue runs; update calls that arrive before
		// createControl only store the toolbar state.
		lableSizeInitial = true;
		if( ts!=null){
			update(ts);
		}
		
		logger.exiting(CLAZZ, "createControl", label);//$NON-NLS-1$
		return label;
	}

	public String getType(){
    	return "ComplexUNOCommand"; //$NON-NLS-1$
    }
  
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = ts.getState(controlSetId + UNO_COMMAND_ID);
		if (lableSizeInitial)
			setValue(state);	
		logger.exiting(CLAZZ, "update");
	}

	
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
 
		if( label == null || label.isDisposed() || event == null )
			return;
		
		// Only a property array carries a zoom value; a null state or any other state type takes
		// the blank branch below.
		if (event.getState() instanceof PropertyValue[]) {
			PropertyValue[] prop = (PropertyValue[]) event.getState();
			int value = 0;
			// Property names match case-insensitively; if no Value property is present, the zoom
			// shows as 0.
			for (int i = 0; i < prop.length; i++) {
				if (prop[i].Name.equalsIgnoreCase("Type"))//$NON-NLS-1$
				{
					((Short) prop[i].Value).shortValue();
				}
				if (prop[i].Name.equalsIgnoreCase("Value")) //$NON-NLS-1$
					value = ((Integer)prop[i].Value).intValue();
			}
			// For a value of 75, BiDi French shows "% 75". Other BiDi locales fill $(ARG1) in the
			// bidi template with 75, and their tooltip puts the plain zoom string into the zoomTip
			// template.
			if (isBIDISignOrder()) {
				if (french)
				{
					this.setText(percentageBlank+value);
					label.setToolTipText(label.getText()+blankColonBlank+Zoom);
				}
				else
				{
					String bidiKey = "statusbar.writer.zoom.bidi";
					String nomKey = "statusbar.writer.zoom";
					String textValue = ToolbarActionFactory.getResourceString(bidiKey);
					String tipValue = ToolbarActionFactory.getResourceString(nomKey);
					String strValue = (new Integer(value)).toString();
					// The regex escapes the dollar sign and parentheses so it matches the literal
					// $(ARG1) placeholder; the replacement is digits only, so it holds no group
					// references.
					tipValue = tipValue.replaceAll("\\$\\(ARG1\\)", strValue);
					textValue = textValue.replaceAll("\\$\\(ARG1\\)", strValue);
					this.setText(textValue);
					String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip");
					tipValue = text.replaceAll("\\$\\(ARG1\\)", tipValue);
					label.setToolTipText(tipValue);
				}
			} else {
				// TRK uses the same zoom template as the BiDi tooltip, and its tooltip nests the
				// finished text inside the zoomTip template.
				if (SEditorUtil.isTRK()) 
				{
					String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoom");
					text = text.replaceAll("\\$\\(ARG1\\)", (new Integer(value)).toString());
					this.setText(text);
					String tooltip = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip");
					tooltip = tooltip.replaceAll("\\$\\(ARG1\\)", text);
					label.setToolTipText(tooltip);								
				}
				else
				{
					// For a value of 75, French shows "75 %" with the tooltip Zoom followed by " :
					// 75 %"; other locales show "75%" with Zoom followed by ": 75%". The tooltip
					// reads back the label text just set.
					if (french)
					{
						this.setText(value+blankPercentage);
						label.setToolTipText(Zoom+blankColonBlank+label.getText());
					}
					else
					{
						this.setText(value+percentage);
						label.setToolTipText(Zoom+colonBlank+label.getText());
					}
				}
			}
			logger.exiting(CLAZZ, "setValue");
		} else { 
			// Blanks the label to the space placeholder and uses the zoomBlankTip resource as its
			// tooltip.
			String tipValue = ToolbarActionFactory.getResourceString("statusbar.writer.zoomBlankTip");
			setBlankwithTooltip(tipValue, text);
		}
	}
	
    public String getUnoCommandId() {
    	return UNO_COMMAND_ID;
    }

}

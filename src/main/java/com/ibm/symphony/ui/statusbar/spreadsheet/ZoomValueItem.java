/*
 * Shows the current zoom percentage in a status bar label and dispatches the zoom command when the
 * label is double-clicked. createControl builds the label and its GC, records whether the default
 * locale is French, then enables setValue and feeds it the current toolbar state. update stores
 * the state but passes the zoom entry to setValue only after createControl has run. setValue
 * formats the "Value" property by bidi, TRK and French rules. The double-click handler uses the
 * toolbarState kept by the latest update.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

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

public class ZoomValueItem extends StatusbarContributionItem implements IExecutableExtension {

	final String status = "                      ";
	final String text = "           ";
	final String Zoom = ToolbarActionFactory.getResourceString("globalbar.impress.Zoom");
	final String ZoomOptimal = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomOptimal");
	final String ZoomPageWidth = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomPageWidth");
	final String ZoomEntirePage = ToolbarActionFactory.getResourceString("globalbar.impress.ZoomEntirePage");

	/**
	 * Separators for the French and default layouts; for a value of 150 they give "150%", "150 %"
	 * or "% 150".
	 */
	final String percentageBlank = "% ";
	final String blankPercentage = " %";
	final String percentage = "%";
	final String colonBlank = ": ";
	final String blankColon= " :";
	final String blankColonBlank = " : ";
	
	/**
	 * Stays false until createControl, so update calls made before a label exists only store the
	 * state.
	 */
	private boolean lableSizeInitial = false;
	private boolean french = false;

	private static Logger logger = Logger.getLogger(ZoomValueItem.class.getPackage().getName());
	private static String CLAZZ = ZoomValueItem.class.getName();

	public ZoomValueItem() {
		UNO_COMMAND_ID = ".uno:Zoom";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		// Read once each time the control is created, so a later change of the default locale is
		// not picked up.
		french = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage());
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				// When a GC is still held, it is released with the label and label is cleared, so
				// later setValue calls return early.
				if(gc != null && !gc.isDisposed()) {
					gc.dispose();
					gc = null;
					label = null;
				}			
			}
		});
		
		if(gc == null) {
			gc = new GC(label);
		}
		defaultWidth = 50;
		setText(text);
		label.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Relies on the toolbarState from the latest update; its frame supplies the
				// dispatcher for ".uno:Zoom".
				Frame frame = toolbarState.getFrame();
				Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
				dispatcher.dispatch();
			}
		});
		ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		// Set before update so that this first update already reaches setValue.
		lableSizeInitial = true;
		if (ts != null) {
			update(ts);
		}
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	public String getType(){
		return "ComplexUNOCommand";
	}
	@Override
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = ts.getState(controlSetId + UNO_COMMAND_ID);
		if(lableSizeInitial)
		{
			setValue(state);			
		}
		logger.exiting(CLAZZ, "update");
	}

	@Override
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		
		// Any state other than a PropertyValue array shows the blank text with the blank-zoom
		// tooltip.
		if (!(event.getState() instanceof PropertyValue[])) {
			String tipValue = ToolbarActionFactory.getResourceString("statusbar.writer.zoomBlankTip");
			setBlankwithTooltip(tipValue,text);
			return;
		} else {			
			PropertyValue[] prop = (PropertyValue[]) event.getState();
			int value = 0;
			// Only the "Value" entry, matched ignoring case, is used; if none is present the value
			// stays 0 and the default layout shows "0%".
			for (int i = 0; i < prop.length; i++) {
				if (prop[i].Name.equalsIgnoreCase("Type")) { 
					short type =(Short) prop[i].Value;
				}
				if(prop[i].Name.equalsIgnoreCase("Value")) { 
					value =(Integer) prop[i].Value;
				}				
			}
			// Bidi sign order puts the percent sign first; in French, a value of 150 gives "% 150"
			// with the tooltip "% 150 : " followed by the Zoom resource string.
			if(isBIDISignOrder())
			{
				if (french) {
					this.setText(percentageBlank + value);
					label.setToolTipText(label.getText() + blankColonBlank + Zoom);
				}else
				{
					String bidiKey = "statusbar.writer.zoom.bidi";
					String nomKey = "statusbar.writer.zoom";
					String textValue = ToolbarActionFactory.getResourceString(bidiKey);					
					String tipValue = ToolbarActionFactory.getResourceString(nomKey);
					String strValue = new Integer(value).toString();
					
					// strValue holds only digits and perhaps a minus sign, so replaceAll needs no
					// quoting here.
					tipValue = tipValue.replaceAll("\\$\\(ARG1\\)", strValue);
					textValue = textValue.replaceAll("\\$\\(ARG1\\)", strValue);
					this.setText(textValue);
					String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip");					
					// This local text shadows the field; the zoom tip template wraps the already
					// formatted zoom string.
					tipValue = text.replaceAll("\\$\\(ARG1\\)", tipValue);					
					
					label.setToolTipText(tipValue);
					
				}
			}else if(SEditorUtil.isTRK())
			{
				// The TRK layout uses the "statusbar.writer.zoom" resource with the value put in,
				// and the tooltip template wraps that text.
				String text = ToolbarActionFactory.getResourceString("statusbar.writer.zoom");
				text = text.replaceAll("\\$\\(ARG1\\)", new Integer(value).toString());				
				this.setText(text);
				String tooltip = ToolbarActionFactory.getResourceString("statusbar.writer.zoomTip");
				tooltip = tooltip.replaceAll("\\$\\(ARG1\\)", text);
				label.setToolTipText(tooltip);
			}else{
				// For 150, the French layout shows "150 %" with the tooltip Zoom + " : 150 %", and
				// the default layout shows "150%" with Zoom + ": 150%"; both tooltips are built
				// from the label text after setText.
				if (french) {
					this.setText(value + blankPercentage);
					label.setToolTipText(Zoom + blankColonBlank + label.getText());
				}
				else{
					this.setText(value + percentage);
					label.setToolTipText(Zoom + colonBlank + label.getText());
				}
			}

		}
		logger.exiting(CLAZZ, "setValue");
	}

	@Override
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

}

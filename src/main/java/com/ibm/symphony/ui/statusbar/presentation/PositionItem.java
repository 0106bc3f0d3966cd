/*
 * Position readout for the presentation status bar. createControl makes a shadowed label whose
 * double-click dispatches ".uno:Size" through the frame of the stored toolbar state, then fills
 * the label from the window's cached state. update fetches the ".uno:Position" state, and setValue
 * formats a Point's X and Y in the measure unit configured for presentations and fills them into
 * the resource text and tooltip. fill puts the control into a toolbar as a separator item at a
 * given index, and initFormatter builds the unit formatter on first use.
 */
package com.ibm.symphony.ui.statusbar.presentation;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.core.preferences.SODCConfigSettings;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.preferences.utils.FieldUnit;
import com.ibm.symphony.preferences.utils.FieldUnitTable;
import com.ibm.symphony.preferences.utils.MetricFormatter;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.awt.Point;
import com.sun.star.lang.DisposedException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PositionItem extends StatusbarContributionItem implements	IExecutableExtension{

	/**
	 * Blank placeholder shown until a Point state arrives and for any other state.
	 */
	private String text = "                      "; //$NON-NLS-1$
	private String tooltip = "";
	
	/**
	 * Resource texts are loaded once when the class initialises; $(ARG0), $(ARG1) and $(ARG2) in
	 * them stand for unit, X and Y.
	 */
	private static final String TOOLTIP = ToolbarActionFactory.getResourceString("statusbar.presentation.positionTip"); //$NON-NLS-1$
	private static final String DESCIPTION = ToolbarActionFactory.getResourceString("statusbar.presentation.positionText"); //$NON-NLS-1$
	private static final String BLANK_TOOLTIP = ToolbarActionFactory.getResourceString("statusbar.writer.positionBlankTip"); //$NON-NLS-1$
	private SODCConfigSettings configSettingsPresentation;
	private MetricFormatter metricFormatter;
	/**
	 * Unit id read from the configuration; FieldUnitTable turns it into the FieldUnit used for
	 * formatting.
	 */
	private int nMetric = 0;
	private FieldUnit unit;
	private static Logger logger = Logger.getLogger(PositionItem.class.getPackage().getName());
	private static String CLAZZ = PositionItem.class.getName();
	public PositionItem() {
		UNO_COMMAND_ID = ".uno:Position";
	}
	protected Control createControl(final Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		// Fills the inherited label field, which setValue checks before every update.
		label = new CLabel(parent,SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(200, 20);
		label.setText(text);
		label.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e) {
				// Uses the frame of the toolbar state stored by the last update call.
				Frame frame = toolbarState.getFrame();
				Dispatcher dispatcher = frame.getDispatch(".uno:Size");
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
		 label.redraw();
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] {parent,new Integer(index)});
			Control control = createControl(parent);
			if (control != null) {
				// A SEPARATOR tool item can host an arbitrary control through setControl, placed
				// at the given index in the toolbar.
				SToolItem ti = new SToolItem(parent, SWT.SEPARATOR, index);
				ti.setControl(control);			
			}
		
		logger.exiting(CLAZZ, "fill");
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
		// The state key joins controlSetId and ".uno:Position".
		CommandState state = ts.getState(controlSetId
				+ UNO_COMMAND_ID);
		setValue(state);
		
		logger.exiting(CLAZZ, "update");
	}

	//Creates the SODCConfigSettings and MetricFormatter until the
	//MetricFormatter has been created
	private void initFormatter()
	{
		try {
			// The configuration is read only once; after a formatter exists, later calls reuse it
			// and its unit.
			if (metricFormatter == null)
			{
				configSettingsPresentation = new SODCConfigSettings(
				"/org.openoffice.Office.Impress");
				nMetric = (Integer) configSettingsPresentation
						.getPropertyValue("Layout/Other/MeasureUnit/NonMetric"); //$NON-NLS-1$
				unit = FieldUnitTable.getValueById(nMetric);
				metricFormatter = new MetricFormatter(unit);
			}
		} catch (DisposedException de) {
			logger.logp(Level.SEVERE, CLAZZ, "setValue", "Exception in setValue", de);
		} catch (com.sun.star.uno.Exception e) {
			logger.logp(Level.SEVERE, CLAZZ, "setValue", "Exception in setValue", e);
		}
	}
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		// Only a Point state shows coordinates; any other state type shows the blank text with the
		// blank tooltip.
		if (event.getState() instanceof Point)
		{
			initFormatter();
			Point point = (Point)event.getState();			

			tooltip = TOOLTIP;
			String desc = DESCIPTION;
			
			String strPosX = metricFormatter.FormatUnit_ForStatusBar(point.X, unit, false);			
			String strPosY = metricFormatter.FormatUnit_ForStatusBar(point.Y, unit, false);			
			String strUnit = unit.getMeasureName();
		
			// Each marker is replaced in both strings; with unit "cm", X "2.50" and Y "1.00", a
			// text "$(ARG1) / $(ARG2) $(ARG0)" becomes "2.50 / 1.00 cm".
			tooltip = tooltip.replaceAll("\\$\\(ARG0\\)", strUnit+"" ); //$NON-NLS-1$ //$NON-NLS-2$
			tooltip = tooltip.replaceAll("\\$\\(ARG1\\)", strPosX+"" ); //$NON-NLS-1$ //$NON-NLS-2$
			tooltip = tooltip.replaceAll("\\$\\(ARG2\\)", strPosY+"" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			desc = desc.replaceAll("\\$\\(ARG0\\)", strUnit+"" ); //$NON-NLS-1$ //$NON-NLS-2$
			desc = desc.replaceAll("\\$\\(ARG1\\)", strPosX+"" ); //$NON-NLS-1$ //$NON-NLS-2$
			desc = desc.replaceAll("\\$\\(ARG2\\)", strPosY+"" ); //$NON-NLS-1$ //$NON-NLS-2$
						
			label.setText(desc);
			label.setToolTipText(tooltip);
		}
		else
		{
			label.setText(text);
			tooltip = BLANK_TOOLTIP;
			label.setToolTipText(tooltip);
		}
		logger.exiting(CLAZZ, "setValue");
	}
	
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
}

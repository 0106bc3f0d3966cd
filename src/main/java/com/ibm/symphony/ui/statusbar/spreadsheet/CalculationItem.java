/*
 * Shows the spreadsheet quick-calculation result in a status bar label and lets the user pick the
 * function from a radio context menu on that label. update looks up the .uno:StatusFunction state
 * in the window's ToolbarState, and setValue writes that state to the label and its tooltip.
 * Picking a menu item dispatches .uno:StatusBarFunc with a short function code through the current
 * frame. The chosen code lives in the static currentType, so a new instance starts from the last
 * choice made in any instance.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.uno.Any;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CalculationItem extends StatusbarContributionItem implements IExecutableExtension{
	String status = "                "; //$NON-NLS-1$
	/**
	 * Blank text the label shows at creation and whenever setDefault runs.
	 */
	String text = "               ";//$NON-NLS-1$
	String tooltip = "";//$NON-NLS-1$
	private static Logger logger = Logger.getLogger(CalculationItem.class.getPackage().getName());
	private static String CLAZZ = CalculationItem.class.getName();
    private MenuItem contextItemAverage;
    private MenuItem contextItemCountA;
    private MenuItem contextItemCount;
    private MenuItem contextItemMaximum;
    private MenuItem contextItemMinimum;
    private MenuItem contextItemSum;
    private MenuItem contextItemNone;
    private MenuItem currentMenuItem;
    /**
     * Function code of the last choice, shared by all instances: 0 None, 1 Average, 2 Count, 3
     * CountA, 4 Maximum, 5 Minimum, 9 Sum; -1 means nothing chosen yet and becomes 9 in
     * fillOtherControls.
     */
    private static short currentType = -1;
	public CalculationItem(){
		// update looks up the state under controlSetId followed by this id.
		UNO_COMMAND_ID = ".uno:StatusFunction"; //$NON-NLS-1$
	}
	
	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent); //$NON-NLS-1$
		label = new CLabel(parent, SWT.SHADOW_IN | SWT.LEFT);
		label.setSize(100,20);
		label.setText(text);
		label.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {	
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		// The state is applied before the menu is built, so on this first pass currentMenuItem is
		// still null and setValue skips the radio mark; the next String state sets it.
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if(ts!=null)
		update(ts);
		fillOtherControls();
		logger.exiting(CLAZZ, "createControl", label); //$NON-NLS-1$
		return label;
	}
	
	private void fillOtherControls(){
		logger.entering(CLAZZ, "fillOtherControls"); //$NON-NLS-1$
		
		// The menu is built on the label's shell, so label must already exist; it is attached to
		// the label at the end of this method.
		Menu contextMenu = new Menu(label.getShell(),SWT.POP_UP);

		contextItemAverage = new MenuItem(contextMenu, SWT.RADIO);
		contextItemAverage.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionAverage")); //$NON-NLS-1$
	
		contextItemCountA = new MenuItem(contextMenu, SWT.RADIO);
		contextItemCountA.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionCountA")); //$NON-NLS-1$
		
		contextItemCount = new MenuItem(contextMenu, SWT.RADIO);
		contextItemCount.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionCount")); //$NON-NLS-1$

		contextItemMaximum = new MenuItem(contextMenu, SWT.RADIO);
		contextItemMaximum.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionMaximum")); //$NON-NLS-1$
		
		contextItemMinimum = new MenuItem(contextMenu, SWT.RADIO);
		contextItemMinimum.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionMinimum")); //$NON-NLS-1$
		
		contextItemSum = new MenuItem(contextMenu, SWT.RADIO);
		contextItemSum.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionSum")); //$NON-NLS-1$
		
		contextItemNone = new MenuItem(contextMenu, SWT.RADIO);
		contextItemNone.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.functionNone")); //$NON-NLS-1$
		
		// sum is the function shown by default
		if(currentType<0)
			currentType=9;
			
		// A new current item is picked from currentType only when no live item is held; for
		// example, after an earlier choice of 4, a new instance starts with Maximum as current.
		if(currentMenuItem==null||currentMenuItem.isDisposed()){
			switch(currentType){
			   case 9:
				   currentMenuItem=contextItemSum;
				   break;
			   case 1:
				   currentMenuItem=contextItemAverage;
				   break;
			   case 2:
				   currentMenuItem=contextItemCount;
				   break;
			   case 3:
				   currentMenuItem=contextItemCountA;
				   break;
			   case 4:
				   currentMenuItem=contextItemMaximum;
				   break;
			   case 5:
				   currentMenuItem=contextItemMinimum;
				   break;
			   case 0:
				   currentMenuItem=contextItemNone;
				   break;
			}
		}
	    
		SelectionListener sl=new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				try{
					// Choosing the item that is already current does nothing. Otherwise the old
					// item is unchecked and the code is taken from the clicked widget. None is
					// tested apart from the else-if chain, so for None it passes through the chain
					// with 0 kept. Both currentMenuItem and the static currentType are updated
					// before the dispatch.
					if(currentMenuItem!=e.widget){
						currentMenuItem.setSelection(false);
						short nFunc=9;
						if(e.widget==contextItemNone){
							nFunc=0;
							currentMenuItem=contextItemNone;
						}
						if(e.widget==contextItemAverage){
							nFunc=1;
							currentMenuItem=contextItemAverage;
						}
						else if(e.widget==contextItemCount){
							nFunc=2;
							currentMenuItem=contextItemCount;
						}
						else if(e.widget==contextItemCountA){
							nFunc=3;							
							currentMenuItem=contextItemCountA;
						}
						else if(e.widget==contextItemMaximum){
							nFunc=4;
							currentMenuItem=contextItemMaximum;
						}
						else if(e.widget==contextItemMinimum){
							nFunc=5;
							currentMenuItem=contextItemMinimum;
						}
						else if(e.widget==contextItemSum){
							nFunc=9;
							currentMenuItem=contextItemSum;
						}
						currentType=nFunc;
						// If the state lookup, the frame or the dispatch throws, the exception is
						// only logged as a warning; the menu choice and currentType stay changed.
						ToolbarState status = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
						Frame currentframe = status.getFrame();
						Dispatcher dispatcher = currentframe
								.getDispatch(".uno:StatusBarFunc"); //$NON-NLS-1$
						PropertyValue[] props = new PropertyValue[1];
						props[0] = new PropertyValue();
						props[0].Name = "StatusBarFunc"; //$NON-NLS-1$
						// The code is sent as a Short; for example, choosing Minimum sends
						// StatusBarFunc = 5.
						props[0].Value = new Short(nFunc);
						dispatcher.dispatch(props);			
					}	
				}catch(Exception exception){
					logger.log(Level.WARNING, exception.getMessage());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		contextItemAverage.addSelectionListener(sl);
		contextItemCountA.addSelectionListener(sl);
		contextItemCount.addSelectionListener(sl);
		contextItemMaximum.addSelectionListener(sl);
		contextItemMinimum.addSelectionListener(sl);
		contextItemSum.addSelectionListener(sl);
		contextItemNone.addSelectionListener(sl);
		label.setMenu(contextMenu);

		logger.exiting(CLAZZ, "fillOtherControls"); //$NON-NLS-1$
	}
	
	public String getType(){
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts); //$NON-NLS-1$
		// ts is stored as the item's toolbarState and dereferenced at once, so it must not be
		// null.
		toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update"); //$NON-NLS-1$
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event); //$NON-NLS-1$
		// Nothing changes while the label is missing or disposed, or when the key has no state.
		if(label==null||label.isDisposed()||event==null)
			return;
		
		if (event.getState() instanceof Any){//default value
			setDefault();
		}else if(event.getState() instanceof java.lang.String){						
			// The radio mark is set here each time a result arrives, not in the menu listener.
			if(currentMenuItem!=null && !currentMenuItem.isDisposed() )
				currentMenuItem.setSelection(true);
			label.setText((String) event.getState());
			// The tooltip is the quickcalculationTip template with the literal $(ARG1) token
			// removed and the result appended; for example, a template "Result: $(ARG1)" with
			// state "42" gives "Result: 42".
			tooltip=ToolbarActionFactory.getResourceString("statusbar.spreadsheet.quickcalculationTip"); //$NON-NLS-1$
			String state=(String) event.getState();
			tooltip=tooltip.replaceAll("\\$\\(ARG1\\)", "");//$NON-NLS-1$//$NON-NLS-2$
			tooltip=tooltip+state;
			label.setToolTipText(tooltip);
		}
		logger.exiting(CLAZZ, "setValue"); //$NON-NLS-1$
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault(){
		logger.entering(CLAZZ, "setDefault"); //$NON-NLS-1$
		// Same tooltip as in setValue but with nothing appended; the label goes back to the blank
		// text.
		tooltip=ToolbarActionFactory.getResourceString("statusbar.spreadsheet.quickcalculationTip"); //$NON-NLS-1$
		tooltip=tooltip.replaceAll("\\$\\(ARG1\\)", "");//$NON-NLS-1$//$NON-NLS-2$
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault"); //$NON-NLS-1$
	}

}

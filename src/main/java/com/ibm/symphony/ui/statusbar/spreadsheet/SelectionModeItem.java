/*
 * Shows the spreadsheet selection mode in a status-bar label and offers a three-item radio pop-up
 * menu to change it. createControl builds the label, sets the menu item texts from resources,
 * attaches one shared listener to all three items, then applies the current state through update.
 * Choosing an item dispatches ".uno:StatusSelectionMode" with a short of 0, 1 or 2 for the STD,
 * EXT or ADD item. setValue maps an incoming Short back to label text, tooltip and the checked
 * item. It tracks currentMenuItem so that clicking the already-checked item sends nothing.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyState;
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

public class SelectionModeItem extends StatusbarContributionItem implements
		IExecutableExtension {

	String status = "               ";

	/**
	 * Blank text shown when the control is created and restored by setDefault.
	 */
	String text = "                 ";
	String tooltip = " ";

	private static Logger logger = Logger.getLogger(SelectionModeItem.class.getPackage().getName());
	private static String CLAZZ = SelectionModeItem.class.getName();
	
	private MenuItem stdMenuItem;
	private MenuItem extMenuItem;
	private MenuItem addMenuItem;
	/**
	 * Item matching the last valid state; the listener ignores clicks on it and setValue unchecks
	 * it first.
	 */
	private MenuItem currentMenuItem;
	
	private SelectionListener sl = null;
	
	public SelectionModeItem() {
		UNO_COMMAND_ID = ".uno:StatusSelectionMode";
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(100, 20);

		label.setText(text);
		
		// All three handlers are empty, so a click on the label does nothing beyond opening the
		// attached menu.
		label.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
				
			}});
		
		Menu contextMenu = new Menu(label.getShell(), SWT.POP_UP);
	
		
		
		stdMenuItem=new MenuItem(contextMenu, SWT.RADIO);
		stdMenuItem.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionMenuSTD"));
		
		extMenuItem=new MenuItem( contextMenu,SWT.RADIO);
		extMenuItem.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionMenuEXT"));
		
		addMenuItem=new MenuItem( contextMenu,SWT.RADIO);
		addMenuItem.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionMenuADD"));


		sl = new SelectionListener(){

    		public void widgetSelected(SelectionEvent e) {
    			try {
    				if(currentMenuItem!=e.widget)
    				{
	    				// Maps the clicked item to a mode value. Clicking the EXT item sends 1,
	    				// and the STD item sends 0.
	    				short nFunc=2;
	    				if(e.widget==stdMenuItem)
	    					nFunc=0;
	    				if(e.widget==extMenuItem)
	    					nFunc=1;
	    				else if (e.widget==addMenuItem)
	    					nFunc=2;
	    				
	    				final ToolbarState status = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
	    			    Frame currentframe = status.getFrame();
	    			    Dispatcher dispatcher =
	    			    	currentframe.getDispatch(".uno:StatusSelectionMode");
	    			    
	    			    // One argument, named like the command, carrying the mode as a Short.
	    			    PropertyValue[] pv = {new PropertyValue("StatusSelectionMode", 0, new Short(nFunc), PropertyState.DIRECT_VALUE)};
	    			    dispatcher.dispatch(pv);
    				}
    			}catch (Exception exception) {
    				logger.logp(Level.SEVERE, CLAZZ, "widgetSelected", exception.getLocalizedMessage(), exception);
    			}
    		}
    	
    		@Override
    		public void widgetDefaultSelected(SelectionEvent e) {}
    	};	
    	
    	stdMenuItem.addSelectionListener(sl);
    	extMenuItem.addSelectionListener(sl);
    	addMenuItem.addSelectionListener(sl);
    	
		label.setMenu(contextMenu);

		// Without a current toolbar state the label keeps its blank text until update is called.
		final ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		if (ts != null)
			update(ts);
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	public String getType() {
		return "ComplexUNOCommand";
	}



	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		this.toolbarState = ts;
		CommandState state = this.toolbarState
				.getState(this.controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");
	}

	/**
	 * Handles only Short states of 0, 1 or 2. Any other short, such as 5, still unchecks the
	 * current item but leaves the label unchanged and currentMenuItem pointing at the old item.
	 */
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed())
			return;
		if (event != null) {
			if (event.getState() instanceof Any) { // default state
				setDefault();
			} else {
				if (event.getState() instanceof Short) {
					Short state = (Short) event.getState();
					short intState=state.shortValue();
					if (currentMenuItem!=null && !currentMenuItem.isDisposed()) currentMenuItem.setSelection(false);
					switch (intState) {
					case 0:
						label.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionSTD"));
						label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionTipSTD"));
						stdMenuItem.setSelection(true);
						this.currentMenuItem=this.stdMenuItem;
						break;
					case 1:
						label.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionEXT"));
						label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionTipEXT"));
						extMenuItem.setSelection(true);
						this.currentMenuItem=this.extMenuItem;
						break;
					case 2:
						label.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionADD"));
						label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.selectionTipADD"));
						addMenuItem.setSelection(true);
						this.currentMenuItem=this.addMenuItem;
						break;
					default:
						break;
					}

					label.update();
				}
			}
			logger.exiting(CLAZZ, "setValue");
		}
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	/**
	 * Unlike the page-style item, this leaves the tooltip untouched.
	 */
	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		label.setText(text);
		logger.exiting(CLAZZ, "setDefault");
	}
	
	// release resource.
	public void dispose(){
		// No field holds the menu, so it is reached through the first item's parent and disposed
		// before the items.
		if(stdMenuItem != null && !stdMenuItem.isDisposed()) stdMenuItem.getParent().dispose();
		if(stdMenuItem != null) stdMenuItem.dispose();
		if(extMenuItem != null) extMenuItem.dispose();
		if(addMenuItem != null) addMenuItem.dispose();
		if(currentMenuItem != null) currentMenuItem.dispose();
		
		super.dispose();
    }
}

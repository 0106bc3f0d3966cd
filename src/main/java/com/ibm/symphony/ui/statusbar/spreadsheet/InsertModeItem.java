/*
 * Shows whether the spreadsheet is in insert or overwrite mode, and toggles the mode on a left
 * click. update reads the .uno:InsertMode state from the window's ToolbarState. setValue turns a
 * Boolean state into the INSERT or OVER text and tooltip and remembers it in currentMode. A click
 * only dispatches the opposite value, and the label changes when the new state comes back through
 * update.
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

public class InsertModeItem extends StatusbarContributionItem implements IExecutableExtension {
	String status = "        "; //$NON-NLS-1$
	String text = "       ";//$NON-NLS-1$
	String tooltip = " ";//$NON-NLS-1$
	/**
	 * Last Boolean state seen; it is null until one arrives, and while it is null a click
	 * dispatches nothing.
	 */
	private Boolean currentMode;
	private static Logger logger = Logger.getLogger(InsertModeItem.class.getPackage().getName());
	private static String CLAZZ = InsertModeItem.class.getName();
	public InsertModeItem(){
		UNO_COMMAND_ID = ".uno:InsertMode"; //$NON-NLS-1$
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
				// Only button 1, the left button, toggles. The dispatch runs in an Eclipse Job, so
				// it reads toolbarState and currentMode when the job runs, not at the moment of
				// the click.
				if(e.button == 1){
					Job job = new Job("execute toolbar actions") { //$NON-NLS-1$
		                protected IStatus run (IProgressMonitor monitor) {
		    			    Frame frame = toolbarState.getFrame();
		    			    Dispatcher dispatcher=frame.getDispatch(".uno:InsertMode"); //$NON-NLS-1$
		    			    PropertyValue[] props = new PropertyValue[1];
		    			    props[0] = new PropertyValue();
		    			    props[0].Name = "InsertMode";//$NON-NLS-1$
		    					// The sent value is the negation of currentMode; for example, true
		    					// (insert) sends InsertMode = false.
		    					if(currentMode!=null){
		    					    if(currentMode==true){
		    						    props[0].Value=new Boolean(false);
		    					    }else{
		    					    	props[0].Value=new Boolean(true);
		    					    }
		    				
		    			             dispatcher.dispatch(props);
		    					}
		    			     return Status.OK_STATUS;
		                 }
		              };
		               job.schedule();     
				}	
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		// The current state is applied at once when the window has one, so the label is filled
		// before the first outside update.
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if(ts!=null)
		update(ts);
		logger.exiting(CLAZZ, "createControl", label); //$NON-NLS-1$
		return label;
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
		if(label==null||label.isDisposed()||event==null)
			return;
		
		if (event.getState() instanceof Any){//default value
			setDefault();
		}else if(event.getState() instanceof java.lang.Boolean){												
			// currentMode is stored before the text is set, so the next click toggles from the
			// mode the label shows.
			currentMode=(Boolean) event.getState();
			if((Boolean) event.getState()){
				label.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.insertINSERT")); //$NON-NLS-1$
				label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.insertTipINSERT")); //$NON-NLS-1$
			}else{
				label.setText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.insertOVER")); //$NON-NLS-1$
				label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.insertTipOVER"));//$NON-NLS-1$
			}
		}
		logger.exiting(CLAZZ, "setValue"); //$NON-NLS-1$
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	private void setDefault(){
		logger.entering(CLAZZ, "setDefault"); //$NON-NLS-1$
		// The text goes blank and the blank-state tooltip is shown; currentMode keeps its last
		// Boolean value, so a click still toggles from it.
		label.setText(text);
		label.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.spreadsheet.insertBlankTip"));//$NON-NLS-1$
		logger.exiting(CLAZZ, "setDefault"); //$NON-NLS-1$
	}

}

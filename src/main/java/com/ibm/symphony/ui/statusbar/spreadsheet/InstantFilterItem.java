/*
 * Shows the instant filter status text from the .uno:StatusInstantFilter state in a bordered
 * status bar cell. createControl builds a Canvas with a three-column grid that holds one label,
 * and it returns the Canvas rather than the label. update and setValue then write the state into
 * the label and into the instantfilterTip tooltip. A default Any state blanks the label and uses
 * the blank-state tooltip.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.uno.Any;

import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InstantFilterItem extends StatusbarContributionItem implements IExecutableExtension {
	/**
	 * This class declares its own label field; createControl, setValue and setDefault all use this
	 * one.
	 */
	CLabel label=null;
	String status = "                 "; //$NON-NLS-1$
	String text ="          ";//$NON-NLS-1$
	String tooltip =" ";//$NON-NLS-1$
	
	private static Logger logger = Logger.getLogger(InstantFilterItem.class.getPackage().getName());
	private static String CLAZZ = InstantFilterItem.class.getName();
	public InstantFilterItem(){
		UNO_COMMAND_ID = ".uno:StatusInstantFilter"; //$NON-NLS-1$
	}
	
	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent); //$NON-NLS-1$
		Composite composite = new Canvas(parent, SWT.BORDER | SWT.SHADOW_IN);		
		// Zero margins and zero vertical spacing keep the label flush with the border. The
		// widthHint of 200 gives the label its width in the grid, which takes over from setSize
		// once layout runs.
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft=0;
		layout.marginRight=0;
		layout.verticalSpacing=0;
		layout.horizontalSpacing=2;
		layout.marginWidth=0;
		layout.marginHeight=0;
		composite.setLayout(layout);
		
		label = new CLabel(composite, SWT.NONE);
		GridData data = new GridData();
		data.widthHint = 200;
		label.setLayoutData(data);
		label.setSize(150,20);
		label.setText(text);
		label.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {	
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		// The current state is applied at once when the window has one, so the label is filled at
		// creation.
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if(ts!=null)
		update(ts);
		logger.exiting(CLAZZ, "createControl", composite); //$NON-NLS-1$
		return composite;
	}
	
	public String getType(){
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event); //$NON-NLS-1$
		if(label==null||label.isDisposed()||event==null)
			return;
		
		if (event.getState() instanceof Any){//default value
			setDefault();
		}else if(event.getState() instanceof java.lang.String){
			label.setText((String) event.getState());
			tooltip=ToolbarActionFactory.getResourceString("statusbar.spreadsheet.instantfilterTip"); //$NON-NLS-1$
			// The $(ARG1) token in the template is replaced by the state text. quoteReplacement
			// makes any $ or \ in that text literal; for example, a state of "a$1" would otherwise
			// be read as a group reference and throw.
			tooltip=tooltip.replaceAll("\\$\\(ARG1\\)", Matcher.quoteReplacement((String) event.getState()));//$NON-NLS-1$
			label.setToolTipText(tooltip);
		}
		logger.exiting(CLAZZ, "setValue"); //$NON-NLS-1$
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts); //$NON-NLS-1$
		toolbarState = ts;
		// The state is looked up under controlSetId plus this item's command id; a null result
		// leaves the label unchanged.
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update"); //$NON-NLS-1$
	}
	
	private void setDefault(){
		logger.entering(CLAZZ, "setDefault"); //$NON-NLS-1$
		// The label goes blank and the tooltip switches to the instantfilterBlankTip text, with no
		// token replaced.
		label.setText(text);
		tooltip=ToolbarActionFactory.getResourceString("statusbar.spreadsheet.instantfilterBlankTip");//$NON-NLS-1$
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault"); //$NON-NLS-1$
	}

}

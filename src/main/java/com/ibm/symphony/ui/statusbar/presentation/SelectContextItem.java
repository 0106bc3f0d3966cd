/*
 * Status-bar label for the current selection context in presentations. createControl makes a
 * 300-pixel shadowed label with blank text and tooltip and no-op mouse handlers, then fills it
 * from the window's cached state. update reads the ".uno:Context" state; setValue shows a
 * non-empty String as both text and tooltip and otherwise falls back to setDefault. fill puts the
 * control into a toolbar as a separator item at the given index.
 */
package com.ibm.symphony.ui.statusbar.presentation;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectContextItem extends StatusbarContributionItem implements IExecutableExtension{


	String status = "                                   "; //$NON-NLS-1$
	/**
	 * Blank placeholder used as the initial text and tooltip and restored by setDefault.
	 */
	String text = "                                    "; //$NON-NLS-1$
	String tooltip = "                                    "; //$NON-NLS-1$
	private static Logger logger = Logger.getLogger(SelectContextItem.class.getPackage().getName());
	private static String CLAZZ = SelectContextItem.class.getName();
	public SelectContextItem() {
		UNO_COMMAND_ID = ".uno:Context"; //$NON-NLS-1$
    }

	protected Control createControl(final Composite parent) { 
		logger.entering(CLAZZ, "createControl", parent);
		label = new CLabel(parent,SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(300, 20);
		label.setText(text);
		label.setToolTipText(text);
		label.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e) {			
			}
			public void mouseDown(MouseEvent e) {					
			}
			public void mouseUp(MouseEvent e) {				
			}
		});
		//update the new created controlElement with the cached state
		ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		// With no cached state the blank text stays until the first update.
		if (ts != null) {
			update(ts);
		}
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] {parent,new Integer(index)});
		Control control = createControl(parent);
		if (control != null) {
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
		// The state key joins controlSetId and ".uno:Context".
		CommandState state = toolbarState.getState(controlSetId
				+ UNO_COMMAND_ID);
		setValue(state);
		
		logger.exiting(CLAZZ, "update");
	}
	
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed() || event == null) {
			return;
		}
		// A non-String state and an empty String both end in setDefault.
		if (event.getState() instanceof String)
		{
			
			String value = (String)event.getState();
			if (value.length() > 0)
			{
				label.setText(value);
				label.setToolTipText((String)event.getState());
			}
			else
			{
				setDefault();
			}
		}
		else
		{
			setDefault();
		}
		logger.exiting(CLAZZ, "setValue");
	}
	
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
	private void setDefault()
	{
		logger.entering(CLAZZ, "setDefault");
		String tooltipText = ToolbarActionFactory.getResourceString("statusbar.presentation.contentTip"); //$NON-NLS-1$
		// The "$(ARG1)" marker is removed, leaving the resource tooltip without any context name.
		tooltipText = tooltipText.replaceAll("\\$\\(ARG1\\)","" ); //$NON-NLS-1$ //$NON-NLS-2$
		label.setText(text);
		label.setToolTipText(tooltipText);
		logger.exiting(CLAZZ, "setDefault");
	}
		
}

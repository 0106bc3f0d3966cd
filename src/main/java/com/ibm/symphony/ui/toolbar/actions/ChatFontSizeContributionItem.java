package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.status.FontHeight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Font Size Combo Toolbar
 *
 */
public class ChatFontSizeContributionItem extends ToolbarContributionItem
		implements IExecutableExtension {
	public static final String UNO_COMMAND_ID = ".uno:FontHeight";	//$NON-NLS-1$
	private static Logger logger = Logger.getLogger(ChatFontSizeContributionItem.class.getPackage().getName());	
	private static String CLAZZ = ChatFontSizeContributionItem.class.getName();	
	/**
	 * This default is replaced in setInitializationData: 59 pixels on Linux, 49 elsewhere.
	 */
	private int controlWidth = 50;
	private Control control = null;
	private SToolItem toolItem = null;
	private Combo  combo = null;
	private	ToolbarState toolbarState;
	private	FontHeight fontHeight;
	protected boolean bInKeyPressed = false;
	/**
	 * The array order defines the combo indices stored as data and used by select(). The keys must
	 * match Float.toString of the height, as built in initCombo.
	 */
	static final private String[] comboValues = { "6", "7", "8", "9", "10", "10.5", "11", "12", "13", "14", "15", "16", "18", //$NON-NLS-1$ //$NON-NLS-2$
		"20", "22", "24", "26", "28", "32", "36", "40", "44", "48", "54", "60", "66", "72", "80", "88", "96"  }; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$//$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$//$NON-NLS-11$ //$NON-NLS-12$
	private final static String dataKeyPostfix = ".0";	//$NON-NLS-1$		
	private final static String fontSize = ToolbarActionFactory.getResourceString( "globalbar.toolbar.fontsize" );	//$NON-NLS-1$	

	/**
	 * Ctor
	 */
	public ChatFontSizeContributionItem() {
		super();
	}

	/**
	 * implements interface IExecutableExtension
	 * @see IExecutableExtension
	 * @param config
	 * @param propertyName
	 * @param data
	 */
	public void setInitializationData(final IConfigurationElement config, final String propertyName, final Object data) throws CoreException
	{
		logger.entering(CLAZZ, "setInitializationData", new Object[]{config, propertyName, data} );	//$NON-NLS-1$	
	    final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();		
		final Object parent = config.getParent();
		setId( UNO_COMMAND_ID );
		
		if (parent instanceof IConfigurationElement) {
			final IConfigurationElement parentConfig = (IConfigurationElement) parent;
			// The item is registered only under a "controlSet" parent. Otherwise toolbarState
			// stays null.
			if ("controlSet".equals(parentConfig.getName())) { //$NON-NLS-1$
				controlSetId = parentConfig.getAttribute("id");	//$NON-NLS-1$
				ControlSet toolbar =  ToolbarManager.getInstance().getControlSet( controlSetId );				
				toolbar.addContributionItem( window, this );
				toolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState( window );
			}
		}
		if (Platform.getOS().equals(Platform.OS_LINUX)){
			controlWidth = 59;
		} else {
			controlWidth = 49;
		}
		logger.exiting(CLAZZ, "setInitializationData" );	//$NON-NLS-1$			
	}
	
	/**
	 * @return String the UNO command name
	 */
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}

	/**
	 * @return String type the return type is "ComplexUNOCommand"
	 */
	public String getType(){
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	/**
	 * @param parent
	 * @param index
	 */
	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[]{parent, new Integer(index)} );	//$NON-NLS-1$				
		control = createControl(parent);
		toolItem = new SToolItem(parent, SWT.SEPARATOR, index);
		toolItem.setControl(control);
		logger.exiting(CLAZZ, "fill" );		//$NON-NLS-1$			
	}

	/**
	 * @param parent
	 * @return
	 */
	private Control createControl(final SToolBar parent) {
		logger.entering(CLAZZ, "createControl", parent );	//$NON-NLS-1$				
		
		combo  = new Combo(parent,  SWT.DROP_DOWN ){
		   // SWT throws on subclasses of its widgets unless checkSubclass is overridden.
		   protected void checkSubclass () {
		   }
		   
		   public Point computeSize (int wHint, int hHint) {
			   Point p =super.computeSize(wHint, hHint);
			   p.y -=2;
			   p.x = controlWidth;
			   return p;
		   }
		};
		   
		initCombo( combo );
		combo.setVisibleItemCount(10);
		
		combo.addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent event) {
				// While a key is held, selection events from arrow-key browsing are ignored. The
				// value is dispatched when Enter is released.
				bInKeyPressed = true;
			}
			public void keyReleased(KeyEvent event) {
				bInKeyPressed = false;
				
				if( isEnterButton(event.keyCode) ) {
					String value = ( (Combo)event.widget ).getText();
					changeFontSize(value);
				}
			}
		});

		combo.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// On Mac OS X every selection dispatches, even during a key press.
				if(!Platform.getOS().equals(Platform.OS_MACOSX) && bInKeyPressed){
					return;
				}
				String value = combo.getText();
				changeFontSize(value);
			}
	
		} );
		
		combo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				//do nothing
			}
	
			}
		);
		logger.exiting(CLAZZ, "createControl", combo );		//$NON-NLS-1$			
		return combo;
	}

	private void changeFontSize(String size) {
		// Text that is not a number is ignored, and nothing is dispatched. Without a FontHeight
		// from an earlier setValue() a new one is sent; only Height is changed before it is sent
		// back.
		if (fontHeight == null)
			fontHeight = new FontHeight();
		try {
			fontHeight.Height= Float.parseFloat(size);
		} catch (NumberFormatException e) {
			return;
		}
		Frame frame = toolbarState.getFrame();
		Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
		PropertyValue[] propertyValue = new PropertyValue[1];
		propertyValue[0] = new PropertyValue();
		propertyValue[0].Name = "FontHeight"; //$NON-NLS-1$
		propertyValue[0].Value = fontHeight;
		dispatcher.dispatch(propertyValue);
		/*
		 * Set focus back to the viewer.
		 */
		ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
	}
	
	/**
	 * initialize font size combo. 
	 * @param combo
	 */
	private void initCombo(final Combo combo) {
		logger.entering(CLAZZ, "initCombo", combo );	//$NON-NLS-1$			
		for( int i = 0; i < comboValues.length; i++ ) {
			combo.add( comboValues[i] );
			// Only entries of one or two characters get the suffix. For example, "12" is keyed
			// "12.0" and "10.5" stays "10.5", both equal to Float.toString of the float. A whole
			// size of three digits would need the suffix too.
			String dataKey = comboValues[i];			
			// whole sizes are keyed like Float.toString, e.g. "12.0"
			if( comboValues[i].length() <= 2 )
				dataKey += dataKeyPostfix ;
			combo.setData( dataKey, new Integer(i) );
		}
		combo.setToolTipText(fontSize);
		update(toolbarState);
		logger.exiting(CLAZZ, "initCombo");	//$NON-NLS-1$							
	}
	
	/**
	 * override parent method,return action of this instance
	 * @return IAction
	 * @see IAction
	 */
	public IAction getAction() {
		super.getAction();
		return createChevronMenuAction();
	}

	public IAction createChevronMenuAction() {
		logger.entering(CLAZZ, "createChevronMenuAction");		//$NON-NLS-1$
		// The menu is built from the live combo items, so a null or disposed combo yields no
		// chevron action.
		if( combo == null || combo.isDisposed() ) {
			logger.exiting(CLAZZ, "createChevronMenuAction", null );			//$NON-NLS-1$
			return null;
		}
		
		String[] items = combo.getItems();
		
		final List menuList = new ArrayList();
		
		for( int i=0; i < items.length; i++)
		{
			IAction action = new Action()
			{
				public void run()
				{
				}
				
			};
			action.setText( items[i] );
			action.setToolTipText( items[i] );
			menuList.add(new ActionContributionItem(action));
		}
		
		DropDownAction curAction = new DropDownAction(null, menuList);
		curAction.setText(fontSize);	
		curAction.setToolTipText(fontSize);

		logger.exiting(CLAZZ, "createChevronMenuAction", curAction );			//$NON-NLS-1$
		return curAction;
	}
	
	/**
	 * see whether the menu item is a separator
	 * @return boolean
	 */
	public boolean isSeparator(){
		return false;
	}

	/**
	 * set combo value
	 * @param event: Command State, CommandState instance
	 */
	public void setValue(CommandState event) {
		if( event == null || combo.isDisposed() ) {
			return;
		}
		Object obj = event.getState();
		if (obj instanceof FontHeight) {
			combo.setEnabled(true);
			fontHeight = (FontHeight) obj;
			float height = fontHeight.Height;
			// For example, 12f gives "12.0", which maps to index 7 and is selected. 12.5f gives
			// "12.5", which has no entry and is shown as text.
			Integer index = (Integer) combo.getData( Float.toString(height) );
			if( index == null)
				combo.setText( Float.toString(height) );
			else
				combo.select( index.intValue() );
		}
		else
			combo.deselectAll();
	}

	/**
	 * update toolbar item instance
	 * @param ts
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts );	//$NON-NLS-1$				
		
		// Unlike the font name item, a null state disables the combo. Requires the combo to exist.
		if( ts == null ) {
			if( !combo.isDisposed() )
				combo.setEnabled(false);
			return ;
		}
			
		toolbarState = ts;
		// The state key is the control set id followed by ".uno:FontHeight".
		CommandState state = ts.getState( controlSetId + UNO_COMMAND_ID  );
		setValue(state);
		logger.exiting(CLAZZ, "update" );		//$NON-NLS-1$							
	}
	
	/**
	 * see if this toolbar item is equals to the param other .
	 * @return boolean. true is equals;false is not equal 
	 */
	public boolean equals(final Object other) {
		// An item equals only itself.
		return other == this;
	}	
	
	/**
	 * return hashcode.
	 * @return int
	 */
	public int hashCode() {
		// The hash stays the same when the combo is created or disposed.
		return super.hashCode();
	}}

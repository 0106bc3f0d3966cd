/*
 * Provides the toolbar drop-down combo that picks the character font name through the
 * ".uno:CharFontName" command. setInitializationData registers the item with its control set and
 * records the current toolbar state. fill builds the combo, and update and setValue show the
 * command state's FontDescriptor in it. A selection or Enter goes to changeFontName, which
 * dispatches the descriptor with the new name to the frame. The font names come from the active
 * viewer's document model property "FontNameList" and are kept in a static list that the combo and
 * the chevron menu both use.
 */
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
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.awt.FontDescriptor;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;

import java.util.ArrayList;
import java.util.Iterator;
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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Font Name Combo Toolbar
 *
 */
public class ChatFontNameContributionItem extends ToolbarContributionItem
		implements IExecutableExtension {
	public static final String UNO_COMMAND_ID = ".uno:CharFontName";	//$NON-NLS-1$
	private static Logger logger = Logger.getLogger(ChatFontNameContributionItem.class.getPackage().getName());	
	private static String CLAZZ = ChatFontNameContributionItem.class.getName();	
	private Control control = null;
	private SToolItem toolItem = null;
	/**
	 * Created in fill; update, setValue and createChevronMenuAction call combo.isDisposed(), so
	 * fill must run before they are called.
	 */
	private Combo  combo = null;
	private ToolbarState toolbarState;
	/**
	 * Last FontDescriptor received from the command state; it is reused so that changing the name
	 * sends back its other fields unchanged.
	 */
	private FontDescriptor descriptor = null;
	/**
	 * True from key press to key release, so the selection listener can ignore selection changes
	 * caused by typing or arrow keys.
	 */
	protected boolean bInKeyPressed = false;
	private final static String PROP_NAME = "FontNameList";	//$NON-NLS-1$
	private final static String fontName = ToolbarActionFactory.getResourceString( "globalbar.toolbar.fontname" );	//$NON-NLS-1$	
	/**
	 * Static, so every instance shares it; it stays null until a viewer supplies a non-empty
	 * "FontNameList", and each later successful load replaces it.
	 */
	private static List fontNameList = null;



	/**
	 * Ctor
	 */
	public ChatFontNameContributionItem() {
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
		
		// Only an item declared inside a "controlSet" element is registered and gets a toolbar
		// state; otherwise toolbarState stays null until update supplies one.
		if (parent instanceof IConfigurationElement) {
			final IConfigurationElement parentConfig = (IConfigurationElement) parent;
			if ("controlSet".equals(parentConfig.getName())) { //$NON-NLS-1$
				controlSetId = parentConfig.getAttribute("id");	//$NON-NLS-1$
				ControlSet toolbar =  ToolbarManager.getInstance().getControlSet( controlSetId );				
				toolbar.addContributionItem( window, this );
				toolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState( window );
			}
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
	public void fill(SToolBar parent,
					 int index) {
		logger.entering(CLAZZ, "fill", new Object[]{parent, new Integer(index)} );	//$NON-NLS-1$				
		control = createControl(parent);
		// The combo is hosted in a separator-style tool item, whose control is the combo.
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
		combo  = new Combo(parent,  SWT.DROP_DOWN ) {
			protected void checkSubclass () {
				//do nothing
			}
			
			// Fixes the width at 95 pixels and trims 2 pixels from the natural height, whatever
			// hints are passed.
			public Point computeSize (int wHint, int hHint) {
				Point p =super.computeSize(wHint, hHint);
				p.y -=2;
				p.x = 95;
				return p;
			}			
		};
		
		// Stays disabled until update or setValue(CommandState) enables it.
		combo.setEnabled(false);
		
		// May add nothing when no font list can be loaded yet; the mouseDown handler below
		// retries.
		initCombo( combo );
		combo.setVisibleItemCount(10);
		
		combo.addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent event) {
				bInKeyPressed = true;
			}
			public void keyReleased(KeyEvent event) {
				bInKeyPressed = false;
				// Enter dispatches the typed text as it is, even when the name is not in the list.
				if( isEnterButton(event.keyCode) ) {
					String value = combo.getText();
					changeFontName(value);
				}
			}
		});

		combo.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Outside macOS, a selection made while a key is held is ignored, so the font
				// changes only on Enter or a mouse pick; on macOS every selection dispatches.
				if(!Platform.getOS().equals(Platform.OS_MACOSX) && bInKeyPressed){
					return;
				}
				final String value = combo.getText();
				changeFontName(value);
			}
	
		} );
		
		combo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent event) {
				//do nothing
			}
	
			}
		);
		
		combo.addMouseListener( new MouseListener() {

			public void mouseDoubleClick(MouseEvent event) 
			{
			}

			public void mouseDown(MouseEvent event) 
			{
				if( combo.getItemCount() == 0 )
				{
					// Retries the load when the combo is still empty, then shows the current
					// descriptor name and repacks the combo to its new content.
					initCombo( combo );
					setValue();
	   				combo.pack();
				}
			}

			public void mouseUp(MouseEvent event) 
			{
			}
			
		} );

		logger.exiting(CLAZZ, "createControl", combo );		//$NON-NLS-1$			
		return combo;
	}
	
	private void changeFontName(String fontName) {
		// Without an earlier FontDescriptor state a new descriptor is sent. Only Name is changed,
		// so the other fields of a received descriptor are sent back as they were.
		if (descriptor == null)
			descriptor = new FontDescriptor();
		descriptor.Name = fontName;
		// Needs toolbarState to be set, either by setInitializationData or by a non-null update.
		Frame frame = toolbarState.getFrame();
		Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);
		PropertyValue[] propertyValue = new PropertyValue[1];
		propertyValue[0] = new PropertyValue();
		propertyValue[0].Name = "CharFontName"; //$NON-NLS-1$
		propertyValue[0].Value = descriptor;
		dispatcher.dispatch(propertyValue);
		/*
		 * Set focus back to the viewer.
		 */
		ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
	}
	
	/**
	 * initialize Font Name Combo Toolbar
	 * @param combo
	 */
	private void initCombo(final Combo combo) {
		logger.entering(CLAZZ, "initCombo", combo );	//$NON-NLS-1$			
		initFontNameList();
		// With no list loaded, the combo is left empty and update is not called.
		if( fontNameList == null )
			return;
		String name;
		int i = 0;
		Iterator iter = fontNameList.iterator();
		while( iter.hasNext() ) {
			name = iter.next().toString();
			combo.add(name);
			// Stores each name's position under the name itself so setValue can map a name to an
			// index; for example, the third name maps to 2. A duplicate name overwrites the
			// earlier key, so its later index wins.
			combo.setData(name, new Integer(i));
			i++;
		}
		combo.setToolTipText(fontName);
		// Applies the current command state to the newly filled combo; a null toolbarState makes
		// update return at once.
		update(toolbarState);
		logger.exiting(CLAZZ, "initCombo");	//$NON-NLS-1$			
	}
	
	/**
	 * Returns the chevron menu action of this toolbar item.
	 * @see Action
	 */
	public IAction getAction() {
		super.getAction();
		// Builds a new chevron menu action on every call.
		return createChevronMenuAction();
	}
	
	/**
	 * create the Chevron menu Action of toolbar item
	 * @see IAction
	 */
	public IAction createChevronMenuAction() {
		logger.entering(CLAZZ, "createChevronMenuAction");	//$NON-NLS-1$		
		if( fontNameList == null )
			initFontNameList();
		// Returns null when no font list can be loaded or the combo is disposed.
		if( fontNameList == null || combo.isDisposed() ) {
			logger.exiting(CLAZZ, "createChevronMenuAction", null );		//$NON-NLS-1$			
			return null;
		}
		final List menuList = new ArrayList();
		Iterator iter = fontNameList.iterator();		
		String name;

		while( iter.hasNext() ) {
			IAction action = new Action()
			{
				public void run()
				{
				}
				
			};
			// Each menu entry shows the font name as both its text and its tooltip.
			name = iter.next().toString();
			action.setText( name );
			action.setToolTipText( name );
			menuList.add(new ActionContributionItem(action));
		}
		
		DropDownAction curAction = new DropDownAction(null, menuList);
		curAction.setText(fontName);	
		curAction.setToolTipText(fontName);
		logger.exiting(CLAZZ, "createChevronMenuAction", curAction );		//$NON-NLS-1$			
		return curAction;
	}
	
	// see whether the menu item is a separator
	/**
	 * see if the Command is a separator
	 * @return boolean. true is separator; false is not a separator.
 	 * @see ToolbarContributionItem
	 */
	public boolean isSeparator(){
		return false;
	}
	
	/**
	 * set combo value
	 * @param event: Command State, CommandState instance
	 */
	public void setValue(CommandState event) {
		// A state that is not a FontDescriptor clears the selection but keeps the previous
		// descriptor and leaves the enabled state as it is.
		if( event == null || combo.isDisposed() )
			return;
		Object obj = event.getState();
		if (obj instanceof FontDescriptor) {
			combo.setEnabled(true);

			descriptor = (FontDescriptor) obj ;
			setValue();
		}
		else {
			combo.deselectAll();
		}
	}	
	
	
	private void setValue()
	{
		Integer index;
		// A name found in the list is selected by its index; a name missing from the list, such as
		// a font the list lacks, is shown as raw text.
		if (descriptor != null) {
			index = (Integer) combo.getData(descriptor.Name);
			if( index == null) {
				combo.setText(descriptor.Name);
			}
			else {
				combo.select(index.intValue());
			}
		}
	}
	
	/**
	 * update toolbar item instance
	 * @param ts
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts );		//$NON-NLS-1$			
		
		// A null state or a disposed combo leaves the item unchanged, including toolbarState.
		if( ts == null || combo.isDisposed() ) {
			return;
		}

		toolbarState = ts;
		if( !combo.isDisposed() ) {
			combo.setEnabled(true);
		}

		// The state key joins the control set id and the command id; for a control set "fmt" it
		// would be "fmt.uno:CharFontName".
		CommandState state = ts.getState( controlSetId + UNO_COMMAND_ID  );
		setValue(state);
		logger.exiting(CLAZZ, "update" );		//$NON-NLS-1$						
	}
	
	/**
	 * parse UNO Font List Property. 
	 * 
	 */
	private void initFontNameList() {
		Object propValueObj = null;
		XModel xModel = null;			
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Follows window, page, active part, viewer adapter, document component, model and
		// property set; when the window, page, part or viewer is missing it returns and keeps any
		// list already loaded.
		if( (window == null) || (window.getActivePage() == null) ) {
			return;
		}
		IViewPart part = (IViewPart) window.getActivePage().getActivePart();
		if( part == null )
			return;
		
		RichDocumentViewer viewer = (RichDocumentViewer) part.getAdapter( RichDocumentViewer.class );
		if( viewer == null )
			return ;
		try {
			XComponent component = (XComponent) viewer
					.getDocument().getXComponent();				
			xModel = (XModel) UnoRuntime.queryInterface(
					XModel.class, component);

			XPropertySet proSet = (XPropertySet) UnoRuntime.queryInterface(
					XPropertySet.class, xModel);
			
			PropertyValue[] values = null;
			propValueObj = proSet.getPropertyValue(PROP_NAME);
			// A missing, non-array or empty property value also keeps the previous list.
			if( propValueObj == null || !(propValueObj instanceof PropertyValue[]) )
				return ;
			values = (PropertyValue[]) propValueObj;
			if ( values.length == 0 ) {
				return ;
			}
			// The list is replaced before it is filled, so an exception partway leaves only the
			// names added so far; each name is the string form of an entry's Value.
			fontNameList = new ArrayList();
			for( int i=0; i < values.length; i++) {
				String name = values[i].Value.toString();
				fontNameList.add(name);
			}
		} catch (UnknownPropertyException e) {					
			logger.severe( e.toString() );
		} catch (WrappedTargetException e) {
			logger.severe( e.toString() );
		}
		catch(Exception e){
			logger.severe( e.toString() );
		}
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
	}	
}

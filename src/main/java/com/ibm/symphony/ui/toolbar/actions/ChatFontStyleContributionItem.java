/*
 * Shows a drop-down combo on a toolbar that lists the styles of the active rich document, applies
 * the chosen style through the frame's dispatcher, and shows the style reported by the command
 * state. setInitializationData registers the item with its control set and captures the toolbar
 * state. fill then builds the combo inside a tool item. The style list is read from the document
 * model only when the mouse enters the combo or a chevron menu is built for an overflowed item.
 * update and setValue push the current style into the combo, and Ctrl+F11 (Command+F11 on Mac)
 * moves focus between the document and the combo.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XModel;
import com.sun.star.frame.status.Template;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class ChatFontStyleContributionItem extends ToolbarContributionItem implements IExecutableExtension
{

	private static Logger logger = Logger.getLogger( ChatFontStyleContributionItem.class.getPackage( ).getName( ) );

	private static String CLAZZ = ChatFontStyleContributionItem.class.getName( );

	public static final String UNO_COMMAND_ID = ".uno:StyleApply";

	/**
	 * Model property read by FillFontStyle; its value must be a PropertyValue array whose Value
	 * strings are the style names.
	 */
	private static final String PROP_NAME = "FontStyleList";

	/**
	 * Always added as the last combo entry; choosing it dispatches the create-style slot instead
	 * of applying a style.
	 */
	private static final String newStyle = ToolbarActionFactory.getResourceString( "objectbar.text.newstyle" );

	private static final String fontStyle = ToolbarActionFactory.getResourceString( "objectbar.text.apply" );

	/**
	 * Slot dispatched with only a Family argument when the new-style entry is chosen.
	 */
	private static final int CREATESTYLE_SLOTID = 5549;

	private Combo combo = null;

	/**
	 * Sent as a Short "Family" argument in both dispatches and never reassigned in this class.
	 */
	private int currentFamily = 2;

	/**
	 * True while a key is held in the combo, so that on non-Mac platforms arrow-key selection
	 * changes are not applied; the style is applied on Enter instead.
	 */
	protected boolean bInKeyPressed = false;

	/**
	 * Set in setInitializationData and refreshed by update; createControl adds its listeners only
	 * when this is non-null, and changeFontStyle reads the frame from it.
	 */
	private ToolbarState toolbarState = null;

	private Control control = null;

	private SToolItem toolItem = null;
	
	private Template styleTemplate = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.IExecutableExtension#setInitializationData(
	 * org.eclipse.core.runtime.IConfigurationElement, java.lang.String,
	 * java.lang.Object)
	 */
	public void setInitializationData( IConfigurationElement config, String propertyName, Object data )
			throws CoreException
	{
		logger.entering(CLAZZ, "setInitializationData", new Object[]{config, propertyName, data});
		IWorkbenchWindow window = PlatformUI.getWorkbench( ).getActiveWorkbenchWindow( );
		Object parent = config.getParent();
		// The id is set before the parent check, so an item outside a controlSet still reports the
		// StyleApply command.
		setId(UNO_COMMAND_ID);
		if(parent instanceof IConfigurationElement)
		{
			IConfigurationElement parentConfig = (IConfigurationElement) parent;
			if("controlSet".equals(parentConfig.getName()))
			{
				controlSetId = parentConfig.getAttribute("id");
				ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
				toolbar.addContributionItem(window,this);
				// If no state is captured here, createControl builds a disabled combo with no
				// listeners.
				toolbarState =  ToolbarStateManager.getInstance().getCurrentToolbarState(window);
			}
		}
		logger.exiting(CLAZZ, "setInitializationData");
	}

	@Override
	public String getUnoCommandId()
	{
		return UNO_COMMAND_ID;
	}

	@Override
	public String getType()
	{
		return "ComplexUNOCommand";
	}

	@Override
	public void fill(SToolBar parent, int index)
	{
		logger.entering(CLAZZ, "fill", new Object[]{parent,Integer.valueOf(index)});
		//get the toolbar control
		control = createControl(parent);
		//Put the toolbar control into SToolItem
		toolItem = new SToolItem(parent,SWT.SEPARATOR,index);
		// A SEPARATOR-style tool item is used because it can host an arbitrary control.
		toolItem.setControl(control);
		logger.exiting(CLAZZ, "fill");
	}

	private Control createControl(SToolBar parent)
	{
		logger.entering(CLAZZ, "createControl", parent);
		combo = new Combo(parent,SWT.DROP_DOWN){
			
			// Allow subclassing of the SWT widget
			@Override
			protected void checkSubclass() {
			}

			public Point computeSize(int wHint, int hHint)
			{
				Point p = super.computeSize(wHint, hHint);
				p.y -= 2;
				// The width is fixed at 111 pixels whatever the hint, and the height is 2 pixels
				// less than the native size.
				p.x = 111;
				return p;
			}
		};
		// Stays disabled until setValue receives a Template state.
		combo.setEnabled(false);
		combo.setVisibleItemCount(10);

		if(toolbarState != null)
		{
			// Applies the current state before any listeners exist, so the initial selection
			// cannot trigger a dispatch.
			update(toolbarState);
			combo.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {
					bInKeyPressed = true ;
				}
		
				public void keyReleased(KeyEvent e) {
					bInKeyPressed = false ;
					// Ctrl+F11, or Command+F11 on Mac, sends focus back to the document view.
					if (Platform.getOS().equals(Platform.OS_MACOSX)) //$NON-NLS-1$ //$NON-NLS-2$
					{
					if (e.stateMask == SWT.COMMAND && e.keyCode == SWT.F11)  //$NON-NLS-1$
					{
						ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
					}
					}
					else
					{
						if (e.stateMask == SWT.CTRL && e.keyCode == SWT.F11) //$NON-NLS-1$ //$NON-NLS-2$
						{
							ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
						}
					}
					// Enter applies whatever text is in the field, so a typed name that is not in
					// the list is also dispatched.
					if(isEnterButton(e.keyCode))
					{

						String value = ((Combo)e.widget).getText();
						changeFontStyle(value);
					}
				}
			});
			combo.addSelectionListener(new SelectionAdapter(){
	
				public void widgetSelected(SelectionEvent e) {
					// On Mac every selection is applied; elsewhere a selection made while a key is
					// down is ignored.
					if(!Platform.getOS().equals(Platform.OS_MACOSX) && bInKeyPressed)
						return;
					String value = combo.getText();
					changeFontStyle(value);
				}
		
			});
	
			combo.getAccessible().addAccessibleListener(
					new AccessibleAdapter(){
						public void getName(AccessibleEvent e)
						{
						}
					}	
			);
			
			combo.addMouseTrackListener(new MouseTrackListener(){
	
				public void mouseEnter(MouseEvent e) {
					// Styles are loaded lazily here; the visible count is then set to the full
					// item count so the list opens without scrolling.
					initCombo(combo);
					combo.setVisibleItemCount(combo.getItemCount());
		}
	
				public void mouseExit(MouseEvent e) {
				}
	
				public void mouseHover(MouseEvent e) {
				}
	
			});
			// The document control gets the reverse shortcut, moving focus from the document into
			// the combo.
			final Control docControl = ToolbarStateManager.getInstance().getCurrentDocViewer().getControl();
			final KeyListener docListener = new KeyListener()
			{
	
				public void keyPressed(KeyEvent e) {					
				}
		
				public void keyReleased(KeyEvent e) {
					if (Platform.getOS().equals(Platform.OS_MACOSX)) //$NON-NLS-1$ //$NON-NLS-2$
					{
					if (e.stateMask == SWT.COMMAND && e.keyCode == SWT.F11)  //$NON-NLS-1$
					{
						combo.setFocus();
					}
					}
					else
					{
						if (e.stateMask == SWT.CTRL && e.keyCode == SWT.F11) //$NON-NLS-1$ //$NON-NLS-2$
						{
							combo.setFocus();
						}
					}
				}
				
			};
			docControl.addKeyListener(docListener);
			// The document's listener goes with this combo.
			combo.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					// The document control may be disposed before the combo, so the listener is
					// removed only if it is still alive.
					if (!docControl.isDisposed())
						docControl.removeKeyListener(docListener);
				}
			});
		}
		logger.exiting(CLAZZ, "createControl", combo);
		return combo;
	}

	private void changeFontStyle(String style)
	{
		String styleName = style;
		Frame frame = toolbarState.getFrame();
		Dispatcher dispatcher;
		PropertyValue[] pv;

		// For example, choosing the new-style entry dispatches slot 5549 with Family=2, while
		// "Heading 1" dispatches .uno:StyleApply with Template="Heading 1" and Family=2.
		if(newStyle.equals(styleName))
		{
			dispatcher = frame.getDispatch( CREATESTYLE_SLOTID );
			pv = new PropertyValue[1];
			pv[0] = new PropertyValue();
			pv[0].Name = "Family";
			pv[0].Value = new Short( (short)currentFamily );
		} else {
			dispatcher = frame.getDispatch( UNO_COMMAND_ID );
			pv = new PropertyValue[2];
			pv[0] = new PropertyValue();
			pv[0].Name = "Template";
			pv[0].Value = styleName;
			pv[1] = new PropertyValue();
			pv[1].Name = "Family";
			pv[1].Value = new Short( (short)currentFamily );
		}
		
		dispatcher.dispatch( pv );
		// Focus returns to the document after every dispatch, so the user can keep typing.
		ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
	}
	
	/**
	 * Wraps the property read in a Runnable so it can run through BlockingUtility; obj stays null
	 * if either exception is caught, which initCombo treats as no list.
	 */
	class FillFontStyle implements Runnable{
		private XPropertySet pSet = null;
	    public Object obj = null;
		
		FillFontStyle(XPropertySet set) {
			pSet = set;
		}
		
		public void run() 
		{
		    try
		    {
                obj = pSet.getPropertyValue(PROP_NAME );
            } catch (UnknownPropertyException e)
            {
                logger.log(Level.WARNING, e.getMessage());
            } catch (WrappedTargetException e)
            {
                logger.log(Level.WARNING, e.getMessage());
            }
		}
		
	}

	private void initCombo(Combo combo)
	{
		logger.entering(CLAZZ, "initCombo", combo);

		// A missing window, page or part ends the method before update is called.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window == null)
			return;

        IWorkbenchPage page = window.getActivePage();
        if(page == null)
        	return;
        
        IViewPart  part = (IViewPart) page.getActivePart();
        if(part == null)
        	return;

        RichDocumentViewer viewer = (RichDocumentViewer) part.getAdapter(RichDocumentViewer.class);
        if (viewer != null) {

        try
        {
            IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // With an OLE object activated in place, the model comes from the in-place frame's
            // controller; otherwise it comes from the document component.
            boolean isOLE = ToolbarStateManager.getInstance().getCurrentToolbarState(win).isOLEActivated();
            XModel model = null ;
            if(isOLE)
                model = viewer.getInplaceFrame().getController().getModel();
            else
            {
                // Get the document component
                final XComponent component = viewer.getDocument().getXComponent();
                model = (XModel)UnoRuntime.queryInterface(XModel.class, component);
            }
            final XPropertySet proSet = (XPropertySet) UnoRuntime.queryInterface( XPropertySet.class, model );
            Object propValueObj = null;
            PropertyValue[] values = null;
			FillFontStyle o = new FillFontStyle(proSet);
			// The caller waits here, and obj is read only after the runnable has finished.
			BlockingUtility.runBlockingMethodWithUIInteraction(o);
			propValueObj = o.obj;
            // Any value other than a PropertyValue array ends the method before update is called.
            if(propValueObj != null && propValueObj instanceof PropertyValue[])
            {
                values = (PropertyValue[]) propValueObj;

			}
            else
                return;

			// Refilling is skipped when the combo already holds these styles, in order, plus the
			// trailing new-style entry.
			boolean same = values != null && values.length == (combo.getItemCount() - 1);
			// For example, values [A, B] against items [A, B, new style] gives a length match of 2
			// == 3 - 1 and equal names, so the combo is left alone.
			for(int i=0; same && i<values.length; i++)
				same = values[i].Value.toString().equals(combo.getItem(i));
			// Any of these returns also skips the update call at the end.
			if(values == null || values.length == 0 || same)
				return;

			if(combo!=null && combo.getItemCount()>0)		
			{
				// The old styles' indexes go with them.
				for(int i=0; i<combo.getItemCount(); i++)
					combo.setData(combo.getItem(i), null);
				// The data entries are keyed by item text and are cleared before removeAll, so
				// stale indexes cannot be selected later.
				combo.removeAll();
			}
 
			for(int i=0;i< values.length;i++)
			{
				combo.add(values[i].Value.toString());
				// Storing each name's position lets setValue select an entry from the style name
				// alone.
				combo.setData(values[i].Value.toString(),Integer.valueOf(i));
			}
			// With the new-style entry last, the item count is always values.length + 1, which the
			// sameness check above relies on.
			combo.add(newStyle);
			combo.setToolTipText(fontStyle);

		} catch (Exception ex) {
            logger.severe(ex.getLocalizedMessage());
		}
        }
		// removeAll drops the selection, so the current state is applied again after a refill.
		update(toolbarState);

		logger.exiting(CLAZZ, "initCombo");
	}

	public IAction getAction()
	{
		// The superclass result is discarded; the chevron action built from the combo is returned
		// instead.
		super.getAction();
		return createChevronMenuAction();
	}

	public IAction createChevronMenuAction()
	{
		logger.entering(CLAZZ, "createChevronMenuAction");
		if(combo == null || combo.isDisposed())
		{
			logger.exiting(CLAZZ, "createChevronMenuAction", null);
			return null;
		}
		// Check whether the item is pushed out of the visible toolbar area
		Rectangle groupBounds = toolItem.getParent().getBounds();
		int toolBarWidth = groupBounds.width;
		int toolBarHeight = groupBounds.height;
		Rectangle itemBounds = toolItem.getBounds();
		// The item counts as overflowed when its right or bottom edge passes the toolbar's bounds;
		// only then are the styles loaded here.
		if(itemBounds.x+itemBounds.width > toolBarWidth || itemBounds.y+itemBounds.height > toolBarHeight)
		{
			// Load items only when chevron menu is needed
			initCombo(combo);
		}
		// If the styles were never loaded, this is empty and the drop-down menu has no entries.
		String[] items = combo.getItems();
		List menuList = new ArrayList();
		for(int i=0; i<items.length;i++)
		{

			IAction action = new Action(){

				public void run() 
				{
					// Menu entry only lists the style, it does nothing when run
				}

			};

			action.setText(items[i]);
			action.setToolTipText(items[i]);
			menuList.add(new ActionContributionItem(action));
		}

		// Every entry's run is a no-op, so choosing a style from this menu applies nothing.
		IAction curAction = new DropDownAction(null,menuList);
		curAction.setText(fontStyle);
		curAction.setToolTipText(fontStyle);

		logger.exiting(CLAZZ, "createChevronMenuAction", curAction);
		return curAction;
	}
	
	public boolean isSeparator()
	{
		return false;
	}
	
	public void setValue(CommandState event)
	{
		if(event != null  && !combo.isDisposed())
		{
			Object obj = event.getState();
			if(obj instanceof com.sun.star.frame.status.Template)
			{
				styleTemplate = (Template) obj;
				if(styleTemplate != null && !combo.isDisposed())
				{
					combo.setEnabled(true);
					// For example, if "Body" was stored at index 3, the combo selects entry 3; an
					// unknown name is shown as plain text instead.
					Integer index = (Integer) combo.getData(styleTemplate.StyleName);
					if(index != null)
					{
						combo.select(index);
					} else {
						combo.setText(styleTemplate.StyleName);
					}
				}
			} else {
				// A state other than a Template only clears the selection, and the enabled flag is
				// left as it was.
				combo.deselectAll();
			}
		}
	}

	public void update(ToolbarState ts)
	{
		logger.entering(CLAZZ, "update", ts);
		if(ts == null)
		{
			return;
		}
		toolbarState = ts;
		// States are keyed by the control set id followed by ".uno:StyleApply".
		CommandState state = ts.getState(controlSetId+UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");
	}

	/**
	 * An item equals only itself.
	 */
	public boolean equals(Object obj)
	{
		return obj == this;
	}

	/**
	 * The hash stays the same when the combo is created or disposed.
	 */
	public int hashCode()
	{
		return super.hashCode();
	}
}

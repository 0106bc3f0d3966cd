/*
 * Shows the current page style in a status-bar label and offers a pop-up radio menu of the
 * document's page styles. When a toolbar state exists and no OLE object is active, createControl
 * reads the display name of every entry in the document's "PageStyles" family through UNO, then
 * builds the menu from those names. On macOS the reading runs on a background Job, and elsewhere
 * it runs inside an asyncExec on the UI thread. update looks up the command state for controlSetId
 * plus ".uno:StatusPageStyle" and hands it to setValue, which sets the label text, the tooltip and
 * the checked menu item. Choosing an item dispatches ".uno:StyleApply" with that style's name.
 * displayNames, menuItems, keyAndDisplayName and number are shared by the menu build, setValue and
 * dispose, and the menu is built only once displayNames has been filled.
 */
package com.ibm.symphony.ui.statusbar.spreadsheet;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyle;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.uno.Any;
import com.sun.star.uno.UnoRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PageStyleItem extends StatusbarContributionItem implements
		IExecutableExtension {

	String status = "                            ";

	/**
	 * Blank text shown when the control is created and restored by setDefault.
	 */
	String text = "                             ";
	/**
	 * Rebuilt from a resource string on each String state; setDefault reuses whatever value was
	 * set last.
	 */
	String tooltip = " ";

	
	private MenuItem[] menuItems;
	private Menu contextMenu;
	private SelectionListener sl ;
	private MenuItem currentMenuItem;
	/**
	 * Mnemonic counter for menu labels. It is reset to 1 when the menu is built and keeps counting
	 * as setValue appends items: three styles give "&1 ", "&2 " and "&3 ", and a style appended
	 * later gets "&4 ".
	 */
	private short number = 1;
	
	private String[] displayNames;
	/**
	 * Maps each MenuItem to its bare display name, which the listener sends as the Template
	 * argument because the item text carries the "&n " prefix.
	 */
	private Map keyAndDisplayName;
	
	private static Logger logger = Logger.getLogger(PageStyleItem.class.getPackage().getName());
	private static String CLAZZ = PageStyleItem.class.getName();
	
	public PageStyleItem() {
		UNO_COMMAND_ID = ".uno:StatusPageStyle";
	}
	
	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);
		
		final ToolbarState ts = ToolbarStateManager.getInstance()
				.getCurrentToolbarState(window);
		label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN);
		label.setSize(100, 20);
		
		label.setText(text);
		
		// Without a current state, or while an OLE object is active, no style list or menu is
		// built; the label then only reflects state passed to update.
		if (ts != null && !ts.isOLEActivated()) {
    		if (Platform.getOS().equals(Platform.OS_MACOSX)){
    			// The UNO reads run off the UI thread here, and the menu build is posted back to
    			// the UI thread only after initializePageStyles has returned.
    			Job job = new Job("Getting page style list"){
    
    				@Override
    				protected IStatus run(IProgressMonitor monitor) {
    					BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
    						public void run() {
    							initializePageStyles(ts);
    						}
    					});
    					
    					// SWT may only be accessed from the UI thread
    					Display.getDefault().asyncExec(new Runnable(){
    						public void run() {
    							initContextMenu(ts);
    						}
    					});
    					return Status.OK_STATUS;
    				}};
    				
    			job.schedule();
    		} else
    		{
    			// Both steps run inside one asyncExec on the UI thread, in order, so displayNames
    			// is set before initContextMenu reads it.
    			Display.getDefault().asyncExec(new Runnable(){
    				public void run(){
    					BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
    						public void run() {
    							initializePageStyles(ts);
    						}
    					});
    					initContextMenu(ts);
    				}
    			});
    			
    		}
    	}
		logger.exiting(CLAZZ, "createControl", label);
		return label;
	}

	/**
	 * Builds nothing when displayNames is still null, for example when the frame had no controller
	 * or reading the style families failed before the array was allocated. update still runs at
	 * the end, so the label reflects the current state either way.
	 */
	private void initContextMenu(final ToolbarState ts) {
		if (this.displayNames == null)
			return ;
		
		try{
			contextMenu = new Menu(label.getShell(), SWT.POP_UP);
			label.setMenu(contextMenu );
			sl = new SelectionListener(){
	    		public void widgetSelected(SelectionEvent e) {
	    			try {
	    				// Picking the item that is already checked dispatches nothing.
	    				if(e.widget != currentMenuItem)
	    				{
	    					String strTemplate=(String)keyAndDisplayName.get(e.widget);
	    					final ToolbarState status = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
	    				    Frame currentframe = status.getFrame();
	    				    Dispatcher dispatcher =
	    				    	currentframe.getDispatch(".uno:StyleApply");
	    				    
	    				    // Template carries the chosen style's display name, and Family is a
	    				    // fixed short value.
	    				    PropertyValue[] pv = new PropertyValue[2];
	    				    pv[0] = new PropertyValue();
	    				    pv[0].Name="Template";
	    				    pv[0].Value=strTemplate;
	    				    
	    				    pv[1] = new PropertyValue();
	    				    pv[1].Name="Family";
	    				    pv[1].Value=new Short((short) 8);
	    				    
	    				    dispatcher.dispatch(pv);
	    				    
	    				}
	    			}
	    			catch (Exception exception) {
	    				logger.log(Level.WARNING, exception.getMessage());
	    			}
	    		}
	    	
	    		@Override
	    		public void widgetDefaultSelected(SelectionEvent e) {}
	    	};	
	    	
			this.menuItems = new MenuItem[this.displayNames.length];
			// A rebuild starts with an empty map and numbering from 1.
			keyAndDisplayName = new HashMap();	
			number = 1;
	    	for(int i=0;i<this.displayNames.length;i++)
	    	{
	    		menuItems[i]=new MenuItem(contextMenu, SWT.RADIO);
	    		menuItems[i].setText(new StringBuilder("&").append(number++).append(" ").append(this.displayNames[i]).toString());
	    		keyAndDisplayName.put(menuItems[i], this.displayNames[i]);
	    		menuItems[i].addSelectionListener(sl);
	    	}
		}
		catch(SWTException e)
		{
			// A failed build is only logged; the update below still runs.
			logger.warning(e.getLocalizedMessage());
		}
		
    	if (ts != null)
			update(ts);
	}

	/**
	 * Gets the model from the frame's controller, then gets a service factory and a style-families
	 * supplier from it. It fills displayNames with the "DisplayName" property of each element of
	 * "PageStyles", in getElementNames order. Any exception is logged, and displayNames keeps
	 * whatever was assigned before the failure.
	 */
	private void initializePageStyles(ToolbarState ts) {
		logger.entering(CLAZZ, "initializePageStyles", ts);
		Frame frame = ts.getFrame();
		// With no controller the method returns early and displayNames stays unset, so no menu is
		// built.
		if (frame.getController() == null)
			return;
		Object xTextDocument = frame.getController().getModel();
		XMultiServiceFactory mxDocFactory = (XMultiServiceFactory) UnoRuntime
				.queryInterface(XMultiServiceFactory.class, xTextDocument);
		try {
			XStyle xStyle = (XStyle) UnoRuntime.queryInterface(XStyle.class,
					mxDocFactory.createInstance("com.sun.star.style.PageStyle"));
			XPropertySet set = (XPropertySet) UnoRuntime.queryInterface(
					XPropertySet.class, xStyle);

			XStyleFamiliesSupplier xSupplier = (XStyleFamiliesSupplier) UnoRuntime
					.queryInterface(XStyleFamiliesSupplier.class, xTextDocument);

			XNameAccess xFamilies = (XNameAccess) UnoRuntime.queryInterface(
					XNameAccess.class, xSupplier.getStyleFamilies());
			XNameContainer xFamily = (XNameContainer) UnoRuntime.queryInterface(
					XNameContainer.class, xFamilies.getByName("PageStyles"));
			String[] names = xFamily.getElementNames();
			this.displayNames = new String[names.length];

			for (int i = 0; i < names.length; i++) {
				XStyle xstyle = (XStyle) UnoRuntime.queryInterface(
						XStyle.class, xFamily.getByName(names[i]));
				XPropertySet xpropset = (XPropertySet) UnoRuntime
						.queryInterface(XPropertySet.class, xstyle);
				displayNames[i] = (String) xpropset.getPropertyValue("DisplayName");
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLAZZ, "initializePageStyles", "initialize PageStyles error!", e);
		}
		logger.exiting(CLAZZ, "initializePageStyles");
	}

	public String getType() {
		return "ComplexUNOCommand";
	}
	
	/**
	 * Keeps ts for later use and reads the state stored under controlSetId concatenated with the
	 * command id.
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		
		this.toolbarState = ts;
		CommandState state = this.toolbarState
				.getState(this.controlSetId + UNO_COMMAND_ID);
		setValue(state);
		logger.exiting(CLAZZ, "update");
	}

	/**
	 * An Any state means the default and blanks the label. A String is the current style name.
	 * States of any other type change nothing.
	 */
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);
		if (label == null || label.isDisposed())
			return;
		if (event != null) {
			if (event.getState() instanceof Any) { // default state
				setDefault();
			} else {
				if (event.getState() instanceof String) {
					String currentStyle=(String)event.getState();
					tooltip = ToolbarActionFactory.getResourceString("statusbar.spreadsheet.styleTip");
					// Replaces each "$(ARG1)" placeholder with the style name; quoteReplacement
					// keeps any '$' or '\' in the name literal.
					tooltip = Pattern.compile("\\$\\(ARG1\\)")
							.matcher(tooltip).replaceAll(Matcher.quoteReplacement(currentStyle));
					label.setText(currentStyle);
					
					// Unchecks the previous item before looking for the new one.
					if(currentMenuItem!=null && !currentMenuItem.isDisposed()) currentMenuItem.setSelection(false);currentMenuItem=null;
					if(this.menuItems!=null)
					{
						for(int i=0;i<this.menuItems.length;i++)
						{
							// Compares against the full item text, including the "&n " mnemonic
							// prefix.
							if((!this.menuItems[i].isDisposed())&&currentStyle.equalsIgnoreCase(this.menuItems[i].getText()))
							{
								currentMenuItem=this.menuItems[i];
								break;
							}
						}
						// When no item matched, a style name missing from the map gets a new radio
						// item with the next number, so styles that appear after the build are
						// added to the menu.
						if(currentMenuItem==null)
						{
							if(!this.keyAndDisplayName.containsValue((String)event.getState()) )
							{
								MenuItem newItem = new MenuItem(contextMenu, SWT.RADIO);
								newItem.setText(new StringBuilder("&").append(number++).append(" ").append((String)event.getState()).toString());
					    		keyAndDisplayName.put(newItem, (String)event.getState());
					    		newItem.addSelectionListener(sl);								
							}
							
							// Finds the item whose bare name equals the state, ignoring case.
							// HashMap iteration order decides which item wins if two names differ
							// only in case.
							for(Iterator iterator=this.keyAndDisplayName.keySet().iterator(); iterator.hasNext(); ){
								Object o=iterator.next();
								String temp=(String)keyAndDisplayName.get(o);
								if(temp.equalsIgnoreCase((String)event.getState()))
								{
									currentMenuItem=(MenuItem)o;
									break;
								}
							}
						}
					}
					if(currentMenuItem!=null && !currentMenuItem.isDisposed()) currentMenuItem.setSelection(true);
					label.setToolTipText(tooltip);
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
	 * Restores the blank text and keeps the last tooltip.
	 */
	private void setDefault() {
		logger.entering(CLAZZ, "setDefault");
		label.setText(text);
		label.setToolTipText(tooltip);
		logger.exiting(CLAZZ, "setDefault");
	}
	
	/**
	 * Disposes the items from the initial build, empties and drops the map, then disposes the
	 * menu. Disposing the menu in SWT also disposes items that setValue appended later.
	 */
	public void dispose(){
		if(this.menuItems!=null)
		{
			for(int i=0;i<this.menuItems.length;i++)
			{
				if (this.menuItems[i]!=null) this.menuItems[i].dispose();
			}
			
		}
		
		if (keyAndDisplayName!=null) 
		{
			keyAndDisplayName.clear();
			keyAndDisplayName = null;
		}
		if (contextMenu!=null) contextMenu.dispose();

		
        super.dispose();
    }
}

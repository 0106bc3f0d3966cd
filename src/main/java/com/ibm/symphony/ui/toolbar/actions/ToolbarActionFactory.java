/*
 * Reads toolbar item definitions from the "toolbarItems" extension point of the toolbar bundle
 * into a static map keyed by id, once, when the class loads, and then builds JFace actions from
 * those records on request. createAction turns an item into a push, radio, check-box or drop-down
 * action, resolving "%key" labels and tooltips through the toolbar resource bundle and building
 * menu entries from other registered items. createDrawingPanelAction does the same for
 * drawing-panel menus that may be split into groups, and createPreAction with the getPreviewAction
 * cache makes preview actions. The instance methods answer lookups on the same map: command id,
 * class name, drop-down status and the command ids of menu entries. Every path reads the shared
 * toolbarItems map, which initConfig fills before any lookup; getResourceString and
 * getImageDescriptor serve all the builders.
 */
package com.ibm.symphony.ui.toolbar.actions;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.formatting.NativeKeyFormatter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ToolbarActionFactory
{
    /**
     * Symbolic name of the bundle that declares the extension point and holds the icons, and the
     * base of the resource bundle name used by getResourceString.
     */
    private static final String		           TOOLBAR_BUNDLE_ID	               = "com.ibm.symphony.ui.toolbar";							//$NON-NLS-1$
    /**
     * Static initializers run in textual order, so this is created before the static block below,
     * and initConfig can use it through getInstance to construct inner ToolbarItem objects.
     */
    private static final ToolbarActionFactory	   instance	     = new ToolbarActionFactory();

    /**
     * Preview actions keyed by command id, created lazily by getPreviewAction.
     */
    private static HashMap	previewActionRegistry;

    /**
     * Ids of drop-down items whose default action is not the first menu entry; createAction picks
     * a different position for these and for the two create-new ids below.
     */
    private static final String		           DropdownIconWithSpecialDefalut_Wrap	               = "objectbar_graphic_Wrap";
    /**
     * Drawing-panel ids that get a fixed defaultIndex in createDrawingPanelAction.
     */
    private static final String		           DrawingPanelAction_FlowCharts	     = "drawingbar.flowcharts";
    private static final String		           DrawingPanelAction_Basicshapes	     = "drawingbar.basicshapes";
    
    private static final String		           SW_CreateNew	           = "sw_createNew";
    private static final String		           SD_CreateNew	           = "sd_createNew";
    private static final String		           SC_CreateNew	           = "sc_createNew";
	/**
	 * Prefixes searched for in resource strings on Mac OS X before they are replaced by native
	 * modifier symbols.
	 */
	private static final String CTRL = "Ctrl+";
	private static final String SHIFT = "Shift+";

    
    /**
     * Set before the static block below runs, so the logging in initConfig works during class
     * loading; moving that block above these fields would leave log null when initConfig runs.
     */
    private static Logger		log	= Logger.getLogger( ToolbarActionFactory.class.getPackage( ).getName( ) );
    private static String		CLAZZ	= ToolbarActionFactory.class.getName( );

    public static ToolbarActionFactory getInstance()
    {
        return instance;
    }

    private ToolbarActionFactory()
    {

    }
    
    /**
     * Parsed record of one Item element. It is an inner, non-static class, so initConfig needs the
     * factory instance to create it.
     */
    private class ToolbarItem
    {
        String id;
        String label;
        /**
         * Icon path relative to the bundle, or relative to its icons folder when given without
         * that prefix. In BiDi locales it is replaced by the icon_bidi attribute when one is
         * present.
         */
        String icon;
        String disabledIcon;
        String tooltip;
        /**
         * Expected to be push, radio, toggle, pulldown or dropdown, compared ignoring case; the
         * builders turn any other value into a push button.
         */
        String style;
        /**
         * Ids of flat menu entries in declaration order, with the marker "Seperator" standing for
         * a separator; null when no flat menu was parsed.
         */
        List menuItem;
        String commandId;
        /**
         * Kept in declaration order, which is the order getGroupIds returns.
         */
        LinkedHashMap groupMap;   //just for drawingPanelAction
        String classname;
        
        /**
         * After this, tooltip, style and commandId are never null, because initConfig only
         * overwrites them with attributes that are present; label, both icons and classname stay
         * null unless the extension supplies them.
         */
        public ToolbarItem(String id)
        {
        	this.id = "";
            this.id = id;
            this.label = null;
            this.icon = null;
            this.disabledIcon = null;
            this.tooltip = "";
            this.style = "push";
            this.commandId = "";
          	this.classname = null;
        }
        
        /**
         * A labelled set of menu entry ids inside a drawing-panel item; its list stays null until
         * the first entry is added.
         */
        private class Group
        {
            private List menuItem; 
            private String label;  
            private String id;  
            
            public Group(String id, String label)
            {
                this.label = label;
              	this.id = id;
            }
            
            public void addMenuItem(String id)
            {
                if ( menuItem == null )
                {
                    menuItem = new ArrayList( );
                }
                menuItem.add( id );
            }
            
            public List getMenuList()
            {
                return menuItem;
            }
            
            public String getName()
            {
                return label;
            }
            
            public boolean hasMenuItem()
            {
                if ( menuItem.size( ) > 0 )
                    return true;
                else
                    return false;
            }
            
        }
        
        public void addMenuItem(String id)
        {
            if ( menuItem == null )
            {
                menuItem = new ArrayList( );
            }
            menuItem.add( id );
        }
        
        /**
         * Adds an entry to a group that addGroup created earlier; an id for a group that is not in
         * the map is dropped. initConfig adds each group before reading that group's children.
         */
        public void addMenuItem(String gpId, String id)
        {
            if ( groupMap.containsKey( gpId ) )
            {
                ( (Group) groupMap.get( gpId ) ).addMenuItem( id );
            }
        }
        
        public void addGroup(String id, String label)
        {
            if ( groupMap == null )
            {
                groupMap = new LinkedHashMap( );
            }
            // A repeated group id replaces the earlier group and its entries, while the
            // LinkedHashMap keeps the key at its first position.
            groupMap.put( id, new Group(id, label) );
        }
        
        public boolean containGroups()
        {
            if ( groupMap == null || groupMap.isEmpty( ) )
                return false;
            else
                return true;
        }
        
        public int getGroupSize()
        {
            if ( groupMap == null )
            {
                return 0;
            }
            else
            {
                return groupMap.size( );
            }
        }
        
        /**
         * Returns null rather than an empty array when there are no groups; otherwise the ids come
         * in insertion order.
         */
        public String[] getGroupIds()
        {
            if ( !containGroups( ) )
            {
                return null;
            }
            else
            {
                Set keySet = groupMap.keySet( );
                String[] ids = new String[keySet.size( )];
                int i = 0;
                for ( Iterator iterator = keySet.iterator( ); iterator.hasNext( ); )
                {
                    ids[i++] = (String) iterator.next( );
                }
                return ids;
            }
        }
        
        /**
         * Returns null for an unknown group and also for a group that received no entries, since
         * its list is created only on the first add.
         */
        public List getMenuItems(String gpId)
        {
            if ( containGroups( ) && groupMap.containsKey( gpId ) )
            {
                return( (Group) groupMap.get( gpId ) ).getMenuList( );
            }
            else
            {
                return null;
            }
        }
        
        public String getGroupLabel(String gpId)
        {
            if ( containGroups( ) && groupMap.containsKey( gpId ) )
            {
                return( (Group) groupMap.get( gpId ) ).getName( );
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Decides from the platform NL string by prefix, so values such as "ar_EG" or "he_IL" match;
     * "iw" is the older Java code for Hebrew, so both Hebrew forms are recognized.
     */
    public static boolean isBiDi()
    {
        String locale = Platform.getNL();
        if (locale.startsWith("ar")
                || locale.startsWith("he")
                || locale.startsWith("iw"))
            return true;
        else
            return false;
    }
    /**
     * Reads the right-to-left bit of the active workbench window's shell, so the answer follows
     * the current window's orientation rather than the locale.
     */
    public static boolean isRTL()
    {
        if ((PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                .getStyle() & SWT.RIGHT_TO_LEFT) != 0)
            return true;
        else
            return false;
    }

    /**
     * Item id to ToolbarItem, created and filled by initConfig; the builders and lookups all read
     * it.
     */
    static Map toolbarItems;
    static boolean bInitialized	= false;
    /**
     * Parses the extension point when the class loads. createDrawingPanelAction depends on this,
     * because it does not call initConfig itself.
     */
    static
    {
    	initConfig();
    }
    /**
     * Synchronized and guarded by bInitialized, so only the first call builds the map and every
     * later call from the builders returns at once.
     */
    static synchronized void initConfig()
    {
        log.entering( CLAZZ, "initConfig" ); //$NON-NLS-1$

        if ( bInitialized )
            return;
        
        toolbarItems = new HashMap( );
        IExtensionRegistry registry = Platform.getExtensionRegistry( );
        Bundle bundle = Platform.getBundle( TOOLBAR_BUNDLE_ID );
        // If the bundle declares no such extension point, the map stays empty and every lookup
        // falls back to its unknown-id result.
        IExtensionPoint extension = registry.getExtensionPoint( bundle.getSymbolicName( ),
                "toolbarItems" );  //$NON-NLS-1$
        if ( extension != null )
        {
            IExtension[] extensions = extension.getExtensions( );
            ToolbarActionFactory factory = ToolbarActionFactory.getInstance( );
            for ( int i = 0; i < extensions.length; i++ )
            {
                IConfigurationElement[] configElements = extensions[i].getConfigurationElements( );
                for ( int j = 0; j < configElements.length; j++ )
                {
                    String name = configElements[j].getName( );
                    // Only elements named "Item" are read, and an Item without an id, or with an
                    // empty id, is skipped.
                    if ( name.equals( "Item" ) )  //$NON-NLS-1$
                    {
                        String itemID = configElements[j].getAttribute( "id" );  //$NON-NLS-1$
                        if ( itemID == null || itemID.length( ) < 1 )
                            continue;
                        
                        ToolbarItem item = factory.new ToolbarItem(itemID);
                        
                        // itemID is reused as a scratch variable for each attribute in turn; an
                        // absent attribute leaves the constructor default in place.
                        itemID = configElements[j].getAttribute( "label" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.label = itemID;
                        
                        itemID = configElements[j].getAttribute( "icon" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.icon = itemID;
                        
                        itemID = configElements[j].getAttribute( "disabledIcon" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.disabledIcon = itemID;
                        
                        // BiDi locales use the mirrored (RTL) icon variants when defined
                        if (isBiDi())
                        {
                            // These run after the plain icons are read so that they override them;
                            // when a _bidi attribute is missing, the plain icon stays.
                            itemID = configElements[j].getAttribute( "icon_bidi" );//$NON-NLS-1$
                            if ( itemID != null )
                                item.icon = itemID;
                            
                            itemID = configElements[j].getAttribute( "disabledIcon_bidi" );//$NON-NLS-1$
                            if ( itemID != null )
                                item.disabledIcon = itemID;
                        }
                        
                        itemID = configElements[j].getAttribute( "tooltip" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.tooltip = itemID;
                        
                        itemID = configElements[j].getAttribute( "commandId" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.commandId = itemID;

                        itemID = configElements[j].getAttribute( "classname" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.classname = itemID;

                        itemID = configElements[j].getAttribute( "style" );//$NON-NLS-1$
                        if ( itemID != null )
                            item.style = itemID;

                        // Children are read only for drop-down styles; children of any other style
                        // are ignored.
                        if ( item.style.equalsIgnoreCase( "pulldown" ) //$NON-NLS-1$
                                || item.style.equalsIgnoreCase( "dropdown" ) )//$NON-NLS-1$
                        {
                            IConfigurationElement[] elements = configElements[j].getChildren( );
                            if ( elements != null && elements.length > 0 )
                            {
                                // The name of the first child decides the layout for all children.
                                // "menuItem" in any case gives a flat menu in which every child
                                // adds its id. Any other name makes each child a group whose own
                                // children are the entries.
                                if ( elements[0].getName( )
                                        .equalsIgnoreCase( "menuItem" ) )
                                {
                                    item.menuItem = new ArrayList( );
                                    for ( int k = 0; k < elements.length; k++ )
                                    {
                                        itemID = elements[k].getAttribute( "id" );//$NON-NLS-1$
                                        // A "Seperator" child is stored as that marker even if it
                                        // has no id; any other child without an id is dropped.
                                        if ( elements[k].getName( )
                                                .equals( "Seperator" ) ) //$NON-NLS-1$
                                        {
                                            itemID = "Seperator"; //$NON-NLS-1$
                                        }
                                        if ( itemID != null )
                                            item.addMenuItem( itemID );
                                    }
                                }
                                else
                                {
                                    for ( int k = 0; k < elements.length; k++ )
                                    {
                                    	String id = elements[k].getAttribute( "id" ); //$NON-NLS-1$
                                    	String label = elements[k].getAttribute( "label" ); //$NON-NLS-1$
                                        // Group labels are resolved to text here, at parse time,
                                        // whereas item labels and tooltips keep their "%key" form
                                        // until an action is built.
                                        if ( label != null && label.startsWith( "%" ) ) //$NON-NLS-1$
                                        {
                                            label = getResourceString( label.substring( 1 ) );
                                        }
                                        // addGroup creates groupMap on first use, so the later
                                        // addMenuItem calls for this group find it.
                                        item.addGroup( id, label );

                                        IConfigurationElement[] child = elements[k].getChildren( );
                                        if ( child != null )
                                        {
                                            for ( int l = 0; l < child.length; l++ )
                                            {
                                                itemID = child[l].getAttribute( "id" );//$NON-NLS-1$
                                                if ( child[l].getName( )
                                                        .equals( "Seperator" ) ) //$NON-NLS-1$
                                                {
                                                    itemID = "Seperator"; //$NON-NLS-1$
                                                }
                                                if ( itemID != null )
                                                    item.addMenuItem( id, itemID );
                                            }
                                        }
                                    }
                                }
                            }
                        }  
                        
                        // A comma-separated id such as "a,b" registers separate items "a" and "b"
                        // with the same settings, and the joined id itself is not registered.
                        // Because the test is > 0, an id that starts with a comma is stored whole.
                        if ( item.id.indexOf( "," ) > 0 )
                        {
                            String[] ids = item.id.split( "," );
                            for ( int l = 0; l < ids.length; l++ )
                            {
                                ToolbarItem item1 = factory.new ToolbarItem(ids[l]);
                                
                                item1.disabledIcon = item.disabledIcon;
                                item1.icon = item.icon;
                                item1.label = item.label;
                                // All copies share one menu list object. classname and groups are
                                // not copied, so the copies keep their constructor defaults for
                                // them.
                                item1.menuItem = item.menuItem;
                                item1.style = item.style;
                                item1.tooltip = item.tooltip;
                                item1.commandId = item.commandId;
                                
                                // A later item with the same id overwrites an earlier one in the
                                // map.
                                toolbarItems.put( item1.id, item1 );
                            }
                            continue;
                        }
                        
                        toolbarItems.put( item.id, item );
                    } 
                } 
            }
        }
        // Set only after the loop finishes. If parsing throws, the flag stays false and the next
        // call starts again with a fresh map.
        bInitialized = true;
        log.exiting( CLAZZ, "initConfig" ); //$NON-NLS-1$
    }
    
    /**
     * Builds a preview action with the same style mapping and text rules as createAction, but with
     * no menu entries and no command id. An unknown id gives a PreviewAction named "null".
     */
    private static IAction createPreAction(String id)
    {
        log.entering( CLAZZ, "createPreAction", id ); //$NON-NLS-1$
        initConfig( );
        
        Object newAction = null;

        ToolbarItem item = (ToolbarItem) toolbarItems.get( id );
        if ( item == null )
        {
            newAction = new PreviewAction("null"); //$NON-NLS-1$
        }
        else
        {
            int actionStyle = IAction.AS_PUSH_BUTTON;

            // A style that matches none of these keeps the push-button default.
            if ( item.style.equalsIgnoreCase( "pulldown" ) //$NON-NLS-1$
                    || item.style.equalsIgnoreCase( "dropdown" ) )//$NON-NLS-1$
            {
                actionStyle = IAction.AS_DROP_DOWN_MENU;
            }
            else if ( item.style.equalsIgnoreCase( "radio" ) )//$NON-NLS-1$
            {
                actionStyle = IAction.AS_RADIO_BUTTON;
            }
            else if ( item.style.equalsIgnoreCase( "toggle" ) )//$NON-NLS-1$
            {
                actionStyle = IAction.AS_CHECK_BOX;
            }
            else if ( item.style.equalsIgnoreCase( "push" ) )//$NON-NLS-1$
            {
                actionStyle = IAction.AS_PUSH_BUTTON;
            }

            String actionName = item.id;
            PreviewAction curAction = new PreviewAction( actionName, actionStyle );

            if ( item.icon != null && item.icon.length( ) > 0 )
            {
                curAction.setImageDescriptor( getImageDescriptor( item.icon ) );
            }
            if ( item.disabledIcon != null && item.disabledIcon.length( ) > 0 )
            {
                curAction.setDisabledImageDescriptor( getImageDescriptor( item.disabledIcon ) );
            }
            // Text is first set from the tooltip so that an item without a label still shows text;
            // the label step below then overrides it.
            if ( item.tooltip != null && item.tooltip.startsWith( "%" ) )
            {
                curAction.setToolTipText( //$NON-NLS-1$
                        ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
                curAction.setText( //$NON-NLS-1$
                        ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
            }
            else
            {
                curAction.setToolTipText( item.tooltip );
                curAction.setText( item.tooltip );
            }
            // A "%key" label is looked up in the resource bundle without the percent sign. A label
            // with no percent sign is used as the text itself.
            if ( item.label != null && item.label.startsWith( "%" ) ) //$NON-NLS-1$
            {
                curAction.setText( getResourceString( item.label.substring( 1 ) ) );
            }
            else
            {
                curAction.setText( item.label );
            }
            
            // setText(item.label) with a null label has just replaced the tooltip text, so it is
            // restored here. tooltip is never null, so every item without a label takes this path;
            // for example, no label and tooltip "%copy" gives the bundle value of "copy" as text.
            if(item.label == null && item.tooltip != null)
            	curAction.setText(curAction.getToolTipText());
            
            curAction.setId( actionName );
            newAction = curAction;
        }
        
        log.exiting( CLAZZ, "createPreAction", newAction ); //$NON-NLS-1$

        return (IAction) newAction;
    }

    /**
     * Its initializer runs after the static block. A bundle that initConfig loads while resolving
     * group labels is therefore dropped, and getResourceString loads it again on its next call.
     */
    static private ResourceBundle resourceBundle = null;

    public static IAction createAction( String id )
    {
        // Unknown ids give a CommonAction named "null". Drop-down items get one action per menu
        // entry and are wrapped in a drop-down action; the item's icons, texts and command id are
        // then applied to the outermost action.
        log.entering( CLAZZ, "createAction", id ); //$NON-NLS-1$
        
        initConfig( );
        
        Object newAction = null;

        
        if ( newAction == null )
        {
            
            ToolbarItem item = (ToolbarItem) toolbarItems.get( id );
            if ( item == null )
            {
                newAction = new CommonAction("null"); //$NON-NLS-1$
            }
            else
            {
                int actionStyle = IAction.AS_PUSH_BUTTON;

                if ( item.style.equalsIgnoreCase( "pulldown" ) //$NON-NLS-1$
                        || item.style.equalsIgnoreCase( "dropdown" ) )//$NON-NLS-1$
                {
                    actionStyle = IAction.AS_DROP_DOWN_MENU;
                }
                else if ( item.style.equalsIgnoreCase( "radio" ) )//$NON-NLS-1$
                {
                    actionStyle = IAction.AS_RADIO_BUTTON;
                }
                else if ( item.style.equalsIgnoreCase( "toggle" ) )//$NON-NLS-1$
                {
                    actionStyle = IAction.AS_CHECK_BOX;
                }
                else if ( item.style.equalsIgnoreCase( "push" ) )//$NON-NLS-1$
                {
                    actionStyle = IAction.AS_PUSH_BUTTON;
                }

                String actionName = item.id;
                CommonAction action = null;
                action = new CommonAction( actionName, actionStyle );

                CommonAction curAction = action;

                
                // This is greater than zero only when a flat menu was parsed, that is, for
                // pulldown or dropdown items with menuItem children, or for split copies that
                // share such a list.
                int dropdownNumber = 0;
                if ( item.menuItem != null )
                    dropdownNumber = item.menuItem.size( );
                if ( dropdownNumber > 0 )
                {
                    List menuList = new ArrayList( );
                    
                    // Starts as the bare item action. If the chosen position holds a separator or
                    // an unregistered id, the wrapper's default stays this bare action.
                    IAction defaultAction = curAction;
                    
                    for ( int i = 0; i < dropdownNumber; i++ )
                    {
                        String menuitemId = (String) item.menuItem.get( i );
                        if ( menuitemId.equals( "Seperator" ) ) //$NON-NLS-1$
                        {
                            menuList.add( new Separator( ) );
                            continue;
                        }
                        // Unregistered ids are skipped without leaving a placeholder, but i still
                        // counts them. The default positions below therefore count every declared
                        // entry, separators included.
                        ToolbarItem menuitem = (ToolbarItem) toolbarItems.get( menuitemId );
                        if ( menuitem == null )
                        {
                            continue;
                        }
    
                        CommonAction curAction2 = null;
    
                        // A menu entry is a check box only when its own style is toggle; any other
                        // style, including radio, gives a push button.
                        actionStyle = IAction.AS_PUSH_BUTTON;
                        
                        if ( menuitem.style.equalsIgnoreCase( "toggle" ) )//$NON-NLS-1$
                            actionStyle = IAction.AS_CHECK_BOX;
    
                        // The parent's style picks the entry class: SubAction under a pulldown,
                        // CommonAction under a dropdown.
                        if (item.style.equalsIgnoreCase( "pulldown" )) //$NON-NLS-1$
                        {
                            curAction2 = new SubAction( menuitem.id, actionStyle );
                        }
                        else
                        {
                            curAction2 = new CommonAction( menuitem.id, actionStyle );
                        }
    
                        if ( menuitem.icon != null && menuitem.icon.length( ) > 0 )
                        {
                            curAction2.setImageDescriptor( getImageDescriptor( menuitem.icon ) );
                        }
                        if ( menuitem.disabledIcon != null && menuitem.disabledIcon.length( ) > 0 )
                        {
                            curAction2.setDisabledImageDescriptor( getImageDescriptor( menuitem.disabledIcon ) );
                        }
    
                        // For menu entries, label and tooltip are set independently, and there is
                        // no fallback from tooltip to text.
                        if ( menuitem.label != null && menuitem.label.startsWith( "%" ) ) //$NON-NLS-1$
                        {
                            curAction2.setText( //$NON-NLS-1$
                                    ToolbarActionFactory.getResourceString( menuitem.label.substring( 1 ) ) );
                        }
                        else
                        {
                            curAction2.setText( menuitem.label );
                        }
                        if ( menuitem.tooltip != null && menuitem.tooltip.startsWith( "%" ) )//$NON-NLS-1$
                        {
                            curAction2.setToolTipText( //$NON-NLS-1$
                                    ToolbarActionFactory.getResourceString( menuitem.tooltip.substring( 1 ) ) );
                        }
                        else
                        {
                            curAction2.setToolTipText( menuitem.tooltip );
                        }
    
                        // The entry takes its own command id, not the parent's.
                        if ( item.commandId != null )
                            curAction2.setCommandId( menuitem.commandId );
                        menuList.add( new ToolbarContributionItem( curAction2 ) );
                        
                        // The default entry is picked by declared position i: 2 for
                        // objectbar_graphic_Wrap and sc_createNew, 1 for sd_createNew, and 0 for
                        // every other id. For example, a menu ["a", "Seperator", "b"] on
                        // sc_createNew makes "b" the default, while a menu with only two entries
                        // leaves the bare action as default.
                        if ( item.id.equalsIgnoreCase( DropdownIconWithSpecialDefalut_Wrap )
                                || item.id.equalsIgnoreCase( SC_CreateNew ) )
                        {
                            if ( i == 2 )
                                defaultAction = curAction2;
                        }
                        else if (item.id.equalsIgnoreCase( SD_CreateNew ))
                        {
                            if(i == 1)
                            {
                                defaultAction = curAction2;
                            }
                        }
                        else
                        {
                            if ( i == 0 )
                                defaultAction = curAction2;
                        }
                        
                    }
                    
                    // From here on curAction is the wrapper, so the icon, text and command id set
                    // below go onto it and not onto the bare action built earlier.
                    if ( item.style.equalsIgnoreCase( "pulldown" ) ) //$NON-NLS-1$
                    {
                        curAction = new DropDownWithChangedDefaultAction(defaultAction, menuList);
                    }
                    else
                    {
                        curAction = new DropDownAction( defaultAction, menuList );
                    }
                }
                if ( item.icon != null && item.icon.length( ) > 0 )
                {
                	curAction.setImageDescriptor( getImageDescriptor( item.icon ) );
                }
                if ( item.disabledIcon != null && item.disabledIcon.length( ) > 0 )
                {
                	curAction.setDisabledImageDescriptor( getImageDescriptor( item.disabledIcon ) );
                }

                if ( item.tooltip != null && item.tooltip.startsWith( "%" ) )
                {
                    curAction.setToolTipText( //$NON-NLS-1$
                            ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
                    curAction.setText( //$NON-NLS-1$
                            ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
                }
                else
                {
                    curAction.setToolTipText( item.tooltip );
                    curAction.setText( item.tooltip );
                }
                
                // commandId defaults to "", so every action receives a command id, which may be
                // empty.
                if ( item.commandId != null )
                    curAction.setCommandId( item.commandId );
                
                if ( item.label != null && item.label.startsWith( "%" ) ) //$NON-NLS-1$
                {
                    curAction.setText( getResourceString( item.label.substring( 1 ) ) );
                }
                else
                {
                    curAction.setText( item.label );
                }
                
                if(item.label == null && item.tooltip != null)
                	curAction.setText(curAction.getToolTipText());
                
                // Only a pulldown wrapper whose final text is non-empty is flagged through
                // setHasText; dropdown wrappers and plain actions are not.
                if(curAction instanceof DropDownWithChangedDefaultAction && curAction.getText() !=null && curAction.getText().length() > 0)
                {
                	((DropDownWithChangedDefaultAction)curAction).setHasText(true);
                }
                // The action id is always the item id, which for split items is the single id and
                // not the comma-joined one.
                curAction.setId( actionName );
    
                newAction = curAction;
            }
           
        }

        log.exiting( CLAZZ, "createAction", newAction ); //$NON-NLS-1$

        return (IAction) newAction;
    }
    
    //return toolbar resource string from resource bundle
    public static String getResourceString(String key)
    {
        // Returns the key itself when the key or the whole bundle is missing, and null for a null
        // key. The bundle is loaded lazily; if loading fails, the field stays null and the next
        // call tries again.
        log.entering( CLAZZ, "getResourceString", key ); //$NON-NLS-1$

        if(key == null)
            return key;
        
        String macCommandSymbol = null;
        String macShiftSymbol = null;
        try
        {
            if (resourceBundle == null)
            {
                resourceBundle = ResourceBundle.getBundle(TOOLBAR_BUNDLE_ID + ".toolbar"); //$NON-NLS-1$
            }
            // On Mac OS X a value such as "Ctrl+C" is shown with the native Command symbol in
            // place of "Ctrl+". Only the Ctrl and Shift modifiers are converted.
            String ret = resourceBundle.getString(key);
            //To support Mac - convert Ctrl to command, only still support 2 key combination right now
            if(Platform.getOS().equals(Platform.OS_MACOSX))
            {
            	if(ret.indexOf(CTRL) >=0)
            	{
            		NativeKeyFormatter formatter = new NativeKeyFormatter();
            		macCommandSymbol = formatter.format(SWT.COMMAND);
            		// The pattern escapes the plus sign because replaceAll takes a regular
            		// expression.
            		ret = ret.replaceAll("Ctrl\\+", macCommandSymbol); //$NON-NLS-1$
            	}
            	if(ret.indexOf(SHIFT) >=0)
            	{
            		NativeKeyFormatter formatter = new NativeKeyFormatter();
            		macShiftSymbol = formatter.format(SWT.SHIFT);
            		ret = ret.replaceAll("Shift\\+", macShiftSymbol); //$NON-NLS-1$
            	}
            	// Both symbols are set only when the string contained both modifiers. In that case
            	// they are swapped, so "Ctrl+Shift+S" becomes Command, Shift, S and then Shift,
            	// Command, S, with Shift shown before Command.
            	if((macCommandSymbol != null) && (macShiftSymbol != null))
            	{
            		ret = ret.replaceAll(macCommandSymbol + macShiftSymbol, macShiftSymbol +macCommandSymbol);
            	}
            }
            return ret;
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    
    public static String getMessage(String key, Object[] args)
    {
        // The resolved string is used as a MessageFormat pattern with args filling its {0}, {1}
        // placeholders. A missing key makes the key itself the pattern.
        String src = getResourceString(key);
        MessageFormat message = new MessageFormat(src);
        return message.format(args);
    }

    //return image descriptor
    public static ImageDescriptor getImageDescriptor( String imageName )
    {
        // Names are resolved against the root of the toolbar bundle, with "icons/" added unless
        // the name already starts with it: "save.png" becomes "icons/save.png", while
        // "icons/x/save.png" is used as given.
        log.entering( CLAZZ, "getImageDescriptor", imageName ); //$NON-NLS-1$
        String iconPath = "icons/"; //$NON-NLS-1$
        ImageDescriptor imageDesc = null;
        
        // skip the "icons/" prefix if the name already contains it
        // Get the entries which are inside our plugin
        Bundle bundle = Platform.getBundle( TOOLBAR_BUNDLE_ID );
        if(imageName.startsWith("icons/"))//this is the path define in bundle id "com.ibm.symphony.ui.toolbar"
        	iconPath = "";//$NON-NLS-1$
        URL fullPathString = bundle.getEntry( iconPath + imageName );
        imageDesc = ImageDescriptor.createFromURL( fullPathString );
        if ( imageDesc == null )
            ImageDescriptor.getMissingImageDescriptor( );

        log.exiting( CLAZZ, "getImageDescriptor", imageDesc ); //$NON-NLS-1$

        return imageDesc;
    }

    /**
     * Builds a drawing-panel action. It returns null for an unknown id and for an item with neither
     * groups nor a menu. Items with groups become a DrawingPanelAction with one sub-action list per
     * group. Items with only a flat menu become a DrawingPanelAction2.
     */
    public static CommonAction createDrawingPanelAction(String id)
    {
        log.entering( CLAZZ, "createDrawingPanelAction", id ); //$NON-NLS-1$

        
        // Stays null when the id is not in the map, and that null is returned.
        CommonAction action = null;
        CommonAction subAction = null;
        
        int dropdownNumber = 0;
        ToolbarItem item = (ToolbarItem) toolbarItems.get( id );
        if ( item != null )
        {
            int style = IAction.AS_PUSH_BUTTON;
            // Only "pulldown" maps to a drop-down style here; "dropdown" falls through to a push
            // button.
            if ( item.style.equalsIgnoreCase( "pulldown" ) )//$NON-NLS-1$
            {
                style = IAction.AS_DROP_DOWN_MENU;
            }
            else if ( item.style.equalsIgnoreCase( "radio" ) )//$NON-NLS-1$
            {
                style = IAction.AS_RADIO_BUTTON;
            }
            else if ( item.style.equalsIgnoreCase( "toggle" ) )//$NON-NLS-1$
            {
                style = IAction.AS_CHECK_BOX;
            }
            else if ( item.style.equalsIgnoreCase( "push" ) )//$NON-NLS-1$
            {
                style = IAction.AS_PUSH_BUTTON;
            }
            
            if ( item.containGroups( ) )
            {
                action = new DrawingPanelAction(item.id, style);
                
                String[] gpIds = item.getGroupIds( );
                // gpIds cannot be null here, because containGroups returned true.
                for ( int i = 0; i < gpIds.length; i++ )
                {
                    List subActions = new ArrayList( );
                    
                    List menuList = item.getMenuItems( gpIds[i] );
                    String gpLabel = item.getGroupLabel( gpIds[i] );
                    
                    // A group without children has no menu list.
                    dropdownNumber = menuList == null ? 0 : menuList.size( );
                    for ( int k = 0; k < dropdownNumber; k++ )
                    {
                        String subId = (String) menuList.get( k );
                        // "Seperator" markers name no registered item and are skipped like unknown
                        // ids, so drawing-panel groups contain no separators.
                        ToolbarItem subItem = (ToolbarItem) toolbarItems.get( subId );

                        if ( subItem == null )
                        {
                            continue;
                        }

                        // Sub-actions are built with the default style of the single-argument
                        // constructor, whatever the entry's own style is.
                        subAction = new CommonAction( subItem.id );

                        if ( subItem.icon != null && subItem.icon.length( ) > 0 )
                        {
                            subAction.setImageDescriptor( getImageDescriptor( subItem.icon ) );
                        }
                        if ( subItem.disabledIcon != null && subItem.disabledIcon.length( ) > 0 )
                        {
                            subAction.setDisabledImageDescriptor( getImageDescriptor( subItem.disabledIcon ) );
                        }
                        if ( subItem.tooltip != null && subItem.tooltip.startsWith( "%" ) )//$NON-NLS-1$
                        {
                            subAction.setToolTipText( //$NON-NLS-1$
                                    ToolbarActionFactory.getResourceString( subItem.tooltip.substring( 1 ) ) );
                            subAction.setText( //$NON-NLS-1$
                                    ToolbarActionFactory.getResourceString( subItem.tooltip.substring( 1 ) ) );
                        }
                        else
                        {
                            subAction.setToolTipText( subItem.tooltip );
                            subAction.setText( subItem.tooltip );
                        }
                        // The label is applied after the tooltip text, with no tooltip fallback
                        // when the label is null.
                        if ( subItem.label != null && subItem.label.startsWith( "%" ) ) //$NON-NLS-1$
                        {
                            subAction.setText( getResourceString( subItem.label.substring( 1 ) ) );
                        }
                        else
                        {
                            subAction.setText( subItem.label );
                        }

                        if ( subItem.commandId != null )
                            subAction.setCommandId( subItem.commandId );
                        subActions.add( subAction );
                    }
                    ( (DrawingPanelAction) action ).addGroup( gpIds[i],
                            gpLabel,
                            subActions );
                }
            }
            else if ( item.menuItem != null )
            {
                action = new DrawingPanelAction2(item.id, style);

                dropdownNumber = item.menuItem.size( );
                for ( int i = 0; i < dropdownNumber; i++ )
                {
                    String subId = (String) item.menuItem.get( i );
                    ToolbarItem subItem = (ToolbarItem) toolbarItems.get( subId );

                    if ( subItem == null )
                    {
                        continue;
                    }

                    subAction = new CommonAction( subItem.id );

                    if ( subItem.icon != null && subItem.icon.length( ) > 0 )
                    {
                        subAction.setImageDescriptor( getImageDescriptor( subItem.icon ) );
                    }
                    if ( subItem.disabledIcon != null && subItem.disabledIcon.length( ) > 0 )
                    {
                        subAction.setDisabledImageDescriptor( getImageDescriptor( subItem.disabledIcon ) );
                    }
                    if ( subItem.tooltip != null && subItem.tooltip.startsWith( "%" ) )//$NON-NLS-1$
                    {
                        subAction.setToolTipText( //$NON-NLS-1$
                                ToolbarActionFactory.getResourceString( subItem.tooltip.substring( 1 ) ) );
                        subAction.setText( //$NON-NLS-1$
                                ToolbarActionFactory.getResourceString( subItem.tooltip.substring( 1 ) ) );
                    }
                    else
                    {
                        subAction.setToolTipText( subItem.tooltip );
                        subAction.setText( subItem.tooltip );
                    }
                    if ( subItem.label != null && subItem.label.startsWith( "%" ) ) //$NON-NLS-1$
                    {
                        subAction.setText( getResourceString( subItem.label.substring( 1 ) ) );
                    }
                    else
                    {
                        subAction.setText( subItem.label );
                    }

                    if ( subItem.commandId != null )
                        subAction.setCommandId( subItem.commandId );
                    ( (DrawingPanelAction2) action ).add( subAction );
                }
            }
            else
            {
                // An item with neither groups nor a flat menu returns null before any of its
                // properties are applied.
                log.exiting( CLAZZ, "createDrawingPanelAction" ); //$NON-NLS-1$
                return null;
            }

            if ( item.icon != null && item.icon.length( ) > 0 )
            {
                action.setImageDescriptor( getImageDescriptor( item.icon ) );
            }
            if ( item.disabledIcon != null && item.disabledIcon.length( ) > 0 )
            {
                action.setDisabledImageDescriptor( getImageDescriptor( item.disabledIcon ) );
            }
            if ( item.tooltip != null && item.tooltip.startsWith( "%" ) )//$NON-NLS-1$
            {
                action.setToolTipText( //$NON-NLS-1$
                        ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
                action.setText( //$NON-NLS-1$
                        ToolbarActionFactory.getResourceString( item.tooltip.substring( 1 ) ) );
            }
            else
            {
                action.setToolTipText( item.tooltip );
                action.setText( item.tooltip );
            }
            if ( item.label != null && item.label.startsWith( "%" ) ) //$NON-NLS-1$
            {
                action.setText( getResourceString( item.label.substring( 1 ) ) );
            }
            else
            {
                action.setText( item.label );
            }
            if ( item.commandId != null )
                action.setCommandId( item.commandId );
            
            // The cast to DrawingPanelAction succeeds only if this item was built with groups; an
            // item with a flat menu becomes a DrawingPanelAction2 instead.
            if ( item.id.equalsIgnoreCase( DrawingPanelAction_FlowCharts ) )
            {
                ( (DrawingPanelAction) action ).defaultIndex = 6;
            }
            if ( item.id.equalsIgnoreCase( DrawingPanelAction_Basicshapes ) )
            {
                ( (DrawingPanelAction) action ).defaultIndex = 2;
            }
        }

        log.exiting( CLAZZ, "createDrawingPanelAction" ); //$NON-NLS-1$
        return action;
    }
    
    public String getUnoId(String toolbarItemId)
    {
        // Returns null when the map was never built, for an id that contains "divider" anywhere,
        // and for an unknown id. A known item with no commandId attribute gives "".
        if ( toolbarItems == null )
            return null;
        
    	if(toolbarItemId.indexOf("divider") >=0)
    		return null;
    	
    	ToolbarItem item = (ToolbarItem)toolbarItems.get(toolbarItemId);
    	if(item == null)
    		return null;
    	
    	return item.commandId;
    }
    
    public boolean isDropdownToolbarItem(String toolbarItemId)
    {   
        // True only for a registered item whose style is pulldown or dropdown, in any case;
        // divider ids and unknown ids give false.
        boolean isDropdown = false;
        
        if (toolbarItems == null)
            return isDropdown;
        
        if(toolbarItemId.indexOf("divider") >=0)
            return isDropdown;
        
        ToolbarItem item = (ToolbarItem)toolbarItems.get(toolbarItemId);
        if((item != null) && (item.style.equalsIgnoreCase( "pulldown" ) || item.style.equalsIgnoreCase( "dropdown" )))//$NON-NLS-1$ //$NON-NLS-2$
            isDropdown = true;
        
        return isDropdown;
    }

    /**
     * Returns the command ids of a dropdown's menu entries, in menu order, or null when the item
     * is not a dropdown or has no menu. An entry that names no registered item, such as a
     * separator, gives "".
     */
    public String[] getSubUnoId(String toolbarItemId)
    {
        String[] unoIds = null;
        
        if(!isDropdownToolbarItem(toolbarItemId))
            return unoIds;

        // The item is not null here, because isDropdownToolbarItem returned true only for a
        // registered id.
        ToolbarItem item = (ToolbarItem)toolbarItems.get(toolbarItemId);
        if((item.menuItem != null) && (item.menuItem.size() > 0))
        {
            Object[] subItems = item.menuItem.toArray();
            unoIds = new String[subItems.length];
            for(int i= 0; i < subItems.length; ++i)
            {
                // The result has one slot for every declared entry, so index i matches menu
                // position i, separators included.
                ToolbarItem subItem = (ToolbarItem)toolbarItems.get(subItems[i].toString());
                unoIds[i] = subItem == null ? "" : subItem.commandId;
            }
            return unoIds;
        }
        return unoIds;
    }
    
    public String getClassName(String toolbarItemId)
    {
    	// Only an item declared with a classname attribute has one; split items created from a
    	// comma-separated id have none.
    	String classname = null;
    	if(toolbarItems != null)
    	{
    		ToolbarItem item = (ToolbarItem)toolbarItems.get(toolbarItemId);
    		if(item !=null)
    			classname = item.classname ;
    	}
    	return classname;
    }
    
    public static PreviewAction getPreviewAction(String command)
    {
        // The cache is created on first use. Each command is built once through createPreAction,
        // and later calls return that same instance.
        if(previewActionRegistry == null)
            previewActionRegistry = new HashMap();
        
        PreviewAction action = (PreviewAction)previewActionRegistry.get(command); 
        if(action == null)
        {
            action = (PreviewAction)createPreAction(command);
            // Unknown commands are cached too, each mapped to its own preview action named "null".
            previewActionRegistry.put(command,action);
        }
        return action;
    }
}

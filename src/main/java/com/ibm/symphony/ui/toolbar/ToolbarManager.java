/*
 * Keeps the program's toolbars as control sets, turns them into Eclipse extension-registry
 * contributions, and drives their visibility and toolbar-menu labels through ControlSetHelper.
 * Control sets live in two maps: dynamic ones, and static file bars. Lookups try the dynamic map
 * first. registerToolbarExtensions contributes one XML extension per dynamic set. The tracker
 * handler counts the extensions that arrive and, once the count reaches the number of sets that
 * registered, applies the active window's ToolbarState through updateToolbarVisiblity. The
 * visibility handlers set the shared static isToolbarVisibleChanging flag around their calls, and
 * most of them pass update false for every bar and true on the final call.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.symphony.baseshell.PreferenceHelper;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;

/**
 * A single instance shared through getInstance; EventManager supplies the listener list behind the
 * property-change methods near the end of the class.
 */
public class ToolbarManager extends EventManager {

	/**
	 * Logger named after the package, shared by every instance and static helper here.
	 */
	static private Logger logger = Logger
			.getLogger(ToolbarManager.class.getPackage().getName());
	/**
	 * Source-class name passed to every logger.entering/exiting call.
	 */
	static private String CLAZZ = ToolbarManager.class.getName();

	/**
	 * Under Eclipse job rules, a rule that conflicts only with itself makes jobs scheduled with
	 * TOOLBAR_JOB_RULE run one at a time, with no effect on jobs under other rules.
	 */
	public static final ISchedulingRule TOOLBAR_JOB_RULE = new ISchedulingRule() {

		public boolean contains(ISchedulingRule rule) {
			return this.equals(rule);
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return this.equals(rule);
		}

		@Override
		public String toString() {
			return "TOOLBAR_JOB_RULE";
		}
	};

	/**
	 * Namespace half of the extension point that getControlSetExtensionPoint looks up;
	 * EXTENSION_POINT_ID is the simple-id half.
	 */
	private static final String CONTROLSETS_EXTENSION_ID = "com.ibm.rcp.ui"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "controlSets"; //$NON-NLS-1$

	/**
	 * Result codes of beforeRemoveExtension. NON_EDITOR_OPEN is returned when no ToolbarState is
	 * given; the other four combine context-sensitive or not with visible or not.
	 */
	private static final int NON_EDITOR_OPEN = 0;
	private static final int CS_INVISIBLE = 1;
	private static final int CS_VISIBLE = 2;
	private static final int NON_CS_INVISIBLE = 3;
	private static final int NON_CS_VISIBLE = 4;

	/**
	 * Dynamic control sets keyed by control-set id; stays null until the first
	 * addDynamicControlSet.
	 */
	private HashMap toolbarList = null;

	/**
	 * Number of sets whose contribution failed in registerToolbarExtensions; getRegSetsNum
	 * subtracts it so the tracker threshold counts only contributions that can arrive.
	 */
	private int failRegisterNum = 0;
	
	/**
	 * Static control sets (the file bars), keyed by id; null until the first addStaticControlSet.
	 */
	private HashMap staticToolbarMap = null;
	/**
	 * Created lazily on the calling thread's Display by putImage or getImage.
	 */
	private static ImageRegistry imgRegistry;
	/**
	 * Maps a workbench window to its own map of action id to Action.
	 */
	private HashMap actionListMap = new HashMap();

	private final static ToolbarManager instance = new ToolbarManager();

	/**
	 * Raised by each extension the tracker reports added and lowered by each one removed; compared
	 * against getRegSetsNum.
	 */
	public static int addExtensionCount = 0;
	/**
	 * Becomes true once addExtensionCount reaches the threshold; registerToolbarExtensions then
	 * does nothing.
	 */
	public static boolean isExtRegistered = false;

	/**
	 * True while this class changes bar visibility itself, so listeners can tell a programmatic
	 * change from one the user made.
	 */
	static public boolean isToolbarVisibleChanging = false;
	/**
	 * Set by loadCustomizeState once the editor toolbar state has been built.
	 */
	static public boolean isEditorStateCreated = false;

	/**
	 * Page id that toolbarPrefAction opens in the preference dialog.
	 */
	public static final String PREFERENCE_TOOLBAR = "com.ibm.symphony.ui.toolbar.preferences.ToolbarPage"; //$NON-NLS-1$
			
	public static final String WRITER_FILEBAR_ID = "com.ibm.symphony.ui.toolbar.writer.filebar";							//$NON-NLS-1$
	public static final String PRESENTATION_FILEBAR_ID = "com.ibm.symphony.ui.toolbar.presentation.filebar";				
	public static final String SPREADSHEET_FILEBAR_ID = "com.ibm.symphony.ui.toolbar.spreadsheet.filebar";				
	/**
	 * Chosen by getStatusBarId instead of WRITER_STATUSBAR_ID for writer documents on Mac OS X.
	 */
	public static final String WRITER_STATUSBAR_MACOS_ID = "com.ibm.symphony.ui.statusbar.writer.statusbar.MacOS";												
	public static final String WRITER_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.writer.statusbar";				
	public static final String PRESENTATION_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.presentation.statusbar";		
	public static final String SPREADSHEET_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.spreadsheet.statusbar";
	public static final String WRITER_PRINTPREVIEW_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.writer.statusbar2";
	/**
	 * Same string as PRESENTATION_STATUSBAR_ID, so a presentation uses one status bar for normal
	 * view and print preview.
	 */
	public static final String PRESENTATION_PRINTPREVIEW_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.presentation.statusbar";
	public static final String SPREADSHEET_PRINTPREVIEW_STATUSBAR_ID = "com.ibm.symphony.ui.statusbar.spreadsheet.statusbar2";

	/**
	 * Field initializers run before this body, so exthandler already exists when it is registered.
	 * The tracker then reports only extensions on the controlSets point.
	 */
	private ToolbarManager() {
		ControlSetHelper.getInstance().getControlSetIds();

		PlatformUI
				.getWorkbench()
				.getExtensionTracker()
				.registerHandler(exthandler,
						ExtensionTracker.createExtensionPointFilter(getControlSetExtensionPoint()));
	}

	/**
	 * Returns the dynamic set ids in HashMap iteration order, which is unspecified, or null if no
	 * dynamic set has been added.
	 */
	public String[] getControlSetIDs() {
		
		if (toolbarList == null) {
			return null;
		}
		
		Object[] objs = toolbarList.keySet().toArray();
		String[] strs = new String[objs.length];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = objs[i].toString();
		}
		return strs;
	}
	
	/**
	 * Same as getControlSetIDs for the static map: null when no static set exists, otherwise its
	 * ids in unspecified order.
	 */
	public String[] getStaticControlSetIDs() {
		
		if (staticToolbarMap == null) {
			return null;
		}
		
		Object[] objs = staticToolbarMap.keySet().toArray();
		String[] strs = new String[objs.length];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = objs[i].toString();
		}
		return strs;
	}

	/**
	 * Counts controlSets extensions as the registry reports them.
	 */
	private IExtensionChangeHandler exthandler = new IExtensionChangeHandler() {

		public void addExtension(IExtensionTracker arg0, IExtension extension) {
			addExtensionCount++;
			// Because the test is >=, every addition from the threshold on reapplies the state.
			// Example: 10 dynamic sets, 1 failed, so the threshold is 9; the 9th and any later
			// addition both trigger.
			if (addExtensionCount >= getRegSetsNum()) {
				isExtRegistered = true;
				IWorkbenchWindow win = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				// No state for the active window means the flag and logs are still set but
				// visibility is left alone.
				ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(
						win);
				if (ts != null) {
					updateToolbarVisiblity(ts);
				}
				logger.info("addExtention:" + addExtensionCount);
				logger.info("Add Extension End: " + System.currentTimeMillis());
			}
		}

		// A removal lowers the count, so the remove-then-add done by updateToolbarExtension brings
		// it back to the threshold and reapplies the state.
		public void removeExtension(IExtension extension, Object[] arg1) {
			addExtensionCount--;
		}
	};

	/**
	 * Wraps the single controlSets point in the array that
	 * ExtensionTracker.createExtensionPointFilter expects.
	 */
	private IExtensionPoint[] getControlSetExtensionPoint() {
		logger.entering(CLAZZ, "getControlSetExtensionPoint"); //$NON-NLS-1$
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint(CONTROLSETS_EXTENSION_ID,
						EXTENSION_POINT_ID);

		logger.exiting(CLAZZ, "getControlSetExtensionPoint", extensionPoint); //$NON-NLS-1$
		return new IExtensionPoint[] { extensionPoint };
	}

	/**
	 * Example: 12 dynamic set ids with 2 failed contributions gives 10. It needs toolbarList to
	 * have been filled, because getControlSetIDs returns null before that.
	 */
	protected int getRegSetsNum() {
		return getControlSetIDs().length - failRegisterNum;
	}

	public static ToolbarManager getInstance() {
		return instance;
	}

	/**
	 * Asks the set for its XML (isShown is passed through), encodes it as UTF-8 and adds it as a
	 * non-persistent contribution from this bundle; returns the registry's result. A null bar or
	 * an NPE while building the XML yields false without touching the registry.
	 */
	public boolean addToolbarExtension(ControlSet bar, boolean isShown) {
		logger.entering(CLAZZ, "addToolbarExtension", bar); //$NON-NLS-1$

		if (bar == null) {
			return false;
		}

		String xmlsrc = null;
		boolean result = false;
		try {
			xmlsrc = bar.getXMLsrc(isShown);
		} catch (NullPointerException e) {
			logger.severe("Fail to generate XML. " + e.getLocalizedMessage());
		}
		if (xmlsrc != null) {
			IExtensionRegistry reg = RegistryFactory.getRegistry();

			// The temporary user token authorizes adding the contribution; removeToolbarExtension
			// presents the same token to remove it again. The cast needs the registry to be the
			// Eclipse ExtensionRegistry implementation.
			Object key = ((ExtensionRegistry) reg).getTemporaryUserToken();
			Bundle bundle = Activator.getDefault().getBundle();
			IContributor contributor = ContributorFactoryOSGi
					.createContributor(bundle);
			ByteArrayInputStream is = null;
			// UTF-8 is a charset every Java runtime must support, so the catch branch does not run
			// in practice.
			try {
				is = new ByteArrayInputStream(xmlsrc.getBytes("UTF-8")); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				logger.logp(Level.SEVERE, CLAZZ, "addToolbarExtension", //$NON-NLS-1$
						"unsupported encoding exception", e); //$NON-NLS-1$
			}

			// persist is false, so the registry does not cache this contribution across sessions;
			// name and translation bundle are left null.
			result = reg.addContribution(is, contributor, false, null, null,
					key);
		}

		logger.exiting(CLAZZ, "addToolbarExtension"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Scans every extension in the toolbar namespace and removes each one whose simple id matches,
	 * so duplicates are all removed; a match-free id changes nothing.
	 */
	public void removeToolbarExtension(String extensionId) {
		logger.entering(CLAZZ, "removeToolbarExtension", extensionId); //$NON-NLS-1$

		IExtensionRegistry _extRegistry = RegistryFactory.getRegistry();
		IExtension cExt;

		try {
			IExtension[] extension = _extRegistry
					.getExtensions("com.ibm.symphony.ui.toolbar"); //$NON-NLS-1$
			for (int i = 0; i < extension.length; i++) {
				cExt = extension[i];
				if (cExt.getSimpleIdentifier() != null
						&& cExt.getSimpleIdentifier().equals(extensionId)) {
					_extRegistry.removeExtension(cExt, ((ExtensionRegistry) _extRegistry).getTemporaryUserToken());
				}
			}
		} catch (IllegalArgumentException x) {
			// An IllegalArgumentException from the registry is logged twice, once with its stack
			// and once as a warning, and the remaining extensions are not scanned.
			logger.logp(Level.SEVERE, CLAZZ, "removeToolbarExtension", //$NON-NLS-1$
					"Illegal Argument Exception", x); //$NON-NLS-1$
			logger.log(Level.WARNING, x.getMessage());
		}

		logger.exiting(CLAZZ, "removeToolbarExtension"); //$NON-NLS-1$
	}

	/**
	 * Dynamic sets take precedence: if an id is in both maps, the dynamic set is returned. Returns
	 * null when neither map has the id.
	 */
	public ControlSet getControlSet(String controlSetId) {
		logger.entering(CLAZZ, "getControlSet", controlSetId); //$NON-NLS-1$
		ControlSet toolbar = null;
		
		toolbar = getDynamicControlSet(controlSetId);
		if (toolbar == null) {
			toolbar = getStaticControlSet(controlSetId);
		} 

		logger.exiting(CLAZZ, "getControlSet", toolbar); //$NON-NLS-1$
		return toolbar;
	}
	
	/**
	 * Null when the dynamic map has not been created or lacks the id.
	 */
	public ControlSet getDynamicControlSet(String controlSetId) {
		
		logger.entering(CLAZZ, "getDynamicControlSet", controlSetId); //$NON-NLS-1$
		ControlSet toolbar = null;
		
		if (toolbarList != null && toolbarList.containsKey(controlSetId)) {
			toolbar = (ControlSet) toolbarList.get(controlSetId);
		}
		
		logger.exiting(CLAZZ, "getDynamicControlSet", toolbar); //$NON-NLS-1$
		return toolbar;
	}
	
	/**
	 * Null when the static map has not been created or lacks the id.
	 */
	public ControlSet getStaticControlSet(String controlSetId) {
		
		logger.entering(CLAZZ, "getStaticControlSet", controlSetId); //$NON-NLS-1$
		ControlSet toolbar = null;
		
		if (staticToolbarMap != null && staticToolbarMap.containsKey(controlSetId)) {
			toolbar = (ControlSet) staticToolbarMap.get(controlSetId);
		}
		
		logger.exiting(CLAZZ, "getStaticControlSet", toolbar); //$NON-NLS-1$
		return toolbar;
	}

	/**
	 * isStatic selects the map; the same first-one-wins rule applies to both.
	 */
	public void addControlSet(ControlSet toolbar, boolean isStatic) {
		logger.entering(CLAZZ, "addControlSet", toolbar); //$NON-NLS-1$
		
		if (isStatic) {
			addStaticControlSet(toolbar);
		} else {
			addDynamicControlSet(toolbar);
		}
		
		logger.exiting(CLAZZ, "addControlSet"); //$NON-NLS-1$
	}
	
	/**
	 * The first set added under an id is kept; a later set with the same id is ignored rather than
	 * replacing it. toolbar must be non-null.
	 */
	public void addDynamicControlSet(ControlSet toolbar) {
		logger.entering(CLAZZ, "addDynamicControlSet", toolbar); //$NON-NLS-1$
		if (toolbarList == null) {
			toolbarList = new HashMap();
		}
		if (!toolbarList.containsKey(toolbar.getControlSetId())) {
			toolbarList.put(toolbar.getControlSetId(), toolbar);
		}	
		logger.exiting(CLAZZ, "addDynamicControlSet"); //$NON-NLS-1$
	}
	
	/**
	 * Same first-one-wins rule as addDynamicControlSet, for the static map.
	 */
	public void addStaticControlSet(ControlSet toolbar) {
		logger.entering(CLAZZ, "addStaticControlSet", toolbar); //$NON-NLS-1$
		if (staticToolbarMap == null) {
			staticToolbarMap = new HashMap();
		}

		if (!staticToolbarMap.containsKey(toolbar.getControlSetId())) {
			staticToolbarMap.put(toolbar.getControlSetId(), toolbar);
		}

		logger.exiting(CLAZZ, "addStaticControlSet"); //$NON-NLS-1$
	}

	/**
	 * Filters the window's toolbar-menu ids to those starting with the program's UI package
	 * prefix. The first pass counts matches to size the array and the second copies them in their
	 * original order. Example: five ids with two matches gives a two-element array.
	 */
	public String[] getControlSetIds(IWorkbenchWindow window) {
		logger.entering(CLAZZ, "getControlSetIds", window); //$NON-NLS-1$
		ControlSetHelper helper = ControlSetHelper.getInstance();

		String[] ids = helper.getIdsInToolBarMenu(window);
		int count = 0;
		for (int i = 0; i < ids.length; i++) {
			if(ids[i].startsWith("com.ibm.symphony.ui")){
				count++;
			}
		}
		String[] controlsets = new String[count];
		int index = 0;
		for (int i = 0; i < ids.length; i++) {
			if(ids[i].startsWith("com.ibm.symphony.ui")){
				controlsets[index] = ids[i];
				index++;
			}
		}
		logger.exiting(CLAZZ, "getControlSetIds", controlsets); //$NON-NLS-1$
		return controlsets;
	}

	public void setToolbarVisible(IWorkbenchWindow window,
			String controlSetId, boolean value, boolean isUpdate) {
		logger.entering(
				CLAZZ,
				"setToolbarVisible", new Object[] { window, controlSetId, Boolean.valueOf(value) }); //$NON-NLS-1$

		ControlSetHelper helper = ControlSetHelper.getInstance();
		// Listener has responsibility to judge it's caused by programatically visible
		isToolbarVisibleChanging = true;
		
		helper.setControlSetVisible(window, controlSetId, value, isUpdate);
		
		// reset flag to false
		isToolbarVisibleChanging = false;

		logger.exiting(CLAZZ, "setToolbarVisible"); //$NON-NLS-1$
	}

	public boolean isToolbarVisible(IWorkbenchWindow window,
			String controlSetId) {
		logger.entering(CLAZZ, "isToolbarVisible", new Object[] { window, controlSetId }); //$NON-NLS-1$

		boolean visible = false;

		ControlSetHelper helper = ControlSetHelper.getInstance();
		visible = helper.isControlSetVisible(window, controlSetId);

		logger.exiting(CLAZZ, "isToolbarVisible", Boolean.valueOf(visible)); //$NON-NLS-1$
		return visible;
	}

	/**
	 * Hides every OLE-available set and blanks its menu label, each with update false. The final
	 * call with a null id and update true comes after the loop.
	 */
	public void hideOleToolbars(IWorkbenchWindow window, ToolbarState status) {
		logger.entering(CLAZZ, "hideOleToolbars", new Object[] { window, status }); //$NON-NLS-1$
		String[] controlsets = status.getOleAvailableControlSets();
		for (int i = 0; i < controlsets.length; i++) {
			setToolbarVisible(window, controlsets[i], false, false);
			showInToolbarMenu(window, controlsets[i], false);
		}
		ControlSetHelper helper = ControlSetHelper.getInstance();
		helper.setControlSetVisible(window, null, false, true);

		logger.exiting(CLAZZ, "hideOleToolbars"); //$NON-NLS-1$

	}

	/**
	 * Same pattern as hideOleToolbars, over the non-OLE available sets.
	 */
	public void hideToolbars(IWorkbenchWindow window, ToolbarState status) {
		logger.entering(CLAZZ, "hideToolbars", new Object[] { window, status }); //$NON-NLS-1$

		String[] controlsets = status.getAvailableControlSets();
		for (int i = 0; i < controlsets.length; i++) {
			setToolbarVisible(window, controlsets[i], false, false);
			showInToolbarMenu(window, controlsets[i], false);
		}
		ControlSetHelper helper = ControlSetHelper.getInstance();
		helper.setControlSetVisible(window, null, false, true);

		logger.exiting(CLAZZ, "hideToolbars"); //$NON-NLS-1$
	}

	/**
	 * Contributions are rebuilt before visibility is applied, so the visibility pass works on the
	 * re-added extensions.
	 */
	public void showToolbars(IWorkbenchWindow window, ToolbarState status) {
		logger.entering(CLAZZ, "showToolbars", new Object[] { window, status }); //$NON-NLS-1$

		updateToolbarExtension(window, status);
		updateToolbarVisiblity(status);

		logger.exiting(CLAZZ, "showToolbars"); //$NON-NLS-1$
	}

	/**
	 * Priority order: print preview wins over screen show, screen show wins over the outline
	 * sorter, and anything else is handled as normal.
	 */
	public void updateToolbarVisiblity(ToolbarState status) {
		if (status.getShellType() == ToolbarState.PRINTPREVIEW_SHELL) {
			handlePrintPreview(status);
		} else if (status.isScreenShow()) {
			handleScreenShow(status);
		} else if (status.getShellType() == ToolbarState.OUTLINESORTER_SHELL) {
			handleOutlineSorter(status);
		} else {
			handleNormal(status);
		}
	}

	/**
	 * Among the non-context-sensitive sets, only the default editing bar keeps its stored
	 * visibility and menu label; the rest are hidden with blank labels. The context-sensitive bar
	 * follows the state unless all its items are hidden.
	 */
	private void handleOutlineSorter(ToolbarState ts) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		IWorkbenchWindow window = ts.getWorkbenchWindow();
		String[] ids;
		String csID;
		String editingID;
		String statusbarID;
		boolean csVisible = true;
		boolean editingVisible = true;

		// With OLE active, the OLE editor state supplies the ids and visibilities, and no status
		// bar id is used.
		if (ts.isOLEActivated()) {
			ids = ts.getOleEditorState().getNonCSControlsets();
			csID = ts.getOleContextSensitiveBarId();
			editingID = ts.getOleEditorState().getDefaultEditingBarId();
			editingVisible = ts.getOleVisible(editingID);
			csVisible = ts.getOleVisible(csID);
			statusbarID = null;
		} else {
			ids = ts.getEditorState().getNonCSControlsets();
			csID = ts.getContextSensitiveBarId();
			editingID = ts.getEditorState().getDefaultEditingBarId();
			editingVisible = ts.getVisible(editingID);
			csVisible = ts.isContextSensitiveBarVisible();
			statusbarID = ts.getStatusbarId();
		}
		
		isToolbarVisibleChanging = true;

		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equalsIgnoreCase(editingID)) {
				helper.setControlSetVisible(window, ids[i], editingVisible,false);
				showInToolbarMenu(window, ids[i], true);	
			} else {
				helper.setControlSetVisible(window, ids[i], false,false);
				helper.setControlSetLabel(window, ids[i], "");	// let toolbar contribute empty item in menu
			}
		}

		// csID must name a known control set; the result is dereferenced without a null check.
		ControlSet toolbar = getControlSet(csID);
		if(toolbar.isHideAllItems()){
			helper.setControlSetVisible(window, csID, false, false);
			showInToolbarMenu(window, csID, false);	
		} else {
			helper.setControlSetVisible(window, csID, csVisible,false);
			showInToolbarMenu(window, csID, true);	
		}
	
		// The only call here with update true. Under OLE, statusbarID is null.
		helper.setControlSetVisible(window, statusbarID, ts.isStatusbarVisible(), true);
		isToolbarVisibleChanging = false;
	}

	/**
	 * Hides every non-context-sensitive set, the context-sensitive bar and the status bar, and
	 * blanks the menu labels of the first two; the status bar call is last and carries update
	 * true.
	 */
	private void handleScreenShow(ToolbarState ts) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		IWorkbenchWindow window = ts.getWorkbenchWindow();
		String[] ids;
		String csID;
		String statusbarID;

		if (ts.isOLEActivated()) {
			ids = ts.getOleEditorState().getNonCSControlsets();
			csID = ts.getOleContextSensitiveBarId();
			statusbarID = null;
		} else {
			ids = ts.getEditorState().getNonCSControlsets();
			csID = ts.getContextSensitiveBarId();
			statusbarID = ts.getStatusbarId();
		}
		
		isToolbarVisibleChanging = true;

		for (int i = 0; i < ids.length; i++) {
			helper.setControlSetVisible(window, ids[i], false, false);
			helper.setControlSetLabel(window, ids[i], "");	// let toolbar contribute empty item in menu
		}
		helper.setControlSetVisible(window, csID, false, false);
		helper.setControlSetLabel(window, csID, "");
		helper.setControlSetVisible(window, statusbarID, false, true);

		isToolbarVisibleChanging = false;
	}

	/**
	 * Hides the non-context-sensitive sets, applies the context-sensitive bar as in the outline
	 * sorter, then swaps the normal status bar for the print-preview one.
	 */
	public void handlePrintPreview(ToolbarState ts) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		IWorkbenchWindow window = ts.getWorkbenchWindow();
		String[] ids;
		String csID;

		if (ts.isOLEActivated()) {
			ids = ts.getOleEditorState().getNonCSControlsets();
			csID = ts.getOleContextSensitiveBarId();
		} else {
			ids = ts.getEditorState().getNonCSControlsets();
			csID = ts.getContextSensitiveBarId();
		}
		
		isToolbarVisibleChanging = true;

		for (int i = 0; i < ids.length; i++) {
			helper.setControlSetVisible(window, ids[i], false, false);
			helper.setControlSetLabel(window, ids[i], "");	// let toolbar contribute empty item in menu
		}
		
		ControlSet toolbar = getControlSet(csID);
		if(toolbar.isHideAllItems()){
			helper.setControlSetVisible(window, csID, false, false);
			showInToolbarMenu(window, csID, false);	
		} else {
			helper.setControlSetVisible(window, csID, ts.isContextSensitiveBarVisible(),false);
			showInToolbarMenu(window, csID, true);	
		}
		
		// Both ids come from the document type. For a presentation they are the same string, so
		// the bar is hidden and then shown, and the later call wins.
		String normalId = ToolbarManager.getStatusBarId(ts.getDocumentType());
		String printId = ToolbarManager.getPrintPreviewStatusBarId(ts.getDocumentType());
		
		
		// With the status bar toggled on, the normal bar is hidden with update false and the
		// preview bar shown with update true, so the update comes on the last call.
		if (ts.isStatusbarVisible()) {
			helper.setControlSetVisible(window, normalId, false, false);
			helper.setControlSetVisible(window, printId, true, true);
		} else {
			// No status bar change, so only the bars changed above are brought up to date.
			helper.setControlSetVisible(window, null, false, true);
		}

		isToolbarVisibleChanging = false;
	}

	/**
	 * The file bar's visibility is read from the preference store under the file bar id itself. In
	 * screen show the file bar stays hidden and out of the menu, while the status bar still
	 * follows the state.
	 */
	public void showStaticToolbars(IWorkbenchWindow window, ToolbarState ts) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		String tID;
		String sID;
		boolean tVisible = false;
		boolean sVisible = false;
		boolean showInMenu = false;

		tID = getFileBarId(ts.getDocumentType());
		sID = getStatusBarId(ts.getDocumentType());

		if (!ts.isScreenShow()) {	// Hide the static toolbars when screen show
			tVisible = Activator.getDefault().getPreferenceStore().getBoolean(tID);
			showInMenu = true;	// and keep the menu items
		}
		
		// The flag covers only the file bar change; the menu and status bar calls below run with
		// it false.
		isToolbarVisibleChanging = true;

		helper.setControlSetVisible(window, tID, tVisible, false);

		isToolbarVisibleChanging = false;

		helper.showInToolBarMenu(window, tID, showInMenu);

		sVisible = ts.isStatusbarVisible();		// Status bar follows its toggle, even in screenshow
		helper.setControlSetVisible(window, sID, sVisible, true);

		// The static bar listener is enabled only when the file bar ends up visible.
		if (tVisible) {
			ToolbarStateManager.getInstance().enableStaticbarListener(ts, tID);
		}
	}

	/**
	 * Hides the document type's file bar and drops it from the menu, then disposes matching
	 * contributions on the window's status line.
	 */
	public void hideStaticToolbars(IWorkbenchWindow window,
			ToolbarState toolbarState) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		isToolbarVisibleChanging = true;
		String id = getFileBarId(toolbarState.getDocumentType());
		helper.setControlSetVisible(window, id, false);
		helper.showInToolBarMenu(window, id, false);

		isToolbarVisibleChanging = false;
		
		// Reaching the status line manager requires window to be the workbench's internal
		// WorkbenchWindow.
		IStatusLineManager statusLineManager = ((WorkbenchWindow)window).getStatusLineManager();
		if (statusLineManager != null){
			IContributionItem[] items = statusLineManager.getItems();
			for (int i = 0; i < items.length; i++){
				if (items[i] != null){
					String itemId = items[i].getId();
					// indexOf > 0 requires the substring after the first character, so an id that
					// starts with it is kept. Each match is disposed before it is removed from the
					// manager.
					if (itemId != null && itemId.indexOf("symphony") > 0){
						items[i].dispose();
						statusLineManager.remove(itemId);
					}
				}
			}
		}
	}

	/**
	 * For each available set that needs an update, makes it visible if hidden, removes its
	 * extension, drops its contribution items in every window and contributes it again. needUpdate
	 * is cleared only when the new contribution succeeds, so a failed set is retried on the next
	 * call.
	 */
	public void updateToolbarExtension(IWorkbenchWindow window,
			ToolbarState status) {

		if (status == null)
			return;

		boolean isOLEActivated = status.isOLEActivated();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		String[] ids = null;
		if (isOLEActivated) {
			ids = status.getOleAvailableControlSets();
		} else {
			ids = status.getAvailableControlSets();
		}

		for (int i = 0; i < ids.length; i++) {
			ControlSet toolbar = getControlSet(ids[i]);
			EditorToolbarState editorState = status.getEditorState();
			// A context-sensitive set whose items are all hidden is left for later rather than
			// rebuilt.
			if (toolbar.isNeedUpdate() && toolbar.isHideAllItems()
					&& editorState.isContextSensitiveControlSets(ids[i])) {
				continue;
			}
			if (toolbar.isNeedUpdate()) {
				beforeRemoveExtension(windows, status, ids[i]);	
				
				removeToolbarExtension(ids[i]);

				for (int j = 0; j < windows.length; j++) {
					toolbar.removeContributionItems(windows[j]);
				}
				boolean result = addToolbarExtension(toolbar, false);
				if (result) {
					toolbar.setNeedUpdate(false);
				}
			}
		}
	}
	
	/**
	 * Rebuilds one set by id; unknown ids and sets not needing an update are left as they are.
	 */
	public void updateToolbarExtension(ToolbarState status, String newId) {
		ControlSet toolbar = getControlSet(newId);
		if(toolbar==null)
			return;
		// With no visible commands, the set is hidden in the active window and its label is
		// blanked instead. needUpdate stays true, so a later call can rebuild it.
		if(toolbar.isNeedUpdate()&&toolbar.getVisibleCommands().length==0){
			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String id = toolbar.getControlSetId();
			ToolbarManager.getInstance().setToolbarVisible(win, toolbar.getControlSetId(), false, true);
			ToolbarManager.getInstance().showInToolbarMenu(win,id,false);
		} else if(toolbar.isNeedUpdate()){
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
			.getWorkbenchWindows();
			for (int i = 0; i < windows.length; i++) {
				// Shown in every window before the old extension is removed and the new one
				// contributed.
				ControlSetHelper.getInstance().setControlSetVisible(windows[i], newId,true);
			}
			removeToolbarExtension(newId);

			for (int j = 0; j < windows.length; j++) {
				toolbar.removeContributionItems(windows[j]);
			}
			boolean result = addToolbarExtension(toolbar, false);
			
			if (result) {
				toolbar.setNeedUpdate(false);
			}
		}
	}

	/**
	 * The file bar is left to showStaticToolbars, other types' file bars are taken out of the
	 * menu with their labels kept. Bars not in the current state are hidden and
	 * removed from the menu. A context-sensitive bar whose items are all hidden is hidden even if
	 * the state marks it visible.
	 */
	public void handleNormal(ToolbarState ts) {
		logger.entering(CLAZZ, "updateToolbarVisibility"); //$NON-NLS-1$
		// Becomes true at the final index, so only the call for the last id passes update true.
		// File bars continue before reaching that point.
		boolean isLastSet = false;
		boolean isVisible = false;
		boolean isValid = false;
		boolean isShownInMenu = false;
		if (ts == null){
			return;
		}

		boolean isOLEActivated = ts.isOLEActivated();
		IWorkbenchWindow window = ts.getWorkbenchWindow();
		// Works over every prefixed id in the window's toolbar menu, not just the ones in the
		// state; the others are hidden below.
		String[] ids = getControlSetIds(window);
		String filebarId = getFileBarId(ts.getDocumentType());
		// Leaving print preview swaps its status bar back for the normal one (for presentation
		// both are the same bar).
		String printStatusbarId = getPrintPreviewStatusBarId(ts.getDocumentType());
		if (!printStatusbarId.equals(ts.getStatusbarId())) {
			setToolbarVisible(window, printStatusbarId, false, false);
		}
		// The current status bar follows the state's toggle, with update false; the bars in the
		// loop carry the update.
		setToolbarVisible(window, ts.getStatusbarId(), ts.isStatusbarVisible(), false);
		for (int i = 0; i < ids.length; i++) {
			if (isStaticBar(ids[i])) {					
				// filebar should not be changed in type handle; another type's leaves the menu
				if (!ids[i].equalsIgnoreCase(filebarId)) {
					ControlSetHelper.getInstance().showInToolBarMenu(window, ids[i], false);
				}
				continue;
			}
			// The OLE and non-OLE states keep separate lists. An id missing from the active list
			// is hidden and taken out of the menu.
			if (isOLEActivated) {
				isValid = ts.oleContains(ids[i]);
			} else {
				isValid = ts.contains(ids[i]);
			}

			if (isValid == false) {
				isVisible = false;
				isShownInMenu = false;
			} else {
				isShownInMenu = true;
				if (isOLEActivated) {
					isVisible = ts.getOleVisible(ids[i]);
				} else {
					isVisible = ts.getVisible(ids[i]);
				}
			}
			if (i == ids.length - 1) {
				isLastSet = true;
			}
			// Every prefixed menu id that is not a file bar must resolve to a known control set,
			// since the result is dereferenced below.
			ControlSet toolbar = getControlSet(ids[i]);

			boolean hide=false;  
			if (isOLEActivated == false) {
				if (ids[i].equalsIgnoreCase(ts.getContextSensitiveBarId())&& toolbar.isHideAllItems()) {
					hide=true;
				}
			} else {
				if (ids[i].equalsIgnoreCase(ts.getOleContextSensitiveBarId())&&toolbar.isHideAllItems()) {
					hide=true;
				}
			}
			if (hide) {
				setToolbarVisible(window, ids[i], false,isLastSet);
				showInToolbarMenu(window, ids[i], false);
			} else {
				setToolbarVisible(window, ids[i], isVisible,isLastSet);
				showInToolbarMenu(window, ids[i], isShownInMenu);
				// The state listener is enabled only for bars left visible.
				if (isVisible) {
					ToolbarStateManager.getInstance().enableStateListener(ts,ids[i]);
				} 
			}
		}

		logger.exiting(CLAZZ, "updateToolbarVisibility"); //$NON-NLS-1$
	}
	
	/**
	 * Returns which of the four cases currentId falls in, using its visibility in the state's own
	 * window. An invisible bar is made visible in every window with update true before its
	 * extension is removed. Example: a hidden context-sensitive bar first hides the state's
	 * current context-sensitive bar, then is shown everywhere, and the method returns
	 * CS_INVISIBLE.
	 */
	private int beforeRemoveExtension(IWorkbenchWindow[] windows, ToolbarState ts, String currentId) {
		int type = NON_EDITOR_OPEN;
		if (ts == null) {
			type = NON_EDITOR_OPEN;
		} else {
			ControlSetHelper helper = ControlSetHelper.getInstance();
			EditorToolbarState es = ts.getEditorState();
			IWorkbenchWindow window = ts.getWorkbenchWindow();

			boolean visible = helper.isControlSetVisible(window, currentId);
			boolean isCSBar = es.isContextSensitiveControlSets(currentId);

			if (!visible) { // Invisible
				if (isCSBar) { // CSBar
					type = CS_INVISIBLE;

					String csOldId = null;
					if (ts.isOLEActivated()) {
						csOldId = ts.getOleContextSensitiveBarId();
					} else {
						csOldId = ts.getContextSensitiveBarId();
					}

					setToolbarVisible(window, csOldId, false, false);
				} else {
					type = NON_CS_INVISIBLE;
				}
				for (int i = 0; i < windows.length; i++) {
					setToolbarVisible(windows[i], currentId, true, true);
				}
			} else { // visible
				if (isCSBar) {
					type = CS_VISIBLE;
				} else {
					type = NON_CS_VISIBLE;
				}
			}
		}
		return type;
	}

	public void switchContextSensitiveBar(String oldId, String newId,
			ToolbarState status) {

		logger.entering(CLAZZ, "switchContextSensitiveBar", new Object[] { oldId, newId, status }); //$NON-NLS-1$
		// Visibility moves from oldId to newId only while the state shows the context-sensitive
		// bar; the menu labels move in either case.
		boolean isShown = status.isContextSensitiveBarVisible();
		IWorkbenchWindow win = status.getWorkbenchWindow();
		if (isShown) {
			if (oldId != null) {
				setToolbarVisible(win, oldId, false, false);
			}
			if (newId != null) {
				setToolbarVisible(win, newId, true, false);
				ToolbarStateManager.getInstance().enableStateListener(status,newId);
			}
		}
		if(oldId!=null){
			showInToolbarMenu(win, oldId, false);
		}
		if(newId!=null){
			showInToolbarMenu(win, newId, true);
		}
		logger.exiting(CLAZZ, "switchContextSensitiveBar"); //$NON-NLS-1$
	}

	/**
	 * A shown entry gets the set's label resolved through ToolbarActionFactory.getResourceString.
	 * An unknown id passes a null label to the helper.
	 */
	public void showInToolbarMenu(IWorkbenchWindow window,
			String controlSetId, boolean value) {
		
		logger.entering(
				CLAZZ,
				"showInToolbarMenu", new Object[] { window, controlSetId, Boolean.valueOf(value) }); //$NON-NLS-1$

		String label = null;

		ControlSetHelper helper = ControlSetHelper.getInstance();

		if (value) {
			ControlSet toolbar = getControlSet(controlSetId);
			if (toolbar != null) {
				label = ToolbarActionFactory.getResourceString(toolbar
						.getLabel());
			}
			helper.setControlSetLabel(window, controlSetId, label);
		} else {
			helper.setControlSetLabel(window, controlSetId, "");	// let toolbar contribute empty item in menu
		}

		logger.exiting(CLAZZ, "showInToolbarMenu"); //$NON-NLS-1$
	}

	/**
	 * Hides every prefixed bar in the window's toolbar menu and blanks its label with update
	 * false, then makes one final call with update true.
	 */
	public void removeAllToolbar(IWorkbenchWindow window) {
		logger.entering(CLAZZ, "removeAllToolbar",  //$NON-NLS-1$
				window);

		String[] controlsets = getControlSetIds(window);

		for (int i = 0; i < controlsets.length; i++) {
			setToolbarVisible(window, controlsets[i], false, false);
			showInToolbarMenu(window, controlsets[i], false);
		}

		ControlSetHelper helper = ControlSetHelper.getInstance();
		helper.setControlSetVisible(window, null, false, true);
		
		logger.exiting(CLAZZ, "removeAllToolbar"); //$NON-NLS-1$
	}

	/**
	 * Returns null when the window has no map or the map has no action for id.
	 */
	public Action getCurrentAction(IWorkbenchWindow window, String id) {
		logger.entering(CLAZZ, "getCurrentAction", id); //$NON-NLS-1$
		Action action = null;

		if (actionListMap != null) {
			Map actionMap = (Map) actionListMap.get(window);
			if (actionMap != null) {
				action = (Action) actionMap.get(id);
			}
		}

		logger.exiting(CLAZZ, "getCurrentAction", actionListMap.get(id)); //$NON-NLS-1$

		return action;
	}

	/**
	 * Creates the window's inner map on first use; a second action stored under the same id
	 * replaces the first.
	 */
	public void storeCurrentAction(IWorkbenchWindow win, String id,
			Action action) {
		
		logger.entering(CLAZZ, "storeCurrentAction",  //$NON-NLS-1$
				new Object[] { id, action });

		if (actionListMap == null) {
			actionListMap = new HashMap();
		}

		Map actionMap = (Map) actionListMap.get(win);
		if (actionMap == null){
			actionMap = new HashMap();
			actionListMap.put(win, actionMap);
		}
		actionMap.put(id, action);


		logger.exiting(CLAZZ, "storeCurrentAction"); //$NON-NLS-1$
	}

	/**
	 * Shared by every view part; opens the preference dialog at the toolbar page.
	 */
	private static IAction toolbarPrefAction = new Action() {

		public void run() {
			PreferenceHelper prefHelper = new PreferenceHelper();
			prefHelper.openPreferenceDialog(PREFERENCE_TOOLBAR);
		}
	};

	/**
	 * Registers toolbarPrefAction under the toolbar-menu preferences action id; updateActionBars
	 * makes the new handler take effect.
	 */
	public static void addActionHandler(IViewPart part) {
		IActionBars bars = part.getViewSite().getActionBars();

		bars.setGlobalActionHandler(
				"com.ibm.rcp.ui.toolbarmenu.preferences", toolbarPrefAction); //$NON-NLS-1$

		bars.updateActionBars();
	}

	/**
	 * Clears the handler and refreshes the bars only when a handler is currently set.
	 */
	public static void removeActionHandler(IViewPart part) {
		IActionBars bars = part.getViewSite().getActionBars();

		IAction curAction = bars.getGlobalActionHandler("com.ibm.rcp.ui.toolbarmenu.preferences"); //$NON-NLS-1$

		if (curAction != null) {
			bars.setGlobalActionHandler(
					"com.ibm.rcp.ui.toolbarmenu.preferences", null); //$NON-NLS-1$

			bars.updateActionBars();
		}
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		addListenerObject(listener);
	}

	/**
	 * Removes each listener registered through addPropertyChangeListener; the manager itself stays
	 * usable.
	 */
	public void dispose() {
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			removeListenerObject(listeners[i]);
		}
	}

	/**
	 * Calls the listeners in the order getListeners returns them.
	 */
	public void firePropertyChange(PropertyChangeEvent event) {
		Object[] list = getListeners();
		int lenght = list.length;
		for (int i = 0; i < lenght; i++) {
			((IPropertyChangeListener) list[i]).propertyChange(event);
		}
	}

	/**
	 * The event object is built only when at least one listener is attached.
	 */
	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		if (isListenerAttached()) {
			firePropertyChange(new PropertyChangeEvent(this, propertyName,
					oldValue, newValue));
		}
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		removeListenerObject(listener);
	}

	private HashMap mapModalDialogCommands = null;

	/**
	 * Only whether the command is a key in the map matters; the stored "true" strings are never
	 * read. The map is filled on the first call.
	 */
	public boolean isModalDialogCommand(String cmd) {

		logger.entering(CLAZZ, "isModalDialogCommand", cmd); //$NON-NLS-1$

		if (mapModalDialogCommands == null) {
			mapModalDialogCommands = new HashMap();
			mapModalDialogCommands.put(".uno:InsertGraphic", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mapModalDialogCommands.put(".uno:InsertTable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mapModalDialogCommands.put(".uno:Print", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mapModalDialogCommands.put(".uno:SpellDialog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mapModalDialogCommands.put(".uno:TabDialog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mapModalDialogCommands
					.put(".uno:SpellingAndGrammarDialog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		logger.exiting(CLAZZ, "isModalDialogCommand", Boolean.valueOf(mapModalDialogCommands.get(cmd) != null)); //$NON-NLS-1$
		if (mapModalDialogCommands.get(cmd) != null) {
			return true;
		}
		return false;
	}

	/**
	 * A null image is ignored. The registry is tied to Display.getCurrent, so its first use must
	 * happen on a UI thread.
	 */
	public static void putImage(String name, Image img) {
		if (img == null)
			return;

		if (imgRegistry == null) {
			imgRegistry = new ImageRegistry(Display.getCurrent());
		}

		imgRegistry.put(name, img);

	}

	public static Image getImage(String name) {
		if (imgRegistry == null) {
			imgRegistry = new ImageRegistry(Display.getCurrent());
		}
		return imgRegistry.get(name);
	}

	
	/**
	 * Drops the window's stored actions and asks each dynamic set to release its data for the
	 * window; static sets are not visited here.
	 */
	public void releaseWindowMemo(IWorkbenchWindow win) {
		Map actionMap = (Map) actionListMap.get(win);
		if (actionMap != null){
			actionMap.clear();
			actionListMap.remove(win);
		}
		
		String[] ids = getControlSetIDs();
		for (int i = 0; ids != null && i < ids.length; i++) {
			ControlSet toolbar = getControlSet(ids[i]);
			toolbar.releaseWindowMemo(win);	
		}
	}

	/**
	 * Keyed by descriptor.toString(), so descriptors with equal strings share one image. The
	 * lookup before putImage means each key is created and stored once.
	 */
	public static Image cacheImage(ImageDescriptor descriptor) {

		Image image = ToolbarManager.getImage(descriptor.toString());
		if (image == null) {
			image = descriptor.createImage();
			ToolbarManager.putImage(descriptor.toString(), image);
		}
		return image;
	}
	
	/**
	 * Case-insensitive match. "presentation" and "spreadsheet" get their own bars, and every other
	 * type, writer included, gets the writer file bar. documentType must be non-null.
	 */
	public static String getFileBarId(String documentType) {
		String id = WRITER_FILEBAR_ID;	

		if (documentType.equalsIgnoreCase("presentation")){
			id = PRESENTATION_FILEBAR_ID;		
		} else if (documentType.equalsIgnoreCase("spreadsheet")) {
			id = SPREADSHEET_FILEBAR_ID;	
		} 
		
		return id;
	}
	
	/**
	 * Null type gives null. Example: "WRITER" on Mac OS X gives the MacOS writer bar; any
	 * unrecognized type falls back to WRITER_STATUSBAR_ID.
	 */
	public static String getStatusBarId(String documentType) {
		if (documentType == null){
			return null;
		}
			
		String id = WRITER_STATUSBAR_ID;

		if (documentType.equalsIgnoreCase("writer") && (Platform.getOS().equals(Platform.OS_MACOSX))){
			id = WRITER_STATUSBAR_MACOS_ID;
		}
		if (documentType.equalsIgnoreCase("presentation")){
			id = PRESENTATION_STATUSBAR_ID;	
		} else if (documentType.equalsIgnoreCase("spreadsheet")) {
			id = SPREADSHEET_STATUSBAR_ID;	
		} 
		
		return id;
	}
	
	/**
	 * Null type gives null. For a presentation the result equals getStatusBarId's, which
	 * handleNormal and handlePrintPreview rely on.
	 */
	public static String getPrintPreviewStatusBarId(String documentType) {
		
		if (documentType == null){
			return null;
		}
			
		String id = WRITER_PRINTPREVIEW_STATUSBAR_ID;
		
		if (documentType.equalsIgnoreCase("presentation")){
			id = PRESENTATION_PRINTPREVIEW_STATUSBAR_ID;	
		} else if (documentType.equalsIgnoreCase("spreadsheet")) {
			id = SPREADSHEET_PRINTPREVIEW_STATUSBAR_ID;	
		} 
		
		return id;
	}
	
	/**
	 * Case-insensitive test against the three file bar ids.
	 */
	public static boolean isStaticBar(String controlsetId) {
		if (controlsetId.equalsIgnoreCase(WRITER_FILEBAR_ID) || 
				controlsetId.equalsIgnoreCase(PRESENTATION_FILEBAR_ID) || 
				controlsetId.equalsIgnoreCase(SPREADSHEET_FILEBAR_ID)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The state is built once. A failed build leaves the flag false, so the next call tries again.
	 */
	public boolean loadCustomizeState() {
		if (!isEditorStateCreated) {
			logger.info("Read XML Start: " + System.currentTimeMillis());
			if (ToolbarStateManager.getInstance().createEditorToolbarState()) {
				isEditorStateCreated = true;
			}
			logger.info("Read XML End: " + System.currentTimeMillis());
		}
		
		return isEditorStateCreated;
	}
	
	/**
	 * Skipped once the tracker has seen every expected extension. Each failed contribution raises
	 * failRegisterNum, which lowers the threshold that exthandler waits for. At least one dynamic
	 * set must exist, since the id array is used without a null check.
	 */
	public void registerToolbarExtensions() {
		if (!isExtRegistered) {
			String[] ids = getControlSetIDs();

			logger.info("Add Extension Start: " + System.currentTimeMillis());
			for (int i = 0; i < ids.length; i++) {
				ControlSet toolbar = getControlSet(ids[i]);
				if (!addToolbarExtension(toolbar, false)) {
					logger.severe("Fail to add extension of controlset " + ids[i]);
					failRegisterNum++;
				}
			}
		}
	}
	
	/**
	 * Notifies each static set and then each dynamic set that the window has gone.
	 */
	public void windowDisposed(IWorkbenchWindow window){
		if (staticToolbarMap == null){
			return;
		}
		Iterator iter = staticToolbarMap.values().iterator();
		while (iter.hasNext()){
			ControlSet set = (ControlSet)iter.next();
			set.windowDisposed(window);
		}
		
		if (toolbarList == null){
			return;
		}
		iter = toolbarList.values().iterator();
		while (iter.hasNext()){
			ControlSet set = (ControlSet)iter.next();
			set.windowDisposed(window);
		}
	}
}

/*
 * Keeps the toolbar state of the document editors and applies it to the workbench window. A
 * singleton holds one ToolbarState per Frame, the current ToolbarState for each workbench window,
 * and the last document viewer seen. The toolbar configuration is read from a customized XML
 * memento in the plug-in state location. That file is seeded from a bundled default and merged
 * with the default when the customized copy's version is older. saveMomento writes the
 * configuration back. A static part listener shows toolbars and pushes stored command states into
 * actions when a part is activated, hides them when it is deactivated, and drops a frame's state
 * when the part is closed.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.statusbar.handlers.HideShowStatusBarHandler;
import com.ibm.symphony.ui.toolbar.actions.ActionStateListener;
import com.ibm.symphony.ui.toolbar.actions.CommonAction;
import com.ibm.symphony.ui.toolbar.actions.SubAction;
import com.ibm.symphony.ui.toolbar.actions.ToolbarContributionItem;
import com.ibm.symphony.ui.toolbar.internal.CopyFile;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.progress.UIJob;

/**
 * Eager singleton reached through getInstance. Its two state maps are plain HashMaps with no
 * synchronization, so callers are expected to use them from a single thread.
 */
public class ToolbarStateManager {
	//Class logger
	static Logger logger = Logger.getLogger(ToolbarStateManager.class
			.getPackage().getName());	
	/**
	 * Used as the source class name in every entering, exiting and logp call.
	 */
	static String CLAZZ = ToolbarStateManager.class.getName();
	private static final String BUNDLE_NAME = "com.ibm.symphony.ui.toolbar"; //$NON-NLS-1$
	/**
	 * Keyed by IWorkbenchWindow. partDeactivated sets the value to null, so a window can map to
	 * null rather than be absent.
	 */
	private Map stateMap = new HashMap();
	/**
	 * Keyed by Frame. createToolbarState adds entries and partClosed removes them through
	 * removeToolbarState.
	 */
	private HashMap toolbarStateMap = new HashMap();
    /**
     * Holds the last viewer passed through partActivated or partDeactivated, so after a
     * deactivation it still points at the part that lost focus.
     */
    private RichDocumentViewer richDocViewer;
	private static final ToolbarStateManager manager = new ToolbarStateManager();
	
	/**
	 * The first unequal numeric segment decides: "1.10" against "1.9" returns 1, "2.0" against
	 * "1.0.1" returns 1. When one is a prefix of the other, the shorter is older. A non-numeric
	 * segment throws NumberFormatException.
	 */
	private int compareVersion(String ver1, String ver2) {
		int cmp = 0;
		String splitor = "\\.";
		String v1[] = ver1.split(splitor);
		String v2[] = ver2.split(splitor);
		int len1 = v1.length;
		int len2 = v2.length;
		for (int i = 0; (cmp == 0) && (i < Math.min(len1, len2)); i++) {
			// Segments are compared as Integers, so "010" equals "10".
			cmp = Integer.valueOf(v1[i]).compareTo(Integer.valueOf(v2[i]));
		}
		// A tie on the shared segments is broken by length alone, so "1.0" against "1.0.0" returns
		// -1 even though the two are numerically equal.
		if (cmp == 0) {
			if (len1 < len2) {
				cmp = -1;
			} else if (len1 > len2) {
				cmp = 1;
			}
		}

		return cmp;
	}
	/**
	 * Returns the state directory of the bundle named BUNDLE_NAME, found through Platform rather
	 * than through the Activator.
	 */
	public static IPath getCustomizationSaveLocation(){
		return Platform.getStateLocation(Platform.getBundle(BUNDLE_NAME));
	}
	protected static final String SYMPHONY_VIEW_PREFIX = "com.ibm.symphony.ui.";	
	private static final String DEFAULT_STATE_FILE = "DefaultState.xml";	
	/**************
	 * Customization related contents
	 **************/
	private static final String CUSTOMIZE_STATE_FILE = "CustomizeState.xml";
	/**
	 * Returns the customized file even if reseeding failed; the IOException is only logged, so
	 * callers may still get a missing or empty file.
	 */
	private File getCustomizedStateFile(){
		logger.entering(CLAZZ, "getCustomizedStateFile");
		
		IPath path = Activator.getDefault().getStateLocation().append(
				CUSTOMIZE_STATE_FILE);
		File customizedStateFile = path.toFile();
		// A zero-length file is treated like a missing one, so a truncated save is replaced by the
		// bundled default on next access.
		if(!customizedStateFile.exists() || customizedStateFile.length() == 0){
			// restore content from the default state
			try {
				CopyFile.copy(getDefaultState(), new FileOutputStream(
						customizedStateFile));
			} catch (IOException e) {
				logger.logp(Level.SEVERE, CLAZZ, "getCustomizedStateFile",
						e.getLocalizedMessage());
			}
		}
		
		logger.exiting(CLAZZ, "getCustomizedStateFile", customizedStateFile);
		return customizedStateFile;		
	}
	/**
	 * Removes the customized file so that the next getCustomizedStateFile call reseeds it from the
	 * default; the result of delete is not checked.
	 */
	private void deleteCustomizedStateFile()
	{
		logger.entering(CLAZZ, "deleteCustomizedStateFile");
		
		IPath path = Activator.getDefault().getStateLocation().append(
		CUSTOMIZE_STATE_FILE);
		File customizedStateFile = path.toFile();
		if(customizedStateFile.exists())
		{
			customizedStateFile.delete();
		}
		
		logger.exiting(CLAZZ, "deleteCustomizedStateFile");
	}
	/**
	 * Opens the bundled default configuration as a stream that the caller must close. It returns
	 * null if opening fails with an IOException.
	 */
	private InputStream getDefaultState() {
		logger.entering(CLAZZ, "getDefaultStateFile");

		InputStream fis = null;

		try {
			URL url = Activator.getDefault().getBundle().getResource(
					DEFAULT_STATE_FILE);
			fis = url.openStream();
			if (fis == null)
				throw new RuntimeException(
						"Default state cofiguration file missing");
		} catch (IOException e) {
			logger.logp(Level.SEVERE, CLAZZ, "getDefaultStateFile", e
					.getLocalizedMessage());
		}

		logger.exiting(CLAZZ, "getDefaultStateFile", fis);
		return fis;
	}
	/**
	 * Parses the bundled default into a fresh memento on every call. It returns null if parsing
	 * throws WorkbenchException, and closes both the stream and its reader in every case.
	 */
	private XMLMemento getDefaultStateFile() {
		logger.entering(CLAZZ, "getDefaultStateFile");

		InputStream input = null;
		InputStreamReader reader = null;;
		XMLMemento insMemento = null;

		input = getDefaultState();
		reader = new InputStreamReader(input);

		try {
			insMemento = XMLMemento.createReadRoot(reader);
		} catch (WorkbenchException e) {
			logger.logp(Level.SEVERE, CLAZZ, "getDefaultStateFile", e
					.getLocalizedMessage());
		} finally{
			if (input != null){
				try {
					input.close();
				} catch (IOException e) {
					logger.severe(e.toString());
				}
			}
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					logger.severe(e.toString());
				}
			}
		}

		logger.exiting(CLAZZ, "getDefaultStateFile", insMemento );
		return insMemento;
	}

	private static final String TAG_ROOT = "Toolbars";
	private static final String ATT_VERSION = "version";
	/**
	 * Delegates to getCustomizedStateFile, so a missing or empty file is first reseeded from the
	 * default and then overwritten by the save.
	 */
	public File getSaveFile(){
		return getCustomizedStateFile();
	}
	public void saveMomento(){
		// Does nothing until ToolbarManager reports that the editor states have been created.
		if (!ToolbarManager.isEditorStateCreated)
			return;
		
		FileWriter writer = null;

		try {
			writer = new FileWriter(this.getSaveFile());
			IMemento memento = XMLMemento
					.createWriteRoot(ToolbarStateManager.TAG_ROOT);
			// Each EditorToolbarState in the map appends its own content under the single
			// "Toolbars" root before the root is saved.
			Object[] keys = editorToolbarStateMap.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				EditorToolbarState editorState = (EditorToolbarState) editorToolbarStateMap
						.get(keys[i].toString());
				editorState.savetoMemento(memento);
			}
			((XMLMemento) memento).save(writer);
		} catch (FileNotFoundException e) {
			logger.severe(e.getLocalizedMessage());
		} catch (IOException e) {
			logger.severe(e.getLocalizedMessage());
		}
	}

	/**
	 * The two version strings are static and are overwritten by each createEditorToolbarState
	 * call; after a merge curVersion takes the installed version.
	 */
	public static boolean needUpgrade = false;
	public static String curVersion = "";
	public static String insVersion = "";

	/**
	 * Null until createEditorToolbarState runs; after that it is keyed by "writer", "presentation"
	 * and "spreadsheet".
	 */
	public Map editorToolbarStateMap = null;

	// Get toolbar configration from XML memento
	public boolean createEditorToolbarState() {
		// Returns false only when no customized memento could be parsed, even after recovery.
		// Otherwise it rebuilds the three editor entries and returns true.
		logger.entering(CLAZZ, "createEditorToolbarState");

		boolean needMergeConfig = false;
		FileReader curReader = null;
		IMemento curMemento = null;
		XMLMemento insMemento = null;

		// get installed config
		insMemento = getDefaultStateFile();
		// get current config version
		try {
			// Reading goes through getCustomizedStateFile, so a missing or empty file is parsed as
			// a copy of the default.
			curReader = new FileReader(getCustomizedStateFile());
			curMemento = XMLMemento.createReadRoot(curReader);
			curVersion = curMemento.getString(ToolbarStateManager.ATT_VERSION);
			insVersion = insMemento.getString(ToolbarStateManager.ATT_VERSION);
			// check which version is new.
			if (curVersion != null) {
				// The customized config is merged when its version is older: "1.2" against an
				// installed "1.3" compares -1, so needMergeConfig becomes true. An equal or newer
				// version is used as it stands.
				if(compareVersion(curVersion, insVersion) < 0) {					
					needMergeConfig = true;
				}
			} else {
				needMergeConfig = true;
			}

		} catch (FileNotFoundException e) {
			logger.severe(e.toString());
		} catch (WorkbenchException e) {
			// The customized file could not be parsed, so it is deleted, reseeded from the default
			// and parsed again. needMergeConfig stays false, so the recovered copy is used
			// directly and earlier user customizations are gone.
			try {
				curReader.close();
			} catch (IOException ioe) {
				logger.warning(ioe.getLocalizedMessage());
			}
			deleteCustomizedStateFile();
			try {
				curReader = new FileReader(getCustomizedStateFile());	
				curMemento = XMLMemento.createReadRoot(curReader);
				logger.warning("Customization.xml is recovered from a severe problem. User customized toolbar info is lost.");
			} catch (FileNotFoundException e1) {
				logger.severe(e1.getLocalizedMessage());
			} catch (WorkbenchException e1) {
				logger.severe(e1.getLocalizedMessage());
			}
		} finally {
			// Also closes the reader opened during recovery, since curReader is reassigned there.
			if (curReader != null) {
				try {
					curReader.close();
				} catch (IOException ioe) {
					logger.warning(ioe.getLocalizedMessage());
				}
			}
		}
		// Check if toolbar configurations are valid or not.
		if (curMemento == null)
			return false;

		// Created lazily; on later calls the three entries are replaced, not merged.
		if (editorToolbarStateMap == null) {
			editorToolbarStateMap = new HashMap();
		}

		EditorToolbarState sw,sd,sc;		
		// In the merge branch each editor state is built from the installed defaults, and the
		// user's current memento is then merged on top of it.
		if (needMergeConfig) {
			curVersion = insVersion;
			sw = new EditorToolbarState("writer",
					insMemento);
			sd = new EditorToolbarState(
					"presentation", insMemento);
			sc = new EditorToolbarState(
					"spreadsheet", insMemento);
			sw
			.mergeConfigurations(curMemento);
			sd
			.mergeConfigurations(curMemento);
			sc
			.mergeConfigurations(curMemento);
		}
		else {			
			// Without a merge the states come straight from the customized memento.
			sw = new EditorToolbarState("writer",
					curMemento);
			sd = new EditorToolbarState(
					"presentation", curMemento);
			sc = new EditorToolbarState(
					"spreadsheet", curMemento);
		}
		// Save toolbar state
		editorToolbarStateMap.put("writer", sw);
		editorToolbarStateMap.put("presentation",sd);
		editorToolbarStateMap.put("spreadsheet", sc);

		logger.exiting(CLAZZ, "createEditorToolbarState");

		return true;
	}

	// Restore default values of editor toolbars
	public void readDefaultValues() {
		// Re-parses the bundled default and lets each of the three editor states reset from it.
		// All three keys must already be in editorToolbarStateMap, which createEditorToolbarState
		// fills.
		logger.entering(CLAZZ, "readDefaultValues");

		IMemento memento = null;
		EditorToolbarState editorState = null;

		// get the default memento.
		memento = getDefaultStateFile();
		// parsing memento to each editor toolbar
		editorState = (EditorToolbarState) editorToolbarStateMap
				.get("writer");
		editorState.readDefaultValues(memento);

		editorState = (EditorToolbarState) editorToolbarStateMap
				.get("presentation");
		editorState.readDefaultValues(memento);

		editorState = (EditorToolbarState) editorToolbarStateMap
				.get("spreadsheet");
		editorState.readDefaultValues(memento);

		logger.exiting(CLAZZ, "readDefaultValues");
	}
	
	private ToolbarStateManager() {

	}

	public static ToolbarStateManager getInstance() {
		return manager;
	}

	/**
	 * Registers the shared bar and action listeners on the new state, then stores it under the
	 * frame. A second call for the same frame replaces the earlier state.
	 */
	public ToolbarState createToolbarState(IWorkbenchWindow window,Frame frame, String documenttype,IViewPart viewpart) {
		logger.entering(CLAZZ, "createToolbarState", new Object[]{window,frame,documenttype});
		
		ToolbarState status = new ToolbarState(window,frame, documenttype,viewpart);
		status.addContextSensitiveBarListener(csbarListener);
		status.addActionStateListener(actionStateListener);
		
		toolbarStateMap.put(frame, status);
		return status;
	}
	public void enableOLEListener(ToolbarState ts) {
		if(ts == null)
			return;
		ts.initOleStateListener();
	}
	/**
	 * The file bar listener is set up once per ToolbarState; the flag makes later calls no-ops.
	 */
	public void enableStaticbarListener(ToolbarState ts, String newId) {
		if(ts == null || newId == null)
			return;
		//test whether the file bar initialized or not
		if(!ts.isFilebarInitialized()){
			ts.initStateListener(newId);		
			ts.setFilebarInitialized(true);
		}
	}
	
	/**
	 * Picks the OLE or the normal listener set from the state's OLE flag, and initializes each id
	 * only once per set.
	 */
	public void enableStateListener(ToolbarState ts, String newId) {
		if(ts == null || newId == null)
			return;
	    //test whether the stateListener of this id initialized or not,if not then initialize
		//Test whether it is in Ole coaction.
		if (ts.isOLEActivated()){
			if(!ts.isOleListenersInitialized(newId)){
				ts.initOleStateListener(newId);	
			}
		}
		else{
		      if(!ts.isStateListenersInitialized(newId)){
		    	  ts.initStateListener(newId);		
		      }
		}
	}
	
	/**
	 * Static, so one listener instance serves every ToolbarState. Widget updates are wrapped in
	 * UIJobs so that they run on the UI thread.
	 */
	private static ActionStateListener actionStateListener = new ActionStateListener() {
		public void actionStateChanged(final CommandState event) {
			ToolbarStateManager.logger.entering(ToolbarStateManager.CLAZZ, "actionStateChanged", event);
			final IWorkbenchWindow window = event.getWorkbenchWindow();
			ControlSet toolbar = ToolbarManager.getInstance().getControlSet(event.getControlSetId());
			final CommonAction action = toolbar.getAction(window, event.getCommandId());
			
			if(action != null){
				UIJob job = new UIJob("update toolbar action"){
					public IStatus runInUIThread(IProgressMonitor arg0)
					{
						action.setEnabled(event.isEnabled());
						action.setChecked(event.isChecked());
						// A SubAction also refreshes its parent after its own enabled and checked
						// flags change.
						if(action instanceof SubAction)
						{
							((SubAction) action).updateParent();
						}						
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
			final CommandContributionItem item = toolbar.getContributionItem(window, event.getCommandId());
			// Only complex UNO items receive the whole event as their value; simple actions were
			// handled above.
			if(item != null && item.getType().equalsIgnoreCase("ComplexUNOCommand"))
			{
				UIJob job = new UIJob("update toolbar action"){
					public IStatus runInUIThread(IProgressMonitor arg0)
					{
						item.setValue(event);
						return Status.OK_STATUS;
					}
				};
				job.schedule();				
			}
			
			
			logger.exiting(CLAZZ, "actionStateChanged");
		}
	};
	
	/**
	 * On each bar change, schedules one UI job that switches the context bar, updates visibility,
	 * re-applies action states and updates extensions, in that order.
	 */
	private ContextSensitiveBarListener csbarListener = new ContextSensitiveBarListener() {
		public void barChanged(final String oldId,final String newId,final ToolbarState source) {
			logger.info("ContextSensitiveBarListener");
			logger.entering(CLAZZ, "barChanged", new Object[]{oldId,newId,source});

			UIJob job = new UIJob("Update toolbar status") {

				public IStatus runInUIThread(IProgressMonitor arg0) {
					// Update visiblity
					ToolbarManager.getInstance().switchContextSensitiveBar(oldId, newId, source);
					ToolbarManager.getInstance().updateToolbarVisiblity(source);

					// Update action state
					initializeActionState(source.getWorkbenchWindow(), source);

					// Update toolbar extension
					ToolbarManager.getInstance().updateToolbarExtension(source, newId);
					return Status.OK_STATUS;
				}

			};
			// Jobs sharing ToolbarManager.TOOLBAR_JOB_RULE conflict with each other, so the
			// scheduler never runs these toolbar updates concurrently.
			job.setRule(ToolbarManager.TOOLBAR_JOB_RULE);
			job.schedule();
			logger.exiting(CLAZZ, "barChanged");
		}
	};
	
	public void initializeOleActionState(IWorkbenchWindow window, ToolbarState state) {
		// Only OLE control sets that are both present in the state and visible get their actions
		// initialized.
		String[] controlsets = state.getOleAvailableControlSets();		
			for (int i = 0; i < controlsets.length; i++) {			
				// test whether the controlset has shown or not
				if (state.oleContains(controlsets[i]) && state.getOleVisible(controlsets[i]))
					internalInitActionState(window, state, controlsets[i]);
			}			
	}
	public void initializeActionState(IWorkbenchWindow window, ToolbarState state) {
		// Only control sets present in the state and visible are initialized here; the file bar
		// below is always initialized regardless of visibility.
		String[] controlsets = state.getAvailableControlSets();		
			for (int i = 0; i < controlsets.length; i++) {			
				if (state.contains(controlsets[i]) && state.getVisible(controlsets[i]))
					internalInitActionState(window, state, controlsets[i]);
			}
			//Initialize the file bar actions
			String fileID = ToolbarManager.getFileBarId(state.getDocumentType());
			internalInitActionState(window, state, fileID);
	}
	
	/**
	 * Copies stored command states into the actions of one control set; an unknown control set or
	 * one with no items is skipped.
	 */
	private void internalInitActionState(IWorkbenchWindow window, ToolbarState state, String controlsetID)
	{
		ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlsetID);
		if(toolbar == null)
			return;
		String[] ids = toolbar.getContributionItems(window);
		if(ids == null)
			return;
		for (int id = 0; id < ids.length; id++) {
			CommandContributionItem contributionItem = toolbar.getContributionItem(window, ids[id]);
			if(contributionItem.getType().equalsIgnoreCase("ComplexUNOCommand"))
			{
				contributionItem.update(state);
			}
			else if(contributionItem.getType().equalsIgnoreCase("UNOCommand"))
			{
				CommonAction action = (CommonAction)((ToolbarContributionItem)contributionItem).getAction();
				// State keys are the control set id joined directly to the command id, so set
				// "fmt" with command "Bold" is looked up as "fmtBold".
				CommandState actionState = state.getState(controlsetID + action.getCommandId());
				if(actionState != null)
				{
					action.setEnabled(actionState.isEnabled());
					action.setChecked(actionState.isChecked());
					if(action instanceof SubAction)
					{
						((SubAction) action).updateParent();
					}				
				}
			}
		}
	}
	
	public IPartListener2 getPartListener() {
		return partListener;
	}

	/**
	 * Static and shared. The same listener drives toolbar display for every part across all
	 * windows.
	 */
	private static IPartListener2 partListener = new IPartListener2() {

		public void partActivated(IWorkbenchPartReference arg0) {
			logger.info("IPartListener2");
			logger.entering(CLAZZ, "partActivated", arg0);

			IWorkbenchPart part = arg0.getPart(false);
			IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
			RichDocumentViewer viewer = (RichDocumentViewer) part.getAdapter(RichDocumentViewer.class);
			Shell topWindow = window.getShell();
			// Parts whose window shell carries no personality data are ignored before any toolbar
			// work is done.
			Object personality = topWindow.getData("com.ibm.rcp.platform.PersonalityId");
	        if(personality == null)
	        	return;     
			
			if(viewer != null){
				ToolbarStateManager.getInstance().setCurrentDocViewer(viewer);
				Frame frame = viewer.getFrame();
                ToolbarState toolbarState = ToolbarStateManager.getInstance().getToolbarStatus(frame);
                // The viewer has already been recorded as current even when its frame has no
                // toolbar state and the method returns here.
                if(toolbarState == null)
                	return;
                
            	//Disable the top shell before create the toolbar, 
                //after create all the toolbar item, enable the top shell                    
                topWindow.setEnabled(false);                        
                
				// Restore toolbars
				ToolbarStateManager.getInstance().setCurrentToolbarState(window, toolbarState);
				ToolbarManager.getInstance().showStaticToolbars(window, toolbarState);
				ToolbarManager.getInstance().showToolbars(window, toolbarState);
				if( toolbarState.isOLEActivated())
					ToolbarStateManager.getInstance().initializeOleActionState(window, toolbarState);
				else
                    ToolbarStateManager.getInstance().initializeActionState(window, toolbarState);
				
                // Register handlers
                ToolbarManager.addActionHandler((IViewPart)part);
                //Restore the context sensitive bar menu check state
                toolbarState.setCheckedState(toolbarState.isContextSensitiveBarVisible());
                
                // Re-enables the shell only after the toolbars, action states, handlers and check
                // state have all been restored.
                topWindow.setEnabled(true);                    
                //Update the status bar menu state
                HideShowStatusBarHandler.alterStatusbarMenuState(viewer);       
			}
			
			logger.exiting(CLAZZ, "partActivated");			
		}

		public void partBroughtToTop(IWorkbenchPartReference arg0) {
			
		}

		public void partClosed(IWorkbenchPartReference arg0) {	
			// Only SEditorAbstractView parts with a viewer release their frame's state.
			IWorkbenchPart part = arg0.getPart(false);
			if (part instanceof SEditorAbstractView) {
				RichDocumentViewer viewer = (RichDocumentViewer) part.getAdapter(RichDocumentViewer.class);			
				if (viewer != null) {
					Frame frame = viewer.getFrame();
					ToolbarStateManager.getInstance().removeToolbarState(frame);
				} 
			}
		}
		public void partDeactivated(IWorkbenchPartReference arg0) {
			logger.info("IPartListener2");
			logger.entering(CLAZZ, "partDeactivated", arg0);
			// Unlike partActivated, the viewer is recorded before the personality check, so it is
			// updated even for windows that are then skipped.
			IWorkbenchPart part = arg0.getPart(false);
			IWorkbenchWindow win = part.getSite().getWorkbenchWindow();
			RichDocumentViewer viewer = (RichDocumentViewer) part
					.getAdapter(RichDocumentViewer.class);
			if (viewer != null) {				
				ToolbarStateManager.getInstance().setCurrentDocViewer(viewer);
				Shell topWindow = win.getShell();
				Object personality = topWindow.getData("com.ibm.rcp.platform.PersonalityId");
		        if(personality == null)
		        	return;        
				
				Frame frame = viewer.getFrame();
                ToolbarState currentState = ToolbarStateManager.getInstance().getToolbarStatus(frame);
                if(currentState == null)
                	return;
				// Hide toolbars
                ToolbarManager.getInstance().hideStaticToolbars(win, currentState);
                if(currentState.isOLEActivated())
                	ToolbarManager.getInstance().hideOleToolbars(win, currentState);
                else      
                	ToolbarManager.getInstance().hideToolbars(win, currentState);

				// Unregister handlers
                ToolbarStateManager.getInstance().setCurrentToolbarState(win, null);
                // Action handlers are removed on deactivation only outside the Symphony product.
                if(!ProductHelper.isSymphonyProduct())
                	ToolbarManager.removeActionHandler((IViewPart)part);
                
	
			}
			logger.exiting(CLAZZ, "partDeactivated");
		}

		// Empty bodies are required by IPartListener2; only activation, deactivation and close
		// affect toolbars.
		public void partHidden(IWorkbenchPartReference arg0) {			
		}

		public void partInputChanged(IWorkbenchPartReference arg0) {
		
		}

		public void partOpened(IWorkbenchPartReference arg0) {			
		}

		public void partVisible(IWorkbenchPartReference arg0) {			
		}
	};

	

	public void removeToolbarState(Frame frame){
		toolbarStateMap.remove(frame);
	}
	/**
	 * Returns null for a frame that has no state, whether it was never created or has already been
	 * removed.
	 */
	public ToolbarState getToolbarStatus(Frame frame) {
		logger.entering(CLAZZ, "getToolbarStatus", frame);

		ToolbarState status = null;
		if (toolbarStateMap.containsKey(frame)) {
			status = (ToolbarState) toolbarStateMap.get(frame);
		}
		logger.exiting(CLAZZ, "getToolbarStatus", status);
		return status;
	}

	public String[] getToolbarStatusNames() {
		logger.entering(CLAZZ, "getToolbarStatusNames");

		Object[] keys = toolbarStateMap.keySet().toArray();

		String[] names = new String[keys.length];

		// Names come from each Frame's toString, in HashMap iteration order, which is not stable
		// between runs.
		for (int i = 0; i < keys.length; i++) {
			// keys are Frame objects
			names[i] = String.valueOf(keys[i]);
		}

		logger.exiting(CLAZZ, "getToolbarStatusNames", names);
		return names;
	}

	/**
	 * Returns null if the window was never activated or was last deactivated.
	 */
	public ToolbarState getCurrentToolbarState(IWorkbenchWindow win) {
		return (ToolbarState) stateMap.get(win);
	}
	
	public void setCurrentToolbarState(IWorkbenchWindow win,ToolbarState status) {
		stateMap.put(win, status);
	}
	public RichDocumentViewer getCurrentDocViewer() {
		return richDocViewer;
	}
	public void setCurrentDocViewer(RichDocumentViewer rv) {
		richDocViewer = rv;
	}
}

package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.toolbar.actions.ActionStateListener;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.EventObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class keeps a document editor's current toolbar state. It stores toolbar state, command state etc.
 * Instances can be retrieved from the toolbar state manager and must be disposed when no longer used.
 */
public class ToolbarState {
	/**
	 * Command states keyed by control set id followed directly by command id, as written by
	 * setState; getState does no concatenation, so its callers must pass that combined key.
	 */
	private HashMap commandIdMap = new HashMap();
	/**
	 * Key into ToolbarStateManager's editorToolbarStateMap; the constructor always replaces this
	 * default.
	 */
	private String documenttype = "invalid_type";//$NON-NLS-1$
	/**
	 * Null while the host document is active and set by switchtoInplaceFrame; the OLE query
	 * methods call equals on it, so they require an in-place activation first.
	 */
	private String oleDocType = null;
	private Frame hostFrame = null;
	/**
	 * Non-null from switchtoInplaceFrame (or setInplaceFrame) until switchtoHostFrame; getFrame
	 * prefers it over the host frame.
	 */
	private Frame inplaceFrame = null; //inplace frame of OLE document 
	private IViewPart viewpart = null;//current view part
	/**
	 * Fetched from the manager's map by document type, so every ToolbarState of the same type
	 * holds this same object, and visibility or status bar ids written through it are shared by
	 * them.
	 */
	private EditorToolbarState editorState = null;
	/**
	 * State of the activated embedded document's type; for a chart, and after switchtoHostFrame,
	 * it is the same object as editorState.
	 */
	private EditorToolbarState oleEditorState = null;
	
	private boolean isOLEActivated = false;
	private IWorkbenchWindow window = null;
	/**
	 * Last shell name built by ObjectBarStatusListener from a property's Name followed by its
	 * Value.
	 */
	private String shellName = null;
	/**
	 * Context sensitive bar of the host document; updateContextSensitiveBar writes it while no
	 * non-chart OLE document is active.
	 */
	private String contextSensitiveBar = null;
	/**
	 * Context sensitive bar of the in-place document, written instead of contextSensitiveBar while
	 * a non-chart OLE document is active.
	 */
	private String oleContextSensitiveBar;
	//toolbar action states refresh listener
	private ActionStateListener actionStateListener = null;
	//shell name listener
	private ObjectBarStatusListener objectBarStatusListener = null;
	//state change listener
	private HashMap internalStateListeners = new HashMap();
	/**
	 * Context sensitive bar listeners, held without duplicates and notified in the order they were
	 * added.
	 */
	private List csbarListeners = new ArrayList();
	/**
	 * Dispatchers keyed by control set id plus UNO id; only the OLE init jobs fill it.
	 */
	private HashMap dispatcherMap = new HashMap();
	//current context sensitive bar's checked state
	private boolean isChecked = true;
	//current is in slideshow playing state or not
	private boolean isScreenShow = false;
	/**
	 * Possible values of shellType, as picked by setShellType(String) from a bar id.
	 */
	public static int NORMAL_SHELL = 0;
	public static int PRINTPREVIEW_SHELL = 1;
	public static int OUTLINESORTER_SHELL = 2;
	private int shellType = NORMAL_SHELL;
	/**
	 * Plain flag kept for callers; nothing in this class reads it.
	 */
	private boolean isFilebarInitialized = false;
	
	/**
	 * Lazily built copy of getAllToolbars used as a one-shot register: isStateListenersInitialized
	 * nulls the slot of each id on its first query.
	 */
	private String[] allSets;
	private String[] OleAllSets;
	/**
	 * Dropping the cached list makes the next isOleListenersInitialized call rebuild it, so every
	 * OLE bar reports "not initialized" once more.
	 */
	public void resetOleAllSets() {
		this.OleAllSets = null;
	}
	/**
	 * After this, the next isStateListenersInitialized call rebuilds the list and each host bar
	 * again answers false once.
	 */
	public void resetAllSets() {
		this.allSets = null;
	}
	/**
	 * Returns the live map; the init jobs synchronize on it, so code that changes it alongside
	 * them should hold the same lock.
	 */
	public HashMap getInternalStateListeners(){
		return this.internalStateListeners;
	}
	/**
	 * Live map of dispatchers recorded by the OLE init jobs.
	 */
	public HashMap getDispatcherMap() {
		return this.dispatcherMap;
	}
	
	private static Logger logger = Logger.getLogger(ToolbarState.class
			.getPackage().getName());
	private static String CLAZZ = ToolbarState.class.getName();
	//Control's shell name listener
	private class ObjectBarStatusListener implements XStatusListener{
		/**
		 * The event's State is cast to a PropertyValue array; each entry replaces shellName, so
		 * the last entry is what remains, but every entry in turn updates the shell type and the
		 * context sensitive bar. Two entries therefore can produce two barChanged notifications.
		 */
		public void statusChanged(FeatureStateEvent arg0) {
			logger.entering(ObjectBarStatusListener.class.getName(), "statusChanged",arg0);//$NON-NLS-1$
			PropertyValue[] props = (PropertyValue[]) arg0.State;
			for ( int i = 0; i < props.length; i++ )
			{
				shellName=props[i].Name+props[i].Value;
				// Maps the shell name to a bar id using the OLE editor state while in place
				// activated, otherwise the host editor state.
				String csbarId=getShellCSBarId(shellName);
				// The shell type is derived from the bar id, not from the raw shell name.
				setShellType(csbarId);
				updateContextSensitiveBar(csbarId);
			}
			logger.exiting(ObjectBarStatusListener.class.getName(), "statusChanged");//$NON-NLS-1$
		}
		public void disposing(EventObject arg0) {
		}
	}
	/**
	 * The class is to listener command's state change
	 *
	 */
	private class InternalStateListener implements XStatusListener{
		/**
		 * Window and control set that this listener passes into every CommandState it builds.
		 */
		private IWorkbenchWindow window = null;
		private String controlSetId = null;
		
		public InternalStateListener(IWorkbenchWindow window, String controlSetId){
			this.window = window;
			this.controlSetId = controlSetId;
		}
		/**
		 * Looks up the ToolbarState registered for the host frame through the manager instead of
		 * using the enclosing instance; if the manager returns null, the state is dropped and
		 * nothing is stored.
		 */
		public void statusChanged(FeatureStateEvent state) {
			logger.entering(InternalStateListener.class.getName(), "statusChanged", state);//$NON-NLS-1$
			final ToolbarState status = ToolbarStateManager.getInstance().getToolbarStatus(hostFrame);
			final CommandState event = new CommandState(window, controlSetId, status, state.FeatureURL.Complete, state.IsEnabled, state.State);
			if(status != null){
				// Only .uno:Presentation changes the screen show flag, and only for the host
				// document outside auto save; the flag is the inverse of IsEnabled, so a disabled
				// presentation command counts as a running show.
				if (state.FeatureURL.Complete.equals(".uno:Presentation")//$NON-NLS-1$
	                	 && !status.isOLEActivated() && !status.isDocInAutoSaveStatus()) {
	                 status.setScreenShow(!state.IsEnabled);
	                 // Toolbar widget updates are posted to the SWT UI thread with asyncExec
	                 // rather than run in this callback.
	                 Display.getDefault().asyncExec(new Runnable() {
	    	         	public void run() {
	    	             	ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(
	    	             			PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	    	             	// By the time the runnable runs the active window may show another
	    	             	// document, so the toolbars are refreshed only if this state is still
	    	             	// the current one.
	    	             	if (status == ts) {
		    	                ToolbarManager.getInstance().showStaticToolbars(InternalStateListener.this.window, status);
		    	                ToolbarManager.getInstance().updateToolbarVisiblity(status);
	    	             	}
	    	         	}
	    	 		});
				}				
				// Every event is stored and forwarded, including presentation events handled
				// above.
				status.setState(event);
			}
			logger.exiting(InternalStateListener.class.getName(), "statusChanged");//$NON-NLS-1$
		}
		public void disposing(EventObject arg0) {
		}
	}
	
	/**
	 * Creates the toolbar status. 
	 * @param window
	 * @param frame document frame
	 * @param documenttype
	 * @param viewpart
	 */
	public ToolbarState(IWorkbenchWindow window, Frame frame, String documenttype, IViewPart viewpart)
	{
		logger.entering(CLAZZ, "ToolbarState", new Object[]{window, frame, documenttype});//$NON-NLS-1$
		this.hostFrame = frame;
		this.documenttype = documenttype;
		this.window = window;
		this.viewpart = viewpart;
		// The map must hold an entry for this document type; the next line dereferences it.
		editorState = (EditorToolbarState)ToolbarStateManager.getInstance().editorToolbarStateMap.get(this.documenttype);
		// At this point isOLEActivated is false and csbarListeners is empty, so this only sets
		// contextSensitiveBar to the type's default and notifies nobody.
		updateContextSensitiveBar(editorState.getDefaultContextSensitiveBarId());
		// Registers the shell name listener on the host frame, so shell changes start driving the
		// context sensitive bar.
		initializeObjectBarListener();
		logger.exiting(CLAZZ, "ToolbarState");//$NON-NLS-1$		
	}

	/**
	 * <p>Returns the shell name of the current control</p>
	 * @return
	 */
	public String getShellName(){
		return shellName;
	}

	/**
	 * <p>Returns the control sets of the activated in place editor:
	 * its non context-sensitive sets plus its context sensitive bar,
	 * or the chart bars for a chart</p>
	 * @return
	 */
	public String[] getOleAvailableControlSets(){
		// Result order: the OLE type's non context-sensitive sets, then the OLE context sensitive
		// bar if one is set. For example, three sets plus a bar gives four entries with the bar at
		// index 3. For a chart only the host state's two chart bar ids are returned.
		logger.entering(CLAZZ, "getOleAvailableControlSets"); //$NON-NLS-1$
		String[] nonCSControlsets = null;
		String[] controlSets = null;
		
		if (!oleDocType.equals("chart")) {//$NON-NLS-1$
			nonCSControlsets = oleEditorState.getOleNonCSControlsets();
			int count = nonCSControlsets.length;
			if(oleContextSensitiveBar != null)
				count ++;

			controlSets = new String[count];
			int i = 0;
			for(i = 0; i <nonCSControlsets.length; i++){
				controlSets[i] = nonCSControlsets[i];
			}

			if(oleContextSensitiveBar != null){
				controlSets[i ++] = oleContextSensitiveBar;
			}
		} else {
			controlSets = new String[] {editorState.getChartEditingBarId(), editorState.getChartObjectBarId()};
		}
		logger.exiting(CLAZZ, "getOleAvailableControlSets", (Object)controlSets); //$NON-NLS-1$
		return controlSets;
	}

	/**
	 * Lists every bar the in-place type may show: all its non context-sensitive sets followed by
	 * all its context sensitive sets, with no removal of duplicates; a chart gives the two chart
	 * bar ids.
	 */
	public String[] getOleAlltoolbars() {
		String[] nonCSSets = null;
		String[] csSets = null;
		String[] controlSets = null;
		if (!oleDocType.equals("chart")) {//$NON-NLS-1$
			nonCSSets = oleEditorState.getOleNonCSControlsets();
			int count = nonCSSets.length;
			csSets = oleEditorState.getCSControlsets();
			count += csSets.length;
			int i = 0;
			controlSets = new String[count];
			int j = 0;
			for (j = 0; j < nonCSSets.length; j++) {
				controlSets[i++] = nonCSSets[j];
			}
			for (j = 0; j < csSets.length; j++) {
				controlSets[i++] = csSets[j];
			}
			return controlSets;
		} else {
			controlSets = new String[] { editorState.getChartEditingBarId(),
					editorState.getChartObjectBarId() };
		}
		return controlSets;
	}
	/**
	 * Host counterpart of getOleAlltoolbars: non context-sensitive sets then context sensitive
	 * sets of editorState. For example, four plus two gives six ids, with the context sensitive
	 * ones at indexes 4 and 5.
	 */
	public String[] getAllToolbars() {
		String[] controlSets = null;
		String[] nonCSSets = null;
		String[] csSets = null;
		nonCSSets = editorState.getNonCSControlsets();
		int count = nonCSSets.length;
		csSets = editorState.getCSControlsets(); 
		count += csSets.length;
		int i = 0;
		controlSets = new String[count];
		int j = 0;
		for (j = 0; j < nonCSSets.length; j++) {
			controlSets[i++] = nonCSSets[j];
		}
		for (j = 0; j < csSets.length; j++) {
			controlSets[i++] = csSets[j];
		}
		return controlSets;
	}
	/**
	 * Builds the host bar list in this order: non context-sensitive sets, the current context
	 * sensitive bar, then one status bar. With five sets, a bar and a status id the array has
	 * seven entries: the bar at index 5 and the status bar at 6.
	 */
	public String[] getAvailableControlSets(){
		logger.entering(CLAZZ, "getAvailableControlSets"); //$NON-NLS-1$
		String[] nonCSControlsets = null;
		String[] controlSets = null;
		nonCSControlsets = editorState.getNonCSControlsets();
		
		int count = nonCSControlsets.length;
		if(getContextSensitiveBarId() != null)
			count ++;

		// In print preview the print preview status bar replaces the normal one, so only one
		// status bar is ever listed.
		String statusID = getStatusbarId();
		if (isInPrintPreviewMode())
		{
			statusID = getPrintPreviewStatusBarId();
		}
		if(statusID != null)
			count ++;

		controlSets = new String[count];
		int i = 0;
		for(i = 0; i <nonCSControlsets.length; i++){
			controlSets[i] = nonCSControlsets[i];
		}

		if(contextSensitiveBar != null){
			controlSets[i ++] = contextSensitiveBar;
		}

		if(statusID != null){
			controlSets[i ++] = statusID;
		}
		logger.exiting(CLAZZ, "getAvailableControlSets", (Object)controlSets); //$NON-NLS-1$
		return controlSets;
	}

	public boolean contains(String controlset) {
		// A set is counted as contained if editorState holds it, if it is the current context
		// sensitive bar, or if it is the status bar that fits the current mode. In print preview
		// the normal status bar id is therefore matched only if editorState itself holds it.
		boolean contain = editorState.contains(controlset);
		if(!contain && getContextSensitiveBarId() != null){
			contain = contain || controlset.equalsIgnoreCase(getContextSensitiveBarId());
		}

		if (!contain)
	{
			if (!isInPrintPreviewMode() && getStatusbarId() != null)
			{
				 contain = contain || controlset.equalsIgnoreCase(getStatusbarId());
			}
			else if (isInPrintPreviewMode() && getPrintPreviewStatusBarId() != null)
			{
				 contain = contain || controlset.equalsIgnoreCase(getPrintPreviewStatusBarId());

			}
		}

		return contain;
	}
	/**
	 * Return whether in print preview mode or not
	 * @return
	 */
	public boolean isInPrintPreviewMode()
	{	
		// Depends only on shellType, which setShellType(String) derives from the shell's bar id.
		if(this.getShellType() == ToolbarState.PRINTPREVIEW_SHELL )
			return true;
		return false;
	}
	/**
	 * Return whether contain control set in activated in place editor or not.
	 * @param controlset
	 * @return
	 */
	public boolean oleContains(String controlset) {
		// For a chart only the two chart bar ids match, compared case-sensitively; otherwise the
		// OLE state's sets, or its context sensitive bar ignoring case.
		boolean contain = false;
		if (oleDocType.equals("chart"))//$NON-NLS-1$
		{
			contain = controlset.equals(editorState.getChartEditingBarId()) || controlset.equals(editorState.getChartObjectBarId());
		}
		else
		{
			contain = oleEditorState.contains(controlset);
			if(!contain && oleContextSensitiveBar != null){
				contain = controlset.equalsIgnoreCase(oleContextSensitiveBar);
			}
		}
		return contain;
	}
	
	/**
	 * Set the visible.
	 * @param controlset
	 * @param visible
	 */
	public void setVisible(String controlset, boolean visible){
		// Always writes host state, even while in place activated. String.equalsIgnoreCase returns
		// false for null, so a missing status or context sensitive bar id just falls through.
		// Unlike getVisible, the print preview status bar id is not matched here and goes to
		// editorState.setVisible.
		logger.entering(CLAZZ, "setVisible", new Object[]{controlset, visible});//$NON-NLS-1$
		if(controlset.equalsIgnoreCase(getStatusbarId())){
			setStatusbarVisible(visible);
		}else if(controlset.equalsIgnoreCase(getContextSensitiveBarId())){
			editorState.setContextSensitiveVisible(visible);
		}else{
			editorState.setVisible(controlset, visible);
		}
		logger.exiting(CLAZZ, "setVisible");//$NON-NLS-1$
	}

	public boolean getOleVisible(String controlset) {
		logger.entering(CLAZZ, "getOleVisible", controlset); //$NON-NLS-1$
		boolean value = false;
		
		// For a chart, the editing bar follows the host's default editing bar and any other id
		// follows the host context sensitive visibility; these early returns skip the exit log.
		if (oleDocType.equals("chart")){//$NON-NLS-1$
			if (controlset.equals(editorState.getChartEditingBarId())) {
				return editorState.getVisible(editorState.getDefaultEditingBarId());
			} else {
				return editorState.isContextSensitiveVisible();
			}
		} 
		
		// A null oleContextSensitiveBar never matches, so the id is then looked up as an ordinary
		// set.
		if(controlset.equalsIgnoreCase(oleContextSensitiveBar)){
			value = oleEditorState.isContextSensitiveVisible();
		}else{
			value = oleEditorState.getVisible(controlset);
		}
		logger.exiting(CLAZZ, "getOleVisible", (Object)value); //$NON-NLS-1$
		return value;
	}

	/**
	 * Whether control set is visible.
	 * @param controlset
	 * @return
	 */
	public boolean getVisible(String controlset){
		logger.entering(CLAZZ, "getVisible", controlset);//$NON-NLS-1$
		boolean value = false;
		// Both status bar ids share one visibility flag, isStatusbarVisible.
		if(controlset.equalsIgnoreCase(getStatusbarId())||controlset.equalsIgnoreCase(getPrintPreviewStatusBarId())){
			value = isStatusbarVisible();
		}else if(controlset.equalsIgnoreCase(getContextSensitiveBarId())){
			value = editorState.isContextSensitiveVisible();
		}else{
			value = editorState.getVisible(controlset);
		}
		logger.exiting(CLAZZ,"getVisible", (Object)value); //$NON-NLS-1$
		return  value;
	}

	/**
	 * Return frame's name.	
	 * @return
	 */
	public String getFrameName() {
		// Always the host frame's name, even while in place activated.
		return hostFrame.getName();
	}

	/**
	 * Return document's type.
	 * @return
	 */
	public String getDocumentType() {
		return this.documenttype;
	}

	/**
	 * Returns null when no state has been stored under the key.
	 */
	public CommandState getState(String commandId){
		CommandState state = null;
		if(commandIdMap.containsKey(commandId)){
			state = (CommandState)commandIdMap.get(commandId);
		}
		return state;
	}
	
	/**
	 * Stores the command state when state changed.
	 * @param event
	 */
	public void setState(CommandState event)
	{
		// A later state for the same control set and command replaces the earlier one before the
		// listener sees it.
		commandIdMap.put(event.getControlSetId()+event.getCommandId(), event);
		if(actionStateListener != null){
			actionStateListener.actionStateChanged(event);
		}
	}

	/**
	 * Return document frame.
	 * @return
	 */
	public Frame getFrame(){
		// Commands are dispatched to the in-place frame while one is set, otherwise to the host
		// frame.
		if (inplaceFrame != null) {
			return inplaceFrame;
		} else {
			return hostFrame;
		}
	}

	public Frame getHostFrame() 
	{
		return hostFrame;
	}
	
	/**
	 * Only one listener is held; adding one replaces any earlier listener.
	 */
	public void addActionStateListener(ActionStateListener listener) {
		this.actionStateListener = listener;
	}
	public void removeActionStateListener(){
		this.actionStateListener = null;
	}

	private void setWorkbenchWindow(IWorkbenchWindow window){
		this.window = window;
	}

	/**
	 * Returns workbench
	 * @return
	 */
	public IWorkbenchWindow getWorkbenchWindow(){
		return window;
	}

	/**
	 * Initialize object bar status listener
	 */
	private void initializeObjectBarListener(){
		// Runs its body only while no object bar listener exists. The listener is added to the
		// shell name dispatcher before .uno:UpdateShellName is dispatched, so any status the
		// update causes can reach it; a failed update is only logged as a warning.
		logger.entering(CLAZZ, "initializeObjectBarListener");//$NON-NLS-1$
		if(objectBarStatusListener == null){
			objectBarStatusListener = new ObjectBarStatusListener();
			String commandURL=".uno:SymphonyDispatcher.shellname"; //$NON-NLS-1$
		    Dispatcher shelldispatch=hostFrame.getDispatch(commandURL);
		    // Unlike the update dispatcher, this one is used without a null check.
		    shelldispatch.addListener(objectBarStatusListener);

			try {
				Dispatcher updateDispatch = hostFrame.getDispatch(".uno:UpdateShellName");//$NON-NLS-1$
				if (updateDispatch != null){
					updateDispatch.dispatch();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}
		
		logger.exiting(CLAZZ, "initializeObjectBarListener");//$NON-NLS-1$
	}
	
	/**
	 * Initialize OLE objection bar listener
	 */
	public void initializeOleObjectBarListener(){
		// Adds the existing shell name listener to the in-place frame, so inplaceFrame must
		// already be set (switchtoInplaceFrame) and objectBarStatusListener must not have been
		// cleared by dispose. The update command still goes to the host frame.
		logger.entering(CLAZZ, "initializeOleObjectBarListener");//$NON-NLS-1$
			String commandURL=".uno:SymphonyDispatcher.shellname"; //$NON-NLS-1$
			Dispatcher shelldispatch=inplaceFrame.getDispatch(commandURL);
			shelldispatch.addListener(objectBarStatusListener);

			try {
				Dispatcher updateDispatch = hostFrame.getDispatch(".uno:UpdateShellName");//$NON-NLS-1$
				if (updateDispatch != null){
					updateDispatch.dispatch();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		
		logger.exiting(CLAZZ, "initializeOleObjectBarListener");//$NON-NLS-1$
	}
	
	/**
	 * Schedules a job that resolves each command of one control set to UNO ids: a dropdown item
	 * gives its sub ids, any other item at most one id, and only ids starting with ".uno:" are
	 * used. Unlike the host variant, it adds the listener to the dispatcher even when one already
	 * exists for the key, and it records the dispatcher in dispatcherMap.
	 */
	public void initOleStateListener(final String controlSetId) {
		logger.entering(CLAZZ, "initOleStateListener", controlSetId); //$NON-NLS-1$

		Job job = new Job("Init one toolbar state"){
			protected IStatus run(IProgressMonitor arg0) {
				// Holding the lock on the shared map keeps jobs from different init calls from
				// interleaving their lookups and inserts.
				synchronized (internalStateListeners) {
					ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
					String[] cmds = toolbar.getAllCommands();
					// A set without commands cancels the job, while the host variant returns OK in
					// this case.
					if(cmds == null)
						return Status.CANCEL_STATUS;
					for(int id = 0; id < cmds.length; id ++){
						String[] unoIds = null;
						if(ToolbarActionFactory.getInstance().isDropdownToolbarItem(cmds[id])){
							unoIds = ToolbarActionFactory.getInstance().getSubUnoId(cmds[id]);
						}else{
							String temp = ToolbarActionFactory.getInstance().getUnoId(cmds[id]);
							if(temp != null){
								unoIds = new String[]{temp};
							}
						}
						if(unoIds != null){
							for(int j = 0; j < unoIds.length; j ++){
								if(unoIds[j].startsWith(".uno:")){
									InternalStateListener listener = (InternalStateListener)internalStateListeners.get(controlSetId + unoIds[j]);
									if(listener == null){
										listener = new InternalStateListener(window, controlSetId);
										internalStateListeners.put(controlSetId + unoIds[j], listener);
									}
									try {
										// inplaceFrame is read when the job runs, not when it was
										// scheduled; if it is null by then the whole job cancels.
										if(inplaceFrame != null){
											Dispatcher dispatcher = inplaceFrame.getDispatch(unoIds[j]);
											if(dispatcher != null){
												dispatcher.addListener(listener);
												dispatcherMap.put(controlSetId + unoIds[j] , dispatcher);
											}
										} else {
											return Status.CANCEL_STATUS;
										}
									}catch(DisposedException e) {
									}
								}
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
		logger.exiting(CLAZZ, "initOleStateListener"); //$NON-NLS-1$
	}
	
	/**
	 * Same work as the single-set variant, but for every set from getOleAvailableControlSets,
	 * which is evaluated when the job runs, so it uses the OLE type and context sensitive bar
	 * current at that moment.
	 */
	public void initOleStateListener(){
		logger.entering(CLAZZ, "initOleStateListener"); //$NON-NLS-1$

		Job job = new Job("Init all OLE toolbar state"){
			protected IStatus run(IProgressMonitor arg0) {
				synchronized (internalStateListeners) {
					String[] controlsets = getOleAvailableControlSets();
					for(int i = 0; i < controlsets.length; i ++){
						ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlsets[i]);
						String[] commands = toolbar.getAllCommands();
						// A set without commands is skipped, and the remaining sets are still
						// processed.
						if(commands == null)
							continue;
						for(int id = 0; id < commands.length; id ++){
							String[] unoIds = null;
							if(ToolbarActionFactory.getInstance().isDropdownToolbarItem(commands[id])){
								unoIds = ToolbarActionFactory.getInstance().getSubUnoId(commands[id]);
							}else{
								String temp = ToolbarActionFactory.getInstance().getUnoId(commands[id]);
								if(temp != null){
									unoIds = new String[]{temp};
								}
							}
							if(unoIds != null){
								for(int j = 0; j < unoIds.length; j ++){
									if(unoIds[j].startsWith(".uno:")){
										InternalStateListener listener = (InternalStateListener)internalStateListeners.get(controlsets[i] + unoIds[j]);
										if(listener == null){
											listener = new InternalStateListener(window, controlsets[i]);
											internalStateListeners.put(controlsets[i] + unoIds[j], listener);
										}
										try {
											if(inplaceFrame != null){
												Dispatcher dispatcher = inplaceFrame.getDispatch(unoIds[j]);
												if(dispatcher != null){
													dispatcher.addListener(listener);
													dispatcherMap.put(controlsets[i] + unoIds[j] , dispatcher);
												}
											} else {
												return Status.CANCEL_STATUS;
											}
										}catch(DisposedException e) {
										}
									}
								}
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
		logger.exiting(CLAZZ, "initOleStateListener"); //$NON-NLS-1$
	}

	/**
	 * Initialize toolbar state listen
	 */
	public void initStateListener() {
		// Schedules a job that attaches host frame listeners for every available control set. A
		// listener is created and added to its dispatcher only when its key is new, so repeated
		// calls do not register twice. Keys are shared with the OLE jobs, so a key they already
		// created gets no host registration.
		logger.entering(CLAZZ, "initStateListener");//$NON-NLS-1$
		
		Job job = new Job("Init all toolbar state"){
			protected IStatus run(IProgressMonitor arg0) {
				synchronized (internalStateListeners) {
					String[] availableControlSets = getAvailableControlSets();
					for(int i =0; i < availableControlSets.length; i ++){
						ControlSet toolbar = ToolbarManager.getInstance().getControlSet(availableControlSets[i]);
						String[] commands = toolbar.getAllCommands();
						if(commands == null)
							continue;
						for(int id = 0; id < commands.length; id ++){
							String[] unoIds = null;
							if(ToolbarActionFactory.getInstance().isDropdownToolbarItem(commands[id])){
								unoIds = ToolbarActionFactory.getInstance().getSubUnoId(commands[id]);
							}else{
								String temp = ToolbarActionFactory.getInstance().getUnoId(commands[id]);
								if(temp != null){
									unoIds = new String[]{temp};
								}
							}
							if(unoIds != null){
								for(int j = 0; j < unoIds.length; j ++){
									if(unoIds[j].startsWith(".uno:")){
										InternalStateListener listener = (InternalStateListener)internalStateListeners.get(availableControlSets[i] + unoIds[j]);
										if(listener == null){
											listener = new InternalStateListener(window, availableControlSets[i]);
											internalStateListeners.put(availableControlSets[i] + unoIds[j], listener);
											try {
												Dispatcher dispatcher = hostFrame.getDispatch(unoIds[j]);
												if(dispatcher != null){
													dispatcher.addListener(listener);
												}
											}catch(DisposedException e) {
											}
										}
									}
								}
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
		
		logger.exiting(CLAZZ, "initStateListener");//$NON-NLS-1$
	}
	/**
	 * Host frame version for one control set; a set without commands ends the job with OK status.
	 */
	public void initStateListener(final String controlSetId) {
		logger.entering(CLAZZ, "initStateListener", controlSetId); //$NON-NLS-1$

		Job job = new Job("Init one toolbar state"){
			protected IStatus run(IProgressMonitor arg0) {
				synchronized (internalStateListeners) {
					ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
					String[] cmds = toolbar.getAllCommands();
					if(cmds == null)
						return Status.OK_STATUS;
					for(int id = 0; id < cmds.length; id ++){
						String[] unoIds = null;
						if(ToolbarActionFactory.getInstance().isDropdownToolbarItem(cmds[id])){
							unoIds = ToolbarActionFactory.getInstance().getSubUnoId(cmds[id]);
						}else{
							String temp = ToolbarActionFactory.getInstance().getUnoId(cmds[id]);
							if(temp != null){
								unoIds = new String[]{temp};
							}
						}
						if(unoIds != null){
							for(int j = 0; j < unoIds.length; j ++){
								if(unoIds[j].startsWith(".uno:")){
									InternalStateListener listener = (InternalStateListener)internalStateListeners.get(controlSetId + unoIds[j]);
									if(listener == null){
										listener = new InternalStateListener(window, controlSetId);
										internalStateListeners.put(controlSetId + unoIds[j], listener);
										try {
											Dispatcher dispatcher = hostFrame.getDispatch(unoIds[j]);
											if(dispatcher != null){
												dispatcher.addListener(listener);
											}
										}catch(DisposedException e) {
										}
									}
								}
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.schedule();
		logger.exiting(CLAZZ, "initStateListener"); //$NON-NLS-1$
	}
	
	/**
	 * Registers one command for one control set on whichever frame getFrame returns when the job
	 * runs. The prefix check here is ".uno" without the colon the other init methods require.
	 */
	public void initializeStateListener(final IWorkbenchWindow window, final String controlSetId, final String commandId){
		logger.entering(CLAZZ, "initStateListener", new Object[]{window, controlSetId, commandId});//$NON-NLS-1$
		if(commandId == null || !commandId.startsWith(".uno")){ //$NON-NLS-1$
			return;
		}
		Job job = new Job("Initialize toolbar state"){
			protected IStatus run(IProgressMonitor arg0) {
				synchronized (internalStateListeners) {
					Frame frame = getFrame();
					InternalStateListener listener = (InternalStateListener)internalStateListeners.get(controlSetId + commandId);
					if(listener == null){
						listener = new InternalStateListener(window, controlSetId);
						internalStateListeners.put(controlSetId + commandId, listener);
						try {
							Dispatcher dispatcher = frame.getDispatch(commandId);
							if(dispatcher != null){
								dispatcher.addListener(listener);
							}
						} catch(DisposedException e){}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		logger.exiting(CLAZZ, "initStateListener");//$NON-NLS-1$
	}
	
	/**
	 * Set context sensitive bar's id
	 * @param csbarId
	 */
	public void setContextSensitiveBarId(String csbarId){
		// Plain setter with no notification; updateContextSensitiveBar is the path that informs
		// listeners.
		this.contextSensitiveBar = csbarId;
	}

	/**
	 * While a chart is in place activated, the host field is written and no listener is notified.
	 * Otherwise listeners hear of a change unless old and new are equal non-null ids: "a" to "a"
	 * returns early, but null to null still calls barChanged(null, null, this). The early returns
	 * skip the exit log.
	 */
	public void updateContextSensitiveBar(final String newId) {
		logger.entering(CLAZZ, "setContextSensitiveBarId", newId); //$NON-NLS-1$
		String oldId;
		
		if (isChartActivated()) {
			setContextSensitiveBarId(newId);
			return;
		}
		
		if( isOLEActivated){
			oldId = oleContextSensitiveBar;
			setOleContextSensitiveBarId(newId);
		} else {
			oldId = contextSensitiveBar;
			setContextSensitiveBarId(newId);
		}
		if (oldId != null && newId != null && oldId.equals(newId)) {
			return;
		}
		
		if(csbarListeners.size() >0){
			for(int i = 0; i < csbarListeners.size(); i ++){
				ContextSensitiveBarListener listener = (ContextSensitiveBarListener)csbarListeners.get(i);
				listener.barChanged(oldId, newId, this);
			}
		}
		logger.exiting(CLAZZ, "setContextSensitiveBarId"); //$NON-NLS-1$
	}
	/**
	 * Return context sensitive bar's id
	 * @return
	 */
	public String getContextSensitiveBarId(){
		return this.contextSensitiveBar;
	}

	/**
	 * Plain setter for the in-place bar; no listener is notified.
	 */
	public void setOleContextSensitiveBarId( String oleCSBar ) {
		oleContextSensitiveBar = oleCSBar;
	}

	public String getOleContextSensitiveBarId() {
		return oleContextSensitiveBar;
	}

	/**
	 * Set status bar's id
	 * @param statusbar
	 */
	public void setStatusbarId(String statusbar){
		// Writes into the shared editorState, so other ToolbarStates of the same document type see
		// the new id.
		editorState.setDefaultStatusBarId( statusbar );
	}
	/**
	 * return status bar's id
	 * @return
	 */
	public String getStatusbarId(){
		return editorState.getDefaultStatusBarId();
	}
	
	/**
	 * Return Print Preview status bar's id
	 * @return
	 */
	public String getPrintPreviewStatusBarId()
	{
		return editorState.getPrintpreviewStatusBarId();
	}
	
	/**
	 * Set context sensitive bar's visible state
	 * @param isVisible
	 */
	public void setContextSensitiveBarVisible(boolean isVisible){
		// For a chart, oleEditorState is editorState, so this writes the host's flag.
		if(isOLEActivated){
			oleEditorState.setContextSensitiveVisible(isVisible);
		}else{
			editorState.setContextSensitiveVisible(isVisible);
		}
	}
	
	/**
	 * Set status bar's visible state
	 * @param statusbarVisible
	 */
	public void setStatusbarVisible(boolean statusbarVisible){
		editorState.setStatusBarVisible( statusbarVisible );
	}
	
	/**
	 * Return status bar's visible state.
	 * @return
	 */
	public boolean isStatusbarVisible(){
		return editorState.isStatusBarVisible();
	}
	
	/**
	 * Add context sensitive bar change listener
	 * @param listener
	 */
	public void addContextSensitiveBarListener(ContextSensitiveBarListener listener){
		// Duplicates are detected with List.contains, which uses equals.
		if(!csbarListeners.contains(listener)){
			csbarListeners.add(listener);
		}
	}
	
	public void removeContextSensitiveBarListener(ContextSensitiveBarListener listener){
		csbarListeners.remove(listener);
	}
	
	/**
	 * Returns whatever the chosen editor state maps the name to, which may be null; setShellType
	 * and updateContextSensitiveBar both accept null.
	 */
	private String getShellCSBarId(String shellName){
		String csbarId = null;
		if(isOLEActivated){
			csbarId = oleEditorState.getShellCSBarId(shellName);
		}else{
			csbarId = editorState.getShellCSBarId(shellName);
		}
		return csbarId;
	}
	
	/**
	 * Return the context sensitive bar's checked status for handler control or toolbar control
	 * @return 
	 */
	public boolean getCheckedState(){
		return this.isChecked;
	}
	
	/**
	 * Set checked status
	 * @param state
	 */
	public void setCheckedState(boolean state){
		this.isChecked = state;
	}
	
	/**
	 * Reads the OLE state while in place activated; for a chart that is the host state.
	 */
	public boolean isContextSensitiveBarVisible() {
		if(isOLEActivated){
			return oleEditorState.isContextSensitiveVisible();
		}
		return editorState.isContextSensitiveVisible();
	}
	
	public void setOleEditorState(EditorToolbarState oleEditorState) {
		this.oleEditorState = oleEditorState;
	}

	public EditorToolbarState getOleEditorState() {
		return oleEditorState;
	}
	
	public EditorToolbarState getEditorState() {
		return editorState;
	}
	/**
	 * <p>Returns inplace frame</p>
	 * @return
	 */
	public Frame getInplaceFrame(){
		return inplaceFrame;
	}
	/**
	 * <p>Sets current inplace frame</p>
	 * @param inplaceFrame
	 */
	public void setInplaceFrame(Frame inplaceFrame){
		this.inplaceFrame = inplaceFrame;
	}
	
	/**
	 * Check whether current document in auto save status
	 * return <code>true</code> only when in auto save status. 
	 */
	public boolean isDocInAutoSaveStatus() {
		// A null view part fails instanceof, so it also yields false.
		if(this.viewpart instanceof SEditorAbstractView) {
			return ((SEditorAbstractView)viewpart).getInAutoSaveFlag();
		}
		return false;
	}
	/**
	 * <p>Returns whether an embedded document is in place activated.</p>
	 * @return <code>true</code> while document is in place activated, <code>false</code> while not
	 */
	public boolean isOLEActivated(){
		return isOLEActivated;
	}

	/**
	 * False whenever no embedded document is active, so oleDocType is only read once it has been
	 * set.
	 */
	public boolean isChartActivated() {
		if (!isOLEActivated) {
			return false;
		}
		
		if (oleDocType.equals("chart")) {//$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Called when inplace frame got focus.
	 * @param inplaceFrame
	 * @param oleType
	 */
	public void switchtoInplaceFrame(Frame inplaceFrame, String oleType){
		// Registers no listeners itself; initializeOleObjectBarListener and the OLE init jobs read
		// the frame set here, so they must run after it. A non-chart type must have an entry in
		// the manager's map. A chart reuses the host state, with the chart object bar as its
		// context sensitive bar. Shell type is left unchanged and no bar listener is notified.
		this.inplaceFrame = inplaceFrame;
		this.oleDocType = oleType;
		this.isOLEActivated = true;

		if (!oleType.equals("chart")) {//$NON-NLS-1$
			this.oleEditorState = (EditorToolbarState) ToolbarStateManager
					.getInstance().editorToolbarStateMap.get(oleType);
			setOleContextSensitiveBarId(oleEditorState.getDefaultContextSensitiveBarId());
		} else {
			this.oleEditorState = editorState;
			oleContextSensitiveBar = oleEditorState.getChartObjectBarId();
		}
	}
	
	/**
	 * Called when host view got focus.
	 *
	 */
	public void switchtoHostFrame(){
		// oleEditorState goes back to editorState rather than null, and oleContextSensitiveBar
		// keeps its last value. The shell type is forced back to normal.
		this.inplaceFrame = null;
		this.oleDocType = null;
		this.isOLEActivated = false;
		this.oleEditorState = editorState;
		
		setShellType(ToolbarState.NORMAL_SHELL);
	}
	
	public int getShellType(){
		return this.shellType;
	}
	/**
	 * The argument is a context sensitive bar id, as produced by getShellCSBarId. For example, the
	 * writer print preview object bar gives PRINTPREVIEW_SHELL, the presentation outline view bar
	 * gives OUTLINESORTER_SHELL.
	 */
	public void setShellType(String shellname){ 
		// Bar ids are matched ignoring case. Anything else, including a default bar or no bar
		// (null), means the normal shell.
		if("com.ibm.symphony.ui.toolbar.writer.printPreviewObject".equalsIgnoreCase(shellname)||//$NON-NLS-1$
		   "com.ibm.symphony.ui.toolbar.spreadsheet.printPreviewObject".equalsIgnoreCase(shellname)){//$NON-NLS-1$
			this.shellType = ToolbarState.PRINTPREVIEW_SHELL;
		}
		else if("com.ibm.symphony.ui.toolbar.presentation.pagesorterviewbar".equalsIgnoreCase(shellname) || //$NON-NLS-1$
			"com.ibm.symphony.ui.toolbar.presentation.outlineviewbar".equalsIgnoreCase(shellname)){//$NON-NLS-1$
			this.shellType = ToolbarState.OUTLINESORTER_SHELL;
		}else{
			this.shellType = ToolbarState.NORMAL_SHELL;
		}
	}
	/**
	 * Set shell type
	 * @param type,on of ToolbarState.NORMAL_SHELL, ToolbarState.PRINTPREVIEW_SHELL, ToolbarState.OUTLINESORTER_SHELL
	 */
	public void setShellType(int type){
		// Stores the value without checking it against the three constants.
		this.shellType = type;
	}
	
	/**
	 * <p>Sets current playing state(Screen Show)</p>
	 * @param isPlay <code>true</code> while document is playing, <code>false</code> while document is stopped.
	 */
	public void setScreenShow(boolean isPlay){
		isScreenShow = isPlay;
	}
	
	/**
	 * <p>Returns current playing state(Screen Show)</p>
	 * @return current playing state
	 */
	public boolean isScreenShow(){
		return isScreenShow;
	}
	
	/**
	 * Dispose the state instance.
	 *
	 */
	public void dispose() {
		// Clears this object's maps and its reference to the shell name listener; listeners
		// already added to dispatchers are not removed here, and csbarListeners and
		// actionStateListener are left as they are.
		this.commandIdMap.clear();
		dispatcherMap.clear();
		internalStateListeners.clear();
		objectBarStatusListener = null;
	}
	
    /**
     * Return whether the state listeners of the given toolbar were already initialized.
     * The first query for a toolbar returns false and marks it as initialized.
     * @return true: already initialized before; false: not initialized before
     */
    public boolean isStateListenersInitialized(String newId){
    	// newId must not be null. Ids outside getAllToolbars always return true. If an id occurs
    	// twice in the list, it answers false twice, once per slot. Example: with {"a","b"}, "A"
    	// returns false and clears slot 0; asking "A" again returns true.
    	boolean isInitialized=true;
    	
    	if(this.allSets==null)
    	{
    		this.allSets=getAllToolbars();
    	}
    	for(int i=0;i<this.allSets.length;i++)
    	{
    		if(newId.equalsIgnoreCase(allSets[i]))
    		{
    			allSets[i]=null;
    			isInitialized=false;
            	break;
    		}
    	}
    	return isInitialized;
    }
    /**
     * OLE counterpart; the list is built from the OLE type active at the first call and kept until
     * resetOleAllSets, so a new in-place type needs that reset before its bars answer correctly.
     */
    public boolean isOleListenersInitialized(String newId) {
		boolean isInitialized = true;

		if (this.OleAllSets == null) {
			this.OleAllSets = getOleAlltoolbars();
		}
		for (int i = 0; i < OleAllSets.length; i++) {
			if (newId.equalsIgnoreCase(OleAllSets[i])) {
				OleAllSets[i] = null;
				isInitialized = false;
				break;
			}
		}
		return isInitialized;
	}
    /**
     * Sets is file bar's text field,tooltip has initialized or not
     * @param initialized true have alreayd initialized file bar ,false,hasn't initialized filebar
     */
    public void setFilebarInitialized(boolean initialized)
    {
    	this.isFilebarInitialized=initialized;
    }
    /**
     * Return whether is file bar's text field,tool tip initialzied or not
     * @return true, file bar already initialized, false,file bar not initialized
     */
    public boolean isFilebarInitialized()
    {
    	return this.isFilebarInitialized;
    }
	/**
	 * Public flag with no accessor; it defaults to false and this class never reads or writes it.
	 */
	public boolean isPageNumberInitialized;

}

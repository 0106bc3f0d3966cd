/*
 * Switches a window's toolbars when an embedded OLE object is activated or deactivated. Both
 * callbacks work on the window's current ToolbarState from ToolbarStateManager. Activation points
 * the state at the in-place frame, adds the OLE object bar listener, reshows the toolbars and sets
 * up the OLE action state. Deactivation points it back at the host frame, reshows the toolbars and
 * sets up action state, then resets the OLE sets and detaches the dispatcher status listeners.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.views.OleFrameListener;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.frame.XStatusListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.ui.IWorkbenchWindow;

public class ToolbarOleFrameListener implements OleFrameListener {
	private static Logger logger = Logger.getLogger(ToolbarOleFrameListener.class.getPackage().getName());

	private static String CLAZZ = ToolbarOleFrameListener.class.getName();
	
	
	public ToolbarOleFrameListener(){
		logger.entering(CLAZZ, "ToolbarOleFrameListener()"); //$NON-NLS-1$

		logger.exiting(CLAZZ, "ToolbarOleFrameListener()"); //$NON-NLS-1$
	}
	
	
	public void oleActivated(IWorkbenchWindow win, Frame inplaceFrame, String oleType) {
		logger.entering(CLAZZ, "oleActivated"); //$NON-NLS-1$
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(win);
		// switch to ole frame
		ts.switchtoInplaceFrame(inplaceFrame, oleType);
		ts.initializeOleObjectBarListener();
		ToolbarManager.getInstance().showToolbars(win, ts);
		ToolbarStateManager.getInstance().initializeOleActionState(win, ts);
		logger.exiting(CLAZZ, "oleActivated"); //$NON-NLS-1$
	}
	
	/** Signals that an OLE object has been deactivated; switches the toolbars back to the host frame
	 */
	public void oleDeActivated(IWorkbenchWindow win, Frame inplaceFrame, RichDocumentViewer richviewer) {
		logger.entering(CLAZZ, "oleDeActivated"); //$NON-NLS-1$	
		ToolbarState hostToolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState(win);
		// If the window has no current state, nothing is switched or detached.
		if (hostToolbarState == null) {
			return;
		}
		// The switch comes first, so showToolbars and initializeActionState get the state once it
		// points at the host frame.
		hostToolbarState.switchtoHostFrame();
		ToolbarManager.getInstance().showToolbars(win, hostToolbarState);
		ToolbarStateManager.getInstance().initializeActionState(win, hostToolbarState);
		// The OLE sets are reset and the listeners detached only after the host toolbars are shown
		// again.
		hostToolbarState.resetOleAllSets();
		removeDispatcherListener(hostToolbarState);
		logger.exiting(CLAZZ, "oleDeActivated"); //$NON-NLS-1$
	}
	
	/* detaches each dispatcher's status listener, matched by the dispatcher's key */
	private void removeDispatcherListener(ToolbarState toolbarState){
		// Both maps are raw, and their keys are cast to String; a dispatcher and its listener
		// share the same key.
		HashMap disMap = toolbarState.getDispatcherMap();
		HashMap listenerMap = toolbarState.getInternalStateListeners();
		Iterator it = disMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String)entry.getKey();
			Dispatcher dispatcher = (Dispatcher)entry.getValue();
			// If no listener is stored under the key, get returns null and that null is passed to
			// removeListener.
			XStatusListener listener = (XStatusListener)listenerMap.get(key);
			dispatcher.removeListener(listener);
		}		
		
	}
}

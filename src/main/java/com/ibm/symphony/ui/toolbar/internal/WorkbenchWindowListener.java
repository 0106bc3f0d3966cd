/*
 * Tracks workbench windows for the toolbar code. On activation it shows the window's static
 * toolbars, then its document toolbars, using the window's current toolbar state and recording the
 * active document viewer in between. On close, a main window saves the toolbar memento and flushes
 * RCP UI preferences, while any other window has its toolbar memo released and is disposed from
 * the ToolbarManager. One shared instance registers itself at most once.
 */
package com.ibm.symphony.ui.toolbar.internal;

import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class WorkbenchWindowListener implements IWindowListener{
	private static Logger logger = Logger.getLogger(WorkbenchWindowListener.class.getPackage().getName());
	private static String CLAZZ = WorkbenchWindowListener.class.getName();
	public static WorkbenchWindowListener listener = null;
	
	private boolean initilized = false;

	public void windowActivated(IWorkbenchWindow win) {
		if(win == null)
			return;
		ToolbarState currentState =	ToolbarStateManager.getInstance().getCurrentToolbarState(win);
		// Windows without a toolbar state are left untouched.
		if(currentState == null)
			return;
		
		
		ToolbarManager.getInstance().showStaticToolbars(win,currentState);
		
		IWorkbenchPart part = win.getActivePage() == null ? null : win.getActivePage().getActivePart();
		RichDocumentViewer viewer = part == null ? null : (RichDocumentViewer)part.getAdapter(RichDocumentViewer.class);
		// When the active part has no viewer adapter, the viewer recorded earlier stays current
		// while showToolbars runs.
		if(viewer != null)
			ToolbarStateManager.getInstance().setCurrentDocViewer(viewer);
		
		ToolbarManager.getInstance().showToolbars(win,currentState);
	}

	public void windowClosed(final IWorkbenchWindow win) {
		
		// Main windows skip releaseWindowMemo and windowDisposed; they only save the memento and
		// flush preferences.
		if(WindowHelper.getInstance().isHannoverMainWindow(win)
				|| WindowHelper.getInstance().isStandAloneMainWindow(win)){
			ToolbarStateManager.getInstance().saveMomento();
			// Flush the RCP UI preferences explicitly so they are persisted when the main window closes.
			try {
				IEclipsePreferences rcpStore = Activator.getRCPUIPrefStore();
				if(rcpStore != null){
					rcpStore.flush();
				}
			} catch (BackingStoreException e) {
				logger.warning("Fail to save com.ibm.rcp.ui prefs. " + e.getLocalizedMessage()); //$NON-NLS-1$
			}
		}else{
			ToolbarManager.getInstance().releaseWindowMemo(win);
			ToolbarManager.getInstance().windowDisposed(win);
		}
	}

	public void windowDeactivated(IWorkbenchWindow win) {
	}

	public void windowOpened(IWorkbenchWindow arg0) {
	}
	
	public static WorkbenchWindowListener getInstance()
    {
    	if(listener == null)
    		listener = new WorkbenchWindowListener();
    	return listener;
    	
    }
	public void addListener()
	{
		 if(!initilized)
		 {
			 initilized = true;
			 PlatformUI.getWorkbench().addWindowListener(this);
		 }				
	}

	public void removeListener()
	{
		 // initilized is not cleared here, so addListener after removal does not register again.
		 if(initilized)
		 {
			 PlatformUI.getWorkbench().removeWindowListener(this);
		 }		
	}
}

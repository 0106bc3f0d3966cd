/*
 * Sets up toolbars as a document view opens; every other lifecycle callback here is empty.
 * preDocumentOpen adds the ToolbarStateManager part listener to the view's page. postDocumentOpen
 * runs only for views that adapt to a RichDocumentViewer and whose shell carries a personality id.
 * It loads the customisation state, then creates and records a ToolbarState and shows the static
 * toolbars. Next it pumps the SWT event loop until the page number is initialised and the
 * extensions are registered. Only then does it show the full toolbars, set up action state and add
 * the action handler.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.IViewLifeCycle2;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

public class ToolbarExtend implements IViewLifeCycle2{

	private static Logger logger = Logger.getLogger(ToolbarExtend.class
			.getPackage().getName());

	private static String CLAZZ = ToolbarExtend.class.getName();

	public ToolbarExtend() {
		super();
	}

	public void preDocumentClose(IViewPart viewPart, Document doc) {

	}

	public void postDocumentClose(IViewPart viewPart, Document doc) {

	}

	public void postViewClose(IViewPart viewPart) {

	}

	public void postViewOpen(IViewPart view) {

	}

	public void preViewClose(IViewPart viewPart) {
	}

	public void preViewOpen() {

	}

	/**
	 * 	Called before the document is opened; registers the toolbar part listener
	 */
	public void preDocumentOpen(IViewPart viewPart, Document doc) {
		logger.entering(CLAZZ, "preDocumentOpen", new Object[] { viewPart, doc }); //$NON-NLS-1$
		viewPart.getSite().getPage().addPartListener(ToolbarStateManager.getInstance().getPartListener());
		logger.exiting(CLAZZ, "preDocumentOpen"); //$NON-NLS-1$
	}

	/**
	 *  Called after the document is opened; sets up the toolbars for its viewer
	 */
	public void postDocumentOpen(IViewPart viewPart, Document doc) {
		logger.entering(CLAZZ, "postDocumentOpen", new Object[] { viewPart, doc }); //$NON-NLS-1$
		RichDocumentViewer viewer = (RichDocumentViewer)viewPart.getAdapter(RichDocumentViewer.class);
		// If the shell has no data under this key, the method only logs its entry and exit.
		Object personality = viewPart.getSite().getWorkbenchWindow().getShell().getData("com.ibm.rcp.platform.PersonalityId"); //$NON-NLS-1$

		if (viewer != null && personality != null) {
			WindowHelper helper = WindowHelper.getInstance();
			// The result is thrown away; only the call is made.
			helper.isHannoverMainWindow(viewPart.getSite().getWorkbenchWindow());
			Frame frame = viewer.getFrame();
			IWorkbenchWindow window = viewPart.getSite().getWorkbenchWindow();
			// The viewer is recorded before the customisation check, so it stays current even when
			// that check fails and the method returns early.
			ToolbarStateManager.getInstance().setCurrentDocViewer(viewer);
			ToolbarState toolbarState;
			
			// On failure, no toolbar state is created and no toolbars are shown.
			if (!ToolbarManager.getInstance().loadCustomizeState()) {
				logger.severe("Fail to load user settings of toolbar customization."); //$NON-NLS-1$
				return;				
			}
			toolbarState = ToolbarStateManager.getInstance().createToolbarState(window, frame, doc.getType(), viewPart);
			ToolbarStateManager.getInstance().setCurrentToolbarState(window, toolbarState);
			ToolbarManager.getInstance().showStaticToolbars(window, toolbarState);
			
			long startTime = System.currentTimeMillis();
			// Events keep being dispatched so that other code can set isPageNumberInitialized.
			// readAndDispatch returns false when the queue is empty, and sleep then blocks until
			// the next event. After 45 * 1000 = 45000 ms the loop breaks and setup goes on anyway.
			while (!toolbarState.isPageNumberInitialized) {
				long currentTime = System.currentTimeMillis();
				/* if pageNumberInitialized is not invoked in given time, timeout */
				if (currentTime - startTime > (45 * 1000)) {
					break;
				}
				if (!Display.getDefault().readAndDispatch()) {
					Display.getDefault().sleep();
				}
			}
			Display.getDefault().update();

			ToolbarManager.getInstance().registerToolbarExtensions();
			// Unlike the loop above, this wait has no timeout; it runs until
			// ToolbarManager.isExtRegistered becomes true.
			while (!ToolbarManager.isExtRegistered) {
				if (!Display.getDefault().readAndDispatch()) {
					Display.getDefault().sleep();
				}
			}
	
			// This comes after both waits, so the full toolbars are shown only once the extensions
			// are registered.
			ToolbarManager.getInstance().showToolbars(window, toolbarState);
			ToolbarStateManager.getInstance().initializeActionState(window, toolbarState);
			ToolbarManager.addActionHandler(viewPart);
		}
		logger.exiting(CLAZZ, "postDocumentOpen"); //$NON-NLS-1$

	}


}

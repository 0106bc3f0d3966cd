/*
 * Runs one of four document commands chosen by the id given to the constructor. The id is compared
 * without regard to case. The three "new" ids each queue a runnable on the display thread. That
 * runnable reads the active workbench window, builds a property map with the editor type and an
 * optional window mode, and asks the plugin's view service to create the view. The open-file id
 * runs an open-file action at once on the caller's thread. Any other id does nothing beyond
 * logging.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.WindowHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class XPDCommandHandler {

	public static final String NEW_DOCUMENT = ".xpd:NewDocument"; //$NON-NLS-1$
	public static final String NEW_SPREADSHEET = ".xpd:NewSpreadsheet"; //$NON-NLS-1$
	public static final String NEW_PRESENTATION = ".xpd:NewPresentation"; //$NON-NLS-1$
	public static final String OPENFILE = ".xpd:OpenFile"; //$NON-NLS-1$

	/**
	 * Replaced by the constructor; a null id matches no constant because equalsIgnoreCase(null)
	 * returns false.
	 */
	private String commandId = ""; //$NON-NLS-1$

	private static Logger logger = Logger.getLogger(
			XPDCommandHandler.class.getPackage().getName());
	private static String CLAZZ = XPDCommandHandler.class.getName();

	public XPDCommandHandler(String commandId) {
		this.commandId = commandId;
	}

	public void run() {

		logger.entering(CLAZZ, "run"); //$NON-NLS-1$

		if (NEW_DOCUMENT.equalsIgnoreCase(commandId)) {
			// asyncExec only queues the work, so run returns before the view exists; the window is
			// looked up when the runnable runs, not when run is called.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					@SuppressWarnings("unchecked")
					Map properties = new HashMap();
					// Adds the window mode only in one case (see checkWindow); the type entry is
					// put in afterwards in every case.
					checkWindow(properties);
					properties.put("type", "document");
					SEditorPlugin.getDefault().getViewService()
							.create(window, properties);
				}
			});
		} else if (NEW_SPREADSHEET.equalsIgnoreCase(commandId)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					@SuppressWarnings("unchecked")
					Map properties = new HashMap();
					checkWindow(properties);
					properties.put("type", "spreadsheet");
					SEditorPlugin.getDefault().getViewService()
							.create(window, properties);
				}
			});
		} else if (NEW_PRESENTATION.equalsIgnoreCase(commandId)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					@SuppressWarnings("unchecked")
					Map properties = new HashMap();
					checkWindow(properties);
					properties.put("type", "presentation");
					SEditorPlugin.getDefault().getViewService()
							.create(window, properties);
				}
			});
		} else if (OPENFILE.equalsIgnoreCase(commandId)) {
			// Runs synchronously with a null argument, unlike the three creation branches.
			CommonAction openAction = new CommonAction.OpenFileAction();
			openAction.run(null);
		}

		logger.exiting(CLAZZ, "run"); //$NON-NLS-1$
	}

	/**
	 * Adds "windowmode" = "3" when the product check passes and the active window is a standalone
	 * leaf window; otherwise the map is left as it was.
	 */
	private void checkWindow(Map properties) {
		IWorkbenchWindow currWin = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
        
		if (ProductHelper.isSymphonyProduct() && 
				WindowHelper.getInstance().isStandAloneLeafWindow(currWin)) {
			properties.put("windowmode", String.valueOf(3));
		}		
	}

}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Classifies workbench windows: the first one opened is the main window, and stays it until it is
 * closed; the others are leaves.
 */
public class WindowHelper {
	private static final WindowHelper instance = new WindowHelper();
	private IWorkbenchWindow mainWindow;

	public static WindowHelper getInstance() {
		return instance;
	}

	private synchronized boolean isMainWindow(IWorkbenchWindow w) {
		if (mainWindow == null) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			mainWindow = windows.length == 0 ? w : windows[0];
		}
		return mainWindow == w;
	}

	/** The main window of the client that embeds the office. */
	public boolean isHannoverMainWindow(IWorkbenchWindow w) {
		return !ProductHelper.isSymphonyProduct() && isMainWindow(w);
	}

	public boolean isStandAloneMainWindow(IWorkbenchWindow w) {
		return ProductHelper.isSymphonyProduct() && isMainWindow(w);
	}

	public boolean isStandAloneLeafWindow(IWorkbenchWindow w) {
		return ProductHelper.isSymphonyProduct() && !isMainWindow(w);
	}
}

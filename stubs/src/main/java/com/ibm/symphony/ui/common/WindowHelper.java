/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Classifies workbench windows: the first one opened is the main window, later ones are leaves. */
public class WindowHelper {
	private static final WindowHelper instance = new WindowHelper();

	public static WindowHelper getInstance() {
		return instance;
	}

	private boolean isMainWindow(IWorkbenchWindow w) {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		return windows.length == 0 || windows[0] == w;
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

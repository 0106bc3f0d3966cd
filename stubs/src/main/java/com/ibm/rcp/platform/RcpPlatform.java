/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/** Asks the registered shutdown listeners before the workbench shuts down. */
public class RcpPlatform {
	private static final List<IShutdownListener> listeners = new CopyOnWriteArrayList<>();
	private static boolean hooked;

	public static void addShutdownListener(IShutdownListener l) {
		listeners.add(l);
		if (!hooked && PlatformUI.isWorkbenchRunning()) {
			hooked = true;
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					boolean ok = true;
					for (IShutdownListener listener : listeners) {
						ok &= listener.handleShutdown();
					}
					return ok || forced;
				}

				public void postShutdown(IWorkbench workbench) {
				}
			});
		}
	}

	public static void removeShutdownListener(IShutdownListener l) {
		listeners.remove(l);
	}
}

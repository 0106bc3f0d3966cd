/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.internal.util;

import org.eclipse.swt.widgets.Display;

/** Runs a call to the office to its end; on the UI thread the event loop keeps running meanwhile. */
public class BlockingUtility {
	public static void runBlockingMethodWithUIInteraction(Runnable r) {
		Display display = Display.getCurrent();
		if (display == null) {
			r.run();
			return;
		}
		Thread worker = new Thread(r, "office call");
		worker.start();
		while (worker.isAlive()) {
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> { });
				display.sleep();
			}
		}
	}

	public static void runBlockingMethodWithCallBack(Runnable r) {
		runBlockingMethodWithUIInteraction(r);
	}
}

/*
 * Runs the listed test classes inside a live workbench. The host's postStartup queues the JUnit
 * run on the UI thread, prints each failure and the totals, then closes the workbench. Closing it
 * lets createAndRunWorkbench return, so start can dispose the display and turn the result into the
 * exit code.
 */
package com.ibm.symphony.ui.toolbar.tests;

import com.ibm.symphony.example.Host;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the workbench with the example's host part, runs the test classes on the UI thread,
 * prints "N passed, N failed" and exits with 1 when a test failed.
 */
public class Harness implements IApplication {
	/**
	 * JUnitCore runs these classes in array order, so SavedStateTest, which closes the main
	 * window, has to stay at the end.
	 */
	static final Class<?>[] TESTS = { ActivatorTest.class, ToolbarExtensionRegistryTest.class, OpenDocumentTest.class,
			CustomizeStateTest.class, ToolbarButtonsTest.class, ComplexItemsTest.class, StatusBarTest.class, ViewModesTest.class,
			PreferencesTest.class, SavedStateTest.class };

	private Result result;

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new Host(null) {
				public void postStartup() {
					super.postStartup();
					// Queued with asyncExec so the tests start once the event loop is running and
					// can wait on UI events.
					display.asyncExec(() -> {
						result = JUnitCore.runClasses(TESTS);
						for (Failure failure : result.getFailures()) {
							System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
						}
						int failed = result.getFailureCount();
						System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
						PlatformUI.getWorkbench().close();
					});
				}
			});
		} finally {
			display.dispose();
		}
		// If the workbench ends before the queued run, result is still null, and that also yields
		// exit code 1.
		return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}
}

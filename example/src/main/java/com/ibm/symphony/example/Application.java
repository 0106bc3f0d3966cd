package com.ibm.symphony.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Starts the workbench with one window showing a document of the type given as argument (writer by default). */
public class Application implements IApplication {
	public Object start(IApplicationContext context) {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		String type = "writer";
		for (String arg : args) {
			if (arg.matches("writer|spreadsheet|presentation")) {
				type = arg;
			}
		}
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new Host(type));
			return EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}
}

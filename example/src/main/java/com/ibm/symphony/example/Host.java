package com.ibm.symphony.example;

import com.ibm.symphony.ui.toolbar.ToolbarExtend;
import com.ibm.symphony.ui.toolbar.ToolbarExtensionRegistry;
import com.ibm.symphony.ui.toolbar.ToolbarOleFrameListener;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The host's part: office windows (with the personality id the plug-in looks for, a cool bar and a
 * status line) and the plug-in's host-side objects, which the host creates and calls.
 */
public class Host extends WorkbenchAdvisor {
	public static final String PERSONALITY = "com.ibm.rcp.platform.PersonalityId";

	/** Created once the workbench runs, as the plug-in starts only then. */
	public static ToolbarExtend lifeCycle;
	public static ToolbarOleFrameListener oleFrameListener;
	public static ToolbarExtensionRegistry toolbarRegistry;

	private final String firstDocument;

	/** firstDocument: the type of the document the first window shows, or null for none. */
	public Host(String firstDocument) {
		this.firstDocument = firstDocument;
	}

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.symphony.example.perspective";
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public void preWindowOpen() {
				configurer.setShowCoolBar(true);
				configurer.setShowStatusLine(true);
				configurer.setShowMenuBar(true);
				configurer.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 800));
				configurer.setTitle("Office");
			}

			public void postWindowCreate() {
				configurer.getWindow().getShell().setData(PERSONALITY, "com.ibm.symphony.personality");
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
				return new ActionBarAdvisor(actionBars);
			}
		};
	}

	public void postStartup() {
		lifeCycle = new ToolbarExtend();
		oleFrameListener = new ToolbarOleFrameListener();
		toolbarRegistry = new ToolbarExtensionRegistry();
		if (firstDocument != null) {
			openDocument(getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow(), firstDocument);
		}
	}

	private static int count;

	/** Opens a document view of the type in the window. */
	public static DocumentView openDocument(IWorkbenchWindow window, String type) {
		try {
			return (DocumentView) window.getActivePage().showView(DocumentView.ID, type + "-" + ++count,
					IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}
}

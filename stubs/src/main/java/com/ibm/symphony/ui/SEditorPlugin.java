/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.ibm.symphony.ui.views.SEditorAbstractView;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;

/** The office's editor plug-in; its view service opens documents. */
public class SEditorPlugin {
	private static final SEditorPlugin instance = new SEditorPlugin();
	private final ViewService viewService = new ViewService();

	public static SEditorPlugin getDefault() {
		return instance;
	}

	public ViewService getViewService() {
		return viewService;
	}

	public static class ViewService {
		private final AtomicInteger count = new AtomicInteger();

		/**
		 * Opens a new document of properties "type" (document, spreadsheet or presentation) in a new
		 * workbench window.
		 */
		public void create(IWorkbenchWindow window, Map properties) {
			String type = (String) properties.get("type");
			if ("document".equals(type)) {
				type = "writer";
			}
			try {
				IWorkbenchWindow w = window.getWorkbench().openWorkbenchWindow(null);
				w.getActivePage().showView(SEditorAbstractView.ID, type + "-" + count.incrementAndGet(),
						IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			} catch (WorkbenchException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

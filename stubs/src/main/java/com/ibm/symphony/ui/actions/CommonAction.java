/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.actions;

import java.util.Map;

import com.ibm.symphony.ui.SEditorPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** The office's own actions. */
public class CommonAction {
	public void run(IAction action) {
	}

	/** Asks for a file and opens it as a document of the type its extension names. */
	public static class OpenFileAction extends CommonAction {
		public void run(IAction action) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			FileDialog dialog = new FileDialog(window.getShell());
			dialog.setFilterExtensions(new String[] { "*.odt;*.doc;*.docx", "*.ods;*.xls;*.xlsx", "*.odp;*.ppt;*.pptx" });
			String file = dialog.open();
			if (file != null) {
				String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
				String type = ext.matches("ods|xls|xlsx") ? "spreadsheet"
						: ext.matches("odp|ppt|pptx") ? "presentation" : "document";
				SEditorPlugin.getDefault().getViewService().create(window, Map.of("type", type, "file", file));
			}
		}
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.baseshell;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Opens the workbench preference dialog on a page. */
public class PreferenceHelper {
	public void openPreferenceDialog(String pageId) {
		PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null).open();
	}
}

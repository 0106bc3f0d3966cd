/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.ui.controlset;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The window's tool bar menu: a check item for each tool bar control set with a label. Choosing
 * one shows or hides that set.
 */
public class ControlSetMenu extends ContributionItem {
	private final IWorkbenchWindow window;

	public ControlSetMenu(IWorkbenchWindow window) {
		this.window = window;
	}

	public boolean isDynamic() {
		return true;
	}

	public void fill(Menu menu, int index) {
		ControlSetHelper helper = ControlSetHelper.getInstance();
		for (String id : helper.getIdsInToolBarMenu(window)) {
			if (helper.isInToolBarMenu(window, id)) {
				MenuItem item = new MenuItem(menu, SWT.CHECK, index++);
				item.setText(helper.getControlSetLabel(window, id));
				item.setSelection(helper.isControlSetVisible(window, id));
				item.setData(id);
				item.addListener(SWT.Selection, e -> helper.setControlSetVisible(window, id, item.getSelection()));
			}
		}
	}
}

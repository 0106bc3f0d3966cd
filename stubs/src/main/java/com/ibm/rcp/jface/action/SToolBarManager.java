/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

/** Fills its visible items into one SToolBar, a tool group break where an item is not fillable. */
public class SToolBarManager extends ContributionManager implements IToolBarManager {
	private SToolBar toolBar;

	public SToolBar createControl(Composite parent) {
		if (toolBar == null || toolBar.isDisposed()) {
			toolBar = new SToolBar(parent, SWT.FLAT | SWT.RIGHT);
		}
		return toolBar;
	}

	public SToolBar getControl2() {
		return toolBar;
	}

	public void update(boolean force) {
		if (toolBar == null || toolBar.isDisposed() || !(force || isDirty())) {
			return;
		}
		toolBar.setRedraw(false);
		for (ToolItem item : toolBar.getItems()) {
			dispose(item);
		}
		// An item is filled first and asked for its visibility then: some items need their
		// controls for that.
		for (IContributionItem item : getItems()) {
			int index = toolBar.getItemCount();
			if (item instanceof ISContributionItem) {
				((ISContributionItem) item).fill(toolBar, index);
			} else if (item.isSeparator() && index > 0) {
				new SToolItem(toolBar, SWT.SEPARATOR, index);
			}
			if (!item.isVisible()) {
				while (toolBar.getItemCount() > index) {
					dispose(toolBar.getItem(index));
				}
			}
		}
		setDirty(false);
		toolBar.setRedraw(true);
		toolBar.pack();
	}

	private static void dispose(ToolItem item) {
		if (item.getControl() != null) {
			item.getControl().dispose();
		}
		item.dispose();
	}

	public void dispose() {
		if (toolBar != null && !toolBar.isDisposed()) {
			toolBar.dispose();
		}
		toolBar = null;
	}
}

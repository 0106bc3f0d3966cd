/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.ToolItem;

/** An item of an SToolBar. */
public class SToolItem extends ToolItem {
	public SToolItem(SToolBar parent, int style, int index) {
		super(parent, style, index);
	}

	public SToolBar getParent() {
		return (SToolBar) super.getParent();
	}

	protected void checkSubclass() {
	}
}

/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/** A tool bar whose items are SToolItems. */
public class SToolBar extends ToolBar {
	public SToolBar(Composite parent, int style) {
		super(parent, style);
	}

	public SToolItem getItem(int index) {
		return (SToolItem) super.getItem(index);
	}

	protected void checkSubclass() {
	}
}

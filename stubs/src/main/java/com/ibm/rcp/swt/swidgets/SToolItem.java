/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;

/** An item of an SToolBar. */
public class SToolItem extends ToolItem {
	public SToolItem(SToolBar parent, int style, int index) {
		super(parent, style, index);
	}

	/** The control gets its preferred width unless a width was set. */
	public void setControl(Control control) {
		super.setControl(control);
		if (control != null && (getStyle() & SWT.SEPARATOR) != 0) {
			setWidth(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
	}

	public SToolBar getParent() {
		return (SToolBar) super.getParent();
	}

	protected void checkSubclass() {
	}
}

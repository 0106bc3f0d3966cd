/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.IContributionItem;

/** A contribution item that an SToolBarManager fills into its SToolBar. */
public interface ISContributionItem extends IContributionItem {
	void fill(SToolBar parent, int index);
}

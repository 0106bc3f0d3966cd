/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ControlContribution;

/** A control in a tool bar or the status line; its id is set by whoever contributes it. */
public abstract class SControlContribution extends ControlContribution {
	protected SControlContribution() {
		super(null);
	}
}

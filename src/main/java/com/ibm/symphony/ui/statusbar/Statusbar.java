/*
 * Describes a status-line control set. The constructor fills the inherited group id, control set
 * id and label. getXMLsrc turns one item into a control element: its status line path is the
 * group's additions slot, and its class is the one the action factory maps the item to.
 */
package com.ibm.symphony.ui.statusbar;

import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

public class Statusbar extends ControlSet {
	public Statusbar(String groupId, String controlSetId, String tooltopStr) {
		this.controlsetId = controlSetId;
		this.groupId = groupId;
		this.label = tooltopStr;
	}

	public String[] getToolbarItems() {
		return null;
	}

	public String toString() {
		String str = "";
		str = str + "controlSetId=" + getControlSetId();

		return str;
	}

	protected StringBuffer getXMLsrc(String item) {
		StringBuffer sb = new StringBuffer();
		String classname = getClassName(item);

		sb.append("<control");
	
		// The id has the form controlSetId@item, e.g. "cs@zoom". StatusbarContributionItem later
		// cuts at the last @ to get back "zoom".
		sb.append("    id=\"" + getControlSetId() + "@" + item + "\"");

			sb.append("    statusLinePath=\"" + getGroupId() + "/additions"
				+ "\"");

		sb.append("    class=\"" + classname + "\"/>");

		return sb;
	}

	public String getClassName(String id) {
		return ToolbarActionFactory.getInstance().getClassName(id);
	}

	public StringBuffer getToolbarStatuslineXML() {
		return null;
	}

}

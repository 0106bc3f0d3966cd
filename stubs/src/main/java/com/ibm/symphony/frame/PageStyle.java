/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import com.sun.star.style.XStyle;

/** A page style of a document, with its DisplayName. */
public class PageStyle extends PropertyMap implements XStyle {
	private String name;

	public PageStyle(String name, String displayName) {
		this.name = name;
		properties.put("DisplayName", displayName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUserDefined() {
		return false;
	}

	public boolean isInUse() {
		return true;
	}

	public String getParentStyle() {
		return "";
	}

	public void setParentStyle(String parent) {
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import com.sun.star.lang.XComponent;

/** An open office document: its type (writer, spreadsheet or presentation) and its model. */
public class Document {
	private final String type;
	private final XComponent model;

	public Document(String type, XComponent model) {
		this.type = type;
		this.model = model;
	}

	public String getType() {
		return type;
	}

	public XComponent getXComponent() {
		return model;
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import com.sun.star.lang.XComponent;

/**
 * An open office document: its type (writer, spreadsheet or presentation) and its model. Each type
 * has its own class.
 */
public abstract class Document {
	private final String type;
	private final XComponent model;

	protected Document(String type, XComponent model) {
		this.type = type;
		this.model = model;
	}

	public static Document create(String type, XComponent model) {
		switch (type) {
		case "spreadsheet":
			return new SpreadsheetDocument(model);
		case "presentation":
			return new PresentationDocument(model);
		default:
			return new WriterDocument(model);
		}
	}

	public static class WriterDocument extends Document {
		WriterDocument(XComponent model) {
			super("writer", model);
		}
	}

	public static class SpreadsheetDocument extends Document {
		SpreadsheetDocument(XComponent model) {
			super("spreadsheet", model);
		}
	}

	public static class PresentationDocument extends Document {
		PresentationDocument(XComponent model) {
			super("presentation", model);
		}
	}

	public String getType() {
		return type;
	}

	public XComponent getXComponent() {
		return model;
	}
}

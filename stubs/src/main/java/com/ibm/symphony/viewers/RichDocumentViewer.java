/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.viewers;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.Document;

import org.eclipse.swt.widgets.Control;

/** Shows a document in a control; its frame is the document frame, the in-place frame that of an active embedded object. */
public class RichDocumentViewer {
	private final Control control;
	private final Frame frame;
	private final Document document;
	private Frame inplaceFrame;

	public RichDocumentViewer(Control control, Frame frame, Document document) {
		this.control = control;
		this.frame = frame;
		this.document = document;
	}

	public Control getControl() {
		return control;
	}

	public Frame getFrame() {
		return frame;
	}

	public Document getDocument() {
		return document;
	}

	public Frame getInplaceFrame() {
		return inplaceFrame;
	}

	/** Host side: an embedded object is active in place (null: none). */
	public void setInplaceFrame(Frame inplaceFrame) {
		this.inplaceFrame = inplaceFrame;
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import com.sun.star.frame.XController;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XEventListener;
import com.sun.star.view.XSelectionChangeListener;
import com.sun.star.view.XSelectionSupplier;

/** The controller of a document view: its model and its current selection. */
public class DocumentController implements XController, XSelectionSupplier {
	private final XModel model;
	private Object selection = "";

	public DocumentController(XModel model) {
		this.model = model;
	}

	public XModel getModel() {
		return model;
	}

	public boolean select(Object selection) {
		this.selection = selection;
		return true;
	}

	public Object getSelection() {
		return selection;
	}

	public void addSelectionChangeListener(XSelectionChangeListener l) {
	}

	public void removeSelectionChangeListener(XSelectionChangeListener l) {
	}

	public void attachFrame(XFrame frame) {
	}

	public boolean attachModel(XModel model) {
		return false;
	}

	public boolean suspend(boolean suspend) {
		return true;
	}

	public Object getViewData() {
		return null;
	}

	public void restoreViewData(Object data) {
	}

	/**
	 * attachFrame ignores its argument and this stub always returns null here, while a UNO
	 * controller returns the frame it was attached to.
	 */
	public XFrame getFrame() {
		return null;
	}

	public void dispose() {
	}

	public void addEventListener(XEventListener l) {
	}

	public void removeEventListener(XEventListener l) {
	}
}

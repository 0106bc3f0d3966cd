/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.views;

import org.eclipse.ui.part.ViewPart;

/**
 * A document view of the office. Views are opened under {@link #ID} with the document type as the
 * first part of their secondary id ("writer-1").
 */
public abstract class SEditorAbstractView extends ViewPart {
	public static final String ID = "com.ibm.symphony.ui.views.document";

	private volatile boolean inAutoSave;

	public boolean getInAutoSaveFlag() {
		return inAutoSave;
	}

	/** Host side: the document is being autosaved. */
	public void setInAutoSaveFlag(boolean inAutoSave) {
		this.inAutoSave = inAutoSave;
	}
}

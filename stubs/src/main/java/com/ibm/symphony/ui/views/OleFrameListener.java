/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.viewers.RichDocumentViewer;

import org.eclipse.ui.IWorkbenchWindow;

/** Told when an embedded object is activated in place in a document, and deactivated again. */
public interface OleFrameListener {
	void oleActivated(IWorkbenchWindow win, Frame inplaceFrame, String oleType);

	void oleDeActivated(IWorkbenchWindow win, Frame inplaceFrame, RichDocumentViewer richviewer);
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import org.eclipse.ui.IViewPart;

/** Told by the host around the opening and closing of document views. */
public interface IViewLifeCycle2 {
	void preViewOpen();

	void postViewOpen(IViewPart view);

	void preViewClose(IViewPart viewPart);

	void postViewClose(IViewPart viewPart);

	void preDocumentOpen(IViewPart viewPart, Document doc);

	void postDocumentOpen(IViewPart viewPart, Document doc);

	void preDocumentClose(IViewPart viewPart, Document doc);

	void postDocumentClose(IViewPart viewPart, Document doc);
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.progressbar;

/** A status item that shows the save progress of its document type. */
public interface ShowHideProgressBar {
	void showProgressBar();

	void hideProgressBar();

	String getDocumentType();
}

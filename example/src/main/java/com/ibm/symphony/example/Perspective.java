/*
 * Hides the editor area and gives document views of any secondary id a placeholder taking the
 * whole page.
 */
package com.ibm.symphony.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** Documents fill the window. */
public class Perspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addPlaceholder(DocumentView.ID + ":*", IPageLayout.TOP, 1.0f, layout.getEditorArea());
	}
}

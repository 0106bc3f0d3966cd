/*
 * Builds a document view from its secondary id, taking the text before the first hyphen as the
 * document type. That type drives the model, controller, document, frame and viewer, which are
 * wired around a StyledText. The host's lifecycle object is told about the document twice: before
 * it opens, and again on a later UI-thread turn, which also sets the opened flag.
 */
package com.ibm.symphony.example;

import com.ibm.symphony.frame.DocumentController;
import com.ibm.symphony.frame.DocumentModel;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** A document view: a text area standing for the office document, its frame and its viewer. */
public class DocumentView extends SEditorAbstractView {
	private RichDocumentViewer viewer;
	/**
	 * Written inside the asyncExec runnable; volatile makes the change visible to readers on other
	 * threads.
	 */
	private volatile boolean opened;

	public void createPartControl(Composite parent) {
		String secondary = getViewSite().getSecondaryId();
		// For example, "spreadsheet-3" gives "spreadsheet", and a view without a secondary id
		// falls back to "writer".
		String type = secondary == null ? "writer" : secondary.split("-")[0];
		StyledText text = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		text.setText("A " + type + " document.");
		DocumentModel model = new DocumentModel(type);
		DocumentController controller = new DocumentController(model);
		// The controller is built from the model, so the model can only be connected to it
		// afterwards.
		model.connectController(controller);
		Document document = Document.create(type, model);
		// The frame name joins type and secondary id: "writer writer-1", or "writer null" when
		// there is no id.
		viewer = new RichDocumentViewer(text, new Frame(type + " " + secondary, controller), document);
		setPartName(type);
		// Requires Host.postStartup to have run, since Host.lifeCycle is null before then.
		Host.lifeCycle.preDocumentOpen(this, document);
		// Skipped when the view was closed before this runnable ran, so postDocumentOpen and the
		// flag are never reached for that view.
		parent.getDisplay().asyncExec(() -> {
			if (!text.isDisposed()) {
				Host.lifeCycle.postDocumentOpen(this, document);
				opened = true;
			}
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** Whether the host has told the plug-in that the document is open. */
	public boolean isOpened() {
		return opened;
	}

	public RichDocumentViewer getViewer() {
		return viewer;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == RichDocumentViewer.class) {
			return adapter.cast(viewer);
		}
		return super.getAdapter(adapter);
	}
}

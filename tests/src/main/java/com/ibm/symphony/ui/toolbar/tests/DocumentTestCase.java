package com.ibm.symphony.ui.toolbar.tests;

import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.frame.Frame;

import org.eclipse.ui.IWorkbenchWindow;
import org.junit.After;

/** A test on one document that the host opens, closed after the test. */
public abstract class DocumentTestCase {
	protected DocumentView view;
	protected Frame frame;
	protected IWorkbenchWindow window;

	protected void open(String type) {
		view = TestUtil.open(type);
		frame = view.getViewer().getFrame();
		window = view.getSite().getWorkbenchWindow();
	}

	@After
	public void close() {
		TestUtil.close(view);
	}
}

/*
 * Checks which control sets are visible as the document context changes: shell names, print
 * preview, slide shows, embedded objects activated in place, and switching or closing documents.
 * Every change goes through the frame's state or the host listeners. Results are waited for,
 * because the bars update after the state has been handled.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.example.Host;
import com.ibm.symphony.frame.DocumentController;
import com.ibm.symphony.frame.DocumentModel;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.beans.PropertyValue;
import com.sun.star.uno.Any;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

/** Context-sensitive bars, view modes, embedded objects and switching documents. */
public class ViewModesTest extends DocumentTestCase {
	/**
	 * A shell change is a SHELL_NAME state whose value is one PropertyValue named "shell".
	 */
	private void shell(Frame frame, String shell) {
		frame.setState(Frame.SHELL_NAME, true, new PropertyValue[] { new PropertyValue("shell", 0, shell, null) });
	}

	/**
	 * A bar counts as shown only when TestUtil.toolBar finds it visible in the inherited window.
	 */
	private boolean shown(String controlSetId) {
		return TestUtil.toolBar(window, TB + controlSetId) != null;
	}

	/**
	 * The wait ends only when every id is shown, or fails after the TestUtil time limit.
	 */
	private void waitShown(String... ids) {
		TestUtil.waitUntil(() -> Arrays.stream(ids).allMatch(this::shown));
	}

	private void waitHidden(String... ids) {
		TestUtil.waitUntil(() -> Arrays.stream(ids).noneMatch(this::shown));
	}

	@Test
	public void theShellNameSwitchesTheContextSensitiveBar() {
		open("writer");
		shell(frame, "Table");
		waitShown("writer.tableobjectbar");
		waitHidden("writer.textobjectbar");
		shell(frame, "Form");
		// The Form shell has no object bar of its own, so both bars must go.
		waitHidden("writer.tableobjectbar", "writer.textobjectbar");
		shell(frame, "Text");
		waitShown("writer.textobjectbar", "writer.editingbar");
	}

	@Test
	public void printPreviewShowsOnlyItsBarAndItsStatusBar() {
		open("writer");
		ControlSetHelper helper = ControlSetHelper.getInstance();
		shell(frame, "PageView");
		waitShown("writer.printPreviewObject");
		waitHidden("writer.editingbar", "writer.drawingglobalobjectbar");
		// The print preview status bar replaces the writer status bar, and the next steps check
		// that the swap is undone when the shell goes back to Text.
		TestUtil.waitUntil(() -> helper.isControlSetVisible(window, ToolbarManager.WRITER_PRINTPREVIEW_STATUSBAR_ID)
				&& !helper.isControlSetVisible(window, ToolbarManager.WRITER_STATUSBAR_ID));
		shell(frame, "Text");
		waitShown("writer.textobjectbar", "writer.editingbar", "writer.drawingglobalobjectbar");
		waitHidden("writer.printPreviewObject");
		TestUtil.waitUntil(() -> !helper.isControlSetVisible(window, ToolbarManager.WRITER_PRINTPREVIEW_STATUSBAR_ID)
				&& helper.isControlSetVisible(window, ToolbarManager.WRITER_STATUSBAR_ID));
	}

	@Test
	public void theOutlineAndSlideSorterKeepOnlyTheEditingAndTheirOwnBar() {
		open("presentation");
		shell(frame, "OutlineViewShell");
		waitShown("presentation.outlineviewbar", "presentation.editingbar");
		waitHidden("presentation.drawingglobalobjectbar", "presentation.drawingobjectbar");
		shell(frame, "DrawViewShell");
		waitShown("presentation.drawingobjectbar", "presentation.drawingglobalobjectbar");
	}

	@Test
	public void aSlideShowHidesTheBarsUntilItEnds() {
		open("presentation");
		// A disabled Presentation state stands for a running slide show and hides all four bars.
		// Enabling it again restores them.
		frame.setState(".uno:Presentation", false, Any.VOID);
		waitHidden("presentation.editingbar", "presentation.drawingglobalobjectbar", "presentation.drawingobjectbar",
				"presentation.filebar");
		frame.setState(".uno:Presentation", true, Any.VOID);
		waitShown("presentation.editingbar", "presentation.drawingglobalobjectbar", "presentation.drawingobjectbar",
				"presentation.filebar");
	}

	/** The host activates an embedded object of the type in place. */
	private Frame activate(String type) {
		// The embedded object gets a Frame with its own controller and model, separate from the
		// document's frame.
		Frame inplace = new Frame("embedded " + type, new DocumentController(new DocumentModel(type)));
		// The in-place frame is set on the viewer before the host listener is told of the
		// activation.
		view.getViewer().setInplaceFrame(inplace);
		Host.oleFrameListener.oleActivated(window, inplace, type);
		return inplace;
	}

	private void deactivate(Frame inplace) {
		// The reverse order: the listener is told of the deactivation before the in-place frame is
		// cleared.
		Host.oleFrameListener.oleDeActivated(window, inplace, view.getViewer());
		view.getViewer().setInplaceFrame(null);
	}

	@Test
	public void anEmbeddedChartShowsTheChartBarsWhileItIsActive() {
		open("writer");
		Frame chart = activate("chart");
		waitShown("writer.charteditingbar", "writer.chartobjectbar");
		waitHidden("writer.textobjectbar");
		deactivate(chart);
		waitShown("writer.textobjectbar", "writer.editingbar");
		waitHidden("writer.charteditingbar", "writer.chartobjectbar");
	}

	@Test
	public void anEmbeddedDocumentShowsItsEditorsBarsAndListensToItsFrameWhileItIsActive() {
		open("writer");
		Frame sheet = activate("spreadsheet");
		waitShown("spreadsheet.editingbar", "spreadsheet.textobjectbar");
		waitHidden("writer.editingbar", "writer.textobjectbar");
		// The state comes from the embedded frame, so the spreadsheet bar disabling its Bold shows
		// that the embedded frame is being listened to.
		sheet.setState(".uno:Bold", false, Boolean.FALSE);
		TestUtil.waitUntil(() -> !TestUtil.item(TestUtil.toolBar(window, TB + "spreadsheet.textobjectbar"), "Bold").getEnabled());
		ToolItem save = TestUtil.item(TestUtil.toolBar(window, TB + "writer.filebar"), "Save");
		save.getParent().notifyListeners(SWT.KeyDown, new Event());
		save.notifyListeners(SWT.Selection, new Event());
		// The writer file bar stays in use while the spreadsheet is embedded, and its Save still
		// dispatches on the document's own frame.
		TestUtil.dispatched(frame, "Save SynchronMode=true KeyModifier=8192");

		deactivate(sheet);
		waitShown("writer.editingbar", "writer.textobjectbar");
		waitHidden("spreadsheet.editingbar", "spreadsheet.textobjectbar");
		// Once the object is deactivated, a state from its frame is sent and settled first. The
		// writer Bold is then disabled through the document frame.
		sheet.setState(".uno:Bold", true, Boolean.FALSE);
		TestUtil.settle();
		frame.setState(".uno:Bold", false, Boolean.FALSE);
		TestUtil.waitUntil(() -> !TestUtil.item(TestUtil.toolBar(window, TB + "writer.textobjectbar"), "Bold").getEnabled());
	}

	@Test
	public void activatingAnotherDocumentShowsItsBarsAndClosingOneForgetsIt() {
		open("writer");
		DocumentView writer = view;
		DocumentView sheet = TestUtil.open("spreadsheet");
		try {
			waitShown("spreadsheet.editingbar", "spreadsheet.textobjectbar");
			waitHidden("writer.editingbar", "writer.textobjectbar");
			window.getActivePage().activate(writer);
			waitShown("writer.editingbar", "writer.textobjectbar");
			waitHidden("spreadsheet.editingbar", "spreadsheet.textobjectbar");
			// The inactive spreadsheet keeps a toolbar status for its frame, and closing it
			// removes that status.
			assertNotNull(ToolbarStateManager.getInstance().getToolbarStatus(sheet.getViewer().getFrame()));
		} finally {
			TestUtil.close(sheet);
		}
		assertNull(ToolbarStateManager.getInstance().getToolbarStatus(sheet.getViewer().getFrame()));
		assertTrue(shown("writer.editingbar"));
	}
}

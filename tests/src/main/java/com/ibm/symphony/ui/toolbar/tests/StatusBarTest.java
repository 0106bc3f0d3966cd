/*
 * Exercises the status bar items of writer, spreadsheet and presentation documents. A test pushes
 * a command state into the document's frame and waits for the item to show the expected text. It
 * then clicks, double-clicks or picks a popup menu entry, and checks which command and arguments
 * the frame received. Other tests toggle status bars with the show/hide commands across documents,
 * windows and print preview. They also build an item without a current toolbar state, blank an
 * item with a void state and swap the page number for a progress bar.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.statusbar.handlers.HideShowStatusBarHandler.CMD_SPREADSHEET_STATUSBAR;
import static com.ibm.symphony.ui.statusbar.handlers.HideShowStatusBarHandler.CMD_WRITER_STATUSBAR;
import static com.ibm.symphony.ui.toolbar.tests.TestUtil.mouse;
import static com.ibm.symphony.ui.toolbar.tests.TestUtil.pickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.frame.DocumentModel;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.frame.NameContainer;
import com.ibm.symphony.ui.progressbar.ShowHideProgressBar;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.awt.Point;
import com.sun.star.beans.PropertyValue;
import com.sun.star.uno.Any;

import com.ibm.symphony.ui.SEditorPlugin;

import java.util.Map;

import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

/** The status bar items: each shows the state of its command and sends the user's choice. */
public class StatusBarTest extends DocumentTestCase {
	/**
	 * Sets the command's state as enabled in the frame, then returns the status label with the
	 * expected text, so callers can act on the label that shows that state.
	 */
	private CLabel show(String command, Object state, String text) {
		frame.setState(command, true, state);
		return TestUtil.statusLabel(window, text);
	}

	private static PropertyValue[] zoom(int percent) {
		// A zoom state is a Type and Value pair; Type 0 with Value 80 must show as "80%".
		return new PropertyValue[] { new PropertyValue("Type", 0, Short.valueOf((short) 0), null),
				new PropertyValue("Value", 0, Integer.valueOf(percent), null) };
	}

	@Test
	public void theWriterStatusBarShowsTheDocumentStateAndSendsTheUsersChoice() {
		open("writer");
		// Each action is followed by TestUtil.dispatched with the command, plus its arguments as
		// name=value pairs where it has any, which the frame must have received.
		mouse(show(".uno:StatePageNumber", "Page 2 of 5", "Page 2 of 5"), SWT.MouseDoubleClick);
		TestUtil.dispatched(frame, ".uno:StatePageNumber");
		// Picking the second entry of the page style menu must send StyleApply with Template=First
		// Page and Family=8.
		pickMenu(show(".uno:PageStyleName", "Landscape", "Landscape"), 1);
		TestUtil.dispatched(frame, ".uno:StyleApply Template=First Page Family=8");
		mouse(show(".uno:Signature", Short.valueOf((short) 1), "The document signature is valid."), SWT.MouseDoubleClick);
		TestUtil.dispatched(frame, ".uno:Signature");
		CLabel insert = show(".uno:InsertMode", Boolean.TRUE, "INSERT");
		// The click waits until the label is as wide as its text needs.
		TestUtil.waitUntil(() -> insert.getSize().x >= insert.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		mouse(insert, SWT.MouseDown);
		TestUtil.dispatched(frame, ".uno:InsertMode InsertMode=false");
		// The state 2 shows as ADD, and picking the fourth menu entry must send SelectionMode=3.
		pickMenu(show(".uno:SelectionMode", Short.valueOf((short) 2), "ADD"), 3);
		TestUtil.dispatched(frame, ".uno:SelectionMode SelectionMode=3");
		show(".uno:Size", "2.00 cm x 1.00 cm", "2.00 cm x 1.00 cm");
		mouse(show(".uno:Zoom", zoom(80), "80%"), SWT.MouseDoubleClick);
		TestUtil.dispatched(frame, ".uno:Zoom");

		CLabel book = TestUtil.statusLabel(window, "Book view");
		Image before = book.getImage();
		// A two-column state with BookMode true must change the book view item's image; a click on
		// the single-page item must then send Columns=1 and BookMode=false.
		frame.setState(".uno:ViewLayout", true, new PropertyValue[] { new PropertyValue("Columns", 0, Integer.valueOf(2), null),
				new PropertyValue("BookMode", 0, Boolean.TRUE, null) });
		TestUtil.waitUntil(() -> book.getImage() != before);
		mouse(TestUtil.statusLabel(window, "Single-page view"), SWT.MouseDown);
		TestUtil.dispatched(frame, ".uno:ViewLayout ViewLayout.Columns=1 ViewLayout.BookMode=false");
	}

	@Test
	public void theSpreadsheetStatusBarShowsTheDocumentStateAndSendsTheUsersChoice() {
		open("spreadsheet");
		show(".uno:StatusDocPos", "Sheet 1 / 3", "Sheet 1 / 3");
		pickMenu(show(".uno:StatusPageStyle", "Default", "Default"), 1);
		// The second menu entry sends StyleApply with Template=Report, so the spreadsheet's style
		// list differs from the writer's.
		TestUtil.dispatched(frame, ".uno:StyleApply Template=Report Family=8");
		mouse(show(".uno:InsertMode", Boolean.FALSE, "OVER"), SWT.MouseDown);
		TestUtil.dispatched(frame, ".uno:InsertMode InsertMode=true");
		pickMenu(show(".uno:StatusSelectionMode", Short.valueOf((short) 1), "EXT"), 2);
		TestUtil.dispatched(frame, ".uno:StatusSelectionMode StatusSelectionMode=2");
		// The first function entry is sent as StatusBarFunc=1, a command name different from the
		// StatusFunction state it shows.
		pickMenu(show(".uno:StatusFunction", "Sum=10", "Sum=10"), 0);
		TestUtil.dispatched(frame, ".uno:StatusBarFunc StatusBarFunc=1");
		show(".uno:StatusInstantFilter", "3 of 10", "3 of 10");
		show(".uno:Zoom", zoom(120), "120%");
	}

	@Test
	public void thePresentationStatusBarShowsTheSlideContextAndPositionInTheUsersUnit() {
		// NonMetric 2 makes the point 2540, 1270 show as 2.54 / 1.27, in cm as the tooltip says.
		// Once the key is removed, a new document shows 1.00 / 0.50 for the same point.
		InstanceScope.INSTANCE.getNode("com.ibm.symphony.core.preferences/org.openoffice.Office.Impress/Layout/Other/MeasureUnit")
				.putInt("NonMetric", 2);
		open("presentation");
		show(".uno:PageStatus", "Slide 4 / 9", "Slide 4 / 9");
		show(".uno:Context", "Outline Text", "Outline Text");
		show(".uno:Zoom", zoom(66), "66%");
		// Double-clicking the position item must send Size.
		mouse(show(".uno:Position", new Point(2540, 1270), "2.54 / 1.27"), SWT.MouseDoubleClick);
		TestUtil.statusLabel(window, "Position of the object, in cm: 2.54 / 1.27");
		TestUtil.dispatched(frame, ".uno:Size");
		// The document is closed so that the preference change is read by a newly opened
		// presentation.
		TestUtil.close(view);

		InstanceScope.INSTANCE.getNode("com.ibm.symphony.core.preferences/org.openoffice.Office.Impress/Layout/Other/MeasureUnit")
				.remove("NonMetric");
		open("presentation");
		show(".uno:Position", new Point(2540, 1270), "1.00 / 0.50");
	}

	@Test
	public void eachWindowShowsThePageNumberOfItsOwnDocument() {
		open("writer");
		// Opens a second window with its own writer document.
		SEditorPlugin.getDefault().getViewService().create(window, Map.of("type", "document"));
		TestUtil.waitUntil(() -> PlatformUI.getWorkbench().getWorkbenchWindows().length == 2);
		IWorkbenchWindow second = PlatformUI.getWorkbench().getWorkbenchWindows()[1];
		try {
			DocumentView other = (DocumentView) second.getActivePage().getActivePart();
			TestUtil.waitUntil(other::isOpened);
			TestUtil.settle();
			// Each window's page number item follows its own frame: setting the second frame's
			// state must leave the first window's label unchanged.
			show(".uno:StatePageNumber", "Page 1 of 2", "Page 1 of 2");
			other.getViewer().getFrame().setState(".uno:StatePageNumber", true, "Page 7 of 8");
			TestUtil.statusLabel(second, "Page 7 of 8");
			TestUtil.statusLabel(window, "Page 1 of 2");
			String item = ToolbarManager.WRITER_STATUSBAR_ID + "@PageNumberItem";
			// Toggling in the second window hides only its own item; the main window keeps its
			// item shown until the second toggle restores the second window's.
			toggle(second, CMD_WRITER_STATUSBAR);
			TestUtil.waitUntil(() -> !shown(second, item));
			assertTrue(shown(window, item));
			toggle(second, CMD_WRITER_STATUSBAR);
			TestUtil.waitUntil(() -> shown(second, item));
		} finally {
			second.close();
			window.getShell().forceActive();
			TestUtil.settle();
		}
	}

	/**
	 * A CommandException becomes an AssertionError, so the tests need no throws clause.
	 */
	private static void toggle(IWorkbenchWindow window, String command) {
		try {
			window.getService(IHandlerService.class).executeCommand(command, null);
		} catch (CommandException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Counts as shown only when the item exists and is visible, so a hidden item and a removed one
	 * both read false.
	 */
	private static boolean shown(IWorkbenchWindow window, String itemId) {
		IContributionItem item = ((WorkbenchWindow) window).getStatusLineManager().find(itemId);
		return item != null && item.isVisible();
	}

	@Test
	public void theZoomShowsAgainWhenTheStatusBarIsShownAgain() {
		open("writer");
		// After the bar is hidden and shown, the zoom item must show 75% again without a new
		// setState.
		show(".uno:Zoom", zoom(75), "75%");
		toggle(window, CMD_WRITER_STATUSBAR);
		TestUtil.waitUntil(() -> !shown(window, ToolbarManager.WRITER_STATUSBAR_ID + "@ZoomValueItem"));
		toggle(window, CMD_WRITER_STATUSBAR);
		TestUtil.statusLabel(window, "75%");
	}

	@Test
	public void theStatusBarToggleActsOnTheActiveDocumentsType() {
		open("writer");
		// Toggled twice while the writer is active, so whatever it acts on ends as it began.
		toggle(window, CMD_SPREADSHEET_STATUSBAR);
		toggle(window, CMD_SPREADSHEET_STATUSBAR);
		DocumentView sheet = TestUtil.open("spreadsheet");
		try {
			String item = ToolbarManager.SPREADSHEET_STATUSBAR_ID + "@InsertModeItem";
			// With the spreadsheet active, one toggle hides the spreadsheet's insert mode item,
			// while the writer state still reports its status bar as visible.
			toggle(window, CMD_SPREADSHEET_STATUSBAR);
			TestUtil.waitUntil(() -> !shown(window, item));
			EditorToolbarState writer = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get("writer");
			assertTrue(writer.isStatusBarVisible());
			toggle(window, CMD_SPREADSHEET_STATUSBAR);
			TestUtil.waitUntil(() -> shown(window, item));
		} finally {
			TestUtil.close(sheet);
		}
	}

	/** In print preview, where only a shown status bar is swapped for the print-preview one. */
	@Test
	public void aHiddenStatusBarStaysHiddenAfterSwitchingDocuments() {
		open("writer");
		// Switching the frame's shell to PageView brings up the writer's print-preview status bar.
		frame.setState(Frame.SHELL_NAME, true, new PropertyValue[] { new PropertyValue("shell", 0, "PageView", null) });
		String preview = ToolbarManager.WRITER_PRINTPREVIEW_STATUSBAR_ID + "@PageNumberItem";
		TestUtil.waitUntil(() -> shown(window, preview));
		toggle(window, CMD_WRITER_STATUSBAR);
		TestUtil.waitUntil(() -> !shown(window, preview));
		// After a spreadsheet is opened and closed and the writer is reactivated, the normal bar
		// must stay hidden too; the last toggle brings the preview bar back.
		TestUtil.close(TestUtil.open("spreadsheet"));
		window.getActivePage().activate(view);
		TestUtil.settle();
		assertFalse(shown(window, ToolbarManager.WRITER_STATUSBAR_ID + "@PageNumberItem"));
		toggle(window, CMD_WRITER_STATUSBAR);
		TestUtil.waitUntil(() -> shown(window, preview));
	}

	@Test
	public void aHiddenStatusBarInPrintPreviewKeepsThePrintPreviewBarAfterSwitchingDocuments() {
		open("spreadsheet");
		// The status bar is hidden before print preview starts; the toggle in finally shows it
		// again.
		toggle(window, CMD_SPREADSHEET_STATUSBAR);
		try {
			frame.setState(Frame.SHELL_NAME, true, new PropertyValue[] { new PropertyValue("shell", 0, "Preview", null) });
			TestUtil.waitUntil(() -> TestUtil.toolBar(window, TestUtil.TB + "spreadsheet.printPreviewObject") != null);
			TestUtil.close(TestUtil.open("writer"));
			window.getActivePage().activate(view);
			TestUtil.settle();
			// After switching documents, the print preview tool bar must still be there while
			// neither status bar's zoom item is shown.
			assertNotNull(TestUtil.toolBar(window, TestUtil.TB + "spreadsheet.printPreviewObject"));
			assertFalse(shown(window, ToolbarManager.SPREADSHEET_PRINTPREVIEW_STATUSBAR_ID + "@ZoomValueItem"));
			assertFalse(shown(window, ToolbarManager.SPREADSHEET_STATUSBAR_ID + "@ZoomValueItem"));
		} finally {
			toggle(window, CMD_SPREADSHEET_STATUSBAR);
		}
	}

	@Test
	public void thePageStyleItemIsBuiltWithoutACurrentStateOrReadableStyles() throws Exception {
		open("spreadsheet");
		IContributionItem item = ((WorkbenchWindow) window).getStatusLineManager()
				.find(ToolbarManager.SPREADSHEET_STATUSBAR_ID + "@PageStyleItem");
		// With no current toolbar state, fill must still put exactly one control into a new shell;
		// the shell is disposed and the state put back in finally.
		ToolbarState state = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		ToolbarStateManager.getInstance().setCurrentToolbarState(window, null);
		Shell shell = new Shell();
		try {
			item.fill(shell);
			assertEquals(1, shell.getChildren().length);
		} finally {
			shell.dispose();
			ToolbarStateManager.getInstance().setCurrentToolbarState(window, state);
		}
		TestUtil.close(view);

		open("writer");
		CLabel before = show(".uno:PageStyleName", "Landscape", "Landscape");
		((NameContainer) ((DocumentModel) frame.getController().getModel()).getStyleFamilies()).removeByName("PageStyles");
		toggle(window, CMD_WRITER_STATUSBAR);
		toggle(window, CMD_WRITER_STATUSBAR);
		CLabel style = TestUtil.statusLabel(window, "Landscape");
		assertNotSame(before, style);
		TestUtil.waitUntil(() -> style.getMenu() != null);
		assertEquals("&1 ", style.getMenu().getItem(0).getText());
	}

	@Test
	public void aStateWithoutValueBlanksTheItem() {
		open("writer");
		CLabel insert = show(".uno:InsertMode", Boolean.TRUE, "INSERT");
		// A void state must clear the text, while the tooltip stays "Insert mode".
		frame.setState(".uno:InsertMode", true, Any.VOID);
		TestUtil.waitUntil(() -> !"INSERT".equals(insert.getText()));
		assertEquals("Insert mode", insert.getToolTipText());
	}

	@Test
	public void theProgressBarTakesThePlaceOfThePageNumberWhileSaving() {
		open("writer");
		CLabel page = show(".uno:StatePageNumber", "Page 1 of 1", "Page 1 of 1");
		ShowHideProgressBar item = (ShowHideProgressBar) ((WorkbenchWindow) window).getStatusLineManager()
				.find(ToolbarManager.WRITER_STATUSBAR_ID + "@PageNumberItem");
		// The progress bar puts a "Saving..." label where the page number was and hides the page
		// label; hiding the progress bar shows the page label again and disposes the progress
		// label.
		item.showProgressBar();
		CLabel saving = TestUtil.statusLabel(window, "Saving...");
		TestUtil.waitUntil(() -> !page.isVisible());
		item.hideProgressBar();
		TestUtil.waitUntil(() -> page.isVisible() && saving.isDisposed());
	}
}

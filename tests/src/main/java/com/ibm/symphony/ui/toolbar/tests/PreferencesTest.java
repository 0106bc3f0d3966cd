/*
 * Drives the toolbar preference UI against a writer document opened before each test. It covers
 * the View > Toolbars menu entry, the Categories and Customization preference pages, the toolbar
 * menu that ControlSetMenu builds, the CTL_Support preference and the status bar toggle commands.
 * Dialog tests go through inDialog, which queues the work before the modal dialog opens so that
 * the work runs inside the dialog's event loop. Helpers find widgets by type and send the SWT
 * events a click would send. Results are checked by looking up bars in the window or reading the
 * writer's EditorToolbarState.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.ui.controlset.ControlSetMenu;
import com.ibm.symphony.baseshell.PreferenceHelper;
import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.example.Host;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.internal.CTLIPreferenceChangeListener;
import com.ibm.symphony.ui.toolbar.preferences.ToolbarPage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementReference;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;
import org.junit.Before;
import org.junit.Test;

/** The tool bar menu, the preference pages, the CTL preference and the status bar toggle. */
public class PreferencesTest extends DocumentTestCase {
	/**
	 * Every test starts with a writer document in the main window; the view, frame and window
	 * fields are set here and the document is closed after the test.
	 */
	@Before
	public void openWriter() {
		open("writer");
	}

	/**
	 * A bar counts as shown only when TestUtil.toolBar finds it in the current window under the TB
	 * prefix.
	 */
	private boolean shown(String id) {
		return TestUtil.toolBar(window, TB + id) != null;
	}

	/** Opens a modal preference dialog and works in it while it is open. */
	private static void inDialog(Runnable open, Consumer<PreferenceDialog> work) {
		Display display = Display.getCurrent();
		Throwable[] failure = new Throwable[1];
		// The work is queued before open.run() because opening a modal dialog blocks until it
		// closes. The queued runnable runs in the dialog's event loop, finds the dialog as the
		// data of one of the display's shells, and always closes it, so open.run() can return.
		display.asyncExec(() -> {
			PreferenceDialog dialog = Arrays.stream(display.getShells()).map(Shell::getData)
					.filter(PreferenceDialog.class::isInstance).map(PreferenceDialog.class::cast).findFirst().get();
			try {
				work.accept(dialog);
			} catch (Throwable t) {
				// A failure thrown inside the event loop would not reach the test, so it is kept
				// here and rethrown, wrapped, once the dialog has closed.
				failure[0] = t;
			} finally {
				dialog.close();
			}
		});
		open.run();
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/**
	 * Depth-first search that includes root itself and keeps child order; for example, a shell
	 * holding a composite with two tables yields both tables, first child first.
	 */
	private static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	private static void press(PreferenceDialog dialog, String text, Object data) {
		for (Button button : find(dialog.getShell(), Button.class)) {
			// With data given, the button is matched by its data, such as Integer OK_ID for OK;
			// otherwise its label only has to contain text. Buttons that are not visible are
			// skipped, so controls on pages not being shown are never pressed.
			if (button.isVisible() && (data != null ? data.equals(button.getData()) : button.getText().contains(text))) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// Thrown inside the queued work, this is caught by inDialog and rethrown after the dialog
		// closes.
		throw new AssertionError("no button " + text);
	}

	/** Sets the check box of the Categories page's row and presses OK. */
	private static void category(PreferenceDialog dialog, String label, boolean checked, boolean defaults) {
		// Defaults is pressed before the check, so a label can then change one row of the restored
		// defaults; with a null label no row matches, and only Defaults and OK take effect.
		if (defaults) {
			press(dialog, "Defaults", null);
		}
		check(dialog, label, checked);
		press(dialog, null, Integer.valueOf(IDialogConstants.OK_ID));
	}

	/** Sets the check box of the Categories page's row. */
	private static void check(PreferenceDialog dialog, String label, boolean checked) {
		Table table = visibleTable(dialog);
		for (TableItem item : table.getItems()) {
			// Column 1 holds the category label; rows already in the wanted state are left alone,
			// so no extra event is sent for them.
			if (item.getText(1).equals(label) && item.getChecked() != checked) {
				check(table, table.indexOf(item), checked);
			}
		}
	}

	/** Sets the check box of the table's row as a click on it does. */
	private static void check(Table table, int row, boolean checked) {
		// setChecked alone sends no event; the Selection event with detail CHECK is what the page
		// receives for a real check box click.
		table.getItem(row).setChecked(checked);
		Event event = new Event();
		event.item = table.getItem(row);
		event.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, event);
	}

	private static Table visibleTable(PreferenceDialog dialog) {
		// Returns the first visible table, which is the table of the page currently shown; get
		// fails the test if there is none.
		return find(dialog.getShell(), Table.class).stream().filter(Control::isVisible).findFirst().get();
	}

	/** Selects the table's row as a click does. */
	private static void select(Table table, int row) {
		// setSelection sends no event either, so this Selection event is what makes the page treat
		// the row as picked for Move Up, Move Down or Remove.
		table.setSelection(row);
		Event select = new Event();
		select.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, select);
	}

	@Test
	public void theToolbarPreferencesEntryOpensTheToolbarPages() {
		// The Toolbars submenu of the View menu is looked up by its path, and the host's toolbar
		// preferences entry in it is an action contribution.
		IContributionManager toolbars = (IMenuManager) ((WorkbenchWindow) window).getMenuBarManager().findUsingPath("view/toolbars");
		List<String> pages = new ArrayList<>();
		// The first name recorded is the class of the page the dialog opens on, followed by the
		// ids of the toolbar node's sub pages.
		inDialog(() -> ((ActionContributionItem) toolbars.find(Host.TOOLBAR_PREFERENCES)).getAction().run(), dialog -> {
			pages.add(dialog.getSelectedPage().getClass().getName());
			for (IPreferenceNode node : dialog.getPreferenceManager().find(ToolbarManager.PREFERENCE_TOOLBAR).getSubNodes()) {
				pages.add(node.getId());
			}
		});
		// The dialog must open on ToolbarPage, and the toolbar node must have exactly the
		// Categories and Customization pages, in this order.
		assertEquals(Arrays.asList(ToolbarPage.class.getName(), "com.ibm.symphony.ui.toolbar.preferences.CategoriesPage",
				"com.ibm.symphony.ui.toolbar.preferences.CustomizationPage"), pages);
	}

	@Test
	public void theCategoriesPageShowsAndHidesBarsAndRestoresTheDefaults() {
		String page = "com.ibm.symphony.ui.toolbar.preferences.CategoriesPage";
		// Every round opens the Categories page anew. Unchecking Drawing and pressing OK hides the
		// writer drawing bar, while Defaults and OK bring it back.
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> category(dialog, "Drawing", false, false));
		// The window is polled until the change made by OK shows up.
		TestUtil.waitUntil(() -> !shown("writer.drawingglobalobjectbar"));
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> category(dialog, null, false, true));
		TestUtil.waitUntil(() -> shown("writer.drawingglobalobjectbar"));
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> category(dialog, "Drawing", false, false));
		TestUtil.waitUntil(() -> !shown("writer.drawingglobalobjectbar"));
		// Drawing is checked before Defaults, so after OK the bar must be shown again just as in a
		// plain restore.
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> {
			check(dialog, "Drawing", true);
			category(dialog, null, false, true);
		});
		TestUtil.waitUntil(() -> shown("writer.drawingglobalobjectbar"));
	}

	/** On the Customization page: picks the bar, moves the command in the row up, and presses OK. */
	private static void customize(PreferenceDialog dialog, String bar, int row, boolean defaults) {
		// The bar is picked first so that the table lists that bar's commands before any row is
		// selected.
		pickBar(dialog, bar);
		if (defaults) {
			press(dialog, "Defaults", null);
		} else {
			// Selecting row 1 and pressing Move Up swaps the first two commands; row is ignored
			// when the defaults are restored.
			select(visibleTable(dialog), row);
			press(dialog, "Move Up", null);
		}
		// OK is matched by its button data, not by its label.
		press(dialog, null, Integer.valueOf(IDialogConstants.OK_ID));
	}

	private static void pickBar(PreferenceDialog dialog, String bar) {
		// The combo listing the bar is found among all combos in the dialog; select sends no
		// event, so the Selection notification makes the page load that bar.
		Combo bars = find(dialog.getShell(), Combo.class).stream().filter(c -> c.indexOf(bar) >= 0).findFirst().get();
		bars.select(bars.indexOf(bar));
		bars.notifyListeners(SWT.Selection, new Event());
	}

	private List<String> editingBar() {
		// Activating the shell and the view makes this writer's bars current, and settle lets
		// pending UI work finish before the tooltips are read.
		window.getShell().forceActive();
		window.getActivePage().activate(view);
		TestUtil.settle();
		return TestUtil.tips(TestUtil.toolBar(window, TB + "writer.editingbar"));
	}

	@Test
	public void theCustomizationPageReordersTheCommandsOfABarAndRestoresTheDefaults() {
		String page = "com.ibm.symphony.ui.toolbar.preferences.CustomizationPage";
		// The swap is saved with OK, so a newly opened writer document must list Redo before Undo.
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> customize(dialog, "Editing", 1, false));
		DocumentView next = TestUtil.open("writer");
		try {
			assertEquals(Arrays.asList("Redo", "Undo"), editingBar().subList(0, 2));
			// Defaults with OK is pressed while the second document is open; the third document
			// below must then show Undo first again.
			inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> customize(dialog, "Editing", 0, true));
		} finally {
			TestUtil.close(next);
		}
		// A document opened after the restore checks that the default order was stored, not just
		// shown in the document that was open.
		next = TestUtil.open("writer");
		try {
			assertEquals(Arrays.asList("Undo", "Redo"), editingBar().subList(0, 2));
		} finally {
			TestUtil.close(next);
		}
	}

	@Test
	public void swappedUncheckedCommandsKeepTheirPreviewSlotAndRestoringDefaultsRefreshesTheButtons() {
		String page = "com.ibm.symphony.ui.toolbar.preferences.CustomizationPage";
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> {
			pickBar(dialog, "Editing");
			Table table = visibleTable(dialog);
			// Rows 0 and 1 are unchecked, row 1 is moved up, and the row now at index 1 is checked
			// again.
			check(table, 0, false);
			check(table, 1, false);
			select(table, 1);
			press(dialog, "Move Up", null);
			check(table, 1, true);
			// The preview tool bar's first button must then be the command now in row 1, so a
			// command keeps its preview slot after the unchecked rows swap.
			SToolBar preview = find(dialog.getShell(), SToolBar.class).get(0);
			assertEquals(table.getItem(1).getText(2), TestUtil.tips(preview).get(0));

			int row = 0;
			// Finds the first row whose column 2 reads Divider.
			while (!table.getItem(row).getText(2).equals("Divider")) {
				row++;
			}
			select(table, row);
			// Defaults is pressed with the divider row selected, and the Remove button must then
			// be disabled.
			press(dialog, "Defaults", null);
			assertFalse(find(dialog.getShell(), Button.class).stream()
					.filter(b -> b.isVisible() && b.getText().contains("Remove")).findFirst().get().isEnabled());
		});
	}

	@Test
	public void aDividerMovedToTheEndAndRemovedLeavesTheNewLastRowSelected() {
		String page = "com.ibm.symphony.ui.toolbar.preferences.CustomizationPage";
		inDialog(() -> new PreferenceHelper().openPreferenceDialog(page), dialog -> {
			pickBar(dialog, "Editing");
			Table table = visibleTable(dialog);
			int row = 0;
			while (!table.getItem(row).getText(2).equals("Divider")) {
				row++;
			}
			select(table, row);
			// Each Move Down press advances the selection by one row, so the loop ends with row on
			// the last index; for example, a divider at row 5 of 8 rows takes two presses to reach
			// row 7.
			for (; row < table.getItemCount() - 1; row++) {
				press(dialog, "Move Down", null);
			}
			// The command above the divider, which becomes the last row once Remove is pressed.
			// Move Up then acts on the current selection, and this command must end up second to
			// last, which shows the selection was on the new last row.
			String last = table.getItem(row - 1).getText(2);
			press(dialog, "Remove", null);
			press(dialog, "Move Up", null);
			assertEquals(last, table.getItem(table.getItemCount() - 2).getText(2));
		});
	}

	/** The entries of the host's tool bar menu with the label. */
	private List<MenuItem> toolbarMenuEntries(String label) {
		// A new menu on the window's shell, filled by ControlSetMenu from index 0, shows the
		// entries for the document active at the time of the call.
		Menu menu = new Menu(window.getShell());
		new ControlSetMenu(window).fill(menu, 0);
		return Arrays.stream(menu.getItems()).filter(i -> label.equals(i.getText())).toList();
	}

	/** Chooses the entry of the host's tool bar menu, checked or not. */
	private void chooseInToolbarMenu(String label, boolean checked) {
		MenuItem item = toolbarMenuEntries(label).get(0);
		// setSelection alone sends no event; the Selection notification makes the entry act with
		// the wanted checked state.
		item.setSelection(checked);
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void theFileBarKeepsItsToolbarMenuEntryAfterAnotherDocumentTypeWasActive() {
		IWorkbenchWindow main = window;
		// Opens a second window with a writer document; the window field points at it during the
		// test so that shown and toolbarMenuEntries act on it.
		SEditorPlugin.getDefault().getViewService().create(main, Map.of("type", "document"));
		TestUtil.waitUntil(() -> PlatformUI.getWorkbench().getWorkbenchWindows().length == 2);
		window = PlatformUI.getWorkbench().getWorkbenchWindows()[1];
		try {
			DocumentView writer = (DocumentView) window.getActivePage().getActivePart();
			TestUtil.waitUntil(writer::isOpened);
			TestUtil.settle();
			// The File entry must appear exactly once, both before and after a spreadsheet has
			// been active in the same window.
			assertEquals(1, toolbarMenuEntries("File").size());
			TestUtil.waitUntil(Host.openDocument(window, "spreadsheet")::isOpened);
			TestUtil.settle();
			window.getActivePage().activate(writer);
			TestUtil.settle();
			assertEquals(1, toolbarMenuEntries("File").size());
			// Hiding and then showing the file bar through that entry also checks that it still
			// controls the writer's bar.
			chooseInToolbarMenu("File", false);
			TestUtil.waitUntil(() -> !shown("writer.filebar"));
			chooseInToolbarMenu("File", true);
			TestUtil.waitUntil(() -> shown("writer.filebar"));
		} finally {
			// The second window is closed and main is restored and activated, so the following
			// tests work on the main window again.
			window.close();
			window = main;
			main.getShell().forceActive();
			TestUtil.settle();
		}
	}

	@Test
	public void aBarFirstShownFromTheToolbarMenuStaysShownAndIsSavedVisible() throws IOException {
		DocumentView presentation = TestUtil.open("presentation");
		try {
			// The Edit Points bar is not shown for a presentation at first; here it is shown from
			// the menu.
			chooseInToolbarMenu("Edit Points", true);
			TestUtil.waitUntil(() -> shown("bezierbar"));
			TestUtil.settle();
			window.getActivePage().activate(view);
			TestUtil.settle();
			window.getActivePage().activate(presentation);
			TestUtil.settle();
			// After switching to the writer and back, the bar must still be shown and its menu
			// entry checked.
			assertTrue(shown("bezierbar") && toolbarMenuEntries("Edit Points").get(0).getSelection());
			// saveMomento writes the state file; the pattern requires visible="true" inside the
			// same tag as the id ending in presentation.bezier.
			ToolbarStateManager.getInstance().saveMomento();
			assertTrue(Files.readString(Activator.getDefault().getStateLocation().append("CustomizeState.xml").toFile()
					.toPath()).matches("(?s).*presentation\\.bezier\"[^>]*visible=\"true\".*"));
			// The bar is hidden again, so later tests see the presentation's usual bars.
			chooseInToolbarMenu("Edit Points", false);
			TestUtil.waitUntil(() -> !shown("bezierbar"));
		} finally {
			TestUtil.close(presentation);
		}
	}

	@Test
	public void aBarHiddenAfterAFailedVisibilityUpdateIsRemembered() {
		// While the window has no current toolbar state, hiding Drawing cannot update the window;
		// the state is put back in finally.
		ToolbarState state = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		ToolbarStateManager.getInstance().setCurrentToolbarState(window, null);
		try {
			chooseInToolbarMenu("Drawing", false);
			TestUtil.settle();
		} finally {
			ToolbarStateManager.getInstance().setCurrentToolbarState(window, state);
		}
		// Drawing is shown again and Editing is then hidden through the normal path, and the
		// writer state must record Editing as hidden.
		chooseInToolbarMenu("Drawing", true);
		TestUtil.settle();
		chooseInToolbarMenu("Editing", false);
		TestUtil.settle();
		EditorToolbarState writer = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get("writer");
		assertFalse(writer.getVisible(TB + "writer.editingbar"));
		chooseInToolbarMenu("Editing", true);
		// Editing is shown again so that later tests see it.
		TestUtil.waitUntil(() -> shown("writer.editingbar"));
	}

	@Test
	public void hidingABarFromTheToolbarMenuIsRemembered() {
		chooseInToolbarMenu("Editing", false);
		TestUtil.waitUntil(() -> !shown("writer.editingbar"));
		TestUtil.settle();
		EditorToolbarState writer = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get("writer");
		// Hiding from the menu must also be recorded in the writer's EditorToolbarState, not only
		// in the window.
		assertFalse(writer.getVisible(TB + "writer.editingbar"));
		DocumentView next = TestUtil.open("writer");
		try {
			// A writer document opened afterwards starts with the editing bar hidden, as recorded;
			// it is shown again before the test ends.
			assertFalse(shown("writer.editingbar"));
			chooseInToolbarMenu("Editing", true);
			TestUtil.waitUntil(() -> shown("writer.editingbar"));
		} finally {
			TestUtil.close(next);
		}
	}

	/** Whether a newly opened document of the type shows the button on the bar. */
	private boolean button(String type, String bar, String tip) {
		// Each call opens and closes its own document, so the answer reflects bars built after the
		// latest preference change.
		DocumentView next = TestUtil.open(type);
		try {
			return TestUtil.item(TestUtil.toolBar(window, TB + bar), tip) != null;
		} finally {
			TestUtil.close(next);
		}
	}

	@Test
	public void theCtlPreferenceShowsOrHidesTheTextDirectionButtons() {
		// The result of this first call is ignored; it only opens and closes a spreadsheet before
		// the preference is changed.
		button("spreadsheet", "spreadsheet.editingbar", "Sheet Right-To-Left");
		// A bar whose editor was never opened has no control set yet.
		CTLIPreferenceChangeListener.map.put("unopened", TB + "unopened");
		try {
			// CTL_Support false in the com.ibm.symphony.ui instance node must remove the
			// right-to-left buttons from the writer and spreadsheet bars, and true must bring them
			// back; the preference stays true afterwards.
			InstanceScope.INSTANCE.getNode("com.ibm.symphony.ui").put("CTL_Support", "false");
			assertFalse(button("writer", "writer.textobjectbar", "Right-To-Left"));
			assertFalse(button("spreadsheet", "spreadsheet.editingbar", "Sheet Right-To-Left"));
			InstanceScope.INSTANCE.getNode("com.ibm.symphony.ui").put("CTL_Support", "true");
			assertTrue(button("writer", "writer.textobjectbar", "Right-To-Left"));
			assertTrue(button("spreadsheet", "spreadsheet.editingbar", "Sheet Right-To-Left"));
		} finally {
			CTLIPreferenceChangeListener.map.remove("unopened");
		}
	}

	/** A menu entry of the status-bar toggle command, as the platform refreshes it. */
	private static class Toggle extends UIElement {
		/**
		 * Null until the platform refreshes the element, so comparing it to Boolean.FALSE or
		 * Boolean.TRUE also shows that a refresh took place.
		 */
		Boolean checked;

		Toggle(IWorkbenchWindow window) {
			super(window);
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * Only the checked state is needed, so the other updates the platform sends are ignored.
		 */
		public void setText(String text) {
		}

		public void setTooltip(String text) {
		}

		public void setIcon(ImageDescriptor icon) {
		}

		public void setDisabledIcon(ImageDescriptor icon) {
		}

		public void setHoverIcon(ImageDescriptor icon) {
		}
	}

	@Test
	public void theStatusBarToggleIsCheckedPerDocumentType() throws CommandException {
		ICommandService commands = window.getService(ICommandService.class);
		String writerToggle = "com.ibm.symphony.view.writer.statusbar";
		String sheetToggle = "com.ibm.symphony.view.spreadsheet.statusbar";
		Toggle writer = new Toggle(window);
		Toggle sheet = new Toggle(window);
		// Registering a Toggle for each command lets the platform report each command's checked
		// state into it; the references are unregistered in finally.
		IElementReference[] references = {
				commands.registerElementForCommand(new ParameterizedCommand(commands.getCommand(writerToggle), null), writer),
				commands.registerElementForCommand(new ParameterizedCommand(commands.getCommand(sheetToggle), null), sheet) };
		IHandlerService handlers = window.getService(IHandlerService.class);
		DocumentView spreadsheet = null;
		try {
			// One run hides the writer status bar, so after the refresh the writer element must
			// read unchecked.
			handlers.executeCommand(writerToggle, null);
			commands.refreshElements(writerToggle, null);
			assertEquals(Boolean.FALSE, writer.checked);
			spreadsheet = TestUtil.open("spreadsheet");
			// Two runs leave the spreadsheet bar shown. Switching to the writer must keep the
			// writer element unchecked, and switching back must check the spreadsheet element, so
			// each type keeps its own state.
			handlers.executeCommand(sheetToggle, null);
			handlers.executeCommand(sheetToggle, null);
			window.getActivePage().activate(view);
			TestUtil.settle();
			assertEquals(Boolean.FALSE, writer.checked);
			window.getActivePage().activate(spreadsheet);
			TestUtil.settle();
			assertEquals(Boolean.TRUE, sheet.checked);
		} finally {
			if (spreadsheet != null) {
				TestUtil.close(spreadsheet);
			}
			// The writer view is reactivated before the second writer toggle, so that toggle shows
			// again the writer status bar hidden above.
			window.getActivePage().activate(view);
			TestUtil.settle();
			handlers.executeCommand(writerToggle, null);
			for (IElementReference reference : references) {
				commands.unregisterElement(reference);
			}
		}
	}

	@Test
	public void theStatusBarCommandHidesAndShowsTheStatusBar() throws CommandException {
		// Setting a page number state fills the writer's page number item before the command runs.
		// The first run removes the item from the status line and the second run brings it back.
		view.getViewer().getFrame().setState(".uno:StatePageNumber", true, "Page 3 of 3");
		TestUtil.statusLabel(window, "Page 3 of 3");
		IHandlerService handlers = window.getService(IHandlerService.class);
		handlers.executeCommand("com.ibm.symphony.view.writer.statusbar", null);
		TestUtil.waitUntil(() -> ((WorkbenchWindow) window).getStatusLineManager()
				.find(ToolbarManager.WRITER_STATUSBAR_ID + "@PageNumberItem") == null);
		handlers.executeCommand("com.ibm.symphony.view.writer.statusbar", null);
		TestUtil.waitUntil(() -> ((WorkbenchWindow) window).getStatusLineManager()
				.find(ToolbarManager.WRITER_STATUSBAR_ID + "@PageNumberItem") != null);
	}
}

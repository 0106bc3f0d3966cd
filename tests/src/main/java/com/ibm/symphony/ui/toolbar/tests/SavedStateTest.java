/*
 * Checks that closing the main window writes the toolbar state and the preferences to disk. The
 * test hides the writer drawing bar and sets a preference, opens a second workbench window, then
 * closes the main one. Rebuilding the editor states from disk must find the bar hidden, and the
 * preferences file must contain the entry. In finally the bar is shown and saved again, and the
 * remaining window is activated.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.junit.Test;

/** Closes the main window, so it runs last. */
public class SavedStateTest {
	private static final String DRAWING = TB + "writer.drawingglobalobjectbar";

	private static EditorToolbarState writer() {
		return (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get("writer");
	}

	@Test
	public void closingTheMainWindowSavesTheToolbarStateThatTheNextStartReads() throws WorkbenchException, IOException {
		// A writer document is opened and closed before writer() reads the writer state.
		TestUtil.close(TestUtil.open("writer"));
		IWorkbenchWindow main = TestUtil.window();
		writer().setVisible(DRAWING, false);
		Activator.getRCPUIPrefStore().put("saved", "yes");
		// The second window keeps the workbench running once the main window is closed.
		IWorkbenchWindow other = PlatformUI.getWorkbench().openWorkbenchWindow(null);
		main.close();
		TestUtil.settle();

		// Rebuilding from the saved file makes the assertion read what the close wrote, not only
		// the in-memory flag.
		ToolbarStateManager.getInstance().createEditorToolbarState();
		try {
			assertFalse(writer().getVisible(DRAWING));
			// The preferences file is read from its place under the instance location, to check
			// that the put above reached the disk.
			File prefs = new File(Platform.getInstanceLocation().getURL().getFile(),
					".metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.rcp.ui.prefs");
			assertTrue(Files.readString(prefs.toPath()).contains("saved=yes"));
		} finally {
			writer().setVisible(DRAWING, true);
			// Saving after the bar is shown again leaves a saved state with the drawing bar
			// visible.
			ToolbarStateManager.getInstance().saveMomento();
			other.getShell().forceActive();
		}
	}
}

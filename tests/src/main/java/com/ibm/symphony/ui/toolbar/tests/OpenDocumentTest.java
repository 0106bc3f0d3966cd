/*
 * Opens one document of each of three types in turn and checks what its window shows. It checks
 * the file and editing bars, the drawing bar, the type's default context-sensitive bar with one of
 * its commands, a bar that must be absent, and one status line item. Each document is closed in
 * finally before the next type. At the end the test also checks that the customize state file now
 * exists in the plugin's state location.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.Arrays;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

public class OpenDocumentTest {
	/** type, its default context-sensitive bar, a bar it does not show, a command of the default bar, a status item */
	private static final String[][] TYPES = {
			{ "writer", "writer.textobjectbar", "writer.tableobjectbar", "Bold", "PageNumberItem" },
			{ "spreadsheet", "spreadsheet.textobjectbar", "spreadsheet.printPreviewObject", "Merge Cells", "SheetNumberItem" },
			{ "presentation", "presentation.drawingobjectbar", "bezierbar", "Italic", "PageItem" } };

	@Test
	public void openingADocumentShowsItsBars() {
		for (String[] type : TYPES) {
			DocumentView view = TestUtil.open(type[0]);
			IWorkbenchWindow window = view.getSite().getWorkbenchWindow();
			try {
				// Bars are looked up by the TB prefix plus the type name, and their buttons are
				// matched by tooltip.
				assertTrue(TestUtil.tips(TestUtil.toolBar(window, TB + type[0] + ".filebar")).contains("Open"));
				assertTrue(TestUtil.tips(TestUtil.toolBar(window, TB + type[0] + ".editingbar")).contains("Copy"));
				assertNotNull(TestUtil.toolBar(window, TB + type[0] + ".drawingglobalobjectbar"));
				assertTrue(TestUtil.tips(TestUtil.toolBar(window, TB + type[1])).contains(type[3]));
				// The third column names a bar that must not be present while this document type
				// is active.
				assertNull(TestUtil.toolBar(window, TB + type[2]));
				// Exactly one status line item must have the id built as the type's status bar id,
				// "@", and the item name, so the item is neither missing nor added twice.
				assertEquals(1, Arrays.stream(((WorkbenchWindow) window).getStatusLineManager().getItems())
						.map(IContributionItem::getId).filter(id -> id != null && id.equals(
								ToolbarManager.getStatusBarId(type[0]) + "@" + type[4])).count());
			} finally {
				TestUtil.close(view);
			}
		}
		// Checked after all three documents have been closed; by then the saved state file must
		// exist.
		assertTrue(Activator.getDefault().getStateLocation().append("CustomizeState.xml").toFile().isFile());
	}
}

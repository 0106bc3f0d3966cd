/*
 * Checks what the tool bar buttons of a writer document do, working only through the inherited
 * view, frame and window and the TestUtil helpers. Each test drives widgets by firing SWT events
 * by hand, then waits on the frame's dispatched lines, on widget state or on newly visible shells.
 * The events that come before a selection select the variant of a command. A mouse press gives a
 * plain dispatch, a key press adds a KeyModifier entry and a double click asks for a persistent
 * copy.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.toolbar.actions.DrawingPanelAction;
import com.ibm.symphony.ui.toolbar.actions.MatrixPanel;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

import com.sun.star.beans.PropertyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

public class ToolbarButtonsTest extends DocumentTestCase {
	/**
	 * Each test starts from a freshly opened writer document.
	 */
	@Before
	public void openWriter() {
		open("writer");
	}

	/**
	 * The id is the part after the TB prefix. The result is null while that control set is hidden,
	 * so callers wait on it rather than read it once.
	 */
	private SToolBar bar(String id) {
		return TestUtil.toolBar(view.getSite().getWorkbenchWindow(), TB + id);
	}

	@Test
	public void aClickDispatchesTheCommandOnTheDocumentFrame() {
		// TestUtil.click sends a mouse press on the bar first, so this dispatch carries only
		// SynchronMode.
		ToolItem bold = TestUtil.item(bar("writer.textobjectbar"), "Bold");
		TestUtil.click(bold, 0);
		TestUtil.dispatched(frame, ".uno:Bold SynchronMode=true");

		// A key press on the bar in place of the mouse press makes the same selection dispatch
		// with a KeyModifier entry added.
		bold.getParent().notifyListeners(SWT.KeyDown, new Event());
		bold.notifyListeners(SWT.Selection, new Event());
		TestUtil.dispatched(frame, ".uno:Bold SynchronMode=true KeyModifier=8192");

		TestUtil.click(TestUtil.item(bar("writer.filebar"), "Save"), 0);
		// This command is dispatched without the ".uno:" prefix that the other items use.
		TestUtil.dispatched(frame, "Save SynchronMode=true");

		ToolItem brush = TestUtil.item(bar("writer.editingbar"), "Format Paintbrush");
		// A double click on the bar before the selection turns the paintbrush dispatch into
		// PersistentCopy=true in place of SynchronMode.
		brush.getParent().notifyListeners(SWT.MouseDoubleClick, new Event());
		brush.notifyListeners(SWT.Selection, new Event());
		TestUtil.dispatched(frame, ".uno:FormatPaintbrush PersistentCopy=true");
	}

	/** Shows the item's drop-down menu and picks its entry. */
	private static void pick(ToolItem item, int entry) {
		// The item's data must be an ActionContributionItem whose action has a menu creator, or
		// the casts and calls fail.
		IAction action = ((ActionContributionItem) item.getData()).getAction();
		Menu menu = action.getMenuCreator().getMenu(item.getParent());
		// SWT.Show is fired as the platform would before a menu opens, so that the menu is
		// prepared before an entry is selected.
		menu.notifyListeners(SWT.Show, new Event());
		menu.getItem(entry).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void aPulldownRunsItsDefaultChildAndRemembersTheLastChildUsed() {
		// The Graphic shell makes the graphic object bar appear. The wait is needed because the
		// bar is shown only after the state change has been handled.
		frame.setState(Frame.SHELL_NAME, true, new PropertyValue[] { new PropertyValue("shell", 0, "Graphic", null) });
		TestUtil.waitUntil(() -> bar("writer.graphicObjectbar") != null);
		ToolItem wrap = bar("writer.graphicObjectbar").getItem(0);
		// Before any child has been picked, a plain click runs the default child, which is
		// WrapThru.
		TestUtil.click(wrap, 0);
		TestUtil.dispatched(frame, ".uno:WrapThru SynchronMode=true");
		pick(wrap, 0);
		TestUtil.dispatched(frame, ".uno:WrapOff SynchronMode=true");
		TestUtil.settle();
		// The settle lets the pick finish first. The plain click then has to repeat WrapOff, so a
		// count of two shows that the last child used has been remembered.
		TestUtil.click(wrap, 0);
		TestUtil.waitUntil(() -> frame.getDispatched().stream().filter(".uno:WrapOff SynchronMode=true"::equals).count() == 2);
	}

	@Test
	public void aShapePanelShowsItsGroupsAndDispatchesThePickedShape() {
		ToolItem flowcharts = TestUtil.item(bar("writer.drawingglobalobjectbar"), "Flowcharts");
		TestUtil.click(flowcharts, 0);
		TestUtil.dispatched(frame, ".uno:FlowChartShapes.flowchart-document SynchronMode=true");

		// Shells that are already visible are recorded first, so that the panel opened by the
		// arrow click can be found as the one new visible shell.
		List<Shell> before = Arrays.stream(flowcharts.getDisplay().getShells()).filter(Shell::isVisible).toList();
		TestUtil.click(flowcharts, SWT.ARROW);
		TestUtil.waitUntil(() -> Arrays.stream(flowcharts.getDisplay().getShells()).anyMatch(s -> !before.contains(s) && s.isVisible()));
		Shell panel = Arrays.stream(flowcharts.getDisplay().getShells()).filter(s -> !before.contains(s) && s.isVisible())
				.findFirst().get();
		List<String> titles = new ArrayList<>();
		List<Label> shapes = new ArrayList<>();
		// Labels placed directly on the panel are group titles, and each Composite holds the shape
		// Labels of one group in order. The four groups hold 13 shapes, and index 8 is the round
		// callout.
		for (Control child : panel.getChildren()) {
			if (child instanceof Label) {
				titles.add(((Label) child).getText().trim());
			} else if (child instanceof Composite) {
				for (Control shape : ((Composite) child).getChildren()) {
					shapes.add((Label) shape);
				}
			}
		}
		assertEquals(Arrays.asList("Flowcharts", "Callouts", "Stars", "Symbols"), titles);
		assertEquals(13, shapes.size());
		shapes.get(8).notifyListeners(SWT.MouseEnter, new Event());
		shapes.get(8).notifyListeners(SWT.MouseUp, new Event());
		TestUtil.dispatched(frame, ".uno:CalloutShapes.round-callout SynchronMode=true");

		// Down from the third flowchart: the two callouts below have no third column.
		TestUtil.click(flowcharts, SWT.ARROW);
		TestUtil.waitUntil(panel::isVisible);
		shapes.get(2).notifyListeners(SWT.MouseEnter, new Event());
		// Key events go to the panel's last child.
		Control keys = panel.getChildren()[panel.getChildren().length - 1];
		for (int key : new int[] { SWT.ARROW_DOWN, SWT.CR }) {
			Event event = new Event();
			event.keyCode = key;
			keys.notifyListeners(SWT.KeyDown, event);
		}
		// Success means the round callout has been dispatched twice in all.
		TestUtil.click(flowcharts, 0);
		TestUtil.waitUntil(() -> frame.getDispatched().stream()
				.filter(".uno:CalloutShapes.round-callout SynchronMode=true"::equals).count() == 2);
	}

	@Test
	public void contributedItemsWithoutChildrenLabelsOrRegisteredEntriesAreRead() {
		// A pulldown without children gives no action, and missing sub ids come back as empty
		// strings.
		assertNull(ToolbarActionFactory.createDrawingPanelAction("test.emptyPulldown"));
		assertArrayEquals(new String[] { ".uno:Bold", "", "" }, ToolbarActionFactory.getInstance().getSubUnoId("test.dropdown"));
		DrawingPanelAction action = (DrawingPanelAction) ToolbarActionFactory.createDrawingPanelAction("test.panel");
		assertEquals(0, action.getSubActionNumber("test.empty"));
		assertEquals(1, action.getSubActionNumber("test.shapes"));
		// The reLayout calls only have to run through without throwing, first with every index at
		// zero and then with the last two at one.
		MatrixPanel panel = new MatrixPanel(window.getShell(), action);
		panel.reLayout(6, 0, 0, 0);
		panel.reLayout(6, 0, 1, 1);
		panel.dispose();
	}

	@Test
	public void aFileBarCommandOpensANewDocumentWithItsOwnBars() {
		IWorkbenchWindow first = view.getSite().getWorkbenchWindow();
		// Entry 2 of the first file bar item opens a spreadsheet in a second workbench window.
		// That window is taken as index 1 once the count reaches two.
		pick(bar("writer.filebar").getItem(0), 2);
		TestUtil.waitUntil(() -> PlatformUI.getWorkbench().getWorkbenchWindows().length == 2);
		IWorkbenchWindow second = PlatformUI.getWorkbench().getWorkbenchWindows()[1];
		try {
			DocumentView spreadsheet = (DocumentView) second.getActivePage().getActivePart();
			TestUtil.waitUntil(spreadsheet::isOpened);
			TestUtil.settle();
			assertEquals("spreadsheet", spreadsheet.getViewer().getDocument().getType());
			assertNotNull(TestUtil.toolBar(second, TB + "spreadsheet.editingbar"));
		} finally {
			// Closing the second window and reactivating the first keeps later lookups through the
			// active workbench window on the original window.
			second.close();
			first.getShell().forceActive();
			TestUtil.settle();
		}
	}

	@Test
	public void theCommandStateEnablesAndChecksTheButton() {
		ToolItem bold = TestUtil.item(bar("writer.textobjectbar"), "Bold");
		// The two tests of setState are whether the command is enabled and its value. A disabled
		// state disables the button, an enabled TRUE checks it and an enabled FALSE clears the
		// check but keeps it enabled.
		frame.setState(".uno:Bold", false, Boolean.FALSE);
		TestUtil.waitUntil(() -> !bold.getEnabled());
		frame.setState(".uno:Bold", true, Boolean.TRUE);
		TestUtil.waitUntil(() -> bold.getEnabled() && bold.getSelection());
		frame.setState(".uno:Bold", true, Boolean.FALSE);
		TestUtil.waitUntil(() -> !bold.getSelection());
		assertTrue(bold.getEnabled());
		assertFalse(bold.getSelection());
	}
}

/*
 * Drives the combo boxes of the toolbars against the stub office. Each test opens a document
 * through DocumentTestCase, pushes command states into the frame with setState, waits for the
 * combo to show them, then picks or types a value and checks the line that Frame records for the
 * dispatch. Those lines have the form "URL Name=Value ...", so the expected strings spell out each
 * argument's name and value. The helpers pick and type raise the events a user's choice would
 * raise, since Combo.select and setText do not send a Selection or KeyUp event themselves.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.symphony.frame.DocumentController;
import com.ibm.symphony.frame.DocumentModel;
import com.ibm.symphony.frame.Frame;
import com.sun.star.awt.FontDescriptor;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XController;
import com.sun.star.frame.status.FontHeight;
import com.sun.star.frame.status.Template;
import com.sun.star.uno.Any;
import com.sun.star.uno.Type;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/** The combos of the tool bars: each shows the state it is sent and dispatches what the user picks. */
public class ComplexItemsTest extends DocumentTestCase {
	private void open(String type, String shell) {
		open(type);
		if (shell != null) {
			// The shell name goes out as the state of Frame.SHELL_NAME, a one-element array named
			// "shell"; with null the empty array set by Frame's constructor stays.
			frame.setState(Frame.SHELL_NAME, true, new PropertyValue[] { new PropertyValue("shell", 0, shell, null) });
		}
	}

	private Combo combo(String controlSetId, String tip) {
		// The control set's toolbar can appear after the document opens, so this waits until it is
		// found before looking up the item given by tip.
		TestUtil.waitUntil(() -> TestUtil.toolBar(view.getSite().getWorkbenchWindow(), TB + controlSetId) != null);
		return (Combo) TestUtil.item(TestUtil.toolBar(view.getSite().getWorkbenchWindow(), TB + controlSetId), tip)
				.getControl();
	}

	private static void pick(Combo combo, int index) {
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * A KeyUp of Enter (SWT.CR) after setText is what these tests use as confirming a typed value.
	 */
	private static void type(Combo combo, String text) {
		combo.setText(text);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		combo.notifyListeners(SWT.KeyUp, enter);
	}

	@Test
	public void zoomShowsTheZoomAndDispatchesTheChosenOneButNotARejectedText() {
		open("writer", null);
		Combo zoom = combo("writer.editingbar", "Zoom");
		// A Zoom state of Type 0 with Value 75 is expected to read "75%" in the combo.
		frame.setState(".uno:Zoom", true, new PropertyValue[] { new PropertyValue("Type", 0, Short.valueOf((short) 0), null),
				new PropertyValue("Value", 0, Integer.valueOf(75), null) });
		TestUtil.waitUntil(() -> "75%".equals(zoom.getText()));
		pick(zoom, 4);
		// The arguments come out with a "Zoom." prefix; picking item 4 yields Value 150.
		TestUtil.dispatched(frame, ".uno:Zoom Zoom.Type=0 Zoom.Value=150 Zoom.ValueSet=28703");
		// Counting dispatches before typing "abc" proves the text is rejected with no dispatch and
		// the combo goes back to the last zoom, "150%".
		int dispatches = frame.getDispatched().size();
		type(zoom, "abc");
		TestUtil.settle();
		assertEquals(dispatches, frame.getDispatched().size());
		assertEquals("150%", zoom.getText());
	}

	@Test
	public void fontNameSizeAndStyleShowTheCharacterStateAndApplyTheChoice() throws Exception {
		open("writer", null);
		Combo name = combo("writer.textobjectbar", "Font Name");
		Combo size = combo("writer.textobjectbar", "Font Size");
		Combo style = combo("writer.textobjectbar", "Apply Style");
		type(name, "Serif");
		// Font name and size are typed before any state has arrived; waiting on getLastArguments
		// shows each still reached the frame.
		TestUtil.waitUntil(() -> frame.getLastArguments(".uno:CharFontName") != null);
		type(size, "14");
		TestUtil.waitUntil(() -> frame.getLastArguments(".uno:FontHeight") != null);
		FontDescriptor font = new FontDescriptor();
		font.Name = "No Such Font";
		// "No Such Font" is absent from the machine's FontNameList, yet the combo must still show
		// it.
		frame.setState(".uno:CharFontName", true, font);
		FontHeight height = new FontHeight();
		height.Height = 12.5f;
		frame.setState(".uno:FontHeight", true, height);
		Template template = new Template();
		template.StyleName = "Heading 2";
		frame.setState(".uno:StyleApply", true, template);
		TestUtil.waitUntil(() -> "No Such Font".equals(name.getText()) && "12.5".equals(size.getText())
				&& "Heading 2".equals(style.getText()));

		type(name, "Serif");
		// Appending font uses its own toString, so the dispatched argument must be the same
		// FontDescriptor sent as state, its Name now set to "Serif"; the FontHeight check below
		// relies on the same reuse.
		TestUtil.dispatched(frame, ".uno:CharFontName CharFontName=" + font);
		assertEquals("Serif", ((FontDescriptor) frame.getLastArguments(".uno:CharFontName")[0].Value).Name);
		type(size, "14");
		TestUtil.dispatched(frame, ".uno:FontHeight FontHeight=" + height);
		assertEquals(14f, ((FontHeight) frame.getLastArguments(".uno:FontHeight")[0].Value).Height, 0f);
		pick(style, 3);
		// Index 3 of the writer FontStyleList (Default, Heading 1, Heading 2, Text Body) is "Text
		// Body".
		TestUtil.dispatched(frame, ".uno:StyleApply Template=Text Body Family=2");
		pick(style, style.getItemCount() - 1);
		// The last style entry dispatches by slot id, which Frame.getDispatch(int) names
		// "slot:<id>", carrying only the Family argument.
		TestUtil.dispatched(frame, "slot:5549 Family=2");

		((DocumentModel) frame.getController().getModel()).setPropertyValue("FontStyleList", new PropertyValue[] {
				new PropertyValue("Default", 0, "Default", null), new PropertyValue("Title", 0, "Title", null),
				new PropertyValue("Subtitle", 0, "Subtitle", null), new PropertyValue("List", 0, "List", null),
				new PropertyValue("Caption", 0, "Caption", null) });
		// The list is replaced after the combo was filled; a MouseEnter must make it reread
		// FontStyleList, so item 1 becomes "Title".
		style.notifyListeners(SWT.MouseEnter, new Event());
		assertEquals("Title", style.getItem(1));
	}

	@Test
	public void slidesPerRowShowsTheRowsAndDispatchesTheChosenCount() {
		open("presentation", "SlideSorterViewShell");
		Combo rows = combo("presentation.pagesorterviewbar", "Slides Per Row");
		frame.setState(".uno:PagesPerRow", true, Integer.valueOf(3));
		// A state of 3 rows selects index 2, so item i stands for i + 1 rows and picking item 4
		// dispatches 5.
		TestUtil.waitUntil(() -> rows.getSelectionIndex() == 2);
		pick(rows, 4);
		TestUtil.dispatched(frame, ".uno:PagesPerRow PagesPerRow=5");
		rows.setText("4x");
		Event four = new Event();
		four.keyCode = '4';
		rows.notifyListeners(SWT.KeyUp, four);
		// The text "4x" with a KeyUp of '4' still dispatches 4 rows.
		TestUtil.dispatched(frame, ".uno:PagesPerRow PagesPerRow=4");
	}

	@Test
	public void theChartElementSelectorShowsTheSelectionAndSelectsTheChosenElement() throws Exception {
		open("presentation", "ChartObject");
		TestUtil.waitUntil(() -> TestUtil.toolBar(view.getSite().getWorkbenchWindow(), TB + "charteditingbar") != null);
		Combo elements = (Combo) TestUtil.toolBar(view.getSite().getWorkbenchWindow(), TB + "charteditingbar").getItem(0)
				.getControl();
		DocumentController controller = (DocumentController) frame.getController();
		controller.select("CID/D=0:Legend=");
		// The state wraps the controller in an Any; the combo takes the selected CID from it and
		// shows that CID's UI name from ChartElements, "Legend".
		frame.setState(".uno:ChartElementSelector", true, new Any(new Type(XController.class), controller));
		TestUtil.waitUntil(() -> "Legend".equals(elements.getText()));
		pick(elements, 1);
		// The argument's name is the chosen element's CID and its value the UI name, hence the
		// doubled "=" in the recorded line.
		TestUtil.dispatched(frame, ".uno:ChartElementSelector CID/D=0:Title==Main Title");

		DocumentModel model = (DocumentModel) frame.getController().getModel();
		model.setPropertyValue("ChartElements", new PropertyValue[] { new PropertyValue("CID/Page=", 0, "Chart Area", null),
				new PropertyValue("CID/D=0:Title=", 0, "Chart Title", null),
				new PropertyValue("CID/D=0:Legend=", 0, "Legend", null),
				new PropertyValue("CID/D=0:CS=0:CT=0:Series=0", 0, "Sales", null) });
		// After the MouseEnter the reread ChartElements puts "Chart Title" at item 1.
		elements.notifyListeners(SWT.MouseEnter, new Event());
		assertEquals("Chart Title", elements.getItem(1));
		// A value that is not a PropertyValue array must neither break the combo nor make a typed
		// name dispatch anything.
		model.setPropertyValue("ChartElements", "unreadable");
		elements.notifyListeners(SWT.MouseEnter, new Event());
		int dispatches = frame.getDispatched().size();
		assertTrue(elements.setFocus());
		type(elements, "Legend");
		assertEquals(dispatches, frame.getDispatched().size());
		// Confirming the text hands focus back to the document viewer's control.
		assertTrue(view.getViewer().getControl().isFocusControl());
		frame.setState(".uno:ChartElementSelector", true, new Any(new Type(XController.class), controller));
		// With ChartElements unreadable, the combo can only show the selected CID itself.
		TestUtil.waitUntil(() -> "CID/D=0:Legend=".equals(elements.getText()));
	}
}

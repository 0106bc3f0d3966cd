/*
 * Checks how the toolbar state manager handles a saved writer layout file, depending on the
 * version written in it. Each test writes the file into the plugin's state location and asks the
 * manager to rebuild the editor states from it. It then inspects the writer state or the text
 * bar's command list. A file marked "0.9" is older than the current "1.0" and is merged with the
 * installed layout, while a "1.0" file is used as written. After every test the file is rewritten
 * with the installed commands, deleted, and the states are rebuilt.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static com.ibm.symphony.ui.toolbar.tests.TestUtil.TB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The saved CustomizeState.xml against the installed DefaultState.xml. */
public class CustomizeStateTest {
	private static final String EDITING = TB + "writer.editingbar";
	private static final String TEXT = TB + "writer.textobjectbar";

	/**
	 * Read as each test instance is built, after the previous test's restore has run, so it holds
	 * the installed command order that the restore step and the assertions compare against.
	 */
	private final String[] installed = ToolbarManager.getInstance().getControlSet(TEXT).getAllCommands();

	private static File saved() {
		return Activator.getDefault().getStateLocation().append("CustomizeState.xml").toFile();
	}

	/** Saves a writer layout: the editing bar hidden, the text bar's commands as given. */
	private static EditorToolbarState load(String version, List<String> textCommands) throws IOException {
		// The editing control set is saved with isModified="false" and the text control set with
		// isModified="true"; the text set's commands are appended below in the given order.
		StringBuilder xml = new StringBuilder("<Toolbars version=\"" + version + "\"><Editor type=\"writer\">"
				+ "<Toolbar id=\"" + TB + "writer.editing\" label=\"toolbar.editing\" visible=\"false\">"
				+ "<ControlSet id=\"" + EDITING + "\" default=\"true\" isModified=\"false\"><Command id=\"Undo\" visible=\"true\"/>"
				+ "</ControlSet></Toolbar><Toolbar id=\"" + TB + "writer.contextsensitive\" label=\"cs\" visible=\"true\">"
				+ "<ControlSet id=\"" + TEXT + "\" default=\"true\" isModified=\"true\">");
		for (String command : textCommands) {
			xml.append("<Command id=\"" + command + "\" visible=\"true\"/>");
		}
		Files.writeString(saved().toPath(), xml.append("</ControlSet></Toolbar></Editor></Toolbars>"));
		// The writer entry of editorToolbarStateMap is read only after this rebuild succeeds, so
		// callers get the state built from the file just written.
		assertTrue(ToolbarStateManager.getInstance().createEditorToolbarState());
		return (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get("writer");
	}

	@After
	public void restore() throws IOException {
		// Loading the installed list first puts the manager's in-memory text bar back to the
		// installed commands; the rebuild after the file is deleted then starts without any saved
		// file.
		load("0.9", Arrays.asList(installed));
		saved().delete();
		ToolbarStateManager.getInstance().createEditorToolbarState();
	}

	@Test
	public void anOlderSavedStateIsMergedAndTheSameVersionIsUsedAsItIs() throws IOException {
		EditorToolbarState merged = load("0.9", Arrays.asList(installed));
		// The merged state keeps the editing bar hidden as saved, and gains the drawing bar from
		// the installed layout although the saved file never listed it.
		assertEquals("1.0", ToolbarStateManager.curVersion);
		assertFalse(merged.getVisible(EDITING));
		assertTrue(Arrays.asList(merged.getNonCSControlsets()).contains(TB + "writer.drawingglobalobjectbar"));

		// With the current version the file is taken as it stands, so the editing bar is the only
		// non-context-sensitive control set.
		EditorToolbarState asSaved = load("1.0", Arrays.asList(installed));
		assertFalse(asSaved.getVisible(EDITING));
		assertArrayEquals(new String[] { EDITING }, asSaved.getNonCSControlsets());
	}

	@Test
	public void aCustomizedCommandListSurvivesTheMergeOnlyWhenNoCommandWasAdded() throws IOException {
		List<String> reversed = new ArrayList<>(Arrays.asList(installed));
		Collections.reverse(reversed);
		List<String> withoutNewCommand = new ArrayList<>(reversed);
		// Removing "SetRTL" leaves the saved list without a command that the installed list has,
		// so the merge falls back to the installed order; the full reversed list lacks nothing and
		// keeps its reversed order.
		withoutNewCommand.remove("SetRTL");
		load("0.9", withoutNewCommand);
		assertArrayEquals(installed, ToolbarManager.getInstance().getControlSet(TEXT).getAllCommands());

		load("0.9", reversed);
		assertArrayEquals(reversed.toArray(), ToolbarManager.getInstance().getControlSet(TEXT).getAllCommands());
	}
}

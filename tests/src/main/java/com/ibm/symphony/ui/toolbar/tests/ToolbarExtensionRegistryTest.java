/*
 * Checks that the host registry can register the tool bar control sets before any document exists.
 * It waits for the registered flag, then requires the editor state flag and every control set id
 * of the manager to appear in the window's tool bar menu.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static org.junit.Assert.assertTrue;

import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.symphony.example.Host;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs before any document is open. */
public class ToolbarExtensionRegistryTest {
	@Test
	public void theHostCanContributeTheToolbarsBeforeADocumentOpens() {
		Host.toolbarRegistry.regToolbarControlSetExtensions();
		// Registration can finish later, so the flag is waited on rather than read at once.
		TestUtil.waitUntil(() -> ToolbarManager.isExtRegistered);
		assertTrue(ToolbarManager.isEditorStateCreated);
		List<String> contributed = Arrays.asList(ControlSetHelper.getInstance().getIdsInToolBarMenu(TestUtil.window()));
		assertTrue(contributed.containsAll(Arrays.asList(ToolbarManager.getInstance().getControlSetIDs())));
	}
}

/*
 * Checks that the toolbar plug-in's bundle is already active while the test runs and that
 * Activator.getDefault() then gives a non-null value.
 */
package com.ibm.symphony.ui.toolbar.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.symphony.ui.toolbar.Activator;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {
	@Test
	public void thePluginStartsWithTheHost() {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
		assertNotNull(Activator.getDefault());
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.core.preferences;

import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

/**
 * The office configuration, one node per configuration path. Values are instance preferences of
 * the node "com.ibm.symphony.core.preferences/&lt;nodePath&gt;"; a key that is not set answers the
 * office default.
 */
public class SODCConfigSettings {
	/** Office defaults: the measurement unit of non-metric locales is the inch (8). */
	private static final Map<String, Integer> DEFAULTS = Map.of(
			"/org.openoffice.Office.Impress/Layout/Other/MeasureUnit/NonMetric", 8);

	private final String nodePath;
	private final Preferences node;

	public SODCConfigSettings(String nodePath) throws com.sun.star.uno.Exception {
		if (nodePath == null || !nodePath.startsWith("/")) {
			throw new com.sun.star.uno.Exception("no configuration node " + nodePath);
		}
		this.nodePath = nodePath;
		this.node = InstanceScope.INSTANCE.getNode("com.ibm.symphony.core.preferences").node(nodePath.substring(1));
	}

	public Object getPropertyValue(String path) throws com.sun.star.uno.Exception {
		Integer def = DEFAULTS.get(nodePath + "/" + path);
		if (def == null) {
			throw new com.sun.star.uno.Exception("unknown property " + path);
		}
		return Integer.valueOf(node.getInt(path, def.intValue()));
	}
}

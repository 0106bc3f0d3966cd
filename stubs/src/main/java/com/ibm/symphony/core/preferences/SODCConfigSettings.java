/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.core.preferences;

import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

/**
 * The office configuration. A value "a/b/c" of the node path "/n" is the instance preference "c"
 * of the node "com.ibm.symphony.core.preferences/n/a/b"; one that is not set answers the office
 * default.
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
		int slash = path.lastIndexOf('/');
		return Integer.valueOf(node.node(path.substring(0, slash)).getInt(path.substring(slash + 1), def.intValue()));
	}
}

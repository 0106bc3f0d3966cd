/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

import org.eclipse.core.runtime.Platform;

public class SEditorUtil {
	/** True for a Turkish locale, which writes the percent sign first. */
	public static boolean isTRK() {
		return Platform.getNL() != null && Platform.getNL().startsWith("tr");
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.common;

/** Tells whether the office runs as its own product rather than inside another client. */
public class ProductHelper {
	public static boolean isSymphonyProduct() {
		return System.getProperty("eclipse.application", "").startsWith("com.ibm.symphony");
	}
}

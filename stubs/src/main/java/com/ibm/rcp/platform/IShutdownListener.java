/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.platform;

/** Told when the platform shuts down; true lets the shutdown go on. */
public interface IShutdownListener {
	boolean handleShutdown();
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.ui.api;

/** Lets the host make the toolbar control sets exist before a document opens. */
public interface IToolbarExtensionRegistry {
	void regToolbarControlSetExtensions();
}

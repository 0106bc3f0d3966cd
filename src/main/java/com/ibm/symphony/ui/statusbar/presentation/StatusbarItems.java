/*
 * Names for the four presentation status-bar items, each equal to its class's simple name.
 */
package com.ibm.symphony.ui.statusbar.presentation;

public interface StatusbarItems {
	public static final String PAGE_ITEM = "PageItem"; //$NON-NLS-1$
	public static final String SELECT_CONTEXT = "SelectContextItem"; //$NON-NLS-1$
	public static final String POSITION = "PositionItem"; //$NON-NLS-1$
	public static final String ZOOM_VALUE = "ZoomValueItem"; //$NON-NLS-1$
}

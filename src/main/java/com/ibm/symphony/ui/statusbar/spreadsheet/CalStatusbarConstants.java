package com.ibm.symphony.ui.statusbar.spreadsheet;

/**
 * The constant interface of spreadsheet statusbar items.
 */
public interface CalStatusbarConstants {
	/**
	 *  The sheet number item.
	 */
	public static final String SHEETNUMBER = "SheetNumberItem"; //$NON-NLS-1$
	/**
	 * The page style item.
	 */
	public static final String PAGESTYLE = "PageStyleItem"; //$NON-NLS-1$
	/**
	 * The insert mode item.
	 */
	public static final String INSERTMODE = "InsertModeItem"; //$NON-NLS-1$
	/**
	 * The selection mode item.
	 */
	public static final String SELECTIONMODE = "SelectionModeItem"; //$NON-NLS-1$
	/**
	 * The calculation item.
	 */
	public static final String CALCULATION = "CalculationItem"; //$NON-NLS-1$
	/**
	 * The zoom value item.
	 */
	public static final String ZOOM_VALUE = "ZoomValueItem";//$NON-NLS-1$
	/**
	 * The instant filter item.
	 */
	public static final String INSTANT_FILTER = "InstantFilterItem";//$NON-NLS-1$
}

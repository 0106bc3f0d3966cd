/*
 * Collects the writer status bar item identifiers as string constants; VIEWLAYOUTITEM and
 * ZOOM_VALUE equal the simple names of the ViewLayoutItem and ZoomValueItem classes.
 */
package com.ibm.symphony.ui.statusbar.writer;

/**
 * Constants used in writer's status bar
 *
 */
public class WriterStatusbarConstants {
	public static final String PAGENUMBER = "PageNumberItem";
	public static final String PAGESTYLE = "PageStyleItem";
	public static final String SIGNATURE = "SignatureItem";
	public static final String INSERTMODE = "InsertModeItem";
	public static final String SELECTIONMODE = "SelectionModeItem";
	public static final String DISPLAYITEM = "DisplayItem";
	public static final String VIEWLAYOUTITEM= "ViewLayoutItem";
	public static final String ZOOM_VALUE = "ZoomValueItem";
}

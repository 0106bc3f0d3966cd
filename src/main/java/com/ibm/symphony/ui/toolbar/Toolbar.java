/*
 * Models one toolbar as a control set and renders it as XML fragments for the toolbar contribution
 * markup. The constructor fills the toolbar id and sub-label here, and the group id, label and
 * control set id kept by the ControlSet superclass. getXMLsrc writes one control element per item,
 * and getClassName picks the contribution class named in its class attribute.
 * getToolbarStatuslineXML gives a toolBar entry for toolbars in OTHER_GROUP and an empty buffer
 * for all others. The modified flag is only stored and returned here.
 */
package com.ibm.symphony.ui.toolbar;

import com.ibm.symphony.ui.toolbar.actions.ChartElementSelector;
import com.ibm.symphony.ui.toolbar.actions.ChatFontNameContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ChatFontSizeContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ChatFontStyleContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ControlSetContribution;
import com.ibm.symphony.ui.toolbar.actions.DrawingPanelContributionItem;
import com.ibm.symphony.ui.toolbar.actions.DrawingPanelContributionItem2;
import com.ibm.symphony.ui.toolbar.actions.SlidesPerRowContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ZoomContributionItem;

public class Toolbar extends ControlSet {

	/**
	 * The id of the toolbar
	 */
	private String toolbarId = ""; //$NON-NLS-1$
	private String subLabel = ""; //$NON-NLS-1$
	/**
	 * Starts false; it changes only through setModified.
	 */
	private boolean isModified = false;

	public boolean isModified() {
		return isModified;
	}

	public void setModified(boolean modified) {
		this.isModified = modified;
	}

	public String getToolbarId() {
		return toolbarId;
	}

	/**
	 * The group id and label go straight into superclass fields, while the control set id goes
	 * through its setter.
	 */
	public Toolbar(String controlsetId, String toolbarId, String toolbarGroup, String toolbarLabel, String subLabel) {
		super();
		this.setControlsetId(controlsetId);
		this.toolbarId = toolbarId;
		groupId = toolbarGroup;
		label = toolbarLabel;
		this.setSubLabel(subLabel);
	}

	/**
	 * Builds the control element for the given item, with its id,
	 * toolbar path and contribution class.
	 */
	protected StringBuffer getXMLsrc(String item) {
		StringBuffer sb = new StringBuffer();
		sb.append("<control"); //$NON-NLS-1$
		// The control set id and item are joined with '@', so control set "cs1" and item "zoom"
		// give id="cs1@zoom".
		sb.append("    id=\"" + getControlSetId() + "@" + item + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Group, toolbar id and the inherited toolGroupIndex are joined with '/'; group
		// "END_GROUP", toolbar "tb" and index 2 give "END_GROUP/tb/2". The four leading spaces
		// keep the attributes apart.
		sb.append("    toolbarPath=\"" + getGroupId() + "/" + getToolbarId() + "/" + String.valueOf(toolGroupIndex)+ "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		sb.append("    class=\"" + getClassName(item) + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return sb;
	}

	/**
	 * return toolbar Statusline XML; only toolbars of OTHER_GROUP produce an entry.
	 */
	public StringBuffer getToolbarStatuslineXML() {
		StringBuffer sb = new StringBuffer();
		// The literal has the same value as ToolbarConstants.OTHER_GROUP, so any emitted entry
		// always has id OTHER_GROUP and path END_GROUP.
		if (getGroupId().equals("OTHER_GROUP")) //$NON-NLS-1$
			sb.append("<toolBar path=\"END_GROUP\" id=\"" + getGroupId() + "\"></toolBar>"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb;
	}

	/**
	 * The checks run in order, the first match wins, and they ignore case, so "ZOOM" also maps to
	 * ZoomContributionItem. Both "sd_drawingbar.lines" and "drawingbar.lines" map to
	 * DrawingPanelContributionItem. Any other item falls back to ControlSetContribution.
	 */
	public String getClassName(String item) {
		String classname = ControlSetContribution.class.getName();
		if (item.equalsIgnoreCase("sd_drawingbar.lines") || item.equalsIgnoreCase("drawingbar.basicshapes") || item.equalsIgnoreCase("drawingbar.flowcharts") || item.equalsIgnoreCase("drawingbar.lines") ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			classname = DrawingPanelContributionItem.class.getName();
		else if (item.equalsIgnoreCase("drawingbar.3dshapes") || item.equalsIgnoreCase("sw_sc_drawingbar.textbox")|| item.equalsIgnoreCase("sd_drawingbar.textbox")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			classname = DrawingPanelContributionItem2.class.getName();
		else if (item.equalsIgnoreCase("zoom")) //$NON-NLS-1$
			classname = ZoomContributionItem.class.getName();
		else if (item.equalsIgnoreCase("sd_SlidesPerRow")) //$NON-NLS-1$
			classname = SlidesPerRowContributionItem.class.getName();
		else if (item.equalsIgnoreCase("fontName")) //$NON-NLS-1$
			classname = ChatFontNameContributionItem.class.getName();
		else if(item.equalsIgnoreCase("applyStyle")) //$NON-NLS-1$
			classname = ChatFontStyleContributionItem.class.getName();
		else if(item.equalsIgnoreCase("fontSize")) //$NON-NLS-1$
			classname = ChatFontSizeContributionItem.class.getName();
		else if(item.equalsIgnoreCase("objectbar_chartedit_ElementSelector")) //$NON-NLS-1$
			classname = ChartElementSelector.class.getName();
		return classname;
	}

	/**
	 * @param subLabel the subLabel to set
	 */
	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	/**
	 * @return the subLabel
	 */
	public String getSubLabel() {
		return subLabel;
	}
}

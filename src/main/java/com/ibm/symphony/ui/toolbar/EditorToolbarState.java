/*
 * Holds one editor type's toolbar layout, read from an Eclipse IMemento tree of Editor, Toolbar,
 * ControlSet and Command elements and written back in the same shape. The constructor reads the
 * saved layout. It sorts each control set into the non-context-sensitive visibility map or the
 * context-sensitive list, registers a Toolbar for it with the ToolbarManager singleton and fills
 * in its commands. It then builds a fixed shell-to-bar table and looks up the status bar ids.
 * readDefaultValues and mergeConfigurations later read trees of the same shape and fetch control
 * sets by id from ToolbarManager, so they depend on the constructor having registered them first.
 */
package com.ibm.symphony.ui.toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.ui.IMemento;

public class EditorToolbarState {

	/** The Tag representing an editor. */
	private static final String TAG_EDITOR = "Editor"; //$NON-NLS-1$

	/** The Tag representing a toolbar. */
	private static final String TAG_TOOLBAR = "Toolbar"; //$NON-NLS-1$

	/** The Tag representing a control set. */
	private static final String TAG_CONTROLSET = "ControlSet"; //$NON-NLS-1$

	/** The Tag representing a command. */
	private static final String TAG_COMMAND = "Command"; //$NON-NLS-1$

	/** The id attribute of the xml elements. */
	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	/** The label attribute of the xml elements. */
	private static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	/** The visibility attribute of the xml elements. */
	private static final String ATTR_VISIBLE = "visible"; //$NON-NLS-1$

	/** The editor type attribute. */
	private static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	/** The attribute marking a default control set. */
	private static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$

	/** The attribute marking a customized control set. */
	private static final String ATTR_ISMODIFIED = "isModified"; //$NON-NLS-1$

	/** The version attribute of the saved state. */
	private static final String ATTR_VERSION = "version"; //$NON-NLS-1$

	// The map to keep track of default values of non-contextAsensitive toolbars
	// <controlset id, isVisibile>
	private Map defaultNonCSMap = null;

	// The map to keep track of non-contextAsensitive toolbars
	// <controlset id, isVisibile>
	protected Map nonCSCategoryMap = null;

	// The list to keep track of context sensitive toolbars, just the names
	// <controlset id>
	protected List csToolbarList = null;

	/**
	 * Maps a shell name to the context-sensitive control set id shown for it; filled by
	 * initializeShellInfo and read by getShellCSBarId, where a key mapped to null means the shell
	 * has no bar.
	 */
	protected Map shellMap = null;

	/**
	 * Compared case-insensitively with each Editor element's type attribute; "writer",
	 * "presentation" and "spreadsheet" also pick the shell table.
	 */
	private String editorType = null;

	// The handle ID of default context sensitive control sets
	// controlsetId
	private String defaultContextSensitiveBarId = null;

	/**
	 * The status bar ids are never read from the memento; initializeStatusInfo asks ToolbarManager
	 * for them by editor type.
	 */
	private String statusBarId = null;

	private String printpreviewStatusBarId = null;

	/**
	 * Set from the editing control set flagged default; a non-default one in an editing category
	 * becomes chartEditingBarId instead and stays out of nonCSCategoryMap.
	 */
	private String editingBarId = null;

	private String drawingBarId = null;

	private String chartEditingBarId = null;

	/**
	 * Set from each context-sensitive control set whose id contains "chartobjectbar", so the last
	 * one read wins.
	 */
	private String chartObjectBarId = null;

	/**
	 * Changed only by readDefaultValues; it stays true until that runs.
	 */
	private boolean isDefaultCSVisible = true;

	// To indicate that if the context sensitivity should be on or off
	private boolean isContextSensitiveVisible = true;

	/**
	 * Kept only in memory; savetoMemento does not write it.
	 */
	private boolean isStatusBarVisible = true;

	/**
	 * Order matters: control sets must be registered by initializeToolbarInfo before anything
	 * looks them up. docType must be non-null, because initializeShellInfo calls equalsIgnoreCase
	 * on it before initializeStatusInfo's null check is reached.
	 */
	public EditorToolbarState(String docType, IMemento memento) {
		editorType = docType;
		initializeToolbarInfo(memento);
		initializeShellInfo();
		initializeStatusInfo();
	}

	/**
	 * Ids containing "file" or "statusbar" are skipped while loading, so they are never
	 * registered, never enter the maps or the list, and are not saved again.
	 */
	private boolean isChangedToStatic(String controlsetId) {
		boolean isStatic = false;
		if (controlsetId.indexOf("file") != -1
				|| controlsetId.indexOf("statusbar") != -1) {
			isStatic = true;
		}
		return isStatic;
	}

	/**
	 * For a "drawingglobal" control set, returns the command ids to drop from its saved commands:
	 * RECTANGLE, ELLIPSE, CALLOUTS and STARSSYMBOLS, plus CONNECTORS only for the presentation
	 * type. Any other control set gets null, which isRemovedItems treats as nothing to drop.
	 */
	private List getRemovedItems(String docType, String controlsetId) {
		List removedItems = null;

		if (controlsetId.indexOf("drawingglobal") != -1) {
			removedItems = new ArrayList();
			removedItems.add(ToolbarConstants.RECTANGLE);
			removedItems.add(ToolbarConstants.ELLIPSE);
			if (docType.equalsIgnoreCase("presentation")) {
				removedItems.add(ToolbarConstants.CONNECTORS);
			}
			removedItems.add(ToolbarConstants.CALLOUTS);
			removedItems.add(ToolbarConstants.STARSSYMBOLS);
		}
		return removedItems;
	}

	/**
	 * A case-insensitive linear match, so "Rectangle" matches a RECTANGLE id that differs only in
	 * case.
	 */
	private boolean isRemovedItems(String commandId, List removedItems) {
		if (removedItems == null) {
			return false;
		}
		String item = null;
		boolean needSync = false;
		for (int ri = 0; ri < removedItems.size(); ri++) {
			item = (String) removedItems.get(ri);
			if (commandId.equalsIgnoreCase(item)) {
				needSync = true;
				break;
			}
		}
		return needSync;
	}

	/**
	 * Both ids come from ToolbarManager keyed by editor type and are left null when the type is
	 * null.
	 */
	private void initializeStatusInfo() {

		if (editorType == null) {
			return;
		}

		setDefaultStatusBarId(ToolbarManager.getStatusBarId(editorType));
		setPrintpreviewStatusBarId(ToolbarManager
				.getPrintPreviewStatusBarId(editorType));
	}

	/**
	 * Each of the three known types puts a fixed set of shell names; any other type leaves the map
	 * empty, so getShellCSBarId returns null for every shell.
	 */
	private void initializeShellInfo() {

		if (shellMap == null) {
			shellMap = new HashMap();
		}

		if (editorType.equalsIgnoreCase("writer")) {
			shellMap.put("shellText",
					"com.ibm.symphony.ui.toolbar.writer.textobjectbar");
			shellMap.put("shellObjectText",
					"com.ibm.symphony.ui.toolbar.writer.textobjectbar");
			shellMap.put("shellList",
					"com.ibm.symphony.ui.toolbar.writer.numbering");
			shellMap.put("shellTable",
					"com.ibm.symphony.ui.toolbar.writer.tableobjectbar");
			shellMap.put("shellGraphic",
					"com.ibm.symphony.ui.toolbar.writer.graphicObjectbar");
			shellMap.put("shellDraw",
					"com.ibm.symphony.ui.toolbar.writer.drawingobjectbar");
			shellMap.put("shellDrawForm",
					"com.ibm.symphony.ui.toolbar.write.formobjectbar");
			shellMap.put("shellPageView",
					"com.ibm.symphony.ui.toolbar.writer.printPreviewObject");
			shellMap.put("shellExtrusion",
					"com.ibm.symphony.ui.toolbar.writer.drawingobjectbar");
			shellMap.put("shellFontwork",
					"com.ibm.symphony.ui.toolbar.writer.drawingobjectbar");
			shellMap.put("shellObject", "com.ibm.symphony.ui.toolbar.writer.OLEobjectbar");
			shellMap.put("shellForm", null);
			shellMap.put("shellMedia Playback", "com.ibm.symphony.ui.toolbar.writer.OLEobjectbar");
			shellMap.put("shellFrame", "com.ibm.symphony.ui.toolbar.writer.OLEobjectbar");
		} else if (editorType.equalsIgnoreCase("presentation")) {
			shellMap.put("shellObject",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellTextObjectBar",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellTable",
					"com.ibm.symphony.ui.toolbar.presentation.tableobjectbar");
			shellMap.put("shellDrawViewShell",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellGraphic",
					"com.ibm.symphony.ui.toolbar.presentation.graphicObject");
			shellMap.put("shellChartObject",
					"com.ibm.symphony.ui.toolbar.charteditingbar");
			shellMap.put("shellForm",
					"com.ibm.symphony.ui.toolbar.presentation.formobjectbar");
			shellMap.put("shellSlideSorterViewShell",
					"com.ibm.symphony.ui.toolbar.presentation.pagesorterviewbar");
			shellMap.put("shellOutlineViewShell",
					"com.ibm.symphony.ui.toolbar.presentation.outlineviewbar");
			shellMap.put("shellHandoutShell",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellNotesShell",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellOLE",
					"com.ibm.symphony.ui.toolbar.presentation.OLEobjectbar");
			shellMap.put("shellFontwork",
					"com.ibm.symphony.ui.toolbar.presentation.drawingobjectbar");
			shellMap.put("shellMedia",
					"com.ibm.symphony.ui.toolbar.presentation.OLEobjectbar");
		} else if (editorType.equalsIgnoreCase("spreadsheet")) {
			shellMap.put("shellEditCell",
					"com.ibm.symphony.ui.toolbar.spreadsheet.textobjectbar");
			shellMap.put("shellCell",
					"com.ibm.symphony.ui.toolbar.spreadsheet.textobjectbar");
			shellMap.put("shellDrawing",
					"com.ibm.symphony.ui.toolbar.spreadsheet.drawingobjectbar");
			shellMap.put("shellGraphicObject",
					"com.ibm.symphony.ui.toolbar.spreadsheet.graphicObjectbar");
			shellMap.put("shellChartObject",
					"com.ibm.symphony.ui.toolbar.spreadsheet.OLEobjectbar");
			shellMap.put("shellDrawForm",
					"com.ibm.symphony.ui.toolbar.spreadsheet.formobjectbar");
			shellMap.put("shellPreview",
					"com.ibm.symphony.ui.toolbar.spreadsheet.printPreviewObject");
			shellMap.put("shellDrawText",
					"com.ibm.symphony.ui.toolbar.spreadsheet.textobjectbar");
			shellMap.put("shellOleObject",
					"com.ibm.symphony.ui.toolbar.spreadsheet.OLEobjectbar");
			shellMap.put("shellForm", null);
			shellMap.put("shellObject",
					"com.ibm.symphony.ui.toolbar.spreadsheet.OLEobjectbar");
			shellMap.put("shellMedia Playback",
					"com.ibm.symphony.ui.toolbar.spreadsheet.OLEobjectbar");
		}
	}

	/**
	 * Substring tests pick the group, and CS or EDITING is checked first, so an id containing both
	 * a CS or EDITING part and a DRAWING part lands in MIDDLE_GROUP.
	 */
	private String getGroupID(String toolbarId) {
		if (toolbarId.indexOf(ToolbarConstants.CS) != -1
				|| toolbarId.indexOf(ToolbarConstants.EDITING) != -1) {
			return ToolbarConstants.MIDDLE_GROUP;
		} else if (toolbarId.indexOf(ToolbarConstants.DRAWING) != -1) {
			return ToolbarConstants.END_GROUP;
		} else {
			return ToolbarConstants.OTHER_GROUP;
		}

	}

	/**
	 * Walks every Editor element of this type, then each Toolbar (category) and each ControlSet
	 * under it. Context-sensitive sets go to csToolbarList. Default editing and default
	 * drawingglobal sets, and every set in other categories, go to nonCSCategoryMap. A non-default
	 * editing set only sets chartEditingBarId, and a non-default drawingglobal set enters neither
	 * the map nor the list. Each non-static set is registered whatever its category. The return
	 * value is always 0.
	 */
	private int initializeToolbarInfo(IMemento memento) {
		if (nonCSCategoryMap == null) {
			nonCSCategoryMap = new TreeMap();
		}
		if (csToolbarList == null) {
			csToolbarList = new ArrayList();
		}

		IMemento[] editors = memento.getChildren(TAG_EDITOR);
		for (int i = 0; i < editors.length; i++) {
			String editoType = editors[i].getString(ATTR_TYPE);
			if (editoType.equalsIgnoreCase(editorType)) {
				IMemento[] categories = editors[i].getChildren(TAG_TOOLBAR);
				for (int j = 0; j < categories.length; j++) {
					String toolbarId = categories[j].getString(ATTR_ID);
					String groupId = getGroupID(toolbarId);
					String label = categories[j].getString(ATTR_LABEL);
					// Visibility is read from the category, not the control set, so every control
					// set in one category gets the same value.
					Boolean controlsetVisible = categories[j]
							.getBoolean(ATTR_VISIBLE);

					IMemento[] toolbars = categories[j]
							.getChildren(TAG_CONTROLSET);
					for (int m = 0; m < toolbars.length; m++) {
						String controlsetId = toolbars[m].getString(ATTR_ID);

						if (isChangedToStatic(controlsetId)) {
							continue;
						}
						List removedItems = getRemovedItems(editorType,
								controlsetId);
						String subLabel = toolbars[m].getString(ATTR_LABEL);

						if (toolbarId.indexOf("contextsensitive") != -1) {
							// Each control set in the context-sensitive category assigns the
							// category's value again, so the last matching category decides.
							isContextSensitiveVisible = controlsetVisible;
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								defaultContextSensitiveBarId = controlsetId;
							}
							if (controlsetId.indexOf("chartobjectbar") > -1) {
								chartObjectBarId = controlsetId;
							}
							csToolbarList.add(controlsetId);
						} else if (toolbarId.indexOf("editing") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								editingBarId = controlsetId;
								nonCSCategoryMap.put(controlsetId,
										controlsetVisible);
							} else {
								chartEditingBarId = controlsetId;
							}
						} else if (toolbarId.indexOf("drawingglobal") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								setDefaultDrawingBarId(controlsetId);
								nonCSCategoryMap.put(controlsetId,
										controlsetVisible);
							}
						} else {
							nonCSCategoryMap.put(controlsetId, controlsetVisible);
						}

						// The Toolbar is registered before its commands are added, and the same
						// object is filled in by the loop below.
						ControlSet toolbar = new Toolbar(controlsetId,
								toolbarId, groupId, label, subLabel);
						if (toolbar != null) {
							ToolbarManager.getInstance().addDynamicControlSet(
									toolbar);
						}
						// Starts from the saved flag and is forced to true below if any command
						// was dropped.
						boolean isModified = toolbars[m]
								.getBoolean(ATTR_ISMODIFIED);
						IMemento[] commands = toolbars[m]
								.getChildren(TAG_COMMAND);
						for (int k = 0; k < commands.length; k++) {
							String commandId = commands[k].getString(ATTR_ID);
							Boolean commandVisible = commands[k].getBoolean(ATTR_VISIBLE);

							boolean isRemoved = isRemovedItems(commandId,
									removedItems);
							// A dropped command is neither added nor given a visibility, and the
							// static ToolbarStateManager.needUpgrade flag is raised. For example,
							// a saved presentation drawingglobal set that lists the CONNECTORS id
							// loses it and is marked modified.
							if (isRemoved) {
								isModified = true;
								ToolbarStateManager.needUpgrade = true;
							} else {
								toolbar.addCommand(commandId);
								toolbar
										.addCommandVisibility(commandId,
												commandVisible);
							}
						}
						((Toolbar) toolbar).setModified(isModified);
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Runs only once: defaultNonCSMap is created on the first call, and any later call returns at
	 * once. It routes control sets as the loader does, except that a non-default editing set is
	 * simply not recorded. It then adds default commands and their visibilities to control sets
	 * fetched from ToolbarManager, without the isChangedToStatic or removed-items filters.
	 */
	public void readDefaultValues(IMemento memento) {
		if (defaultNonCSMap == null) {
			defaultNonCSMap = new TreeMap();
		} else {
			return;
		}
		IMemento[] editors = memento.getChildren(TAG_EDITOR);
		for (int i = 0; i < editors.length; i++) {
			String editoType = editors[i].getString(ATTR_TYPE);
			if (editoType.equalsIgnoreCase(editorType)) {
				IMemento[] categories = editors[i].getChildren(TAG_TOOLBAR);
				for (int j = 0; j < categories.length; j++) {
					Boolean controlsetVisible = categories[j]
							.getBoolean(ATTR_VISIBLE);
					String toolbarId = categories[j].getString(ATTR_ID);
					IMemento[] toolbars = categories[j]
							.getChildren(TAG_CONTROLSET);
					for (int m = 0; m < toolbars.length; m++) {
						String controlsetId = toolbars[m].getString(ATTR_ID);

						if (toolbarId.indexOf("contextsensitive") != -1) {
							// As with the live flag, each context-sensitive control set copies its
							// category's visibility, so the last one read decides.
							isDefaultCSVisible = controlsetVisible;
						} else if (toolbarId.indexOf("editing") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								defaultNonCSMap.put(controlsetId,
										controlsetVisible);
							}
						} else if (toolbarId.indexOf("drawingglobal") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								defaultNonCSMap.put(controlsetId,
										controlsetVisible);
							}
						} else {
							defaultNonCSMap.put(controlsetId, controlsetVisible);
						}
						ControlSet toolbar = ToolbarManager.getInstance()
								.getControlSet(controlsetId);
						IMemento[] commands = toolbars[m]
								.getChildren(TAG_COMMAND);
						for (int k = 0; k < commands.length; k++) {
							String commandId = commands[k].getString(ATTR_ID);
							Boolean commandVisible = commands[k].getBoolean(ATTR_VISIBLE);

							toolbar.addDefaultCommand(commandId);
							toolbar.addDefaultCmdVisibility(commandId,
									commandVisible);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the version and one Editor element. Each nonCSCategoryMap key, in ascending id order
	 * because the map is a TreeMap, becomes its own Toolbar element holding a single ControlSet.
	 * The toolbar id and label come from the registered Toolbar, and the visibility comes from
	 * getVisible.
	 */
	public void savetoMemento(IMemento memento) {

		memento.putString(ATTR_VERSION, ToolbarStateManager.curVersion);
		IMemento editor = memento.createChild(TAG_EDITOR);
		editor.putString(ATTR_TYPE, editorType);

		Object[] keys = nonCSCategoryMap.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			IMemento category = editor.createChild(TAG_TOOLBAR);
			String controlSetId = keys[i].toString();
			ControlSet toolbar = ToolbarManager.getInstance().getControlSet(
					controlSetId);
			category.putString(ATTR_ID, ((Toolbar) toolbar).getToolbarId());
			category.putBoolean(ATTR_VISIBLE, getVisible(controlSetId));
			category.putString(ATTR_LABEL, toolbar.getLabel());

			IMemento controlSet = category.createChild(TAG_CONTROLSET);
			controlSet.putString(ATTR_ID, toolbar.getControlSetId());
			// Every map entry is saved as default, which fits loading, where only default editing
			// and drawingglobal sets enter the map.
			controlSet.putBoolean(ATTR_DEFAULT, true);
			if (toolbar instanceof Toolbar) {
				controlSet.putBoolean(ATTR_ISMODIFIED,
						((Toolbar) toolbar).isModified());
			}
			String[] commands = toolbar.getAllCommands();
			for (int j = 0; j < commands.length; j++) {
				IMemento command = controlSet.createChild(TAG_COMMAND);
				command.putString(ATTR_ID, commands[j]);
				command.putBoolean(ATTR_VISIBLE,
						toolbar.getCommandVisibility(commands[j]));
			}
			
			//Now store the editing bar for charts as well
			if (controlSetId
					.equalsIgnoreCase(getDefaultEditingBarId())) {
				// The chart editing bar is nested in the default editing bar's Toolbar element and
				// flagged non-default, so on reload the editing branch assigns it to
				// chartEditingBarId rather than to the map.
				controlSetId = getChartEditingBarId();
				toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
				IMemento chartEditingBar= category.createChild(TAG_CONTROLSET);
				chartEditingBar.putString(ATTR_ID, controlSetId);
				chartEditingBar.putBoolean(ATTR_DEFAULT, false);
				if (toolbar instanceof Toolbar) {
					chartEditingBar.putBoolean(ATTR_ISMODIFIED,((Toolbar) toolbar).isModified());
				}
				commands = toolbar.getAllCommands();
				for (int j = 0; j < commands.length; j++) {
					IMemento command = chartEditingBar.createChild(TAG_COMMAND);
					command.putString(ATTR_ID, commands[j]);
					command.putBoolean(ATTR_VISIBLE, toolbar.getCommandVisibility(commands[j]));
				}
			}
		}

		// All context-sensitive control sets go into one Toolbar element that takes its id and
		// label from the first list entry, so csToolbarList needs at least one entry here;
		// visibility is the shared isContextSensitiveVisible.
		IMemento category = editor.createChild(TAG_TOOLBAR);
		ControlSet toolbar = ToolbarManager.getInstance().getControlSet(
				(String) csToolbarList.get(0));
		category.putString(ATTR_ID, ((Toolbar) toolbar).getToolbarId());
		category.putString(ATTR_LABEL, toolbar.getLabel());
		category.putBoolean(ATTR_VISIBLE, isContextSensitiveVisible);
		for (int i = 0; i < csToolbarList.size(); i++) {
			toolbar = ToolbarManager.getInstance().getControlSet(
					(String) csToolbarList.get(i));

			IMemento controlSet = category.createChild(TAG_CONTROLSET);
			controlSet.putString(ATTR_ID, toolbar.getControlSetId());
			// Only context-sensitive entries carry a sub label, which the loader passes back into
			// the Toolbar constructor.
			controlSet.putString(ATTR_LABEL, ((Toolbar) toolbar).getSubLabel());

			// Exactly the entry whose id matches defaultContextSensitiveBarId, ignoring case, is
			// flagged default, so a reload recovers the same default bar.
			if (toolbar.getControlSetId().equalsIgnoreCase(
					defaultContextSensitiveBarId)) {
				controlSet.putBoolean(ATTR_DEFAULT, true);
			} else {
				controlSet.putBoolean(ATTR_DEFAULT, false);
			}
			if (toolbar instanceof Toolbar) {
				controlSet.putBoolean(ATTR_ISMODIFIED,
						((Toolbar) toolbar).isModified());
			}

			String[] commands = toolbar.getAllCommands();
			for (int j = 0; j < commands.length; j++) {
				IMemento command = controlSet.createChild(TAG_COMMAND);
				command.putString(ATTR_ID, commands[j]);
				command.putBoolean(ATTR_VISIBLE,
						toolbar.getCommandVisibility(commands[j]));
			}
		}
	}

	public String getDefaultContextSensitiveBarId() {
		return defaultContextSensitiveBarId;
	}

	/**
	 * Returns null both for a shell name that is not in the table and for one mapped to null, such
	 * as shellForm for writer.
	 */
	public String getShellCSBarId(String shellName) {
		String csbarId = null;
		if (shellMap.containsKey(shellName)) {
			csbarId = (String) shellMap.get(shellName);
		}
		return csbarId;
	}

	/**
	 * Ids come back in ascending order because the map is a TreeMap.
	 */
	public String[] getNonCSControlsets() {
		Object[] keys = nonCSCategoryMap.keySet().toArray();
		int count = keys.length;
		String[] controlSets = new String[count];
		for (int i = 0; i < count; i++) {
			controlSets[i] = keys[i].toString();
		}
		return controlSets;
	}

	/**
	 * Same as getNonCSControlsets, but ids containing "file" are left out; such ids can only reach
	 * the map through mergeConfigurations, which lacks the isChangedToStatic filter.
	 */
	public String[] getOleNonCSControlsets() {
		Object[] keys = nonCSCategoryMap.keySet().toArray();
		List temp = new ArrayList();
		for (int i = 0; i < keys.length; i++) {
			if (((String) keys[i]).indexOf("file") != -1) {
				continue;
			}
			temp.add(keys[i].toString());	 
		}
		String[] controlSets = new String[temp.size()];
		for (int i = 0; i < controlSets.length; i++) {
			controlSets[i] = temp.get(i).toString();
		}
		return controlSets;
	}

	public String[] getCSControlsets() {
		int count = csToolbarList.size();
		String[] controlSets = new String[count];
		for (int i = 0; i < count; i++) {
			controlSets[i] = (String) csToolbarList.get(i);
		}
		return controlSets;
	}

	/**
	 * An exact, case-sensitive key lookup, unlike isContextSensitiveControlSets, which ignores
	 * case.
	 */
	public boolean contains(String controlset) {

		return nonCSCategoryMap.containsKey(controlset);
	}

	public boolean isDefaultCSVisible() {

		return isDefaultCSVisible;
	}

	// The following functions provide information on whether a context
	// sensitive
	// toolbar should be visible or not.
	public boolean isContextSensitiveVisible() {
		return isContextSensitiveVisible;
	}

	public void setContextSensitiveVisible(boolean visible) {
		isContextSensitiveVisible = visible;
	}

	/**
	 * Ignores ids that are not already in the map, so it can change visibility but never add a
	 * control set.
	 */
	public void setVisible(String controlset, boolean value) {
		if (nonCSCategoryMap.containsKey(controlset)) {
			nonCSCategoryMap.put(controlset, Boolean.valueOf(value));
		}
	}

	/**
	 * The map is created by the constructor, so the null check does not cover unknown ids. Callers
	 * should pass an id present in the map (see contains), because the stored Boolean is unboxed
	 * directly.
	 */
	public boolean getVisible(String controlset) {
		if (nonCSCategoryMap == null) {
			return false;
		}
		return ((Boolean) nonCSCategoryMap.get(controlset)).booleanValue();
	}

	/**
	 * Returns false until readDefaultValues has created defaultNonCSMap; after that the id should
	 * be one that readDefaultValues recorded, since the value is unboxed directly.
	 */
	public boolean getDefaultVisible(String controlset) {
		if (defaultNonCSMap == null) {
			return false;
		}
		return ((Boolean) defaultNonCSMap.get(controlset)).booleanValue();
	}

	public void setDefaultStatusBarId(String defaultStatusBarId) {

		this.statusBarId = defaultStatusBarId;
	}

	public String getDefaultStatusBarId() {

		return statusBarId;
	}

	public void setStatusBarVisible(boolean isStatusBarVisible) {

		this.isStatusBarVisible = isStatusBarVisible;
	}

	public boolean isStatusBarVisible() {

		return isStatusBarVisible;
	}

	/**
	 * A case-insensitive linear scan of the list, so "ABC" matches a stored "abc".
	 */
	public boolean isContextSensitiveControlSets(String controlsetId) {
		if (csToolbarList != null) {
			int count = csToolbarList.size();
			for (int i = 0; i < count; i++) {
				if (controlsetId.equalsIgnoreCase((String) csToolbarList.get(i)))
					return true;
			}

			return false;
		} else
			return false;
	}

	public String getDefaultEditingBarId() {
		return editingBarId;
	}
	
	public String getChartObjectBarId() {
		return chartObjectBarId;
	}
	
	public String getChartEditingBarId() {
		return chartEditingBarId;
	}

	public String getPrintpreviewStatusBarId() {
		return printpreviewStatusBarId;
	}

	public void setPrintpreviewStatusBarId(String id) {
		printpreviewStatusBarId = id;
	}

	/**
	 * Overlays a saved layout onto control sets already registered, skipping any id that
	 * ToolbarManager does not return. It routes visibility the same way as loading but touches no
	 * ids or the shell table. It then copies the saved modified flag and reconciles the command
	 * lists.
	 */
	public void mergeConfigurations(IMemento memento) {
		IMemento[] editors = memento.getChildren(TAG_EDITOR);
		for (int i = 0; i < editors.length; i++) {
			String editoType = editors[i].getString(ATTR_TYPE);
			if (editoType.equalsIgnoreCase(editorType)) {
				IMemento[] categories = editors[i].getChildren(TAG_TOOLBAR);
				for (int j = 0; j < categories.length; j++) {
					String toolbarId = categories[j].getString(ATTR_ID);
					Boolean controlsetVisible = categories[j]
							.getBoolean(ATTR_VISIBLE);

					IMemento[] toolbars = categories[j]
							.getChildren(TAG_CONTROLSET);
					for (int m = 0; m < toolbars.length; m++) {
						String controlsetId = toolbars[m].getString(ATTR_ID);
						ControlSet toolbar = ToolbarManager.getInstance()
								.getControlSet(controlsetId);
						if (toolbar == null) {
							continue;
						}

						if (toolbarId.indexOf("contextsensitive") != -1) {
							isContextSensitiveVisible = controlsetVisible;
						} else if (toolbarId.indexOf("editing") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								nonCSCategoryMap.put(controlsetId,
										controlsetVisible);
							}
						} else if (toolbarId.indexOf("drawingglobal") != -1) {
							if (toolbars[m].getBoolean(ATTR_DEFAULT)) {
								nonCSCategoryMap.put(controlsetId,
										controlsetVisible);
							}
						} else {
							nonCSCategoryMap.put(controlsetId, controlsetVisible);
						}

						boolean isModified = toolbars[m]
								.getBoolean(ATTR_ISMODIFIED);
						((Toolbar) toolbar).setModified(isModified);
						IMemento[] commands = toolbars[m]
								.getChildren(TAG_COMMAND);

						// Collects the saved commands that still exist in the control set's
						// current commandsList, in saved order; saved commands that no longer
						// exist are dropped.
						List customizedCmds = new ArrayList(commands.length);
						for (int k = 0; k < commands.length; k++) {
							String commandId = commands[k].getString(ATTR_ID);
							Boolean commandVisible = commands[k].getBoolean(ATTR_VISIBLE);
							// Merge if the command is still present
							if (toolbar.commandsList.contains(commandId)) {
								customizedCmds.add(commandId);
								toolbar.addCommandVisibility(commandId,
										commandVisible);
							}
						}

						// check if new commands were added; commands may not
						// be at the same ordinal positions
						boolean newAdded = false;
						// Scans the current commands for any that the saved list lacks, which
						// marks a command added since the layout was saved.
						for (int k = toolbar.commandsList.size() - 1; k > -1; k--) {
							if (!customizedCmds
									.contains(toolbar.commandsList.get(k))) {
								newAdded = true;
								break;
							}
						}
						// The saved order replaces the current list only if the set was customized
						// and nothing new appeared. Example: current [a,b,c] and modified saved
						// [c,a] keeps [a,b,c], because b is new; modified saved [c,b,a] replaces
						// the list with [c,b,a].
						if (!newAdded && isModified) {
							toolbar.commandsList.clear();
							toolbar.commandsList = customizedCmds;
						}
					}
				}
			}
		}
	}

	/**
	 * Called by initializeToolbarInfo for the default drawingglobal control set; the setter stores
	 * the id without touching nonCSCategoryMap.
	 */
	public void setDefaultDrawingBarId(String drawingBarId) {
		this.drawingBarId = drawingBarId;
	}
	
	public String getDefaultDrawingBarId(){
		return drawingBarId;
	}

}

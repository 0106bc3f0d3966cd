/*
 * Preference page for customizing toolbars. The user picks an editor type and one of its toolbars,
 * then reorders, shows, hides, adds and removes dividers among its commands in a checkable table,
 * while a live preview toolbar mirrors the checked rows. init resolves the document type and its
 * EditorToolbarState, createContents builds the widgets, and the combo listeners reload the table
 * and preview through loadToobarTypeCombos and loadTablePreview. Each table row carries its
 * command id and its preview slot, and every edit keeps those slots in step with the preview bar
 * items. Edits set isModified; switching toolbars asks whether to keep them, and performOk writes
 * the table back into the selected ControlSet through storeValues.
 */
package com.ibm.symphony.ui.toolbar.preferences;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.Toolbar;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ChatFontNameContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ChatFontSizeContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ChatFontStyleContributionItem;
import com.ibm.symphony.ui.toolbar.actions.PreviewAction;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.ibm.symphony.ui.toolbar.actions.ToolbarContributionItem;
import com.ibm.symphony.ui.toolbar.actions.ZoomContributionItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CustomizationPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Table item data key holding the row's command id; storeValues writes these ids back in table
	 * order.
	 */
	private static final String KEY_COMMAND = "command";
	/**
	 * Table item data key holding the row's preview slot. For a checked row it is the index of its
	 * item in previewBar; for an unchecked row it is the index where its item would be inserted,
	 * i.e. the number of checked rows above it. For rows A checked, B unchecked, C checked the
	 * slots are 0, 1, 1.
	 */
	private static final String KEY_INDEX = "index";
	/**
	 * Command ids compared case-insensitively. ZOOM and the three font ids get their own
	 * contribution items in preview, and together with CLOSE they get no icon in the table's image
	 * column.
	 */
	private static final String ZOOM = "zoom";
	private static final String CLOSE = "objectbar_printpreview_Close"; //$NON-NLS-1$
	private static final String FONTNAME = "fontName"; //$NON-NLS-1$
	private static final String FONTSIZE = "fontSize"; //$NON-NLS-1$
	private static final String APPLYSTYLE = "applyStyle";//$NON-NLS-1$
	/**
	 * Toolbar category Combo
	 */
	private Combo docTypeCombo;
	
	/**
	 * Toolbar sub category combo
	 */
	private Combo ctxSensitiveCombo;
	/**
	 * Command Table
	 */
	private Table table;
	/**
	 * Move buttons; updateUpDownButton enables them from tableSelectIndex.
	 */
	private Button upBut;
	private Button downBut;
	/**
	 * Divider buttons; updateAddRmvButton enables at most one of them, depending on whether the
	 * selected row is a divider.
	 */
	private Button rmvBut;
	private Button addBut;
	/**
	 * Assigned by the scrollComposite constructor, so it stays null until previewPanel is built in
	 * initControl. Every table edit adds or disposes items here by slot index.
	 */
	public SToolBar previewBar;
	
	/**
	 * Accessible
	 */
	private Accessible tableAcc;
	/**
	 * Accessibles of the two combos, given fixed names by listeners in initControl.
	 */
	private Accessible docTypeComboAcc;
	private Accessible ctxSensitiveComboAcc;

	/**
	 * Toolbar preview panel
	 */
	private scrollComposite previewPanel;

	/**
	 * Counter used to build divider command ids "divider" + n. It restarts from the selected
	 * toolbar's getToolGroupIndex each time a toolbar is chosen, and the add button increments it
	 * before each use.
	 */
	private int divCount;
	/**
	 * Command table selected item index
	 */
	private int tableSelectIndex = 0;
	/**
	 * Toolbar category selected index
	 */
	private int selectedIndex=0;
	
	/**
	 * Internal id of the document type ("writer", "presentation" or "spreadsheet"), used as the
	 * key into editorToolbarStateMap. It is kept in step with docTypeStr, the label shown in
	 * docTypeCombo.
	 */
	private String docType = "writer";
	private String docTypeStr = ToolbarPage.DOCUMENTS;
	
	/**
	 * State of the active window, read only in init to pick the document type.
	 */
	private ToolbarState	currentStatus = null;
	/**
	 * Holds the context-sensitive and other control set ids for docType; when it is null the page
	 * shows only the category group.
	 */
	private EditorToolbarState	currentState = null;

	/**
	 * Is the page modified
	 */
	private boolean isModified = false;
	
	/**
	 * Toolbars List
	 */
	private List toolbarList = null;
	
	/**
	 * Command Table column names
	 */
	private String[] columnNames = new String[] {
			ToolbarActionFactory.getResourceString("commandTable.ColumName1"),
			ToolbarActionFactory.getResourceString("commandTable.ColumName2") };
	/**
	 * Currently selected toolbar
	 */
	private ControlSet selectedToolbar = null;
	
	/**
	 * Control set that the presentation type lists first and then skips among its other toolbars,
	 * so it appears once.
	 */
	private static final String BEZIER_BAR = "com.ibm.symphony.ui.toolbar.bezierbar";
	private static final String PRENTSTION_ID = "presentation";
	/**
	 * Set by performDefaults when defaults replace an already customized toolbar, so storeValues
	 * then marks the toolbar as not modified; storeValues clears it again.
	 */
	private boolean preReDefault = false;
	
	/**
	 * The widgets are built here, after init has chosen docType and currentState.
	 */
	protected Control createContents(Composite container) {
		return initControl(container);
	}

	public void init(IWorkbench workbench) {

		// The active window's toolbar state decides which document type the page opens on; a type
		// matching none of the three leaves the default "writer" and looks up the map with it.
		currentStatus = ToolbarStateManager.getInstance().getCurrentToolbarState(workbench.getActiveWorkbenchWindow());
		if(currentStatus != null) {
			if(currentStatus.getDocumentType().equalsIgnoreCase("writer")) {
				docType = "writer";
				docTypeStr = ToolbarPage.DOCUMENTS;
			} else if(currentStatus.getDocumentType().equalsIgnoreCase("presentation")) {
				docType = "presentation";
				docTypeStr = ToolbarPage.PRESENTATIONS;
			} else if(currentStatus.getDocumentType().equalsIgnoreCase("spreadsheet")) {
				docType = "spreadsheet";
				docTypeStr = ToolbarPage.SPREADSHEETS;
			}
			currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
		} else {
			// Without an active toolbar state, the customized state is loaded and the default
			// "writer" type is used. If loading reports false, currentState stays null and the
			// page shows no toolbars.
			if(ToolbarManager.getInstance().loadCustomizeState()) {
				currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
			}
		}
	}
	/**
	 * Builds the page: category combos, command table with buttons and the preview bar.
	 * @param parent
	 */
	private Control initControl(Composite parent) {
		setTitle(ToolbarActionFactory.getResourceString("customization.Title"));

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		Group categoriesGroup = new Group(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		categoriesGroup.setLayout(gridLayout);
		GridData cate_data = new GridData();
		cate_data.widthHint = getWidth();
		cate_data.grabExcessHorizontalSpace = true;
		cate_data.horizontalIndent = 5;
		categoriesGroup.setLayoutData(cate_data);
		categoriesGroup.setText(ToolbarActionFactory
				.getResourceString("customization.ToolbarCategories"));

		// Combo item order 0, 1, 2 matches the select calls below and the labels compared by the
		// selection listener.
		docTypeCombo = new Combo(categoriesGroup, SWT.READ_ONLY);
		GridData gridData_cmb1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData_cmb1.widthHint = 150;
		docTypeCombo.setLayoutData(gridData_cmb1);
		docTypeCombo.add(ToolbarPage.DOCUMENTS);
		docTypeCombo.add(ToolbarPage.PRESENTATIONS);
		docTypeCombo.add(ToolbarPage.SPREADSHEETS);
		
		ctxSensitiveCombo = new Combo(categoriesGroup, SWT.READ_ONLY);
		
		GridData gridData_cmb2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData_cmb2.widthHint = 335;		
		ctxSensitiveCombo.setLayoutData(gridData_cmb2);
		if(docType.equalsIgnoreCase("writer")) {
			docTypeCombo.select(0);
		} else if(docType.equalsIgnoreCase("presentation")) {
			docTypeCombo.select(1);			
		} else if(docType.equalsIgnoreCase("spreadsheet")) {
			docTypeCombo.select(2);			
		}
		// Without a state for docType only the categories group is returned, so no table, buttons,
		// preview or combo listeners are created.
		if(!loadToobarTypeCombos()) {
			return container;
		}
		// loadToobarTypeCombos selects item 0, so the first toolbar in toolbarList is shown first.
		// Combo indices and toolbarList indices match one to one.
		selectedIndex = ctxSensitiveCombo.getSelectionIndex();
		selectedToolbar = (ControlSet)toolbarList.get(selectedIndex);	
		divCount = selectedToolbar.getToolGroupIndex();
		// Switching the document type. Pending edits belong to the old toolbar, so they are
		// offered for saving before docType and selectedToolbar change, because storeValues writes
		// the table rows into selectedToolbar.
		docTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				Combo docTypeCombo = ((Combo) event.widget);
				String text = docTypeCombo.getText();
				// Reselecting the current type does nothing.
				if (text.equalsIgnoreCase(docTypeStr)) {
					return;
				}
				// Either answer clears isModified, so answering no drops the edits when the table
				// is reloaded from the new toolbar below. The message uses the old docTypeStr and
				// the still unchanged toolbar combo text.
				if (isModified) {
					String dialog_text = ToolbarActionFactory.getMessage(
							ToolbarPage.MESSAGE_2, new String[] { docTypeStr,
									ctxSensitiveCombo.getText() });
					boolean result = MessageDialog.openQuestion(Display
							.getCurrent().getActiveShell(), ToolbarPage.TITLE,
							dialog_text);
					if (result) {
						updateCustomization();
					}
					isModified = false;
				}
				if(text.equalsIgnoreCase(ToolbarPage.DOCUMENTS)) {
					docType = "writer";
					docTypeStr = ToolbarPage.DOCUMENTS;
				} else if(text.equalsIgnoreCase(ToolbarPage.PRESENTATIONS)) {
					docType = "presentation";	
					docTypeStr = ToolbarPage.PRESENTATIONS;					
				} else if(text.equalsIgnoreCase(ToolbarPage.SPREADSHEETS)) {
					docType = "spreadsheet";
					docTypeStr = ToolbarPage.SPREADSHEETS;					
				}
				// The new type's state is read from the map, then loadToobarTypeCombos refills the
				// toolbar combo and resets it to item 0.
				currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
				loadToobarTypeCombos();
				selectedIndex = ctxSensitiveCombo.getSelectionIndex();
				selectedToolbar = (ControlSet)toolbarList.get(selectedIndex);
				divCount = selectedToolbar.getToolGroupIndex();
				loadTablePreview();
				updateUpDownButton();
				updateAddRmvButton();
			}
		});
		docTypeComboAcc = docTypeCombo.getAccessible();
		// Screen readers get a fixed name for the combo; description, help and shortcut are left
		// unset.
		docTypeComboAcc.addAccessibleListener(new AccessibleListener() {
	
			public void getDescription(AccessibleEvent event) {
			}
	
			public void getHelp(AccessibleEvent event) {
			}
	
			public void getKeyboardShortcut(AccessibleEvent event) {
			}
	
			public void getName(AccessibleEvent event) {
				event.result = "Editors";
			}
		});
		// Choosing another toolbar of the same type. When this runs the combo already shows the
		// new choice, so the previous label is recovered from selectedIndex, which still holds the
		// old index.
		ctxSensitiveCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				String selectType = ((Combo) event.widget).getText();
				String preType = ctxSensitiveCombo.getItem(selectedIndex);
				if (selectType.equals(preType)) {
					return;
				}
				if (isModified) {
					String dialog_text = ToolbarActionFactory.getMessage(
							ToolbarPage.MESSAGE_2, new String[] { docTypeStr,
									preType });
					boolean result = MessageDialog.openQuestion(Display
							.getCurrent().getActiveShell(), ToolbarPage.TITLE,
							dialog_text);
					if (result) {
						updateCustomization();
					}
					isModified = false;
				}
				// After the optional save, the new toolbar becomes current and the table, preview
				// and buttons are rebuilt from it.
				selectedIndex = ctxSensitiveCombo.getSelectionIndex();
				selectedToolbar = (ControlSet)toolbarList.get(selectedIndex);
				divCount = selectedToolbar.getToolGroupIndex();
				loadTablePreview();
				updateUpDownButton();
				updateAddRmvButton();
			}
		});
		ctxSensitiveComboAcc = ctxSensitiveCombo.getAccessible();
		ctxSensitiveComboAcc.addAccessibleListener(new AccessibleListener() {
	
			public void getDescription(AccessibleEvent event) {
			}
	
			public void getHelp(AccessibleEvent event) {
			}
	
			public void getKeyboardShortcut(AccessibleEvent event) {
			}
	
			public void getName(AccessibleEvent event) {
				event.result = "Toolbar Categories";
			}
		});
		
		
		// Middle group: the command table on the left, and the move and divider buttons on the
		// right.
		Group commondGroup = new Group(container, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		commondGroup.setLayout(gridLayout2);
		GridData com_data = new GridData();
		com_data.widthHint = getWidth();
		com_data.grabExcessHorizontalSpace = true;
		com_data.horizontalIndent = 5;
		commondGroup.setLayoutData(com_data);
		commondGroup.setText(ToolbarActionFactory
				.getResourceString("customization.AvailableCommands"));
		Composite tableComposite = new Composite(commondGroup, SWT.NONE);
		tableComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 1;
		tableComposite.setLayout(gridLayout_3);
		createTable(tableComposite);
		

		Composite buttonComposite = new Composite(commondGroup, SWT.NONE);
		GridLayout gridLayout_4 = new GridLayout();
		gridLayout_4.numColumns = 1;
		buttonComposite.setLayout(gridLayout_4);
		GridData button_data = new GridData();
		button_data.heightHint = 200;
		button_data.verticalAlignment = GridData.FILL;
		buttonComposite.setLayoutData(button_data);

		GridData lData = new GridData(GridData.FILL);
		lData.horizontalAlignment = GridData.FILL;
		lData.verticalIndent = 5;
		// Shared layout data for the up, down and remove buttons; setButtonText shortens a label
		// that does not fit this width.
		lData.widthHint = getButtonWidth();
		upBut = new Button(buttonComposite, SWT.NONE);
		String upButText = ToolbarActionFactory.getResourceString("button.Up");
		setButtonText(upBut, upButText, lData.widthHint);
		upBut.setLayoutData(lData);
		// Moves the selected row one place up. updateUpDownButton keeps this button disabled on
		// the first row, so tableSelectIndex - 1 is a valid row.
		upBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				isModified = true;
				TableItem upItem = table.getItem(tableSelectIndex - 1);
				TableItem downItem = table.getItem(tableSelectIndex);
				
				String selectCmd = (String) downItem.getData(KEY_COMMAND);
				boolean isChecked = downItem.getChecked();
				int index = ((Integer) downItem.getData(KEY_INDEX)).intValue();
				// A checked row's preview item is removed at its old slot and re-inserted at the
				// slot its command has after the swap. Example: rows at slots 2 (checked) and 3
				// (checked, selected): item 3 is disposed, the swap gives the upper row slot 2,
				// and the command is inserted at 2, pushing the other item to 3.
				if(isChecked) {					
					SToolItem stItem = previewBar.getItem(index);
					Control control = stItem.getControl();
					if (control != null)
					   control.dispose();
				    stItem.dispose();
				}	
				// exchangeTableItem corrects the slots of both rows; the selection follows the
				// moved command.
				exchangeTableItem(upItem, downItem);
				table.setSelection(--tableSelectIndex);
				
				index = ((Integer)upItem.getData(KEY_INDEX)).intValue();
				if(isChecked) {
					preview(selectCmd, index);
				}
				// The buttons are refreshed because the selection moved to another row.
				checkDividers();
				updateUpDownButton();
				updateAddRmvButton();
			}
		});
		
		downBut = new Button(buttonComposite, SWT.NONE);
		String downButText = ToolbarActionFactory.getResourceString("button.Down");
		setButtonText(downBut, downButText, lData.widthHint);		
		downBut.setLayoutData(lData);
		// Mirror of the up button: the selected row is upItem and is swapped with the row below,
		// which updateUpDownButton guarantees exists.
		downBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				isModified = true;
				TableItem downItem = table.getItem(tableSelectIndex + 1);		
				TableItem upItem = table.getItem(tableSelectIndex);
				
				String selectCmd = (String) upItem.getData(KEY_COMMAND);
				boolean isChecked = upItem.getChecked();
				int index = ((Integer) upItem.getData(KEY_INDEX)).intValue();
				if(isChecked) {
					SToolItem stItem = previewBar.getItem(index);
					Control control = stItem.getControl();
					if (control != null)
					   control.dispose();
				    stItem.dispose();
				}						
				exchangeTableItem(upItem, downItem);
				 table.setSelection(++tableSelectIndex);
				
				// After the swap the selected command lives in downItem, so that row's slot is
				// where its item is re-inserted.
				index = ((Integer) downItem.getData(KEY_INDEX)).intValue();
				if(isChecked) {
					preview(selectCmd, index);
				}
				checkDividers();	
				updateUpDownButton();
				updateAddRmvButton();
			}
		});

		
		GridData lData1 = new GridData(GridData.FILL);
		lData1.horizontalAlignment = GridData.FILL;
		// This layout data has no widthHint, so the add button takes the column width; its text is
		// still fitted to the shared width.
		lData1.verticalIndent = 30;

		addBut = new Button(buttonComposite, SWT.NONE);
		String addButText = ToolbarActionFactory.getResourceString("button.addDivider");
		setButtonText(addBut, addButText, lData.widthHint);

		addBut.setLayoutData(lData1);
		// Inserts a checked divider directly below the selected row and shows it in the preview at
		// once.
		addBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				isModified = true;
				int tbIdx = tableSelectIndex + 1;
				TableItem sltItem = table.getItem(tableSelectIndex);				
				TableItem divItem = new TableItem(table, SWT.CHECK, tbIdx);
				// The divider's slot follows the selected row's item when that row is checked;
				// otherwise it takes the selected row's own slot. Example: a selected row checked
				// at slot 4 gives the divider slot 5; unchecked at slot 4, it gives slot 4.
				int prvIdx = ((Integer)sltItem.getData(KEY_INDEX)).intValue();
			
				if (sltItem.getChecked()) {
					prvIdx++;
				}
				divItem.setChecked(true);
				divItem.setImage(1, ToolbarManager.getImage(ToolbarPage.DIVIDER));
				divItem.setText(2, ToolbarPage.DIVIDER);				
				divItem.setData(KEY_INDEX, new Integer(prvIdx));
				// Incrementing divCount before use gives each divider added on this page a new id.
				// preview and the loaders recognise dividers by the substring "divider".
				divItem.setData(KEY_COMMAND, "divider" + ++divCount);
				
				// Every row after the new divider gains one preview slot, since one more item now
				// precedes them.
				for (int i = tbIdx + 1; i < table.getItemCount(); i++) {
					TableItem ti = table.getItem(i);
					int j = ((Integer) ti.getData(KEY_INDEX)).intValue();
					ti.setData(KEY_INDEX, new Integer(j + 1));
				}
				ToolbarContributionItem button = new ToolbarContributionItem();
				button.fill(previewBar, prvIdx);
				previewPanel.setMinSize();				
				// The row below the selection is now a divider, which is also the case where
				// updateAddRmvButton disables add.
				addBut.setEnabled(false);
			}
		});

		rmvBut = new Button(buttonComposite, SWT.NONE);
		String rmvButText = ToolbarActionFactory.getResourceString("button.removeDivider");
		setButtonText(rmvBut, rmvButText, lData.widthHint);
		rmvBut.setLayoutData(lData);
		// Deletes the selected divider row; the button is enabled only when the selected row's
		// name reads as a divider.
		rmvBut.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				super.widgetSelected(event);
				isModified = true;
				TableItem sltItem = table.getItem(tableSelectIndex);
				int prvIdx=((Integer)sltItem.getData(KEY_INDEX)).intValue();
				// only a checked divider has an item in the preview bar
				if (sltItem.getChecked())
				{                   
					// Rows after the divider lose one slot because its item leaves the preview
					// bar.
					for(int i=tableSelectIndex+1;i<table.getItemCount();i++) {
						TableItem ti = table.getItem(i);
						int j = ((Integer)ti.getData(KEY_INDEX)).intValue();
						ti.setData(KEY_INDEX, new Integer(j - 1));
					}
					previewBar.getItem(prvIdx).dispose();
				}	
				table.remove(tableSelectIndex);				
				previewPanel.setMinSize();
				// The selection moves to the row that took the divider's place, or to the new last row.
				tableSelectIndex = Math.min(tableSelectIndex, table.getItemCount() - 1);
				table.setSelection(tableSelectIndex);
				updateUpDownButton();
				updateAddRmvButton();
			}
		});
        
        // Bottom group: the horizontally scrolling preview that owns previewBar.
        Group previewGroup = new Group(container, SWT.NONE);
        GridLayout previewLayout = new GridLayout();
        previewGroup.setLayout(previewLayout);
        GridData previewData = new GridData();
        previewData.widthHint = getWidth();
        previewData.horizontalIndent = 5;
        previewData.grabExcessHorizontalSpace = true;
        previewGroup.setLayoutData(previewData);
        previewGroup.setText(ToolbarActionFactory.getResourceString("customization.Preview"));
        // previewBar must exist before the first load, because loading both fills the table and
        // adds preview items.
        previewPanel = new scrollComposite(previewGroup, SWT.NONE);
        loadTablePreview();
        updateUpDownButton();
        updateAddRmvButton();
        container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        return container;
	}
	
	/**
	 * Swaps the command, check state, image and name of two adjacent rows. KEY_INDEX stays with
	 * the row because it describes the slot of the position, not of the command. Only the lower
	 * row's index is corrected, and only when exactly one of the two rows is checked.
	 */
	protected void exchangeTableItem(TableItem upItem,TableItem downItem) {
		// All values of both rows are read before any is written, since the writes overwrite them.
		Image downImg = downItem.getImage(1);
		String downText = downItem.getText(2);
		boolean downChecked = downItem.getChecked();
		int downIndex = ((Integer)downItem.getData(KEY_INDEX)).intValue();

		Object downCmd = downItem.getData(KEY_COMMAND);
		Object upCmd = upItem.getData(KEY_COMMAND);
		boolean upChecked = upItem.getChecked();					
		int upIndex=((Integer)upItem.getData(KEY_INDEX)).intValue();
		
		// Slots change only when exactly one of the two rows is checked, because then the checked
		// item moves across the boundary between them. Example: up unchecked at slot 3, down
		// checked at slot 3; after the swap the lower row is unchecked with one more checked row
		// above it, so it becomes 4. Up checked at 3 and down unchecked at 4: the lower row
		// becomes the checked one at 3.
		if(upChecked != downChecked) {
			if(upIndex == downIndex) {
				downItem.setData(KEY_INDEX, new Integer(downIndex + 1));
			} else {
				downItem.setData(KEY_INDEX, new Integer(downIndex - 1));				
			}
		}

		// down <- up
		downItem.setChecked(upChecked);
		downItem.setImage(1, upItem.getImage(1));
		downItem.setText(2,upItem.getText(2));
		downItem.setData(KEY_COMMAND, upCmd);
		// up <- down
		upItem.setChecked(downChecked);
		upItem.setImage(1, downImg);
		upItem.setText(2,downText);
		upItem.setData(KEY_COMMAND, downCmd);
	}

	/**
	 * Fills the toolbar combo for the current document type.
	 * @return false if there is no state for the document type
	 */
	protected boolean loadToobarTypeCombos() {

		// The list and the combo are rebuilt together, so combo item i labels toolbarList element
		// i.
		if(currentState == null) {
			return false;
		}
		if(toolbarList == null) {
			toolbarList = new ArrayList();
		} else {
			// The list is reused and emptied rather than replaced.
			toolbarList.removeAll(toolbarList);
		}
		ctxSensitiveCombo.removeAll();
		// For presentation, the BEZIER_BAR control set comes first, under its plain label.
		if(docType.equalsIgnoreCase("presentation")) {
			ControlSet toolbar = ToolbarManager.getInstance().getControlSet(BEZIER_BAR);
			ctxSensitiveCombo.add(ToolbarActionFactory.getResourceString(toolbar.getLabel()));
			toolbarList.add(toolbar);	
		}
		// CS Toolbars
		String[] controlsets = currentState.getCSControlsets();
		for(int i = 0; i < controlsets.length; i++) {
			ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlsets[i]);
			// Context-sensitive entries are labelled with a shared prefix plus the toolbar's sub
			// label, which needs the cast to Toolbar.
			ctxSensitiveCombo.add(ToolbarActionFactory.getResourceString(ToolbarPage.CONTEXTSENSITIVE) + " - " + ToolbarActionFactory.getResourceString(((Toolbar)toolbar).getSubLabel()));
			toolbarList.add(toolbar);
		}
		// None CS Toolbars
		controlsets = currentState.getNonCSControlsets();			
		for(int i = 0; i < controlsets.length; i++) {
			// BEZIER_BAR was already added at the top for presentation, so it is skipped here.
			if(docType.equalsIgnoreCase("presentation") && controlsets[i].equalsIgnoreCase(BEZIER_BAR)) {
				continue;
			}
			ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlsets[i]);
			ctxSensitiveCombo.add(ToolbarActionFactory.getResourceString(toolbar.getLabel()));
			toolbarList.add(toolbar);
		}
		// The drop-down shows all entries without scrolling.
		ctxSensitiveCombo.setVisibleItemCount(ctxSensitiveCombo.getItemCount());
		ctxSensitiveCombo.select(0);
		return true;
	}
	

	/**
	 * Adds the item for a command to the preview bar.
	 * @param command
	 * @param index
	 */
	protected void preview(String command, int index) {
		// Chooses a contribution item type by command id and fills it into previewBar at the given
		// slot, ahead of the items already at or after that slot.
		ToolbarContributionItem cItem;	

		// Any id containing "divider" gets a ToolbarContributionItem built without an action; ids
		// not matched by the special cases are wrapped around the PreviewAction from
		// ToolbarActionFactory.
		if(command.indexOf("divider") != -1) {
			cItem = new ToolbarContributionItem();
		} else if(command.equalsIgnoreCase(ZOOM)) {
			cItem = new ZoomContributionItem();
		} else if(command.equalsIgnoreCase(FONTNAME)) {
			cItem = new ChatFontNameContributionItem();
		} else if(command.equalsIgnoreCase(FONTSIZE)) {
			cItem = new ChatFontSizeContributionItem();
		} else if(command.equalsIgnoreCase(APPLYSTYLE)) {
			cItem = new ChatFontStyleContributionItem();
		}   		
		else {
			PreviewAction action = ToolbarActionFactory.getPreviewAction(command);
			cItem = new ToolbarContributionItem(action);
		}
		cItem.fill(previewBar, index);
		

	}

	protected void checkDividers() {		

		for(int idx = 0; idx < previewBar.getItemCount(); idx++ ) {
			SToolItem toolItem = previewBar.getItem(idx);
		}		
	}

	/**
	 * Fills the command table and the preview bar from the selected toolbar.
	 */
	protected void loadTablePreview() {
		// ClearTable first
		table.removeAll();
		// Items are always taken from position 0 because each dispose shifts the rest down; an
		// embedded control is disposed before its item.
		int count = previewBar.getItemCount();
		for(int j = 0; j < count; j++) {
			SToolItem stItem = previewBar.getItem(0);
			Control control = stItem.getControl();
			if (control != null)
			   control.dispose();	
		    stItem.dispose();	    
		}		
		// index counts the checked rows so far, which gives each row its slot: a checked row takes
		// the current value and advances it, while an unchecked row shares the slot of the next
		// checked row.
		int index = 0;		

		String[] commands = selectedToolbar.getAllCommands();
		
		for (int i = 0; i < commands.length; i++) {
			String command = commands[i];
			boolean visible = selectedToolbar.getCommandVisibility(command);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setChecked(visible);
			item.setData(KEY_COMMAND, command);
			item.setData(KEY_INDEX, new Integer(index));
			// Column 1 holds the icon, column 2 the name and column 3 a marker for drop-down
			// actions. Divider rows are recognised elsewhere by their column 2 text.
			if (command.indexOf("divider") != -1) {
				item.setImage(1, ToolbarManager.getImage(ToolbarPage.DIVIDER));
				item.setText(2, ToolbarPage.DIVIDER);
			} else {
				PreviewAction action = ToolbarActionFactory
						.getPreviewAction(command);
				String tooltip = action.getToolTipText();
				if(null != tooltip ) {
				   item.setText(2, tooltip );
				}				
				if(action.getStyle() == IAction.AS_DROP_DOWN_MENU) {	
					item.setImage(3, ToolbarManager.getImage("image.dropdown") );
				}
				// The zoom, font and close commands get no icon in column 1.
				if (!command.equalsIgnoreCase(ZOOM)
						&& !command.equalsIgnoreCase(FONTNAME)
						&& !command.equalsIgnoreCase(FONTSIZE)
						&& !command.equalsIgnoreCase(APPLYSTYLE)
						&& !command.equalsIgnoreCase(CLOSE)) {
					Image img = getImage(action);
					// A command for which no icon is found marks the toolbar as modified.
					if(img!=null) {
					   item.setImage(1, img);
					} else {
					       ((Toolbar)selectedToolbar).setModified(true);	
					}
				}
			}
			if(visible) {
		        preview(command, index++);
			}
		}
		

       // The scroll area's minimum size is recomputed so the whole preview bar can be scrolled
       // into view.
       if(previewPanel != null) {
       	previewPanel.setMinSize();
       }
       // The selection goes back to the first row, and callers then refresh the buttons.
       tableSelectIndex = 0;
       table.setSelection(0);	
	}

	private Image getImage(IAction action) {
		// Icons are cached in ToolbarManager under the action's tooltip text. On a miss, the
		// descriptor image is scaled to 16 by 18 pixels, the full-size image is disposed and the
		// scaled copy is cached. Returns null when neither the cache nor a descriptor supplies an
		// image.
		String name = action.getToolTipText();
		Image img = ToolbarManager.getImage(name);
		if(img == null) {
			ImageDescriptor desc = action.getImageDescriptor();
			if(desc != null) {
               Image full = desc.createImage();
               img = new Image(Display.getCurrent(),full.getImageData().scaledTo(16, 18));
               full.dispose();
               ToolbarManager.putImage(name, img);
			}
		}
		return img;
	}
	
    /**
     * Same fill as loadTablePreview, but from the toolbar's default commands and default
     * visibility; the toolbar itself is not changed until storeValues runs.
     */
    protected void loadTablePreviewWithDefaults() {
		// ClearTable first
		table.removeAll();
		int count = previewBar.getItemCount();
		for(int j = 0; j < count; j++) {
			SToolItem stItem = previewBar.getItem(0);
			Control control = stItem.getControl();
			if (control != null)
			   control.dispose();	
		    stItem.dispose();
		}		
		int index = 0;		
		String[] commands = selectedToolbar.getDefaultCommands();
		for (int i = 0; i < commands.length; i++) {
			String command = commands[i];
			boolean visible = selectedToolbar.getDefaultCmdVisibility(command);			
			TableItem item = new TableItem(table, SWT.NONE);
			item.setChecked(visible);
			item.setData(KEY_COMMAND, command);
			item.setData(KEY_INDEX, new Integer(index));
			if (command.indexOf("divider") != -1) {
				item.setImage(1, ToolbarManager.getImage(ToolbarPage.DIVIDER));
				item.setText(2, ToolbarPage.DIVIDER);

			} else {
				PreviewAction action = ToolbarActionFactory
						.getPreviewAction(command);
				if(null != action.getToolTipText()) {
				   item.setText(2, action.getToolTipText());
				}
				if(action.getStyle() == IAction.AS_DROP_DOWN_MENU) {	
					item.setImage(3, ToolbarManager.getImage("image.dropdown") );
				}
				if (!command.equalsIgnoreCase(ZOOM)
						&& !command.equalsIgnoreCase(FONTNAME)
						&& !command.equalsIgnoreCase(FONTSIZE)
						&& !command.equalsIgnoreCase(APPLYSTYLE)
						&& !command.equalsIgnoreCase(CLOSE)) {				
                    item.setImage(1, getImage(action) );
				}
			}
			if(visible) {
		        preview(command, index++);
			}
		}
		
        tableSelectIndex = 0;
        table.setSelection(0);	
	}
    

	/**
	 * The page's preferences come from the plug-in Activator's store.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	protected void performApply() {
		super.performApply();
	}

	protected void performDefaults() {		
		// Without a selected toolbar there are no defaults to show.
		if(selectedToolbar == null) {
			return;
		}
		// If the toolbar already held customizations, showing defaults is itself a change to save,
		// and preReDefault lets storeValues record the toolbar as no longer customized. Otherwise
		// the defaults match what is stored and nothing is pending.
		if(!((Toolbar)selectedToolbar).isModified()) {
			isModified = false;
		} else {
			preReDefault = true;
			isModified = true;
		}
		// Default values are read before the table is rebuilt from them.
		ToolbarStateManager.getInstance().readDefaultValues();
		loadTablePreviewWithDefaults();
		// The selection is back on the first row, so the buttons follow it.
		updateUpDownButton();
		updateAddRmvButton();
	}

	public boolean performOk() {
        // The table is written into the toolbar only when something changed.
        updateCustomization();
		isModified = false;
	return super.performOk();
	}

	private void storeValues() {
		// The toolbar's command list is replaced by the table rows in their current order, each
		// with its checked state as visibility; setNeedUpdate flags the toolbar for refresh.
		TableItem[] tableItems = table.getItems();
		selectedToolbar.removeAllCommands();
		for (int i = 0; i < tableItems.length; i++) {
			String commandId = (String) tableItems[i].getData(KEY_COMMAND);
			selectedToolbar.addCommand(commandId);
			selectedToolbar.addCommandVisibility(commandId, new Boolean(
					tableItems[i].getChecked()));
		}
		selectedToolbar.setNeedUpdate(true);
        String[] temp = selectedToolbar.getAllCommands();
        for(int i=0;i<temp.length;i++)
        {
            String s = temp[i];
        } 
        if(preReDefault) {
        	((Toolbar)selectedToolbar).setModified(false);
            preReDefault=false;  	
        } else 	{
		    ((Toolbar)selectedToolbar).setModified(true);
        }
	}

	/**
	 * Shared by performOk and both combo switches; it must run while selectedToolbar still names
	 * the toolbar the table shows.
	 */
	private void updateCustomization() {
		if (isModified) {
			storeValues();
		}
	}

	private void createTable(Composite parent) {
		// SWT.CHECK puts a checkbox in each row's first column, which serves as the command's
		// visibility flag.
		int style = SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI | SWT.BORDER;

		table = new Table(parent, style);
		GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 200;
		table.setLayoutData(gridData);

		table.setHeaderVisible(true);

		// Four columns: checkbox without a header, icon, name and drop-down marker.
		TableColumn column = new TableColumn(table, SWT.CENTER);
		column.setWidth(60);
		column = new TableColumn(table, SWT.LEFT);
		column.setText(columnNames[0]);
		column.setWidth(80);
		column = new TableColumn(table, SWT.LEFT);
		column.setText(columnNames[1]);
		column.setWidth(300);
		column = new TableColumn(table, SWT.LEFT);		
		column.setWidth(80);
			
		// A click on a checkbox arrives with detail SWT.CHECK and the new checked state already
		// set; any other selection only moves the current row and refreshes the buttons.
		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				TableItem selectItem = (TableItem) event.item;				
				tableSelectIndex = table.indexOf(selectItem);
				int previewIndex = ((Integer)selectItem.getData(KEY_INDEX)).intValue();
				if (event.detail == SWT.CHECK){
					isModified = true;					
					// Unchecking disposes the row's item at its slot, and every later row's slot
					// drops by one. Checking shifts later rows up by one and inserts the item at
					// the row's slot. Example: slots 0, 1, 1 (checked, unchecked, checked);
					// checking the middle row keeps it at 1, inserts its item there and moves the
					// last row to 2.
					if(!selectItem.getChecked()) {
						SToolItem stItem = previewBar.getItem(previewIndex);
						
						for(int i=tableSelectIndex+1;i<table.getItemCount();i++) {
							TableItem ti = table.getItem(i);                                                                                            
							int j = ((Integer)ti.getData(KEY_INDEX)).intValue();
							ti.setData(KEY_INDEX, new Integer(j-1));
						}	
						Control control = stItem.getControl();
						if (control != null)
						   control.dispose();	
					    stItem.dispose();					
					} else {
						for(int i=tableSelectIndex+1;i<table.getItemCount();i++) {
							TableItem ti = table.getItem(i);                                                                                            
							int j = ((Integer)ti.getData(KEY_INDEX)).intValue();
							ti.setData(KEY_INDEX, new Integer(j+1));
						}
						preview(selectItem.getData(KEY_COMMAND).toString() ,previewIndex);
					}
					checkDividers();
					previewPanel.setMinSize();
				} else {
					updateUpDownButton();
					updateAddRmvButton();
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}

		});
		
		table.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}				
		});
		tableAcc = table.getAccessible();
		// Screen readers hear the first column title for the table itself and a row's name for
		// each row.
		tableAcc.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = columnNames[0];
				} else {
					TableItem item = table.getItem(e.childID);
					if (item != null) {
						e.result = item.getText(2);
					}
				}
			}
		});
	}
	
	/**
	 * Up is disabled on the first row and down on the last, so a single-row table disables both;
	 * in between both are enabled.
	 */
	private void updateUpDownButton() {
		if (tableSelectIndex==0){
			upBut.setEnabled( false );
			if ( tableSelectIndex==table.getItemCount()-1 ) {
				downBut.setEnabled( false );
			} else if ( !downBut.isEnabled() ) {
				downBut.setEnabled( true );			
			}
		} else if (tableSelectIndex==table.getItemCount()-1) {	
			downBut.setEnabled( false );	
			if (tableSelectIndex==0){
				upBut.setEnabled( false );
			} else if (!upBut.isEnabled()) {
				upBut.setEnabled( true );
			}
		} else {			
		    if ( !upBut.isEnabled() ) 
			   upBut.setEnabled(true);
		    if ( !downBut.isEnabled() )
			   downBut.setEnabled(true);
		}
	}
	
	private void updateAddRmvButton() {
		// A row whose name reads as a divider can only be removed. Otherwise add is allowed only
		// when another row follows and that row is not a divider, so this button never places a
		// divider next to another one or after the last row.
		if (table.getItem(tableSelectIndex).getText(2).equalsIgnoreCase(ToolbarPage.DIVIDER)) {
			addBut.setEnabled( false );
			rmvBut.setEnabled(true);
		} else {
			TableItem nxtItem = null;			
			if( tableSelectIndex < table.getItemCount()-1 )
			     nxtItem = table.getItem(tableSelectIndex+1);			

			if (nxtItem ==null ) {
				addBut.setEnabled( false);
			} else if(nxtItem.getText(2).equalsIgnoreCase(ToolbarPage.DIVIDER)) {
				addBut.setEnabled( false);				
			} else {				
			   addBut.setEnabled( true );					
			}	
			rmvBut.setEnabled(false);
		}
	}
	
	/**
	 * Width hint of the three groups: 750 pixels on macOS, 700 elsewhere.
	 */
	private int getWidth() {
		if( Platform.getOS().equals(Platform.OS_MACOSX)) {
			return 750;
		} else {
			return 700;
		}
	}

	/**
	 * Scroll preview
	 */
	private class scrollComposite extends Composite {
		/**
		 * sComp scrolls horizontally over topComp, which holds previewBar.
		 */
		private ScrolledComposite sComp= null;
		private Composite topComp= null;
		public scrollComposite(Composite parent, int style) {
			super(parent, style);
			setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			setLayout(new FillLayout());
			sComp= new ScrolledComposite(this, SWT.H_SCROLL | SWT.BORDER);
			sComp.setExpandHorizontal(true);
			sComp.setExpandVertical(true);
			topComp = new Composite(sComp, SWT.NONE);
			GridData topData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			topComp.setLayoutData(topData);
			topComp.setLayout(new GridLayout(1, true));
			// Building this composite assigns the page's previewBar field.
			previewBar = new SToolBar(topComp, SWT.BORDER | SWT.FLAT);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.heightHint = 30;
			previewBar.setLayoutData(data);
			sComp.setContent(topComp);
			sComp.pack();

		}

		/**
		 * Called after preview items change, so the scroll range covers the whole bar.
		 */
		public void setMinSize() {
			if(sComp != null) {
			   sComp.setMinSize(topComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}		
	}
	/**
	 * get the length of the string
	 * @param gc
	 * @param text
	 * @return
	 */
	private int getTextWidth(GC gc, String text) {
		// Sums the per-character advance widths in the GC's current font.
		int width = 0;
		for(int i = 0; i<text.length(); i++) {
			char c = text.charAt(i);
			width += gc.getAdvanceWidth(c);			
		}
		return width;
	}
	
	/**
	 * rewrite button text with "..."
	 * @param gc
	 * @param text
	 * @param width
	 * @return button.text
	 */
	private String getRewriteButtonText(GC gc, String text, int width) {
		// Example: width 100 with 8-pixel characters gives 88 after 11 characters, and the 12th
		// makes 96 > 90, so 12 characters are kept before "...". The character that crosses the
		// limit is kept.
		int tWidth = 0;
		String rText = "";
		for(int i = 0; i<text.length(); i++) {
			char c = text.charAt(i);
			tWidth += gc.getAdvanceWidth(c);
			rText += c;
			if(tWidth > (width -10)) {
				break;
			}
		}
		rText += "...";
		return rText;
	}
	/**
	 * set button text 
	 * @param button
	 * @param text
	 * @param width
	 */
	private void setButtonText(Button button, String text, int width) {
		// The GC measures in the button's font and is disposed after use.
		GC gc= new GC(button);
		int length = getTextWidth(gc, text);
		// Text at least as wide as the button is cut, and the full text moves to the tooltip.
		if(length < width) {
		   button.setText(text);
		} else {		
		   button.setText(getRewriteButtonText(gc, text, width));
		   button.setToolTipText(text);
		}
		gc.dispose();
	}
	
	/**
	 * get the float button's minimum width 
	 * @return Button width
	 */
	private int getButtonWidth() {
		// Width hint for the side buttons: 130 on macOS, 100 elsewhere.
		if( Platform.getOS().equals(Platform.OS_MACOSX)) {
			return 130;
		} else {				
		    return 100;		
		}	
	}
}

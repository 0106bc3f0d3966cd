/*
 * Lets the user choose, per document type, which toolbars are shown, using a check-box table of
 * the file bar, the context-sensitive toolbar and the other control sets. init picks the document
 * type from the active window's toolbar state and fetches its EditorToolbarState. createContents
 * builds the combo and the table, and loadTable fills the rows from that state and from the plugin
 * preference store. Check toggles only set isModified; storeValues writes the rows back when OK is
 * pressed, or when the user agrees to save before switching type in the combo. Restore Defaults
 * reloads default values into the table without storing them.
 */
package com.ibm.symphony.ui.toolbar.preferences;

import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference Page
 */
public class CategoriesPage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Toolbar state of the selected document type, taken from editorToolbarStateMap; when it is
	 * null, loadTable and loadTablewithDefaults leave the table empty.
	 */
	private EditorToolbarState currentState = null;
	/**
	 * Toolbar state of the active window, captured in init; it may be null, in which case
	 * performOk stores the values without redisplaying toolbars.
	 */
	private ToolbarState currentStatus = null;
	/**
	 * Pending-change flag: set by a check box toggle or by restoring defaults that differ, and
	 * cleared on OK and after the save prompt when switching type.
	 */
	private boolean isModified = false;
	private Table table;
	private Combo docTypeCombo;
	private Accessible tableAcc, comboAcc;
	
	/**
	 * Key for editorToolbarStateMap and getFileBarId; docTypeStr holds the matching localized
	 * combo label, and the two are set together.
	 */
	private String docType = "writer";
	private String docTypeStr = ToolbarPage.DOCUMENTS;
	/**
	 * Result of the last isPreReDefault call.
	 */
	private boolean preReDefault = false;
	private String[] columnNames = new String[] {
			ToolbarActionFactory.getResourceString("commandTable.Categories")
	};
	private boolean isApplyEnabled = false;
	private boolean isDefaultEnabled = false;

	protected Control createContents(Composite container) {
		return initControl(container);
	}

	public void init(IWorkbench workbench) {
		// The document type comes from the active window's toolbar state; a type other than the
		// three known ones keeps the writer default.
		currentStatus = ToolbarStateManager.getInstance().getCurrentToolbarState(workbench.getActiveWorkbenchWindow());
		
		if (currentStatus != null) {
			if (currentStatus.getDocumentType().equalsIgnoreCase("writer")) {
				docType = "writer";
				docTypeStr = ToolbarPage.DOCUMENTS;
			} else if (currentStatus.getDocumentType().equalsIgnoreCase("presentation")) {
				docType = "presentation";
				docTypeStr = ToolbarPage.PRESENTATIONS;
			} else if (currentStatus.getDocumentType().equalsIgnoreCase("spreadsheet")) {
				docType = "spreadsheet";
				docTypeStr = ToolbarPage.SPREADSHEETS;
			}
			
			currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
		} else if (ToolbarManager.getInstance().loadCustomizeState()){
            currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
        }
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	private Control initControl(Composite parent) {
		setTitle(ToolbarActionFactory.getResourceString("commandTable.Categories"));
		
		// The page scrolls as a whole; the inner container must be sized explicitly because
		// ScrolledComposite does not size its content itself.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);		
		GridData scdata = new GridData(GridData.FILL_BOTH);
		scdata.grabExcessHorizontalSpace = true;
		scrolledComposite.setLayoutData(scdata);
		scrolledComposite.setLayout(new GridLayout());
		
		//组件的父级
		Composite container = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(container);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		container.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 18;
		layout.marginTop = 5;
		layout.numColumns = 1;
		container.setLayout(layout);
		
		//分组控件
		Group categoriesGroup = new Group(container, SWT.NONE);
		GridData gridDataGroup1 = new GridData(GridData.FILL_HORIZONTAL);
		gridDataGroup1.grabExcessHorizontalSpace = true;
		categoriesGroup.setLayoutData(gridDataGroup1);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		categoriesGroup.setLayout(gridLayout);
		categoriesGroup.setText(ToolbarActionFactory.getResourceString("customization.ToolbarCategories"));
				
		Composite comboContainer = new Composite(categoriesGroup, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		comboContainer.setLayoutData(gridData);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		comboContainer.setLayout(gridLayout1);
		
		//添加所有的下拉框选项
		createCombo(comboContainer);
		
		//设置表格所在的容器的布局
		Composite tableContainer = new Composite(categoriesGroup, SWT.NONE);
		GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData2.horizontalSpan = 2;
		tableContainer.setLayoutData(gridData2);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		tableContainer.setLayout(gridLayout2);
		
		createTable(tableContainer);
		
		// Sizes the content to its preferred size after all children exist; done earlier, the
		// scrolled area would not cover the table.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		return scrolledComposite;
	}


	/**
	 * Creates the category combo box
	 * @param parent the parent composite
	 */
	private void createCombo(Composite parent) {
		docTypeCombo = new Combo(parent, SWT.READ_ONLY);
        GridData gridData_cmb1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData_cmb1.widthHint = 150;
        docTypeCombo.setLayoutData(gridData_cmb1);
        docTypeCombo.add(ToolbarPage.DOCUMENTS);
        docTypeCombo.add(ToolbarPage.PRESENTATIONS);
        docTypeCombo.add(ToolbarPage.SPREADSHEETS);
        // Preselects the entry matching docType; the indexes follow the add order above.
        if (docType.equalsIgnoreCase("writer")){
            docTypeCombo.select(0);
        } else if (docType.equalsIgnoreCase("presentation")) {
            	docTypeCombo.select(1);
        } else if (docType.equalsIgnoreCase("spreadsheet")){
        	docTypeCombo.select(2);
        }
        
        docTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent event){
                Combo docTypeCombo = (Combo)event.widget;
                String comboText = docTypeCombo.getText();
                // Re-selecting the current type does nothing, so there is no prompt about pending
                // changes.
                if (comboText.equalsIgnoreCase(docTypeStr)){
                    return;
                }
                // The pending changes belong to the previous type: storeValues runs before docType
                // and currentState switch, so it writes into the old state. Declining the prompt
                // discards them, because the flag is cleared either way.
                if (isModified) {
                    String dialog_text = ToolbarActionFactory.getMessage(ToolbarPage.MESSAGE_1, new String[] {docTypeStr});
                    boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
                    		ToolbarPage.TITLE, dialog_text);
                    if (result) {                   
                        storeValues();
                    }
                    isModified = false;
                }
                String text = docTypeCombo.getText();
                if (text.equalsIgnoreCase(ToolbarPage.DOCUMENTS)) {
                    docTypeStr = ToolbarPage.DOCUMENTS;
                    docType = "writer";
                } else if (text.equalsIgnoreCase(ToolbarPage.PRESENTATIONS)) {
                    docType = "presentation";
                    docTypeStr = ToolbarPage.PRESENTATIONS;
                } else if (text.equalsIgnoreCase(ToolbarPage.SPREADSHEETS)) {
                    docTypeStr = ToolbarPage.SPREADSHEETS;
                    docType = "spreadsheet";
                }
                //clear all last docType's information
                if (ToolbarManager.isEditorStateCreated){
                    currentState = (EditorToolbarState) ToolbarStateManager.getInstance().editorToolbarStateMap.get(docType);
                    loadTable();
                }

            }
        });
		
		comboAcc = docTypeCombo.getAccessible();
		comboAcc.addAccessibleListener(new AccessibleListener() {
			public void getDescription(AccessibleEvent event) {
			}

			public void getHelp(AccessibleEvent event) {
			}

			public void getKeyboardShortcut(AccessibleEvent event) {
			}

			public void getName(AccessibleEvent event) {
				// The accessible name is a fixed English string, not a resource string.
				event.result = "Editors";
			}

		});
	}

	/**
	 * Creates the table
	 * @param parent the parent composite
	 */
	private void createTable(Composite parent) {
		// CHECK gives each row the check box that holds its visibility; MULTI allows several rows
		// to be selected.
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI;
		
		table = new Table(parent, style);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 180;
		table.setLayoutData(gridData);

		table.setHeaderVisible(true);

		// Column 0 has no text and only carries the row check box; labels go in column 1, which
		// every getText(1) and setText(1) call here uses.
		TableColumn column = new TableColumn(table, SWT.CENTER);
		column.setWidth(60);
		column = new TableColumn(table, SWT.LEFT);
		column.setText(columnNames[0]);		
		column.setWidth(480);
		loadTable();
		// a check box toggle marks the page as modified
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Only check box toggles count as changes; a plain row selection leaves the flag
				// alone.
				if (event.detail == SWT.CHECK) {
					isModified = true;
				} 
			}
		});

		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		table.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
			}

			public void focusLost(FocusEvent event) {
			}
		});
		
		tableAcc = table.getAccessible();
		tableAcc.addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// A screen reader gets the column title for the table itself and the row label for
				// a single row.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = columnNames[0];
				} else {
					TableItem item = table.getItem(e.childID);
					if (item != null) {
						e.result = item.getText(1);
					}
				}
			}
		});
	}
	
	/**
	 * Loads the values into the table
	 */
	private void loadTable() {
		// Rows are rebuilt from scratch, so switching document type leaves none of the previous
		// type's rows.
		table.removeAll();
		if (currentState == null)
		    return;
		TableItem item = new TableItem(table, SWT.NONE);
		//first add the filebar,which in the first row of table
		String id = ToolbarManager.getFileBarId(docType);
    	ControlSet toolbar = ToolbarManager.getInstance().getControlSet(id);
    	item.setChecked(Activator.getDefault().getPreferenceStore().getBoolean(id));
    	item.setText(1, ControlSetHelper.getInstance().getControlSetLabel(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), id));
        item.setData(id);
        
        TableItem cItem = new TableItem(table, SWT.NONE);
		cItem.setChecked(currentState.isContextSensitiveVisible());
		cItem.setText(1, ToolbarPage.CONTEXTSENSITIVE);
        // The constant itself is stored as row data; storeValues recognizes this row by reference
        // comparison with it, and exchangeTableItem moves the same reference.
        cItem.setData(ToolbarPage.CONTEXTSENSITIVE);
        //then add other items to the table
        String[] controlsets = currentState.getNonCSControlsets();
		for (int i=0; i<controlsets.length; i++) {
			item = new TableItem(table, SWT.NONE);
			toolbar = ToolbarManager.getInstance().getControlSet(controlsets[i]);
			item.setChecked(currentState.getVisible(controlsets[i]));
			// The control set label is a resource key and is resolved to display text here.
			item.setText(1, ToolbarActionFactory.getResourceString(toolbar.getLabel()));
	        item.setData(controlsets[i]);
		}
		
		//ascending order table's items
  		for (int i=0; i<table.getItems().length-1; i++){
			TableItem tItem = table.getItem(i);
			for (int j=i+1; j<table.getItems().length; j++){
				if (tItem.getText(1).compareToIgnoreCase(table.getItem(j).getText(1)) > 0) {
					exchangeTableItem(table.getItem(j), tItem); 
				}
			}  			
        }
	}
	
	
	/**
	 * Stores the preference values
	 */
	private void storeValues() {
		// Routes each row by its data: the context-sensitive row and ordinary control sets go to
		// currentState, and static bars go to the preference store under their id. An empty table
		// stores nothing.
		TableItem[] tableItems = table.getItems();
		for (int i=0; i<tableItems.length; i++) {
			String controlsetId = (String) tableItems[i].getData();
			if (controlsetId == ToolbarPage.CONTEXTSENSITIVE) {
			    currentState.setContextSensitiveVisible(tableItems[i].getChecked());
			} else if (ToolbarManager.isStaticBar(controlsetId)){
                Activator.getDefault().getPreferenceStore().setValue(controlsetId, tableItems[i].getChecked());
            } else {   
				currentState.setVisible(controlsetId, tableItems[i].getChecked());
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Only a modified page writes back; the toolbars are then shown again for the window
		// captured in init.
		if(isModified) {
			storeValues();
			if (currentStatus != null) {
				ToolbarManager.getInstance().showToolbars(currentStatus.getWorkbenchWindow(), currentStatus);
			}
		}
		isModified = false;
		return super.performOk();
	}
	
	protected void performApply() {
		super.performApply();
	}
	
	protected void performDefaults() {
		// Defaults are re-read first, so the comparison and the reload below use fresh default
		// values.
		loadDefalutValues();
		isPreReDefault();
		// Restoring defaults marks the page modified when it changes a check box; a change the
		// user made before stays pending. Nothing is stored until OK.
		if(!isPreReDefault()) {
			isModified = true;
		}
		loadTablewithDefaults();
	}

	/**Check the situation:every default value in ToolbarStateManager is same as current table's value.
	 * @return
	 */
	public boolean isPreReDefault() {
		// Compares each row's current check with its default: the file bar with the preference
		// store default, the context-sensitive row with the state's default, and any other row
		// with that control set's default. True means restoring defaults would change nothing; an
		// empty table also gives true.
		preReDefault = true;
		for (int i=0; i<table.getItems().length; i++){
			TableItem item = table.getItem(i);	
			String id = ToolbarManager.getFileBarId(docType);
			if (item.getData().toString().equals(id)){
				if(item.getChecked() != Activator.getDefault().getPreferenceStore().getDefaultBoolean(id)) {
					preReDefault = false;
					break;
				}
			} else if(item.getData().toString().equals(ToolbarPage.CONTEXTSENSITIVE)) {
			    if(item.getChecked() != currentState.isDefaultCSVisible()){
			        preReDefault = false;
                    break;
                }
      
            } else {
			    String[] controlsets = currentState.getNonCSControlsets();
                for (int j=0; j<controlsets.length; j++) {
                    if(item.getData().toString().equals(controlsets[j]) 
                            && item.getChecked() != currentState.getDefaultVisible(controlsets[j])) {
                        preReDefault = false;
                    }
                }
            }
		}
		return preReDefault;
	}
	
	/**
	 *  Loads the default values into the table
	 */
	private void loadTablewithDefaults() {
		// As in loadTable, a null state leaves an empty table.
		table.removeAll();
		if (currentState == null)
		    return;
		TableItem item = new TableItem(table, SWT.NONE);
		String id = ToolbarManager.getFileBarId(docType);
		ControlSet toolbar = ToolbarManager.getInstance().getControlSet(id);
		// Same rows and sort as loadTable, but each check takes its default value; nothing is
		// written to the state or to the preference store here.
		item.setChecked(Activator.getDefault().getPreferenceStore().getDefaultBoolean(id));
		item.setText(1, ControlSetHelper.getInstance().getControlSetLabel(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), id));
		item.setData(id);
				
        TableItem citem = new TableItem(table, SWT.NONE);
        citem.setChecked(currentState.isDefaultCSVisible());
        citem.setText(1, ToolbarPage.CONTEXTSENSITIVE);
        citem.setData(ToolbarPage.CONTEXTSENSITIVE);

        String[] controlsets = currentState.getNonCSControlsets();
		for (int i=0; i<controlsets.length; i++) {
			item = new TableItem(table, SWT.NONE);
			toolbar = ToolbarManager.getInstance().getControlSet(controlsets[i]);
			item.setChecked(currentState.getDefaultVisible(controlsets[i]));
			item.setText(1, ToolbarActionFactory.getResourceString(toolbar.getLabel()));
	        item.setData(controlsets[i]);
		}
		
		//ascending order table's items
  		for (int i=0; i<table.getItems().length-1; i++){
			TableItem tItem = table.getItem(i);
			for (int j=i+1; j<table.getItems().length; j++){
				if (tItem.getText(1).compareToIgnoreCase(table.getItem(j).getText(1)) > 0) {
					exchangeTableItem(table.getItem(j), tItem); 
				}
			}  			
		}
	}

	/* 设置应用按钮的可用状态 (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#updateApplyButton()
	 */
	@Override
	protected void updateApplyButton(){
		super.updateApplyButton();
		// isApplyEnabled is never changed from false in this class, so after the base class
		// updates the Apply button it is disabled again.
		Button applyButton = getApplyButton(); 
		applyButton.setEnabled(isApplyEnabled);
	}
	
	/* 设置默认按钮的可用状态 */
	private void updateDefaultsButton(){
		// Sets the Restore Defaults button from isDefaultEnabled.
		Button defaultsButton = getDefaultsButton(); 
		defaultsButton.setEnabled(isDefaultEnabled);
	}
	
	private void loadDefalutValues() {
		ToolbarStateManager.getInstance().readDefaultValues();
	}
	
   /** Exchange tableitem with each other
    * @param upItem, downItem
    * */
	private void exchangeTableItem(TableItem upItem, TableItem downItem) {
		// Swaps the label, check state and data of two rows, leaving both items in place; callers
		// keep their TableItem references, which is what lets the sort loop keep comparing through
		// tItem.
		String downText = downItem.getText(1);
		boolean downChecked = downItem.getChecked();
		boolean upChecked = upItem.getChecked();
		downItem.setChecked(upChecked);
		downItem.setText(1, upItem.getText(1));
		upItem.setChecked(downChecked);
		upItem.setText(1, downText);
		//redefine data
		Object downCmd = downItem.getData();
		Object upCmd = upItem.getData();
		upItem.setData(downCmd);
    	downItem.setData(upCmd);	
	}
}

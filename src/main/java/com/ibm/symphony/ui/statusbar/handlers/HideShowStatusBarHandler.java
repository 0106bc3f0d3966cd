/*
 * Toggles the status bar of the active window's current document and keeps the View menu check
 * mark in step with it. execute flips the editor state's visibility on the UI thread and returns
 * the new value. A static execution listener then records that value per document type, and
 * alterStatusbarMenuState copies the stored value back when a viewer's document becomes current.
 * toggleSelections and isSelected are static, so all handler instances and document types share
 * one check mark value. updateElement reads it.
 */
package com.ibm.symphony.ui.statusbar.handlers;

import com.ibm.rcp.ui.controlset.ControlSetHelper;
import com.ibm.symphony.ui.toolbar.EditorToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;

public class HideShowStatusBarHandler extends AbstractHandler implements IElementUpdater{
	/**
	 * getDocTypeByCommandId maps these ids to indexes: spreadsheet 1, writer 2, presentation 3.
	 */
	public static final String CMD_WRITER_STATUSBAR = "com.ibm.symphony.view.writer.statusbar";
	public static final String CMD_PRESENTATION_STATUSBAR = "com.ibm.symphony.view.presentation.statusbar";
	public static final String CMD_SPREADSHEET_STATUSBAR = "com.ibm.symphony.view.spreadsheet.statusbar";
	
	private WorkbenchWindow window = (WorkbenchWindow)PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	private IStatusLineManager statusLineManager;
	private EditorToolbarState editorState;
	private ToolbarState toolbarStatus;
	//An array to save the toggle state for each of three Documents
	private static boolean[] toggleSelections = {true, true, true, true};
	/**
	 * Shared by all handler instances. Each constructor and each execute overwrite it with the
	 * current editor's visibility.
	 */
	private static boolean isSelected = true;
	
	/**
	 * After a successful run of a status bar command, stores the Boolean returned by execute in
	 * that command's document type slot. For example, hiding the writer status bar sets
	 * toggleSelections[2] to false.
	 */
	private static IExecutionListener listener = new IExecutionListener(){
		public void notHandled(String commandId, NotHandledException exception) {
		}
		public void postExecuteFailure(String commandId, ExecutionException exception) {
		}
		public void postExecuteSuccess(String commandId, Object returnValue) {

			int curDocType = getDocTypeByCommandId(commandId);
			toggleSelections[curDocType] = ((Boolean)returnValue).booleanValue();
		}	
		public void preExecute(String commandId, ExecutionEvent event) {
		}
	};
	
	//Register the execution listener for the statusbar commands.
	static{
		// Runs once when the class loads and registers the listener on each of the three commands.
		// Commands not defined at that point are skipped and get no listener.
		ICommandService service = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = service.getCommand(CMD_PRESENTATION_STATUSBAR);
		if(command!=null){
			command.addExecutionListener(listener);
		}
		command = service.getCommand(CMD_WRITER_STATUSBAR);
		if(command!=null){
			command.addExecutionListener(listener);
		}
		command = service.getCommand(CMD_SPREADSHEET_STATUSBAR);
		if(command!=null){
			command.addExecutionListener(listener);
		}		
	}
	
	/**
	 * Seeds the shared check state from the current editor's visibility. With no active window the
	 * state fields stay null.
	 */
	public HideShowStatusBarHandler(){
		if(window==null){
			return;
		}
		toolbarStatus = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		editorState = toolbarStatus.getEditorState();
		isSelected = editorState.isStatusBarVisible();
	}

	/**
	 * Visible becomes hidden: removeAll and update(false) empty the status line. Hidden becomes
	 * visible: the print preview status bar control set is shown in print preview mode, otherwise
	 * the default one is.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The active window, its status line and its current document's state.
		window = (WorkbenchWindow)PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		statusLineManager=window.getStatusLineManager();
		toolbarStatus = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		editorState = toolbarStatus.getEditorState();
		isSelected = editorState.isStatusBarVisible();
		// syncExec waits for the runnable, so isSelected already holds the flipped value when it
		// is returned below.
		Display.getDefault().syncExec(new Runnable(){

			public void run() {
				if(isSelected){
					isSelected=!isSelected;
					editorState.setStatusBarVisible(isSelected);
					statusLineManager.removeAll();
					statusLineManager.update(false);					
				}else{
					isSelected=!isSelected;
					editorState.setStatusBarVisible(isSelected);
					if(toolbarStatus.isInPrintPreviewMode()){
						ControlSetHelper.getInstance().setControlSetVisible(window, editorState.getPrintpreviewStatusBarId(), true);
					}
					else{
						ControlSetHelper.getInstance().setControlSetVisible(window, editorState.getDefaultStatusBarId(), true);
					}
				}
			}
			
		});
		// The new visibility. The execution listener reads this return value to update
		// toggleSelections.
		return new Boolean(isSelected);
	}
	/**
	 * Shows the last value written to isSelected by the constructor, execute or
	 * alterStatusbarMenuState.
	 */
	public void updateElement(UIElement element, Map parameters) {
		element.setChecked(isSelected);
	}
	
	/**
	 * Picks the command by a substring of the document's class name, e.g. a name containing
	 * "WriterDocument" gives the writer command and index 2. It loads that type's stored state
	 * into isSelected and refreshes the command's elements, so updateElement re-runs.
	 */
	public static void alterStatusbarMenuState(RichDocumentViewer viewer){
		
		String docTypeName = viewer.getDocument().getClass().getName();
		ICommandService service = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);	
		Command command = null;
		int curDocType = 0;
		if(docTypeName.indexOf("PresentationDocument")>-1){
			command = service.getCommand(CMD_PRESENTATION_STATUSBAR);
			curDocType = 3;
		} else if(docTypeName.indexOf("WriterDocument")>-1){
			command = service.getCommand(CMD_WRITER_STATUSBAR);
			curDocType = 2;
		} else if(docTypeName.indexOf("SpreadsheetDocument")>-1){
			command = service.getCommand(CMD_SPREADSHEET_STATUSBAR);
			curDocType = 1;
		} 
		isSelected = toggleSelections[curDocType] ;
		service.refreshElements(command.getId(), null);
	}
	
	/**
	 * Returns -1 for any id other than the three status bar commands.
	 */
	private static int getDocTypeByCommandId(String commandId){

		int docType = -1;
		
		if(CMD_PRESENTATION_STATUSBAR.equals(commandId)){
			docType = 3;
		}else if (CMD_WRITER_STATUSBAR.equals(commandId)){
			docType = 2;
		}else if (CMD_SPREADSHEET_STATUSBAR.equals(commandId)){
			docType = 1;
		}
		return docType;
	}
}

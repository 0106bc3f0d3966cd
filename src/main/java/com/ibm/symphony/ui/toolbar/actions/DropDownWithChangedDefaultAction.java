/*
 * Provides a drop-down action whose default follows the sub-action last run through actionRun.
 * Each list constructor gives every SubAction in the menu list this action as its parent.
 * actionRun makes the given sub-action the default, then copies its images, text, tooltip and
 * enabled and checked state. setHasText decides whether the label stays fixed or follows the
 * default. run invokes the default when one is set, and updateEnabled enables the action when any
 * item's action is enabled.
 */
package com.ibm.symphony.ui.toolbar.actions;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

public class DropDownWithChangedDefaultAction extends DropDownAction {
    
    /**
     * When true, updateAction leaves text and tooltip alone and copies only the images.
     */
    private boolean hasText = false;
    /**
     * Text captured by setHasText; setDefaultAction(null) uses it to find the matching sub-action.
     */
    private String originalText = null;
    private static Logger logger = Logger
            .getLogger(DropDownWithChangedDefaultAction.class.getPackage()
                    .getName());
    private static String CLAZZ = DropDownWithChangedDefaultAction.class
            .getName();
    
    
    public DropDownWithChangedDefaultAction(IWorkbenchWindow window) {
        super(window);
        
    }
    
    public DropDownWithChangedDefaultAction(IWorkbenchWindow window, IAction actualSelection, List menuList) {
        super(window, actualSelection, menuList);
        initSubAction();
    }
    
    public DropDownWithChangedDefaultAction(IAction defaultAction, List dropDownMenuList) {
        super(defaultAction,dropDownMenuList);
        initSubAction();
    }
    
    public void setHasText(boolean isHasText){
        logger.entering(CLAZZ, "setHasText", isHasText);
        originalText = getText();
        // If the current text equals any sub-action's text, the method returns before assigning
        // hasText, which then keeps its previous value: text "Line" with sub-actions "Line" and
        // "Arrow" ignores setHasText(true).
        if (getText() != null && menuList != null && menuList.size()>0){
            for (int i=0;i<menuList.size();i++){
                if (menuList.get(i) instanceof ActionContributionItem){
                    // Assumes every ActionContributionItem in the list wraps a SubAction; any
                    // other action throws ClassCastException.
                    SubAction subAction = (SubAction)((ActionContributionItem)menuList.get(i)).getAction();
                    if (getText().equals(subAction.getText())){
                        return;
                    }
                }
            }
        }
        hasText = isHasText;
        logger.exiting(CLAZZ, "setHasText");
    }
    
    public void actionRun(IAction subAction){
        logger.entering(CLAZZ, "actionRun", subAction);
        // nothing to do when the sub action is already the default one
        if (defaultDropAction != null && defaultDropAction.getId() != null && defaultDropAction.getId().equals(subAction.getId())){
        	return;
        }
        // The default must be set first, since updateAction and updateState read from it.
        setDefaultAction(subAction);
        updateAction();
        updateState();
        logger.exiting(CLAZZ, "actionRun");
    }
    
    private void initSubAction(){
        logger.entering(CLAZZ, "initSubAction");
        if (menuList != null && menuList.size()>0){
            for (int i=0;i<menuList.size();i++){
                if (menuList.get(i) instanceof ActionContributionItem){
                    SubAction subAction = (SubAction)((ActionContributionItem)menuList.get(i)).getAction();
                    // Called only by the list constructors, after the superclass has assigned
                    // menuList.
                    subAction.setParentAction(this);
                }
            }
        }
        logger.exiting(CLAZZ, "initSubAction");
    }
    
    private void setDefaultAction(IAction action){
        logger.entering(CLAZZ, "setDefaultAction", action);
        if (action == null){
            // For null, a hasText of false picks the sub-action whose text equals originalText;
            // otherwise, or with no match, the first entry is used. An empty list throws
            // IndexOutOfBoundsException at get(0), and every entry must be an
            // ActionContributionItem.
            if (!hasText && originalText != null && menuList != null && menuList.size()>0){
                for (int i=0;i<menuList.size();i++){
                    SubAction subAction = (SubAction)((ActionContributionItem)menuList.get(i)).getAction();
                    if (originalText.equals(subAction.getText())){
                        setDefaultAction(subAction);
                        return;
                    }
                }
            }
            setDefaultAction(((ActionContributionItem)menuList.get(0)).getAction());
        }else
            defaultDropAction = action;
        logger.exiting(CLAZZ, "setDefaultAction");
    }
    
    private void updateAction(){
        logger.entering(CLAZZ, "updateAction");
        if (defaultDropAction == null) return;
        ImageDescriptor image = defaultDropAction.getImageDescriptor();
        // A null image keeps the previous one.
        if (image !=null){
            setImageDescriptor(image);
        }
        image = defaultDropAction.getDisabledImageDescriptor();
        if (image !=null){
            setDisabledImageDescriptor(image);
        }
        
        if (!hasText){
        	setText(defaultDropAction.getText());
        	
        	String tips = defaultDropAction.getToolTipText();
        	// A null or empty tooltip falls back to the text just set, e.g. "Arrow".
        	if ((tips == null) ||(tips.length() < 1)){
        		setToolTipText(getText());
        	}else
        		setToolTipText(tips);
        }
        
        logger.exiting(CLAZZ, "updateAction");
    }
    
    private void updateState(){
        logger.entering(CLAZZ, "updateState");
        if (defaultDropAction == null) return;
        // Copied once per actionRun; later changes to the default are not tracked here.
        setEnabled(defaultDropAction.isEnabled());
        setChecked(defaultDropAction.isChecked());
        logger.exiting(CLAZZ, "updateState");
    }
    
    public void run(){
        logger.entering(CLAZZ, "run");
        if(defaultDropAction != null){
        	defaultDropAction.run();
        }
        logger.exiting(CLAZZ, "run");
    }

	public void updateEnabled() {
		// Enabled when any item's action is enabled; no enabled items, including an empty list,
		// disables it.
		ToolbarContributionItem [] items = getItems();
		boolean isEnabled = false;
		for (int i=0;i<items.length;i++){
			if (items[i].getAction().isEnabled()){
				isEnabled = true;
				break;
			}
		}
		setEnabled(isEnabled);
	}
}

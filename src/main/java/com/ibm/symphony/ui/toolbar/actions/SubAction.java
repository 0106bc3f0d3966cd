/*
 * Acts as an entry of a DropDownWithChangedDefaultAction: running it performs the normal
 * CommonAction run and then, when setParentAction has supplied a parent, passes itself to that
 * parent's actionRun.
 */
package com.ibm.symphony.ui.toolbar.actions;

import java.util.logging.Logger;

public class SubAction extends CommonAction {
    DropDownWithChangedDefaultAction parent = null;
    private static Logger logger = Logger.getLogger(SubAction.class.getPackage().getName());
    private static String CLAZZ = SubAction.class.getName();

    public SubAction(String actionName, int actionStyle) {
        super(actionName, actionStyle);
    }

    public SubAction(String actionName) {
        super(actionName);
    }

    void setParentAction(DropDownWithChangedDefaultAction parentItem) {
        logger.entering(CLAZZ, "setParentAction", parentItem);
        this.parent = parentItem;
        logger.exiting(CLAZZ, "setParentAction");
    }

    public void run() {
        logger.entering(CLAZZ, "run");
        super.run();
        if (this.parent != null) {
            this.parent.actionRun(this);
        }
        logger.exiting(CLAZZ, "run");

    }

    /**
     * Follows the same path as run by calling the superclass run directly, so key input logs only
     * runByKeyInput, not run.
     */
    public void runByKeyInput() {
        logger.entering(CLAZZ, "runByKeyInput");

        super.run();
        if (this.parent != null) {
            this.parent.actionRun(this);
        }
        logger.exiting(CLAZZ, "runByKeyInput");
    }

    /**
     * @see org.eclipse.jface.action.IAction#setEnabled(boolean)
     */
    public void setEnabled(boolean b) {
        logger.entering(CLAZZ, "setEnabled", Boolean.valueOf(b));
        // The id is read and the result dropped; enabling is left to CommonAction.
        this.getId();
        super.setEnabled(b);
        logger.exiting(CLAZZ, "setEnabled");

    }

    public DropDownWithChangedDefaultAction getParent() {
        return this.parent;
    }

    /**
     * Needs setParentAction to have been called first, since the parent is used without a null
     * check.
     */
    public void updateParent() {
        this.getParent().updateEnabled();
    }
}

/*
 * Provides a base toolbar item that keeps its own id and control-set id and routes visibility
 * changes to the ToolbarManager singleton as "visible" property-change events. The notify step is
 * skipped while ToolbarManager.isToolbarVisibleChanging is set. It offers helpers that classify
 * key codes and detect locales that put a sign before a number. update and setValue do nothing
 * here and are left for subclasses to fill in.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.symphony.ui.toolbar.CommandContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;

import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

public class ToolbarContributionItem extends SActionContributionItem implements
		CommandContributionItem {

	/**
	 * Both the main Enter key and the keypad Enter count as Enter in isEnterButton.
	 */
	private static final long ENTER_LARGE_KEYBOARD = SWT.CR;
	private static final long ENTER_SMALL_KEYBOARD = SWT.KEYPAD_CR;

	/**
	 * isMidButtion treats the down and up arrow codes as its two matching keys.
	 */
	private static long MID_BUTTON_CODE_1 = SWT.ARROW_DOWN;
	private static long MID_BUTTON_CODE_2 = SWT.ARROW_UP;

	protected String controlSetId;
	/**
	 * Used only when the superclass reports no id, such as for an item built without an action.
	 */
	private String id = null;
	protected IWorkbenchWindow window = null;

	private static Logger logger = Logger.getLogger(
			ToolbarContributionItem.class.getPackage().getName());

	private static String CLAZZ = ToolbarContributionItem.class.getName();

	public ToolbarContributionItem() {

	}

	public ToolbarContributionItem(IAction action) {
		super(action);
	}

	public ToolbarContributionItem(String id) {
		this.id = id;
	}

	public String getType() {
		return "UNOCommand"; //$NON-NLS-1$
	}

	public void fill(SToolBar parent, int index) {
		super.fill(parent, index);
	}

	public void fill(Composite parent) {
		super.fill(parent);
	}

	public void fill(Menu parent, int index) {
		super.fill(parent, index);
	}

	/**
	 * The superclass id wins whenever it is non-null.
	 */
	public String getId() {
		if (super.getId() == null)
			return id;

		return super.getId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isVisible() {
		return super.isVisible();
	}

	public void setVisible(boolean visible) {
		// Passing the inverted flag means no event is fired while the manager is changing toolbar
		// visibility.
		setVisible(visible, !ToolbarManager.isToolbarVisibleChanging);
	}

	public void setVisible(boolean visible, boolean notify) {
		// Read before super.setVisible so the event carries both old and new values; an event
		// fires even when the value does not change.
		boolean oldVisible = isVisible();

		super.setVisible(visible);
		if (notify) {
			firePropertyChange(new PropertyChangeEvent(this,
					"visible", new Boolean(oldVisible), //$NON-NLS-1$
					new Boolean(visible)));
		}
	}

	protected void firePropertyChange(PropertyChangeEvent event) {
		// Events go to the ToolbarManager singleton, not to listeners held by this item.
		ToolbarManager.getInstance().firePropertyChange(event);
	}

	public void setControlSetId(String controlSetId) {
		this.controlSetId = controlSetId;
	}

	public String getControlSetId() {
		return this.controlSetId;
	}

	public void update(ToolbarState state) {

	}

	public void setValue(CommandState event) {

	}

	/**
	 * Returns true only when file.encoding is CP1256 (in any letter case) and the platform locale
	 * starts with "ar", "he" or "iw". For example, CP1256 with "ar_EG" gives true, while UTF-8
	 * with "ar" gives false. A missing encoding property falls back to "", which gives false.
	 */
	public boolean isBIDISignOrder() {
		logger.entering(CLAZZ, "isBIDISignOrder"); //$NON-NLS-1$
		boolean ret = false;
		String platLocal = Platform.getNL();
		String sysLocal = System.getProperty("file.encoding", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// with code page cp1256 and an Arabic or Hebrew locale the sign
		// goes before the number
		if (sysLocal.equalsIgnoreCase("CP1256")) { //$NON-NLS-1$
			if (platLocal.startsWith("ar") || platLocal.startsWith("he") //$NON-NLS-1$ //$NON-NLS-2$
					|| platLocal.startsWith("iw")) //$NON-NLS-1$
				ret = true;
		}
		logger.exiting(CLAZZ, "isBIDISignOrder"); //$NON-NLS-1$
		return ret;
	}

	/**
	 * Returns null here; subclasses that dispatch a command return its id.
	 */
	public String getUnoCommandId() {

		return null;
	}

	protected boolean isMidButtion(long code) {
		if (code == MID_BUTTON_CODE_1 || code == MID_BUTTON_CODE_2)
			return true;

		return false;
	}

	protected boolean isEnterButton(long code) {
		if (code == ENTER_LARGE_KEYBOARD || code == ENTER_SMALL_KEYBOARD)
			return true;

		return false;
	}

	public void dispose() {
		super.dispose();
	}
}

/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * An action shown as an SToolItem: its image, tool tip, enabled and checked state follow the
 * action, and a click runs it. Without an action the item is a separator.
 */
public class SActionContributionItem extends ActionContributionItem implements ISContributionItem {
	private final boolean hasAction;

	public SActionContributionItem() {
		super(new Action() {
		});
		hasAction = false;
	}

	public SActionContributionItem(IAction action) {
		super(action);
		hasAction = true;
	}

	public void fill(SToolBar parent, int index) {
		if (!hasAction) {
			new SToolItem(parent, SWT.SEPARATOR, index);
			return;
		}
		IAction action = getAction();
		int style = switch (action.getStyle()) {
		case IAction.AS_CHECK_BOX -> SWT.CHECK;
		case IAction.AS_RADIO_BUTTON -> SWT.RADIO;
		case IAction.AS_DROP_DOWN_MENU -> SWT.DROP_DOWN;
		default -> SWT.PUSH;
		};
		SToolItem item = new SToolItem(parent, style, index);
		item.setData(this);
		LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources());
		IPropertyChangeListener listener = e -> {
			if (!item.isDisposed()) {
				item.getDisplay().asyncExec(() -> refresh(item, images));
			}
		};
		action.addPropertyChangeListener(listener);
		item.addListener(SWT.Dispose, e -> {
			action.removePropertyChangeListener(listener);
			images.dispose();
		});
		item.addListener(SWT.Selection, e -> {
			IMenuCreator creator = action.getMenuCreator();
			if (e.detail == SWT.ARROW && creator != null) {
				Menu menu = creator.getMenu(parent);
				Rectangle b = item.getBounds();
				Point p = parent.toDisplay(b.x, b.y + b.height);
				menu.setLocation(p.x, p.y);
				menu.setVisible(true);
				return;
			}
			if (style == SWT.CHECK || style == SWT.RADIO) {
				action.setChecked(item.getSelection());
			}
			action.runWithEvent(e);
		});
		refresh(item, images);
	}

	private void refresh(SToolItem item, LocalResourceManager images) {
		if (item.isDisposed()) {
			return;
		}
		IAction action = getAction();
		ImageDescriptor image = action.getImageDescriptor();
		if (image != null) {
			item.setImage(images.create(image));
			ImageDescriptor disabled = action.getDisabledImageDescriptor();
			item.setDisabledImage(disabled == null ? null : images.create(disabled));
		} else if (action.getText() != null) {
			item.setText(action.getText().replace("&", ""));
		}
		String tip = action.getToolTipText() != null ? action.getToolTipText() : action.getText();
		item.setToolTipText(tip);
		item.setEnabled(action.isEnabled());
		if ((item.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			item.setSelection(action.isChecked());
		}
	}
}

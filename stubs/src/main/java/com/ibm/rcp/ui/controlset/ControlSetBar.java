/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.ui.controlset;

import com.ibm.rcp.jface.action.SToolBarManager;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.swt.widgets.Composite;

/** The trim element that shows one control set's SToolBar in a workbench window. */
public class ControlSetBar {
	static final String MANAGER = SToolBarManager.class.getName();

	@PostConstruct
	public void create(Composite parent, MToolControl model) {
		SToolBarManager manager = (SToolBarManager) model.getTransientData().get(MANAGER);
		manager.createControl(parent);
		manager.update(true);
	}
}

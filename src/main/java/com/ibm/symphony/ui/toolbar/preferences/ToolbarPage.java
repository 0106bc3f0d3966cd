/*
 * Provides the localized labels and message strings that the toolbar preference pages share, and a
 * top-level preference page that only shows a message label, with no Restore Defaults or Apply
 * buttons. The static block registers the divider and drop-down icons with ToolbarManager when the
 * class is initialized, so reading a resolved label such as DOCUMENTS, as CategoriesPage does,
 * also loads the images. init loads the customized toolbar state.
 */
package com.ibm.symphony.ui.toolbar.preferences;

import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

public class ToolbarPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	public static final String DOCUMENTS_STR = "filetype.documents";
	public static final String PRESENTATIONS_STR = "filetype.presentations";
	public static final String SPREADSHEETS_STR = "filetype.spreadsheets";
	/**
	 * Resolved once at class initialization, and CategoriesPage matches combo text against these
	 * values; the _STR keys are literal constants, so reading them does not trigger that
	 * initialization.
	 */
	public static final String DOCUMENTS = ToolbarActionFactory.getResourceString(DOCUMENTS_STR);
	public static final String PRESENTATIONS = ToolbarActionFactory.getResourceString(PRESENTATIONS_STR);
	public static final String SPREADSHEETS = ToolbarActionFactory.getResourceString(SPREADSHEETS_STR);	
	public static final String DIVIDER = ToolbarActionFactory.getResourceString("control.divider");
    public static final String MESSAGE = ToolbarActionFactory.getResourceString("preferencepage.toolbar");
    public static final String TITLE = ToolbarActionFactory.getResourceString("popup.title");
    public static final String MESSAGE_1 = ToolbarActionFactory.getResourceString("popup.message1");
    public static final String MESSAGE_2 = ToolbarActionFactory.getResourceString("popup.message2");
    public static final String CONTEXTSENSITIVE = ToolbarActionFactory.getResourceString("toolbarname.contextsensitive");
    /**
     * A plain image key, not a resource key; DIVIDER, by contrast, is a localized label that is
     * also used as an image key.
     */
    public static final String DROPDOWNIMG = "image.dropdown";	
    
    static
    {
    	// Runs once, when the class is initialized; both images are created here and handed to
    	// ToolbarManager under DIVIDER and DROPDOWNIMG.
    	Bundle bundle = Platform.getBundle("com.ibm.symphony.ui.toolbar");
		URL divImgPath = bundle.getEntry("icons/Div_16x16.png");
		URL dropdownImgPath = bundle.getEntry("icons/DropDown_16x16.png");
	 
		ImageDescriptor divImgDesc = ImageDescriptor.createFromURL(divImgPath);
		ImageDescriptor dropdownImgDesc = ImageDescriptor.createFromURL(dropdownImgPath);
		Image divImg = divImgDesc.createImage();
		Image dropdownImg = dropdownImgDesc.createImage();
		ToolbarManager.putImage(DIVIDER, divImg);
		ToolbarManager.putImage(DROPDOWNIMG, dropdownImg);          
    }

	protected Control createContents(Composite parent) {
		Label toolbarPage = new Label(parent, SWT.NONE);
		toolbarPage.setText(ToolbarActionFactory.getResourceString(MESSAGE));
		// Removes Restore Defaults and Apply; this works here because the base page adds those
		// buttons only after createContents returns.
		noDefaultAndApplyButton();
		return null;
	}

	public void init(IWorkbench workbench) {
		// Loads the saved toolbar customization when the page is opened; CategoriesPage relies on
		// the same call when there is no window toolbar state.
		ToolbarManager.getInstance().loadCustomizeState();
	}
}

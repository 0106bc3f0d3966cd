/*
 * Base for status-line controls set up from configuration elements. setInitializationData reads
 * the item id and finds or creates the Statusbar control set named by the parent controlSet
 * element. It then registers this item and its command there, visible, and hooks the window's
 * toolbar state listener. Subclasses show text in the shared CLabel through setText, which widens
 * the label to fit the text as measured with the GC. They can also load cached plugin images
 * through createImage.
 */
package com.ibm.symphony.ui.statusbar;

import com.ibm.rcp.jface.action.SControlContribution;
import com.ibm.symphony.ui.toolbar.CommandContributionItem;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarConstants;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;

import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class StatusbarContributionItem extends SControlContribution implements
		CommandContributionItem {
	static private Logger logger = Logger.getLogger(StatusbarContributionItem.class.getPackage().getName());
	static private String CLAZZ = StatusbarContributionItem.class.getName();

	public static final String METHOD_UPDATE = "update"; //$NON-NLS-1$
	public static final String METHOD_SET_VALUE = "setValue"; //$NON-NLS-1$
	public static final String METHOD_SET_DEFAULT = "setDefault"; //$NON-NLS-1$
	public static final String METHOD_CREATE_CONTROL = "createControl"; //$NON-NLS-1$
	public static final String METHOD_SET_INIT_DATA = "setInitializationData"; //$NON-NLS-1$

	protected CLabel label = null;
	/**
	 * Minimum label width in pixels: setText never makes the label narrower than this.
	 */
	protected int defaultWidth = 50;

	/**
	 * May be null, in which case setText skips measuring and uses defaultWidth.
	 */
	protected GC gc;
	protected ToolbarState toolbarState = null;

	protected IConfigurationElement config = null;
	protected String controlSetId = null;
	protected String id;
	/**
	 * Passed as is to initializeStateListener. This class never assigns it, so it holds whatever a
	 * subclass set beforehand, or null.
	 */
	protected String UNO_COMMAND_ID;
	protected IWorkbenchWindow window = null;

	/**
	 * Keeps the element and the active window first, because the registration below needs both.
	 * Nothing is registered unless the parent element is a controlSet, and toolbarState then stays
	 * null.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[] { config, propertyName, data });
		
		this.config = config;
		
		this.window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		Object parent = this.config.getParent();
		this.id = config.getAttribute("id");
		
		//exclude the controlSetId
		if (id != null) {
			// For "cs@zoom", j is 2 and id becomes "zoom". Because the test is j > 0, an id
			// starting with "@", such as "@zoom", is kept unchanged.
			int j = id.lastIndexOf("@");
			if (j > 0) {
				id = id.substring(j + 1);
			}
		}

		if (parent != null) {
			if (parent instanceof IConfigurationElement) {
				IConfigurationElement configElement = (IConfigurationElement) parent;
				String tagName = configElement.getName();
				if ("controlSet".equals(tagName)) {

					controlSetId = configElement.getAttribute("id");

					String tooltopStr = configElement.getAttribute("tooltip");
					String groupId = ToolbarConstants.BEGIN_GROUP;

					// The first item of a set creates the Statusbar with the begin group and
					// registers it as static, so later items naming the same id reuse it instead
					// of making a duplicate.
					ControlSet controlSet = ToolbarManager.getInstance()
							.getControlSet(controlSetId);
					if (controlSet == null) {
						controlSet = new Statusbar(groupId, controlSetId, tooltopStr);
						if (controlSet != null) {
							ToolbarManager.getInstance().addStaticControlSet(
									controlSet);
						}
					}
					// Adds this item under the window, then its stripped command id, marked
					// visible.
					controlSet.addContributionItem(window, this);

					controlSet.addCommand(id);
					controlSet.addCommandVisibility(id, Boolean.TRUE);

					// Uses the toolbar state of this item's window and ties the listener to this
					// control set and command id.
					toolbarState = ToolbarStateManager.getInstance()
							.getCurrentToolbarState(window);
					toolbarState.initializeStateListener(window,
							controlSetId, UNO_COMMAND_ID);
				}
			}
		}

		logger.exiting(CLAZZ, "setInitializationData");		
		return;
	}
	
	/**
	 * Adds up the advance width of each character. For example, "ab" with advances 6 and 7 gives
	 * 13. Text must not be null; setText checks that before calling.
	 */
	protected int getTextWidth(GC gc, String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			width+=gc.getAdvanceWidth(c);
		}
		return width;
	}

	/**
	 * The label gets width max(defaultWidth, measured width) and height 20. For example, text
	 * measuring 30 px gives 50, and text measuring 80 px gives 80. Null text or a null gc keeps
	 * width 50.
	 */
	protected void setText(String text) {
		label.setText(text);

		int width = defaultWidth;
		int textWidth = defaultWidth;
		if(text != null && gc != null)
		{
			textWidth = getTextWidth(gc, text);
		}
		if (width < textWidth) {
			width = textWidth;
		}
		label.setSize(width, 20);
		return;
	}

	protected void setBlankwithTooltip(String tipValue, String text) {
		//Set control to default state and pass tooltip message
		label.setSize(defaultWidth, 20);
		setText(text);
		label.setToolTipText(tipValue);
	}

	/**
	 * True only when file.encoding equals CP1256, ignoring case, and the platform locale starts
	 * with ar, he or iw. With no file.encoding property, the empty default gives false.
	 */
	public boolean isBIDISignOrder() {
		logger.entering(CLAZZ, "isBIDISignOrder");

		boolean ret = false;
		String platLocal = Platform.getNL();
		String sysLocal = System.getProperty("file.encoding",""); //$NON-NLS-1$,//$NON-NLS-2$
		
		if (sysLocal.equalsIgnoreCase("CP1256")) //$NON-NLS-1$
		{
			if (platLocal.startsWith("ar") || platLocal.startsWith("he") || platLocal.startsWith("iw")){ //$NON-NLS-1$, //$NON-NLS-2$, //$NON-NLS-3$, //$NON-NLS-4$
				ret = true;
			}
				
		}
		logger.exiting(CLAZZ, "isBIDISignOrder", ret);
		return ret;
	}

	/**
	 * Looks up the descriptor for the path inside the given plugin and returns the image through
	 * ToolbarManager's cache.
	 */
	protected Image createImage(String plugin, String path) {
		ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(
				plugin, path);
		return ToolbarManager.cacheImage(desc);
	}

}

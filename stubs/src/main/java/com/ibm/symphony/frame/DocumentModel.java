/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import java.util.Arrays;
import java.util.TreeSet;

import com.sun.star.beans.PropertyValue;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XEventListener;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyleFamiliesSupplier;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The data of an office document that the toolbars read: the document properties FontNameList
 * (the fonts of this machine), FontStyleList and ChartElements, and the page styles.
 */
public class DocumentModel extends PropertyMap implements XModel, XMultiServiceFactory, XStyleFamiliesSupplier {
	private final NameContainer families = new NameContainer();
	private XController controller;

	public DocumentModel(String type) {
		TreeSet<String> fonts = new TreeSet<>();
		Display display = Display.getDefault();
		display.syncExec(() -> {
			for (FontData font : display.getFontList(null, true)) {
				fonts.add(font.getName());
			}
		});
		properties.put("FontNameList", list(fonts.toArray(new String[0])));
		boolean sheet = "spreadsheet".equals(type);
		properties.put("FontStyleList", list(sheet ? new String[] { "Default", "Heading", "Result", "Note" }
				: new String[] { "Default", "Heading 1", "Heading 2", "Text Body", "Quotations" }));
		PropertyValue[] chart = {
				new PropertyValue("CID/Page=", 0, "Chart Area", null),
				new PropertyValue("CID/D=0:Title=", 0, "Main Title", null),
				new PropertyValue("CID/D=0:Legend=", 0, "Legend", null),
				new PropertyValue("CID/D=0:CS=0:CT=0:Series=0", 0, "Data Series 1", null) };
		properties.put("ChartElements", chart);
		NameContainer pageStyles = new NameContainer();
		String[][] styles = sheet ? new String[][] { { "Default", "Default" }, { "Report", "Report" } }
				: new String[][] { { "Standard", "Default Page Style" }, { "First Page", "First Page" },
						{ "Landscape", "Landscape" } };
		for (String[] style : styles) {
			pageStyles.insertByName(style[0], new PageStyle(style[0], style[1]));
		}
		families.insertByName("PageStyles", pageStyles);
	}

	private static PropertyValue[] list(String[] names) {
		return Arrays.stream(names).map(n -> new PropertyValue(n, 0, n, null)).toArray(PropertyValue[]::new);
	}

	public XNameAccess getStyleFamilies() {
		return families;
	}

	public Object createInstance(String service) {
		return "com.sun.star.style.PageStyle".equals(service) ? new PageStyle("", "") : null;
	}

	public Object createInstanceWithArguments(String service, Object[] args) {
		return createInstance(service);
	}

	public String[] getAvailableServiceNames() {
		return new String[] { "com.sun.star.style.PageStyle" };
	}

	public boolean attachResource(String url, PropertyValue[] args) {
		return false;
	}

	public String getURL() {
		return "";
	}

	public PropertyValue[] getArgs() {
		return new PropertyValue[0];
	}

	public void connectController(XController controller) {
		this.controller = controller;
	}

	/**
	 * In this stub the controller stays set, so getCurrentController still returns it; a UNO model
	 * drops a disconnected controller.
	 */
	public void disconnectController(XController controller) {
	}

	/**
	 * Locking is ignored here and hasControllersLocked always answers false, unlike a UNO model,
	 * which counts lockControllers calls against unlockControllers.
	 */
	public void lockControllers() {
	}

	public void unlockControllers() {
	}

	public boolean hasControllersLocked() {
		return false;
	}

	public XController getCurrentController() {
		return controller;
	}

	public void setCurrentController(XController controller) {
		this.controller = controller;
	}

	public Object getCurrentSelection() {
		return controller instanceof DocumentController ? ((DocumentController) controller).getSelection() : null;
	}

	public void dispose() {
	}

	public void addEventListener(XEventListener l) {
	}

	public void removeEventListener(XEventListener l) {
	}
}

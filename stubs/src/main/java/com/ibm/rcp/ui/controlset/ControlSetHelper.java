/* Stand-in for the host RCP platform: not the real product code. */
package com.ibm.rcp.ui.controlset;

import com.ibm.rcp.jface.action.SControlContribution;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * The control sets of the extension point com.ibm.rcp.ui.controlSets, shown per workbench window:
 * a set whose controls have a toolbarPath becomes one tool bar in the window's top trim, a set
 * whose controls have a statusLinePath goes into the window's status line. The controls of a set
 * are created in a window the first time it is shown or hidden there, before their visibility is
 * set, and again when it is shown after its extension was contributed anew or its items were
 * removed (a status-line item joins the document state current at its creation). Showing or hiding
 * a set sets its items' visibility. A status-line item's control keeps the size its item gives it.
 */
public class ControlSetHelper {
	public static final String POINT = "com.ibm.rcp.ui.controlSets";
	private static final Logger logger = Logger.getLogger(ControlSetHelper.class.getName());
	private static final List<String> GROUPS = List.of("BEGIN_GROUP", "MIDDLE_GROUP", "END_GROUP", "OTHER_GROUP");
	private static final ControlSetHelper instance = new ControlSetHelper();

	/** One control set in one window. */
	private static class WindowSet {
		final String id;
		boolean visible;
		boolean created;
		boolean inMenu = true;
		String label;
		IExtension extension;
		List<IContributionItem> items = new ArrayList<>();
		SToolBarManager manager;
		MToolControl trim;

		WindowSet(String id) {
			this.id = id;
		}
	}

	private final Map<IWorkbenchWindow, Map<String, WindowSet>> windows = new HashMap<>();

	public static ControlSetHelper getInstance() {
		return instance;
	}

	/** The ids of all control sets in the registry. */
	public String[] getControlSetIds() {
		List<String> ids = new ArrayList<>();
		for (IConfigurationElement set : controlSets()) {
			ids.add(set.getAttribute("id"));
		}
		return ids.toArray(new String[0]);
	}

	/** The ids of the tool bar control sets, in registry order. */
	public String[] getIdsInToolBarMenu(IWorkbenchWindow window) {
		List<String> ids = new ArrayList<>();
		for (IConfigurationElement set : controlSets()) {
			if (!isStatusLine(set) && !ids.contains(set.getAttribute("id"))) {
				ids.add(set.getAttribute("id"));
			}
		}
		return ids.toArray(new String[0]);
	}

	public void setControlSetVisible(IWorkbenchWindow window, String controlSetId, boolean visible) {
		setControlSetVisible(window, controlSetId, visible, true);
	}

	/**
	 * Shows or hides a set (none for a null id); update also brings every set of the window up to
	 * date and lays the window out again.
	 */
	public void setControlSetVisible(IWorkbenchWindow window, String controlSetId, boolean visible, boolean update) {
		if (controlSetId != null) {
			WindowSet set = set(window, controlSetId);
			boolean open = !window.getShell().isDisposed();
			if (open) {
				apply(window, set, ((WorkbenchWindow) window).getStatusLineManager(), visible || !set.created);
			}
			if (set.visible != visible) {
				set.visible = visible;
				for (IContributionItem item : set.items) {
					item.setVisible(visible);
				}
			}
			if (open) {
				apply(window, set, ((WorkbenchWindow) window).getStatusLineManager(), set.visible);
			}
		}
		if (update) {
			refresh(window);
		}
	}

	public boolean isControlSetVisible(IWorkbenchWindow window, String controlSetId) {
		return set(window, controlSetId).visible;
	}

	/** The label of the set's entry in the window's tool bar menu; "" leaves the entry out. */
	public void setControlSetLabel(IWorkbenchWindow window, String controlSetId, String label) {
		set(window, controlSetId).label = label;
	}

	public String getControlSetLabel(IWorkbenchWindow window, String controlSetId) {
		WindowSet set = set(window, controlSetId);
		if (set.label == null) {
			IConfigurationElement element = controlSet(controlSetId);
			return element == null ? null : element.getAttribute("tooltip");
		}
		return set.label;
	}

	public void showInToolBarMenu(IWorkbenchWindow window, String controlSetId, boolean show) {
		set(window, controlSetId).inMenu = show;
	}

	/** Whether the set has an entry in the window's tool bar menu. */
	public boolean isInToolBarMenu(IWorkbenchWindow window, String controlSetId) {
		WindowSet set = set(window, controlSetId);
		return set.inMenu && !"".equals(set.label);
	}

	private synchronized WindowSet set(IWorkbenchWindow window, String controlSetId) {
		Map<String, WindowSet> sets = windows.get(window);
		if (sets == null) {
			sets = new LinkedHashMap<>();
			windows.put(window, sets);
			window.getShell().addDisposeListener(e -> windows.remove(window));
		}
		return sets.computeIfAbsent(controlSetId, WindowSet::new);
	}

	private void refresh(IWorkbenchWindow window) {
		Map<String, WindowSet> sets = windows.get(window);
		if (sets == null || window.getShell() == null || window.getShell().isDisposed()) {
			return;
		}
		StatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();
		Composite line = (Composite) statusLine.getControl();
		if (!(line.getLayout() instanceof ItemSizeLayout)) {
			line.setLayout(new ItemSizeLayout(line.getLayout()));
		}
		for (WindowSet set : new ArrayList<>(sets.values())) {
			apply(window, set, statusLine, set.visible);
		}
		statusLine.update(true);
		window.getShell().layout(true, true);
	}

	/**
	 * Drops the set's controls when its extension was replaced or its items were removed; create
	 * makes them when there are none.
	 */
	private void apply(IWorkbenchWindow window, WindowSet set, IStatusLineManager statusLine, boolean create) {
		boolean removed = !set.items.isEmpty() && set.manager == null
				&& statusLine.find(set.items.get(0).getId()) != set.items.get(0);
		if (set.extension != null && (!set.extension.isValid() || removed)) {
			unrealize(window, set, statusLine);
		}
		if (create && set.extension == null) {
			realize(window, set, statusLine);
		}
		if (set.trim != null) {
			set.manager.update(false);
			set.trim.setVisible(set.visible);
		}
	}

	private void realize(IWorkbenchWindow window, WindowSet set, IStatusLineManager statusLine) {
		IConfigurationElement element = controlSet(set.id);
		if (element == null) {
			return;
		}
		set.extension = element.getDeclaringExtension();
		set.created = true;
		boolean toolbar = !isStatusLine(element);
		String group = null;
		String lastIndex = null;
		for (IConfigurationElement control : element.getChildren("control")) {
			String path = control.getAttribute(toolbar ? "toolbarPath" : "statusLinePath");
			IContributionItem item;
			try {
				item = (IContributionItem) control.createExecutableExtension("class");
			} catch (CoreException | RuntimeException e) {
				logger.log(Level.SEVERE, "cannot create control " + control.getAttribute("id"), e);
				continue;
			}
			String[] segments = path == null ? new String[0] : path.split("/");
			if (toolbar) {
				String index = segments.length > 0 ? segments[segments.length - 1] : "";
				if (lastIndex != null && !lastIndex.equals(index)) {
					set.items.add(new Separator());
				}
				lastIndex = index;
				group = group == null && segments.length > 0 ? segments[0] : group;
			} else {
				if (item.getId() == null && item instanceof org.eclipse.jface.action.ContributionItem) {
					((org.eclipse.jface.action.ContributionItem) item).setId(control.getAttribute("id"));
				}
				item.setVisible(set.visible);
				String target = segments.length > 0 ? segments[0] : null;
				if (target != null && statusLine.find(target) != null) {
					statusLine.appendToGroup(target, item);
				} else {
					statusLine.add(item);
				}
			}
			set.items.add(item);
		}
		if (toolbar) {
			set.manager = new SToolBarManager();
			for (IContributionItem item : set.items) {
				set.manager.add(item);
			}
			addTrim(window, set, GROUPS.indexOf(group));
		}
	}

	private void addTrim(IWorkbenchWindow window, WindowSet set, int rank) {
		EModelService models = window.getService(EModelService.class);
		MTrimBar top = models.getTrim((MTrimmedWindow) ((WorkbenchWindow) window).getModel(), SideValue.TOP);
		MToolControl trim = models.createModelElement(MToolControl.class);
		trim.setElementId(set.id);
		trim.setContributionURI("bundleclass://com.ibm.rcp.ui/" + ControlSetBar.class.getName());
		trim.getTransientData().put(ControlSetBar.MANAGER, set.manager);
		trim.getTransientData().put("rank", Integer.valueOf(rank < 0 ? GROUPS.size() : rank));
		int at = 0;
		for (MUIElement child : top.getChildren()) {
			Object other = child.getTransientData().get("rank");
			if (other != null && (Integer) other > (Integer) trim.getTransientData().get("rank")) {
				break;
			}
			at++;
		}
		top.getChildren().add(at, trim);
		set.trim = trim;
	}

	private void unrealize(IWorkbenchWindow window, WindowSet set, IStatusLineManager statusLine) {
		for (IContributionItem item : set.items) {
			if (set.manager == null) {
				statusLine.remove(item);
			}
			item.dispose();
		}
		if (set.trim != null) {
			set.trim.setToBeRendered(false);
			set.trim.getParent().getChildren().remove(set.trim);
			set.manager.dispose();
		}
		set.items = new ArrayList<>();
		set.manager = null;
		set.trim = null;
		set.extension = null;
	}

	private static boolean isStatusLine(IConfigurationElement set) {
		IConfigurationElement[] controls = set.getChildren("control");
		return controls.length > 0 && controls[0].getAttribute("statusLinePath") != null;
	}

	private static IConfigurationElement controlSet(String id) {
		for (IConfigurationElement set : controlSets()) {
			if (id.equals(set.getAttribute("id"))) {
				return set;
			}
		}
		return null;
	}

	private static List<IConfigurationElement> controlSets() {
		List<IConfigurationElement> sets = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(POINT)) {
			if ("controlSet".equals(element.getName())) {
				sets.add(element);
			}
		}
		return sets;
	}

	/**
	 * Lays the status line out with its own layout, but gives each control that a status-line
	 * item sized itself the width the item gave it, and lays the line out again when the item
	 * resizes its control.
	 */
	private static final class ItemSizeLayout extends Layout {
		private final Layout line;
		private boolean laying;

		ItemSizeLayout(Layout line) {
			this.line = line;
		}

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			return (Point) delegate("computeSize", composite, wHint, hHint, flushCache);
		}

		protected void layout(Composite composite, boolean flushCache) {
			for (Control control : composite.getChildren()) {
				if (control.getData() instanceof SControlContribution && control.getLayoutData() == null
						&& control.getSize().x > 0) {
					StatusLineLayoutData data = new StatusLineLayoutData();
					data.widthHint = control.getSize().x;
					control.setLayoutData(data);
					control.addListener(SWT.Resize, e -> {
						if (!laying && control.getSize().x != data.widthHint) {
							data.widthHint = control.getSize().x;
							composite.requestLayout();
						}
					});
				}
			}
			laying = true;
			try {
				delegate("layout", composite, flushCache);
			} finally {
				laying = false;
			}
		}

		/** Calls the status line's own layout, whose methods SWT keeps protected. */
		private Object delegate(String name, Object... args) {
			for (Method method : Layout.class.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					try {
						method.setAccessible(true);
						return method.invoke(line, args);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			throw new NoSuchMethodError(name);
		}
	}
}

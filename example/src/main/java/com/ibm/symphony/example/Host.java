/*
 * Configures every office window: cool bar, status line, menus, size, title and, once the shell
 * exists, the personality key. After startup it creates the plug-in's host-side objects in static
 * fields and opens the first document. Each document opens as a new DocumentView whose secondary
 * id is "type-n", where n comes from one counter shared by all windows.
 */
package com.ibm.symphony.example;

import com.ibm.symphony.ui.toolbar.ToolbarExtend;
import com.ibm.symphony.ui.toolbar.ToolbarExtensionRegistry;
import com.ibm.symphony.ui.toolbar.ToolbarOleFrameListener;

import com.ibm.rcp.ui.controlset.ControlSetMenu;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The host's part: office windows (with the personality id the plug-in looks for, a cool bar and a
 * status line) and the plug-in's host-side objects, which the host creates and calls.
 */
public class Host extends WorkbenchAdvisor {
	/**
	 * Key of the shell data set in postWindowCreate.
	 */
	public static final String PERSONALITY = "com.ibm.rcp.platform.PersonalityId";
	/**
	 * Id of the retarget action: the Toolbar Preferences entry becomes usable only while the
	 * active part has a global action handler under this id.
	 */
	public static final String TOOLBAR_PREFERENCES = "com.ibm.rcp.ui.toolbarmenu.preferences";

	/** Created once the workbench runs, as the plug-in starts only then. */
	public static ToolbarExtend lifeCycle;
	/**
	 * This field and the next stay null until postStartup.
	 */
	public static ToolbarOleFrameListener oleFrameListener;
	public static ToolbarExtensionRegistry toolbarRegistry;

	private final String firstDocument;

	/** firstDocument: the type of the document the first window shows, or null for none. */
	public Host(String firstDocument) {
		this.firstDocument = firstDocument;
	}

	public String getInitialWindowPerspectiveId() {
		return "com.ibm.symphony.example.perspective";
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			// The shell does not exist yet at this point, so the personality data waits for
			// postWindowCreate.
			public void preWindowOpen() {
				configurer.setShowCoolBar(true);
				configurer.setShowStatusLine(true);
				configurer.setShowMenuBar(true);
				configurer.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 800));
				configurer.setTitle("Office");
			}

			public void postWindowCreate() {
				configurer.getWindow().getShell().setData(PERSONALITY, "com.ibm.symphony.personality");
			}

			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
				return new Menus(actionBars);
			}
		};
	}

	/** The menus of an office window: View (tool bars, status bar) and Window (preferences). */
	private static class Menus extends ActionBarAdvisor {
		private IAction preferences;
		private RetargetAction toolbarPreferences;

		Menus(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window) {
			preferences = ActionFactory.PREFERENCES.create(window);
			register(preferences);
			toolbarPreferences = new RetargetAction(TOOLBAR_PREFERENCES, "Toolbar Preferences...");
			// As a part listener, the retarget action follows the active part and picks up that
			// part's handler.
			window.getPartService().addPartListener(toolbarPreferences);
			// Registering ties the action to the window's action bars, which dispose it with the
			// window.
			register(toolbarPreferences);
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager toolbars = new MenuManager("&Toolbars", "toolbars");
			toolbars.add(new ControlSetMenu(getActionBarConfigurer().getWindowConfigurer().getWindow()));
			// Keeps the preferences entry apart from the control-set entries above it.
			toolbars.add(new Separator());
			toolbars.add(toolbarPreferences);
			MenuManager view = new MenuManager("&View", "view");
			view.add(toolbars);
			// Named additions group where other contributions can join the View menu.
			view.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			MenuManager window = new MenuManager("&Window", "window");
			window.add(preferences);
			menuBar.add(view);
			menuBar.add(window);
		}
	}

	public void postStartup() {
		// Runs after the workbench has started, so these objects exist before the first
		// DocumentView is created below and reads Host.lifeCycle.
		lifeCycle = new ToolbarExtend();
		oleFrameListener = new ToolbarOleFrameListener();
		toolbarRegistry = new ToolbarExtensionRegistry();
		if (firstDocument != null) {
			// A null firstDocument opens the window with no view.
			openDocument(getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow(), firstDocument);
		}
	}

	/**
	 * Pre-incremented before use, so the first id is "writer-1", the next "writer-2", and so on.
	 */
	private static int count;

	/** Opens a document view of the type in the window. */
	public static DocumentView openDocument(IWorkbenchWindow window, String type) {
		try {
			// A fresh secondary id on every call makes showView open a new view instance rather
			// than reuse one; VIEW_ACTIVATE brings it to the front. The cast relies on
			// DocumentView.ID being bound to DocumentView.
			return (DocumentView) window.getActivePage().showView(DocumentView.ID, type + "-" + ++count,
					IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			// Turns the checked PartInitException into an unchecked exception for callers.
			throw new IllegalStateException(e);
		}
	}
}

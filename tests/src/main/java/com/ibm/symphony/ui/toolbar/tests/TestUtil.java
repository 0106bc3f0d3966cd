package com.ibm.symphony.ui.toolbar.tests;

import static org.junit.Assert.fail;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.symphony.example.DocumentView;
import com.ibm.symphony.example.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ibm.symphony.frame.Frame;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/** Drives the workbench from the tests, which run on the UI thread. */
final class TestUtil {
	static final String TB = "com.ibm.symphony.ui.toolbar.";

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** Runs the event loop until the condition holds, for at most 30 s. */
	static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/** Runs the event loop until no job has run for 200 ms, for at most 5 s. */
	static void settle() {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 5000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean event = display.readAndDispatch();
			if (!Job.getJobManager().isIdle()) {
				quietSince = System.currentTimeMillis();
			} else if (!event && System.currentTimeMillis() - quietSince > 200) {
				return;
			}
			if (!event) {
				display.timerExec(10, () -> { });
				display.sleep();
			}
		}
	}

	/** Opens a document as the host does and waits until the plug-in has set it up. */
	static DocumentView open(String type) {
		DocumentView view = Host.openDocument(window(), type);
		waitUntil(view::isOpened);
		settle();
		return view;
	}

	static void close(DocumentView view) {
		view.getSite().getPage().hideView(view);
		settle();
	}

	/** The tool bar a control set shows in the window, or null when it is not shown. */
	static SToolBar toolBar(IWorkbenchWindow window, String controlSetId) {
		for (MTrimElement element : ((MTrimmedWindow) ((WorkbenchWindow) window).getModel()).getTrimBars().get(0)
				.getChildren()) {
			if (controlSetId.equals(element.getElementId()) && element.isVisible()
					&& element.getWidget() instanceof SToolBar) {
				return (SToolBar) element.getWidget();
			}
		}
		return null;
	}

	/** The bar's item with the tool tip, or null. */
	static ToolItem item(SToolBar bar, String tip) {
		for (ToolItem item : bar.getItems()) {
			if (tip.equals(item.getToolTipText())
					|| item.getControl() != null && tip.equals(item.getControl().getToolTipText())) {
				return item;
			}
		}
		return null;
	}

	/** Clicks the item as the user does: a mouse press on the bar, then the item's selection. */
	static void click(ToolItem item, int detail) {
		item.getParent().notifyListeners(SWT.MouseDown, new Event());
		Event selection = new Event();
		selection.detail = detail;
		item.notifyListeners(SWT.Selection, selection);
	}

	/** Waits until the frame has dispatched the line ("url Name=Value ...") and returns all lines. */
	static List<String> dispatched(Frame frame, String line) {
		waitUntil(() -> frame.getDispatched().contains(line));
		return frame.getDispatched();
	}

	/** Waits for the status line label of the window whose text or tool tip is the given one. */
	static CLabel statusLabel(IWorkbenchWindow window, String text) {
		CLabel[] found = new CLabel[1];
		waitUntil(() -> (found[0] = find(((WorkbenchWindow) window).getStatusLineManager().getControl(), text)) != null);
		return found[0];
	}

	private static CLabel find(Control control, String text) {
		if (control instanceof CLabel && control.isVisible()
				&& (text.equals(((CLabel) control).getText()) || text.equals(control.getToolTipText()))) {
			return (CLabel) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				CLabel label = find(child, text);
				if (label != null) {
					return label;
				}
			}
		}
		return null;
	}

	/** Sends a mouse event of the first button to the control. */
	static void mouse(Control control, int type) {
		Event event = new Event();
		event.button = 1;
		control.notifyListeners(type, event);
	}

	/** Picks the entry of the control's pop-up menu. */
	static void pickMenu(Control control, int entry) {
		control.getMenu().getItem(entry).setSelection(true);
		control.getMenu().getItem(entry).notifyListeners(SWT.Selection, new Event());
	}

	/** The tool tips of the bar's buttons. */
	static List<String> tips(SToolBar bar) {
		List<String> tips = new ArrayList<>();
		for (ToolItem item : bar.getItems()) {
			tips.add(item.getToolTipText());
		}
		return tips;
	}
}

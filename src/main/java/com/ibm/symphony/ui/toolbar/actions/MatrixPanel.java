/*
 * Shows the sub-action images of a DrawingPanelAction as a grid in a pop-up tool shell, one titled
 * canvas per group, and reports the picked image to SelectionChangeListeners. Each image has a
 * flat index across all groups in group order, shared by m_Images, m_ObjLabel, m_Tips,
 * m_nHighlight and m_nSelection; mouse, key, focus and accessibility handlers move or read it. The
 * constructor builds images, canvases and labels, but labels get their grid Position only from
 * reLayout, called once per group in group order before the panel is used. close() disposes the
 * shell and dispose() releases GCs, colors and the tip window.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MatrixPanel {
	/**
	 * Off Windows the constructor adds SWT.ON_TOP to this style.
	 */
	private static final int CONST_SHELL_STYLE = SWT.TOOL;
	/**
	 * Key codes compared against KeyEvent.keyCode, which SWT reports as the lowercase character
	 * for letter keys; they drive the letter shortcuts in the key handler.
	 */
	private static final int ACC_KEY_A = 97;
	private static final int ACC_KEY_B = 98;
	private static final int ACC_KEY_C = 99;
	private static final int ACC_KEY_F = 102;
	private static final int ACC_KEY_L = 108;
	private static final int ACC_KEY_S = 115;
	private static final int ACC_KEY_M = 109;
	/**
	 * Action ids compared case-insensitively in the constructor to pick actionName.
	 */
	private static final String LINES_AND_ARROWS_COMMAND = "drawingbar.lines";
	private static final String SD_LINES_AND_ARROWS_COMMAND = "sd_drawingbar.lines";

	private static final String SHAPES_COMMAND = "drawingbar.basicshapes";
	private static final String FLOWCHARTS_CALLOUTS_STARS_SYMBOLS = "drawingbar.flowcharts";
	/**
	 * Colors created by the constructor and disposed by dispose(); the _HC variants are display
	 * system colors used when high contrast is on and are only dropped, not disposed.
	 */
	private Color COLOR_LIGHT_SHADOW = null;
	private Color COLOR_LIGHT_SHADOW_HC = null;
	private Color COLOR_BACKGROUND = null;
	private Color COLOR_BACKGROUND_HC = null;
	private Color COLOR_HIGHLIGHT = null;
	private Color COLOR_HIGHLIGHT_HC = null;
	private Color COLOR_PANEL_BACKGROUND = null;
	private Color COLOR_TITLE_FOREGROUND = null;
	private Shell m_PanelShell = null;
	/**
	 * Control the next title label is attached below, so groups stack top to bottom.
	 */
	private Control lastControl;
	/**
	 * Images of all groups in group order; the position in this list is the flat index used
	 * throughout.
	 */
	private List m_Images = new ArrayList();
	/**
	 * One Position per reLayout call, indexed by group number: x is the column count, y the row
	 * count, z the group's image count and w the group.
	 */
	private List m_ImagesInfo = null;
	/**
	 * Tip text per flat index, read by hover and accessibility; on hover a null array, a short
	 * array or a null entry simply gives no tip.
	 */
	private String[] m_Tips = null;
	/**
	 * Cell size: 18-pixel images plus 2, so 20 by 20.
	 */
	private Point m_ImgSize = null;
	/**
	 * Last TipWindow created by init; init runs once per group, so earlier ones are replaced by
	 * the last.
	 */
	private TipWindow m_TipWindow = null;
	/**
	 * GC of the canvas last drawn on by drawShadow, taken from canvasToGc.
	 */
	private GC m_GC = null;
	/**
	 * Canvas of the group being built; after construction, the last group's canvas.
	 */
	private Canvas m_PanelCanvas = null;
	/**
	 * Labels in flat-index order, parallel to m_Images.
	 */
	private List m_ObjLabel = null;
	/**
	 * One GC per group canvas, so frames are drawn on the canvas that owns the label.
	 */
	private HashMap canvasToGc = null;
	private Set m_ListenerSet = null;
	/**
	 * Grid size of the group last laid out; the key handler and the flat-index arithmetic use
	 * m_nColumn as the column count of every group.
	 */
	private int m_nRow = 0;
	private int m_nColumn = 0;
	/**
	 * Flat index of the last picked image, passed to listeners.
	 */
	private int m_nSelection = 0;
	/**
	 * Flat index of the framed image, moved by mouse and keys.
	 */
	private int m_nHighlight = 0;
	/**
	 * False while the highlight belongs to keys or to a label the pointer left, telling the next
	 * mouseEnter to clear the old frame first.
	 */
	private boolean m_bMouseInside = true;
	/**
	 * Accessible of the last canvas created; the key handler reports focus changes through it.
	 */
	private Accessible m_Acc = null;

	/**
	 * SD_LINES_AND_ARROWS_COMMAND gives 0, SHAPES_COMMAND 1, FLOWCHARTS_CALLOUTS_STARS_SYMBOLS 2
	 * and LINES_AND_ARROWS_COMMAND 3; an unmatched id keeps 0. It selects bottoms in setBottom and
	 * the letter shortcuts.
	 */
	private int actionName = 0;
	/**
	 * Group grid built by gpArrays on the first up-arrow and then reused, so reLayout calls made
	 * after that are not reflected in it.
	 */
	private int[][] gp;

	private static Logger logger = Logger.getLogger(MatrixPanel.class
			.getPackage().getName());

	private static String CLAZZ = MatrixPanel.class.getName();

	/*
	 * Coupled with DrawingPanelAction.java action's group id
	 */
	private static final String FLOWCHARTS = "drawingbar.flowcharts";
	private static final String CALLOUTS = "drawingbar.callouts";
	private static final String CONNECTORS = "drawingbar.connectors";
	private static final String ARROWS = "drawingbar.lines.ArrowsGroup";
	private static final String BASICGROUP = "drawingbar.lines.BasicGroup";
	private static final String SD_BASICGROUP = "sw.drawingbar.lines.BasicGroup";
	private static final String CONNECTORSGROUP = "sw.drawingbar.connectors";
	private static final String A_ARROWS = "drawingbar.basicshapes.ArrowsGroup";

	private static final String SYMBOLS = "drawingbar.starssymbols.SymbolsGroup";
	private static final String STARS = "drawingbar.starssymbols.StarsGroup";
	private static final String A_BASICGROUP = "drawingbar.basicshapes.BasicGroup";

	/**
	 * Four-int record whose meaning depends on the holder: as label data x is the column, y the
	 * row, z the flat index of the group's first image and w the group number; in m_ImagesInfo x
	 * and y are column and row counts and z is the image count.
	 */
	private class Position {
		int x;
		int y;
		int z;
		int w;

		public Position(int column, int row, int count, int group) {
			x = column;
			y = row;
			z = count;
			w = group;
		}

		public Position() {
			x = 0;
			y = 0;
			z = 0;
			w = 0;
		}
	}

	/**
	 * Called with the flat index of the picked image; fromKey is true for Enter, false for a mouse
	 * click.
	 */
	public interface SelectionChangeListener {
		void selectionChanged(int selection, boolean fromKey);
	}

	/**
	 * Builds one title label and one canvas per group id, stacked with FormLayout, caching every
	 * sub-action image into m_Images and creating that group's labels through init.
	 */
	public MatrixPanel(Shell parent, DrawingPanelAction action) {
		logger.entering(CLAZZ, "MatrixPanel", new Object[] { parent, action });

		// initialize actionName
		if (action.getId().equalsIgnoreCase(SD_LINES_AND_ARROWS_COMMAND)) {
			actionName = 0;
		} else if (action.getId().equalsIgnoreCase(SHAPES_COMMAND)) {
			actionName = 1;
		} else if (action.getId().equalsIgnoreCase(FLOWCHARTS_CALLOUTS_STARS_SYMBOLS)) {
			actionName = 2;
		} else if (action.getId().equalsIgnoreCase(LINES_AND_ARROWS_COMMAND)) {
			actionName = 3;
		}

		m_ImgSize = new Point(18, 18);
		m_ImgSize.x += 2;
		m_ImgSize.y += 2;

		FormLayout shellLayout = new FormLayout();
		// Outside Windows the tool shell also gets ON_TOP.
		if (!Platform.getOS().startsWith("win")) {
			m_PanelShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP);
		} else {
			m_PanelShell = new Shell(parent, CONST_SHELL_STYLE);
		}
		m_PanelShell.setLayout(shellLayout);
		String[] gpIds = action.getGroupIds();
		int start = 0;

		Label m_Title = null;
		for (int k = 0; k < gpIds.length; k++) {
			String gpId = gpIds[k];
			String gpName = action.getGroupName(gpId);
			int imgCount = action.getSubActionNumber(gpId);
			// Images are appended in group order, so a group's images follow those of all earlier
			// groups.
			if (imgCount > 0) {
				for (int i = 0; i < imgCount; i++) {
					Action subAction = action.getSubAction(gpId, i);
					m_Images.add(ToolbarManager.cacheImage(subAction
							.getImageDescriptor()));
				}
			}

			FormData formDataLabel = new FormData();
			// The first title sits 3 pixels below the top of the shell, later ones 3 pixels below
			// the previous group's canvas.
			if (k > 0)
				formDataLabel.top = new FormAttachment(lastControl, 3);
			else
				formDataLabel.top = new FormAttachment(0, 3);
			m_Title = new Label(m_PanelShell, SWT.NONE);
			if (gpName != null)
				m_Title.setText(" " + gpName);
			m_Title.setLayoutData(formDataLabel);
			lastControl = m_Title;

			// The canvas spans the shell width less 1 pixel each side, 1 pixel under its title.
			FormData formData = new FormData();
			formData.right = new FormAttachment(100, -1);
			formData.left = new FormAttachment(0, 1);
			formData.top = new FormAttachment(lastControl, 1);

			// Bottom edge as a share of shell height for known group ids; other ids keep no bottom
			// attachment.
			this.setBottom(formData, gpId);

			m_PanelCanvas = new Canvas(m_PanelShell, SWT.NONE);
			m_PanelCanvas.setLayoutData(formData);
			lastControl = m_PanelCanvas;
			// Each canvas keeps its own GC for drawShadow; dispose() releases them.
			if (canvasToGc == null)
				canvasToGc = new HashMap();
			canvasToGc.put(m_PanelCanvas, new GC(m_PanelCanvas));

			// Overwritten per group, so the last canvas's Accessible remains.
			m_Acc = m_PanelCanvas.getAccessible();
			action.getToolTipText();

			// The colors are shared by every group, so they are created once.
			if (COLOR_LIGHT_SHADOW == null) {
				COLOR_LIGHT_SHADOW = new Color(Display.getCurrent(), 163, 181,
						205);
				COLOR_BACKGROUND = new Color(Display.getCurrent(), 255, 255,
						255);
				COLOR_HIGHLIGHT = new Color(Display.getCurrent(), 255, 255, 255);
				COLOR_PANEL_BACKGROUND = new Color(Display.getCurrent(), 230,
						233, 240);
				COLOR_TITLE_FOREGROUND = new Color(Display.getCurrent(), 81,
						98, 136);
			}

			// High Contrast
			COLOR_LIGHT_SHADOW_HC = Display.getCurrent().getSystemColor(
					SWT.COLOR_WHITE);
			COLOR_BACKGROUND_HC = Display.getCurrent().getSystemColor(
					SWT.COLOR_BLACK);
			COLOR_HIGHLIGHT_HC = Display.getCurrent().getSystemColor(
					SWT.COLOR_WHITE);

			if (Display.getCurrent().getHighContrast()) {
				m_PanelCanvas.setBackground(COLOR_BACKGROUND_HC);
				m_Title.setBackground(COLOR_BACKGROUND_HC);
				m_Title.setForeground(COLOR_HIGHLIGHT_HC);
				m_PanelShell.setBackground(COLOR_BACKGROUND_HC);
				m_PanelShell.setForeground(COLOR_HIGHLIGHT_HC);
			} else {
				m_PanelCanvas.setBackground(COLOR_BACKGROUND);
				m_Title.setBackground(COLOR_PANEL_BACKGROUND);
				m_Title.setForeground(COLOR_TITLE_FOREGROUND);
				m_PanelShell.setBackground(COLOR_PANEL_BACKGROUND);
			}
			// init receives the flat index of this group's first image and its count; start then
			// advances past them. Example: groups of 5 and 3 images give init(0, 5) then init(5,
			// 3).
			init(start, imgCount);
			start += imgCount;
		}

		logger.exiting(CLAZZ, "MatrixPanel");
	}

	/**
	 * index is a flat index across all groups; an index outside m_Images throws
	 * IndexOutOfBoundsException.
	 */
	public Image getImage(int index) {
		return (Image) m_Images.get(index);
	}

	public int getSelection() {
		return m_nSelection;
	}

	/**
	 * Sets the grid for one group and records it: col is capped at the total image count and rows
	 * are the ceiling of picCount / col, e.g. 7 images in 3 columns give 7 / 3 = 2, 2 * 3 = 6 < 7,
	 * so 3 rows. col must be at least 1 or the division throws. Each call appends to m_ImagesInfo,
	 * so call it once per group in group order with picStart equal to the group's first flat
	 * index.
	 */
	public void reLayout(int col, int picStart, int picCount, int group) {
		logger.entering(CLAZZ, "reLayout", new Object[] { new Integer(col),
				new Integer(picStart), new Integer(picCount), new Integer(group) });
		if (col > m_Images.size()) {
			col = m_Images.size();
		}

		m_nColumn = col;
		m_nRow = picCount / m_nColumn;
		if ((m_nRow * m_nColumn) < picCount)
			m_nRow++;

		// doLayout reads m_nRow and m_nColumn, so they are set first.
		doLayout(picStart, picCount, group);
		if (m_ImagesInfo == null)
			m_ImagesInfo = new ArrayList();
		m_ImagesInfo.add(new Position(m_nColumn, m_nRow, picCount, group));
		logger.exiting(CLAZZ, "reLayout");
	}

	public void addSelectionChangeListener(SelectionChangeListener listener) {
		logger.entering(CLAZZ, "addSelectionChangeListener", listener);
		// m_ListenerSet is created in init, so listeners can be added only after at least one
		// group was built.
		m_ListenerSet.add(listener);
		logger.exiting(CLAZZ, "addSelectionChangeListener");
	}

	public void removeSelectionChangeListener(SelectionChangeListener listener) {
		logger.entering(CLAZZ, "removeSelectionChangeListener", listener);
		m_ListenerSet.remove(listener);
		logger.exiting(CLAZZ, "removeSelectionChangeListener");
	}

	public void show(boolean toShow, Point location) {
		logger.entering(CLAZZ, "show", new Object[] {
				Boolean.valueOf(toShow), location });
		// The location is applied even when hiding, so show(boolean) later reuses it.
		m_PanelShell.setLocation(location);

		if (toShow) {
			// Showing runs later on the UI thread, after the current event; the shell may be
			// disposed by then, hence the check.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!m_PanelShell.isDisposed()) {
						m_PanelShell.setVisible(true);
						m_PanelShell.setFocus();
					}
				}
			});
		} else {
			m_PanelShell.setVisible(false);
		}
		logger.exiting(CLAZZ, "show");
	}

	public void show(boolean toShow) {
		logger.entering(CLAZZ, "show", Boolean.valueOf(toShow));
		show(toShow, m_PanelShell.getLocation());
		logger.exiting(CLAZZ, "show");
	}

	public void setTitle(String title) {
		logger.entering(CLAZZ, "setTitle", title);
		m_PanelShell.setText(title);
		logger.exiting(CLAZZ, "setTitle");
	}

	/**
	 * Hides the shell and releases GCs, colors and the tip window, but leaves the shell itself
	 * undisposed; close() disposes it.
	 */
	public void dispose() {
		logger.entering(CLAZZ, "dispose");
		if (m_PanelShell != null) {
			this.show(false);
		}
		if (this.m_GC != null) {
			this.m_GC.dispose();
		}
		// m_GC is only the last one used; each canvas has its own.
		if (canvasToGc != null) {
			for (Iterator it = canvasToGc.values().iterator(); it.hasNext();) {
				((GC) it.next()).dispose();
			}
		}
		if (this.m_TipWindow != null) {
			this.m_TipWindow.close();
		}

		if (COLOR_LIGHT_SHADOW != null) {
			COLOR_LIGHT_SHADOW.dispose();
			COLOR_LIGHT_SHADOW = null;
		}
		if (COLOR_BACKGROUND != null) {
			COLOR_BACKGROUND.dispose();
			COLOR_BACKGROUND = null;
		}
		if (COLOR_HIGHLIGHT != null) {
			COLOR_HIGHLIGHT.dispose();
			COLOR_HIGHLIGHT = null;
		}
		if (COLOR_PANEL_BACKGROUND != null) {
			COLOR_PANEL_BACKGROUND.dispose();
			COLOR_PANEL_BACKGROUND = null;
		}
		if (COLOR_TITLE_FOREGROUND != null) {
			COLOR_TITLE_FOREGROUND.dispose();
			COLOR_TITLE_FOREGROUND = null;
		}
		if (COLOR_LIGHT_SHADOW_HC != null) {
			// A system color belongs to the display and is not disposed.
			COLOR_LIGHT_SHADOW_HC = null;
		}
		if (COLOR_BACKGROUND_HC != null) {
			// A system color belongs to the display and is not disposed.
			COLOR_BACKGROUND_HC = null;
		}
		if (COLOR_HIGHLIGHT_HC != null) {
			// A system color belongs to the display and is not disposed.
			COLOR_HIGHLIGHT_HC = null;
		}
		logger.exiting(CLAZZ, "dispose");
	}

	public void setObjectTips(String[] tips) {
		logger.entering(CLAZZ, "setObjectTips", tips);
		// tips is indexed by flat image index; accessibility queries index it directly with
		// m_nHighlight, so it should cover every image.
		m_Tips = tips;
		logger.exiting(CLAZZ, "setObjectTips");
	}

	public void close() {
		logger.entering(CLAZZ, "close");
		// Disposing the shell also disposes its child labels, canvases and the tip shell.
		m_PanelShell.dispose();
		logger.exiting(CLAZZ, "close");
	}

	public void setFocus() {
		logger.entering(CLAZZ, "setFocus");
		m_PanelShell.setFocus();
		logger.exiting(CLAZZ, "setFocus");
	}

	/**
	 * Two independent chains: the first handles BASICGROUP, ARROWS (only when actionName is 0) and
	 * CONNECTORS, the second the other ids, with A_ARROWS only when actionName is 1.
	 * FormAttachment(p, o) puts the edge at p percent of the shell height plus o pixels, so (30,
	 * -5) ends the canvas 5 pixels above 30 percent.
	 */
	private void setBottom(FormData formData, String gpId) {
		if (gpId.equalsIgnoreCase(BASICGROUP)) {
			formData.bottom = new FormAttachment(30, -5);
		} else if (gpId.equalsIgnoreCase(ARROWS) && actionName == 0) {
			formData.bottom = new FormAttachment(55, -5);
		} else if (gpId.equalsIgnoreCase(CONNECTORS)) {
			formData.bottom = new FormAttachment(100, -1);
		}
		if (gpId.equalsIgnoreCase(SD_BASICGROUP)) {
			formData.bottom = new FormAttachment(45, -5);
		} else if (gpId.equalsIgnoreCase(CONNECTORSGROUP)) {
			formData.bottom = new FormAttachment(100, -1);
		} else if (gpId.equalsIgnoreCase(A_BASICGROUP)) {
			formData.bottom = new FormAttachment(50, -5);
		} else if (gpId.equalsIgnoreCase(A_ARROWS) && actionName == 1) {
			formData.bottom = new FormAttachment(100, -1);
		} else if (gpId.equalsIgnoreCase(SYMBOLS)) {
			formData.bottom = new FormAttachment(100, -1);
		} else if (gpId.equalsIgnoreCase(STARS)) {
			formData.bottom = new FormAttachment(75, -3);
		} else if (gpId.equalsIgnoreCase(CALLOUTS)) {
			formData.bottom = new FormAttachment(55, -3);
		} else if (gpId.equalsIgnoreCase(FLOWCHARTS)) {
			formData.bottom = new FormAttachment(42, -3);
		}
	}

	/**
	 * Entering a label frames it and makes it the highlight; leaving keeps the frame only if it is
	 * the highlight.
	 */
	private MouseTrackAdapter m_MouseTrackLsnr = new MouseTrackAdapter() {
		public void mouseEnter(MouseEvent evt) {

			logger.entering(CLAZZ, "mouseEnter", evt);
			if (!(evt.widget instanceof Label))
				return;

			Label thisLbl = (Label) evt.widget;

			Position pos = (Position) thisLbl.getData();
			// The old highlight came from keys or from a label left earlier, so its frame is
			// cleared before framing this one.
			if (!MatrixPanel.this.m_bMouseInside) {
				MatrixPanel.this.m_bMouseInside = true;
				Position tmp = (Position) ((Label) MatrixPanel.this.m_ObjLabel
						.get(MatrixPanel.this.m_nHighlight)).getData();
				MatrixPanel.this.setNormalBorder(tmp);
			}
			// Flat index = row * m_nColumn + column + group start, e.g. row 1, column 2, start 10
			// with 3 columns gives 15.
			MatrixPanel.this.m_nHighlight = pos.y * MatrixPanel.this.m_nColumn
					+ pos.x + pos.z;
			MatrixPanel.this.setRaisedBorder(pos);
			logger.exiting(CLAZZ, "mouseEnter");
		}

		public void mouseExit(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseExit", evt);
			if (!(evt.widget instanceof Label))
				return;

			Label thisLbl = (Label) evt.widget;
			Position pos = (Position) thisLbl.getData();
			// Leaving the highlighted label keeps its frame and marks the pointer as outside, so
			// the next mouseEnter clears it.
			if (MatrixPanel.this.m_nHighlight == pos.y * MatrixPanel.this.m_nColumn
					+ pos.x + pos.z) {
				MatrixPanel.this.m_bMouseInside = false;
				return;
			}
			MatrixPanel.this.setNormalBorder(pos);
			logger.exiting(CLAZZ, "mouseExit");
		}

		public void mouseHover(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseHover", evt);
			if (!(evt.widget instanceof Label))
				return;

			Label thisLbl = (Label) evt.widget;
			Position pos = (Position) thisLbl.getData();
			int index = pos.y * MatrixPanel.this.m_nColumn + pos.x + pos.z;

			// No tip array, an index past its end or a null entry shows nothing.
			if ((MatrixPanel.this.m_Tips == null)
					|| (index >= MatrixPanel.this.m_Tips.length)
					|| (MatrixPanel.this.m_Tips[index] == null)) {
				return;
			}

			MatrixPanel.this.m_TipWindow
					.setTipText(MatrixPanel.this.m_Tips[index]);

			// The tip is placed half a cell (10 pixels with 20-pixel cells) right of the pointer,
			// or left of it in BiDi or RTL mode.
			int offset = (ToolbarActionFactory.isBiDi() || ToolbarActionFactory.isRTL() ? (-MatrixPanel.this.m_ImgSize.x / 2)
					: (MatrixPanel.this.m_ImgSize.x / 2));
			MatrixPanel.this.m_TipWindow.showTip(true, thisLbl
					.toDisplay(new Point(evt.x + offset,
							evt.y)));
			logger.exiting(CLAZZ, "mouseHover");

		}

	};

	private MouseListener m_MouseLsnr = new MouseAdapter() {
		public void mouseUp(MouseEvent evt) {

			logger.entering(CLAZZ, "mouseUp", evt);
			// Any release hides the tip first, even one not on a label.
			if (MatrixPanel.this.m_TipWindow != null)
				MatrixPanel.this.m_TipWindow.showTip(false, new Point(0, 0));

			if (!(evt.widget instanceof Label))
				return;

			// Mirrored coordinates on non-Windows, non-Mac platforms
			if ((ToolbarActionFactory.isBiDi() || ToolbarActionFactory.isRTL())
					&& !Platform.getOS().startsWith("win")
					&& !Platform.getOS().equals("macosx")) {
				evt.x = -evt.x;
			}

			// A release outside the label means the pointer was dragged off it, so it selects
			// nothing.
			Point size = ((Label) evt.widget).getSize();
			if ((evt.x < 0) || (evt.y < 0) || (evt.x >= size.x) || (evt.y >= size.y))
				return;

			// The selection is whatever mouseEnter last highlighted, not recomputed from the event
			// point.
			MatrixPanel.this.m_nSelection = MatrixPanel.this.m_nHighlight;
			MatrixPanel.this.notifySelectionChanged(false);
			logger.exiting(CLAZZ, "mouseUp");
		}
	};

	private MouseMoveListener m_MouseMoveLsnr = new MouseMoveListener() {
		public void mouseMove(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseHover", evt);

			// Any pointer motion hides the tip; mouseHover shows it again once the pointer rests.
			MatrixPanel.this.m_TipWindow.showTip(false, new Point(0, 0));
			logger.exiting(CLAZZ, "mouseHover");
		}
	};

	/**
	 * Frames the cell in the shadow color and paints the highlight background.
	 */
	private void setRaisedBorder(Position pos) {
		logger.entering(CLAZZ, "setRaisedBorder", pos);

		if (Display.getCurrent().getHighContrast())
			drawShadow(pos, COLOR_LIGHT_SHADOW_HC, 1);
		else
			drawShadow(pos, COLOR_LIGHT_SHADOW, 1);
		logger.exiting(CLAZZ, "setRaisedBorder");
	}

	/**
	 * Erases the frame by drawing it in the background color.
	 */
	private void setNormalBorder(Position pos) {
		logger.entering(CLAZZ, "setNormalBorder", pos);
		if (Display.getCurrent().getHighContrast())
			drawShadow(pos, COLOR_BACKGROUND_HC, 0);
		else
			drawShadow(pos, COLOR_BACKGROUND, 0);
		logger.exiting(CLAZZ, "setNormalBorder");
	}

	/**
	 * Draws a rounded frame for pos's cell; the label background and the GC both come from the
	 * label at m_nHighlight, so callers set m_nHighlight to the cell before raising and clear
	 * before moving it. which is 0 for normal and 1 for raised.
	 */
	private void drawShadow(Position pos, Color color, int which) {
		logger.entering(CLAZZ, "drawShadow", new Object[] { pos, color,
				new Integer(which) });
		// Labels start at column * 24 + 4; the frame starts 2 pixels earlier and is 22 wide, so it
		// encloses the 20-pixel label. For column 1 the label is at 28 and the frame at 26.
		int x = pos.x * (m_ImgSize.x + 4) + 2;
		int y = pos.y * (m_ImgSize.y + 4) + 2;
		int width = m_ImgSize.x + 2;
		int height = m_ImgSize.y + 2;
		int arcWidth = 2;
		int arcHeight = 2;

		// Draw background
		if (which == 0) {
			if (Display.getCurrent().getHighContrast())
				((Label) m_ObjLabel.get(m_nHighlight))
						.setBackground(COLOR_BACKGROUND_HC);
			else
				((Label) m_ObjLabel.get(m_nHighlight))
						.setBackground(COLOR_BACKGROUND);
		} else {
			if (Display.getCurrent().getHighContrast())
				((Label) m_ObjLabel.get(m_nHighlight))
						.setBackground(COLOR_HIGHLIGHT_HC);
			else
				((Label) m_ObjLabel.get(m_nHighlight))
						.setBackground(COLOR_HIGHLIGHT);
		}
		((Label) m_ObjLabel.get(m_nHighlight)).redraw();

		// Labels of different groups sit on different canvases, so the GC is looked up from the
		// label's parent.
		m_GC = (GC) canvasToGc.get(((Label) m_ObjLabel.get(m_nHighlight))
				.getParent());

		m_GC.setForeground(color);
		m_GC.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);
		logger.exiting(CLAZZ, "drawShadow");
	}

	/**
	 * Wires handlers to the canvas just created, creates a TipWindow and the labels for flat
	 * indices start to start + size - 1 on that canvas, then hides the shell. Labels get their
	 * grid Position later in doLayout.
	 */
	private void init(int start, int size) {
		logger.entering(CLAZZ, "init", new Object[] { new Integer(start),
				new Integer(size) });

		// Created once and shared by all groups.
		if (m_ListenerSet == null)
			m_ListenerSet = new HashSet();
		setShellListeners();
		handleKeyEvent();
		handleFocusEvent();
		handleAccessibleEvent();

		m_TipWindow = new TipWindow(m_PanelShell);

		// Provisional grid from the total image count; reLayout replaces it.
		defaultLayout();

		if (m_ObjLabel == null) {
			m_ObjLabel = new ArrayList();
		}
		for (int i = start; i < (start + size); i++) {
			Label label = new Label(m_PanelCanvas, SWT.NONE);
			label.setAlignment(SWT.CENTER);
			label.addMouseTrackListener(m_MouseTrackLsnr);
			label.addMouseListener(m_MouseLsnr);
			label.addMouseMoveListener(m_MouseMoveLsnr);

			label.setImage((Image) m_Images.get(i));

			if (Display.getCurrent().getHighContrast())
				label.setBackground(COLOR_BACKGROUND_HC);
			else
				label.setBackground(COLOR_BACKGROUND);

			m_ObjLabel.add(label);
		}

		// Keeps the panel hidden while it is built; show(true, ...) is needed to display it.
		show(false, new Point(0, 0));

		logger.exiting(CLAZZ, "init");
	}

	private void setShellListeners() {
		logger.entering(CLAZZ, "setShellListeners");
		// Closing the shell from the window system only hides it, so the panel can be shown again.
		m_PanelShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent evt) {
				evt.doit = false;
				m_PanelShell.setVisible(false);
			}
		});

		m_PanelShell.addFocusListener(new FocusAdapter() {
			// Shell focus is passed to the canvas in m_PanelCanvas, whose key and focus listeners
			// do the navigation.
			public void focusGained(FocusEvent evt) {
				m_PanelCanvas.setFocus();
			}
		});
		logger.exiting(CLAZZ, "setShellListeners");
	}

	/**
	 * Moves the frame to destination for the letter shortcuts, clearing the old one first.
	 */
	private void changeBorder(int destination) {
		this.setNormalBorder((Position) ((Label) m_ObjLabel
				.get(this.m_nHighlight)).getData());
		m_nHighlight = destination;
		// Marks the highlight as key-driven so the next mouseEnter clears it.
		m_bMouseInside = false;
		this.setRaisedBorder((Position) ((Label) m_ObjLabel
				.get(this.m_nHighlight)).getData());
	}

	private void handleKeyEvent() {
		// Key navigation over flat indices; it reads m_ImagesInfo by group number, so reLayout
		// must have run for every group.
		m_PanelCanvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				logger.entering(CLAZZ, "keyPressed", evt);
				Position nowPos = (Position) ((Label) m_ObjLabel.get(m_nHighlight))
						.getData();
				Position lastGroupPos = (Position) m_ImagesInfo.get(m_ImagesInfo
						.size() - 1);
				// Number of images in groups before the current one, summed from m_ImagesInfo
				// counts.
				int imgBefore = 0;
				for (int i = 0; i < nowPos.w; i++) {
					imgBefore += ((Position) m_ImagesInfo.get(i)).z;
				}
				int imgAll = m_Images.size();
				int z = lastGroupPos.z;

				if (m_TipWindow != null)
					m_TipWindow.showTip(false, new Point(0, 0));

				switch (evt.keyCode) {
				case SWT.CR:
					m_nSelection = m_nHighlight;
					notifySelectionChanged(true);
					break;
				case SWT.ESC:
					show(false, m_PanelShell.getLocation());
					break;
				// Right and Tab step to the next flat index across group boundaries, wrapping from
				// the last image to 0.
				case SWT.ARROW_RIGHT:
				case SWT.TAB:
					setNormalBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());

					m_nHighlight += 1;
					if (m_nHighlight == m_Images.size())
						m_nHighlight = 0;
					m_bMouseInside = false;
					setRaisedBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					break;

				// Up moves within a column of gp, the stacked rows of all groups; -1 padding cells
				// are skipped and leaving the top wraps to the bottom of the previous column. With
				// groups of 5 and 3 in 3 columns gp is [0,1,2],[3,4,-1],[5,6,7]: up from 7 skips
				// the -1 and gives 2, up from 1 gives 5, up from 0 gives 7.
				case SWT.ARROW_UP:
					Position preGroupInfo = null;
					int imgPreGroup = -1;
					int imgPreRow = -1;
					if (nowPos.w == 0) {
						preGroupInfo = lastGroupPos;
					} else {
						preGroupInfo = (Position) m_ImagesInfo.get(nowPos.w - 1);
					}

					if (preGroupInfo != null) {
						imgPreGroup = preGroupInfo.z;
						imgPreRow = imgPreGroup - preGroupInfo.x
								* preGroupInfo.y;
						if (imgPreRow < 0) {
							imgPreRow = imgPreRow + m_nColumn;
						}
					}

					int a;
					int b;

					setNormalBorder(nowPos);
					if (gp == null)
						gp = gpArrays();
					// gpIndex returns [0, 0] also when the index is not found.
					int[] index = gpIndex(gp, m_nHighlight);
					a = index[0];
					b = index[1];
					// Top-left cell: start at the bottom of the last column and walk up past
					// padding, moving one column left each time row 0 is reached.
					if (a == 0 && b == 0) {
						a = gp.length - 1;
						b = m_nColumn - 1;
						while (gp[a][b] == -1) {
							if (a == 0) {
								a = gp.length - 1;
								b = b - 1;
							} else {
								a = a - 1;
							}
						}
						m_nHighlight = gp[a][b];
					} else {
						// Above a padding cell the walk continues upward; reaching row 0 jumps to
						// the bottom of the previous column.
						if (a > 0 && b > 0) {
							if (gp[a - 1][b] == -1) {
								while (gp[a - 1][b] == -1) {
									a = a - 1;
									if (a == 0) {
										a = a + gp.length;
										b = b - 1;
									}
								}
								m_nHighlight = gp[a - 1][b];
							} else
								m_nHighlight = gp[a - 1][b];
						} else if (a == 0 && b > 0) {
							// Top row but not the first column: the lowest non-padding cell of the
							// previous column.
							a = gp.length - 1;
							while (gp[a][b - 1] == -1) {
								a = a - 1;
							}
							m_nHighlight = gp[a][b - 1];
						} else {
							// The first column never holds padding, since each group's last row
							// has at least one image.
							m_nHighlight = gp[a - 1][b];
						}
					}

					m_bMouseInside = false;
					setRaisedBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					break;
				// Down moves one row, skips padding between groups and from the bottom wraps to
				// the top of the next column. imgLastRowInGroup is the count in the group's last
				// row (0 when full) and startInLastRow the flat index where that row begins. With
				// groups of 5 and 3 in 3 columns: down from 4 gives 6, from 2 gives 7, from 6
				// wraps to 2, from 7 wraps to 0.
				case SWT.ARROW_DOWN:
					int imgInGroup = ((Position) m_ImagesInfo.get(nowPos.w)).z;
					int imgLastRowInGroup = imgInGroup % m_nColumn;
					int startInLastRow = imgBefore + imgInGroup
							- imgLastRowInGroup;
					setNormalBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					// Past the last image: (index + 1 - imgBefore) % m_nColumn gives the next
					// column, then earlier group counts are added while each is not above the
					// running value. From 6: (6 + 1 - 5) % 3 = 2, and the count 5 exceeds 2, so 2.
					if (m_nHighlight + m_nColumn >= m_Images.size()) {
						m_nHighlight = (m_nHighlight + 1 - imgBefore)
								% m_nColumn;
						if (m_nHighlight < 0) {
							m_nHighlight += m_nColumn;
						}
						List list = gpBeforeCount(nowPos);
						for (int i = 0; i < list.size(); i++) {
							int gpNum = ((Integer) list.get(i)).intValue();
							if (gpNum > m_nHighlight)
								break;
							m_nHighlight = m_nHighlight + gpNum;
						}
					} else {
						// Stepping down would leave the current group: from above its last row the
						// step is a row plus the gap of the short last row, from the last row only
						// the gap, e.g. 4 + 2 = 6.
						if ((m_nHighlight + m_nColumn) < m_Images.size()
								&& (m_nHighlight + m_nColumn) > (imgBefore
										+ imgInGroup - 1)) {
							if (m_nHighlight < startInLastRow) {
								m_nHighlight = m_nHighlight + m_nColumn
										+ imgLastRowInGroup;
							} else {
								m_nHighlight += imgLastRowInGroup;
							}
							// A next group too short for this column gives its last image.
							int nextGroupEnd = imgBefore + imgInGroup
									+ ((Position) m_ImagesInfo.get(nowPos.w + 1)).z;
							if (m_nHighlight >= nextGroupEnd) {
								m_nHighlight = nextGroupEnd - 1;
							}
						} else {
							// Otherwise a plain step of one row.
							m_nHighlight += m_nColumn;
						}
					}
					m_bMouseInside = false;
					setRaisedBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					break;
				// Left steps back, wrapping from 0 to the last image.
				case SWT.ARROW_LEFT:
					setNormalBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					m_nHighlight -= 1;
					if (m_nHighlight < 0) {
						m_nHighlight = m_Images.size() - 1;
					}

					m_bMouseInside = false;
					setRaisedBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData());
					break;
				// Letter shortcuts jump to hard-coded flat indices that depend on actionName, and
				// do nothing when the highlight is already in the target range or the action does
				// not match; for actionName 2, s goes to 34 unless the highlight is within 34 to
				// 45.
				case ACC_KEY_A:
					if (actionName == 0
									&& (m_nHighlight > 9 || m_nHighlight < 5)) {
						changeBorder(5);
					} else if (actionName == 1 && m_nHighlight < 19) {
						changeBorder(19);
					}
					break;
				case ACC_KEY_S:
					if (actionName == 2
							&& (m_nHighlight < 34 || m_nHighlight > 45)) {
						changeBorder(34);
					}
					break;
				case ACC_KEY_C:
					if (actionName == 0
							&& (m_nHighlight < 10)) {
						changeBorder(10);
					} else if (actionName == 2
							&& (m_nHighlight < 28 || m_nHighlight > 33)) {
						changeBorder(28);
					} else if (actionName == 3 && (m_nHighlight < 4)) {
						changeBorder(4);
					}
					break;
				case ACC_KEY_F:
					if (actionName == 2 && (m_nHighlight > 27)) {
						changeBorder(0);
					}
					break;
				case ACC_KEY_M:
					if (actionName == 2 && (m_nHighlight < 46)) {
						changeBorder(46);
					}
					break;
				case ACC_KEY_B:
					if (actionName == 1 && (m_nHighlight > 18)) {
						changeBorder(0);
					}
					break;
				case ACC_KEY_L:
					if ((actionName == 0 || actionName == 3) && (m_nHighlight > 3)) {
						changeBorder(0);
					}
					break;
				default:
					break;
				}
				// Runs for every key, including unhandled ones, so the Accessible reports the
				// current highlight as the focused child.
				m_Acc.selectionChanged();
				m_Acc.setFocus(m_nHighlight);
				logger.exiting(CLAZZ, "keyPressed");
			}
		});
	}

	/**
	 * Listeners are called in HashSet order, which is unspecified; each gets m_nSelection.
	 */
	private void notifySelectionChanged(boolean bKey) {
		logger.entering(CLAZZ, "notifySelectionChanged",
				Boolean.valueOf(bKey));
		for (Iterator it = m_ListenerSet.iterator(); it.hasNext();) {
			SelectionChangeListener lnsr = (SelectionChangeListener) it.next();
			lnsr.selectionChanged(m_nSelection, bKey);
		}
		logger.exiting(CLAZZ, "notifySelectionChanged");
	}

	private void handleFocusEvent() {
		// Gaining focus restores the frame on the last selection; losing it hides the panel.
		m_PanelCanvas.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {

				logger.entering(CLAZZ, "focusGained", evt);
				m_nHighlight = m_nSelection;
				m_bMouseInside = false;
				setRaisedBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
						.getData());

				logger.exiting(CLAZZ, "focusGained");
			}

			public void focusLost(FocusEvent evt) {
				logger.entering(CLAZZ, "focusLost", evt);
				show(false);
				setNormalBorder((Position) ((Label) m_ObjLabel.get(m_nHighlight))
						.getData());
				logger.exiting(CLAZZ, "focusLost");
			}
		});
	}

	private void handleAccessibleEvent() {
		logger.entering(CLAZZ, "handleAccessibleEvent");
		// Name, description and help all return the tip of the highlighted image, so m_Tips must
		// be set and cover every flat index.
		m_Acc.addAccessibleListener(new AccessibleListener() {public void getDescription(AccessibleEvent evt) {
				evt.result = m_Tips[m_nHighlight];
			}

			public void getHelp(AccessibleEvent evt) {
				evt.result = m_Tips[m_nHighlight];
			}

			public void getKeyboardShortcut(AccessibleEvent evt) {
			}

			public void getName(AccessibleEvent evt) {
				evt.result = m_Tips[m_nHighlight];
			}
		});

		m_Acc.addAccessibleControlListener(new AccessibleControlListener() {public void getChild(AccessibleControlEvent arg0) {
			}

			public void getChildAtPoint(AccessibleControlEvent arg0) {
			}

			public void getChildCount(AccessibleControlEvent arg0) {
			}

			public void getChildren(AccessibleControlEvent arg0) {
			}

			public void getDefaultAction(AccessibleControlEvent arg0) {
			}

			public void getFocus(AccessibleControlEvent arg0) {
			}

			public void getLocation(AccessibleControlEvent evt) {
				logger.entering(CLAZZ, "getLocation", evt);
				// Reports the highlighted label's screen rectangle: column * 24 + 4 matches the
				// label's x from doLayout, converted through the label's canvas.
				if (m_nHighlight >= 0 && m_nHighlight < m_Images.size()) {
					Position pt = (Position) ((Label) m_ObjLabel.get(m_nHighlight))
							.getData();
					int x = pt.x * (m_ImgSize.x + 4) + 4;
					int y = pt.y * (m_ImgSize.y + 4) + 4;
					int width = m_ImgSize.x + 1;
					int height = m_ImgSize.y + 1;
					Composite canvas = ((Label) m_ObjLabel.get(m_nHighlight)).getParent();
					evt.x = canvas.toDisplay(x, y).x;
					evt.y = canvas.toDisplay(x, y).y;
					evt.width = width;
					evt.height = height;
				}

				logger.exiting(CLAZZ, "getLocation");
			}

			// Role and state are fixed answers, whatever child is asked about.
			public void getRole(AccessibleControlEvent evt) {
				evt.detail = ACC.ROLE_LISTITEM;
			}

			public void getSelection(AccessibleControlEvent arg0) {
			}

			public void getState(AccessibleControlEvent arg0) {
				arg0.detail = ACC.STATE_SELECTED | ACC.STATE_FOCUSED
						| ACC.STATE_FOCUSABLE | ACC.STATE_SELECTABLE;
			}

			public void getValue(AccessibleControlEvent arg0) {
			}
		});
		logger.exiting(CLAZZ, "handleAccessibleEvent");
	}

	/**
	 * Places labels for flat indices start to start + count - 1 row by row on a 24-pixel pitch
	 * with a 4-pixel margin, stores Position(column, row, start, group) on each, then sizes the
	 * shell at the origin. With 3 columns, index start + 4 lands at column 1, row 1, bounds (28,
	 * 28, 20, 20).
	 */
	private void doLayout(int start, int count, int group) {
		logger.entering(CLAZZ, "doLayout", new Object[] {
				new Integer(start), new Integer(count), new Integer(group) });
		int k = start;
		int size = start + count;
		for (int i = 0; i < m_nRow; i++) {
			for (int j = 0; j < m_nColumn && k < (size); j++) {
				((Label) m_ObjLabel.get(k)).setData(new Position(j, i, start,
						group));
				((Label) m_ObjLabel.get(k++)).setBounds(j * m_ImgSize.x + j * 4
						+ 4, i * m_ImgSize.y + i * 4 + 4, m_ImgSize.x,
						m_ImgSize.y);
			}
		}

		// computeSize(-1, -1) passes SWT.DEFAULT for both, so the shell takes the size its layout
		// wants plus 4; show later moves it.
		Point preferSize = this.m_PanelShell.computeSize(-1, -1);
		m_PanelShell.setBounds(0, 0, preferSize.x + 4, preferSize.y + 4);
		logger.exiting(CLAZZ, "doLayout");
	}

	/**
	 * Near-square grid: rows is floor(sqrt(n)); a perfect square uses as many columns, otherwise
	 * one more column and, if still short, one more row. n = 10 gives 3 rows by 4 columns; n = 14
	 * gives 4 by 4.
	 */
	private void defaultLayout() {
		logger.entering(CLAZZ, "defaultLayout");
		m_nRow = (int) Math.sqrt(m_Images.size());
		if (m_nRow * m_nRow == m_Images.size())
			m_nColumn = m_nRow;
		else {
			m_nColumn = m_nRow + 1;
			if ((m_nColumn * m_nRow) < m_Images.size()) {
				m_nRow++;
			}
		}
		logger.exiting(CLAZZ, "defaultLayout");
	}

	/**
	 * Image counts of the groups before nowPos's group, in group order.
	 */
	private List gpBeforeCount(Position nowPos) {
		List list = new ArrayList();
		for (int i = 0; i < nowPos.w; i++) {
			Position pos = (Position) m_ImagesInfo.get(i);
			int gpNum = pos.z;
			list.add(new Integer(gpNum));
		}
		return list;
	}

	/**
	 * Finds m_nHighlight in gp row by row, returning its row and column, or [0, 0] when absent.
	 */
	private int[] gpIndex(int[][] gp, int value) {
		int[] index = new int[2];
		for (int a = 0; a < gp.length; a++) {
			for (int b = 0; b < gp[a].length; b++) {
				if (gp[a][b] == m_nHighlight) {
					index[0] = a;
					index[1] = b;
					return index;
				}
			}
		}
		return index;

	}

	/**
	 * Each group takes ceil(count / m_nColumn) rows; full rows get consecutive flat indices and
	 * the group's last row gets the remainder, padded with -1. Groups of 5 and 3 in 3 columns give
	 * 2 + 1 rows: [0,1,2],[3,4,-1],[5,6,7]. A group whose count divides evenly has no padding.
	 */
	private int[][] gpArrays() {
		List list1 = new ArrayList();
		List list2 = new ArrayList();
		int arrow = 0;
		int b = 0;
		int value = 0;
		for (int i = 0; i < m_ImagesInfo.size(); i++) {
			Position pos = (Position) m_ImagesInfo.get(i);
			int gpNum = pos.z;
			int temp = 0;
			if (gpNum % m_nColumn != 0) {
				temp = gpNum / m_nColumn + 1;
			} else {
				temp = gpNum / m_nColumn;
			}
			arrow += temp;
			list1.add(new Integer(gpNum));
			list2.add(new Integer(temp));
		}

		int[][] gp = new int[arrow][m_nColumn];
		for (int i = 0; i < list2.size(); i++) {
			for (int j = 0; j < ((Integer) list2.get(i)).intValue() - 1; j++) {
				for (int k = 0; k < m_nColumn; k++) {
					gp[b][k] = value++;
				}
				b++;
			}

			int temp = ((Integer) list2.get(i)).intValue();
			int l;
			// Remainder for the last row: count minus the full rows, e.g. 5 - 1 * 3 = 2.
			for (l = 0; l < ((Integer) list1.get(i)).intValue()
					- (temp - 1) * m_nColumn; l++) {
				gp[b][l] = value++;
			}
			if (l < m_nColumn) {
				for (int g = l; g < m_nColumn; g++) {
					gp[b][g] = -1;
				}
			}
			b++;
		}
		return gp;
	}

	/**
	 * Small tip shell holding one centered label, shown beside the pointer by the hover handler
	 * and hidden on any move, click or key.
	 */
	private class TipWindow {
		private Shell m_Shell = null;
		private Label m_Text = null;
		private final Color TIP_COLOR_BACKGROUND = Display.getCurrent()
				.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		private final Color TIP_COLOR_FOREGROUND = Display.getCurrent()
				.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		private final Color TIP_COLOR_BACKGROUND_HC = Display.getCurrent()
				.getSystemColor(SWT.COLOR_BLACK);
		private final Color TIP_COLOR_FOREGROUND_HC = Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE);

		public TipWindow(Shell parent) {
			logger.entering(CLAZZ, "TipWindow", parent);
			// Off Windows the tip shell is kept on top.
			if (!Platform.getOS().startsWith("win")) {
				m_Shell = new Shell(parent, SWT.ON_TOP);
			} else {
				m_Shell = new Shell(parent, SWT.NONE);
			}
			m_Shell.setLayout(new FillLayout());
			m_Shell.setVisible(false);

			m_Text = new Label(m_Shell, SWT.NONE);
			m_Text.setAlignment(SWT.CENTER);
			logger.exiting(CLAZZ, "TipWindow");
		}

		public void setTipText(String tip) {
			logger.entering(CLAZZ, "setTipText", tip);
			m_Text.setText(tip);
			logger.exiting(CLAZZ, "setTipText");
		}

		/**
		 * When showing, the shell is moved, sized to its text plus 2 pixels and colored for the
		 * current contrast mode before becoming visible; hiding ignores location.
		 */
		public void showTip(boolean toShow, Point location) {
			logger.entering(CLAZZ, "showTip", new Object[] {
					Boolean.valueOf(toShow), location });
			if (toShow) {
				m_Shell.setLocation(location);

				Point size = m_Shell.computeSize(-1, -1);
				size.x += 2;
				size.y += 2;
				m_Shell.setSize(size);

				if (Display.getCurrent().getHighContrast()) {
					m_Text.setBackground(TIP_COLOR_BACKGROUND_HC);
					m_Text.setForeground(TIP_COLOR_FOREGROUND_HC);
				} else {
					m_Text.setBackground(TIP_COLOR_BACKGROUND);
					m_Text.setForeground(TIP_COLOR_FOREGROUND);
				}
			}
			m_Shell.setVisible(toShow);
			logger.exiting(CLAZZ, "showTip");
		}

		public void close() {
			logger.entering(CLAZZ, "close");
			// Shell.close disposes the tip shell unless a close listener vetoes it.
			m_Shell.close();
			logger.exiting(CLAZZ, "close");
		}
	}

	protected Shell getShell() {
		return m_PanelShell;
	}

}

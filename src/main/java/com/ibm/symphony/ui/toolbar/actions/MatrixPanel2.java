/*
 * Shows the images of a drawing action's sub-actions as a grid of labels in a small tool shell and
 * reports the chosen cell, by index, to registered selection-change listeners. The constructor
 * caches one image per sub-action, allocates colors, and calls init, which wires the shell, key,
 * focus and accessibility listeners, builds the tip window and one label per image, and hides the
 * shell. Labels get their pixel bounds and their grid Point data only when reLayout runs doLayout,
 * and the mouse, key, focus and accessibility handlers all read that data back. All handlers share
 * m_nHighlight, the flat row*m_nColumn+column index of the cell with the raised border, and
 * m_nSelection, the last committed choice.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.symphony.ui.toolbar.Activator;
import com.ibm.symphony.ui.toolbar.ToolbarManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MatrixPanel2 {

	/**
	 * Shell style used on Windows; on other platforms the constructor adds SWT.ON_TOP to it.
	 */
	private static final int CONST_SHELL_STYLE = SWT.TOOL;

    /**
     * Each color has a high-contrast twin (_HC) chosen when the display reports high contrast. The
     * plain colors are allocated with new and freed in dispose, while the _HC ones are display
     * system colors.
     */
    private Color COLOR_LIGHT_SHADOW;
    private Color COLOR_LIGHT_SHADOW_HC;

    private Color COLOR_BACKGROUND;
    private Color COLOR_BACKGROUND_HC;

    private Color COLOR_HIGHLIGHT;
    private Color COLOR_HIGHLIGHT_HC;

    private Color COLOR_SHELL_BACKGROUND;

	// shell
	private Shell m_PanelShell;

	/**
	 * One cached image per sub-action, in sub-action order. Its size is the cell count that every
	 * index bound in this class uses.
	 */
	private ArrayList m_Images;
	/**
	 * Tooltip texts indexed by the same flat cell index as m_Images.
	 */
	private String[] m_Tips;
	/**
	 * Cell size in pixels, the 18x18 image plus 2 each way, giving 20x20.
	 */
	private Point m_ImgSize;
	private TipWindow m_TipWindow;

	/**
	 * Created once on the canvas and reused by drawShadow for every border rectangle. Freed in
	 * dispose.
	 */
	private GC m_GC;

	private Canvas m_PanelCanvas;
	/**
	 * Labels in the same order as m_Images. After doLayout, each label's data is its Point(column,
	 * row).
	 */
	private ArrayList m_ObjLabel;
	/**
	 * Receivers of each committed selection. Being a set, a listener added twice is notified once.
	 */
	private Set m_ListenerSet;
	private int m_nRow;
	private int m_nColumn;
	/**
	 * Flat index of the last committed choice. Focus gain restarts the highlight from here.
	 */
	private int m_nSelection = 0;
	private int m_nHighlight = 0;
	/**
	 * False when the keyboard moved the highlight or the pointer left the highlighted cell.
	 * mouseEnter then clears that cell's border before raising the new one.
	 */
	private boolean m_bMouseInside = true;

	private Accessible m_Acc;

	private static Logger logger = Logger.getLogger(MatrixPanel2.class
			.getPackage().getName());
	private static String CLAZZ = MatrixPanel2.class.getName();

	/**
	 * Indices of the two sub-actions matched by id in the constructor, used by updateSDTextBox.
	 * Each stays 0 when no id matches.
	 */
	private int calloutIdx, textIdx;


	/**
	 * Construct a matrix panel to choose action.
	 * @param parent parent shell
	 * @param action drawing panel action
	 */
	public MatrixPanel2(Shell parent, DrawingPanelAction2 action) {
		logger.entering(CLAZZ, "MatrixPanel2", new Object[]{parent, action});

		m_ImgSize = new Point(18, 18);

		// Cell becomes 20x20, the size used by doLayout, drawShadow and getLocation.
		m_ImgSize.x += 2;
		m_ImgSize.y += 2;

		FormLayout shellLayout = new FormLayout();

        // On non-Windows platforms ON_TOP keeps the popup above other windows. Windows uses the
        // plain tool style.
        if(!(Platform.getOS().startsWith("win"))) {
        	m_PanelShell = new Shell(parent, SWT.ON_TOP | SWT.TOOL);
        } else {
        	m_PanelShell = new Shell(parent, CONST_SHELL_STYLE);
        }

		m_PanelShell.setLayout(shellLayout);

		// add image
		int imgCount = action.count();
		if (imgCount > 0) {
			for (int i=0; i<imgCount; ++i) {
				Action subAction = action.get(i);
				// The list is created on the first sub-action, so with no sub-actions m_Images
				// stays null.
				if (m_Images == null)
					m_Images = new ArrayList();

				String id = subAction.getId();

				// Remembers where these two ids sit in the sub-action order. If an id repeats, the
				// last match wins.
				if (id.equalsIgnoreCase("drawingbar.textbox.VerticalCallOuts")) { //$NON-NLS-1$
					calloutIdx = i;
				} else if (id.equalsIgnoreCase("drawingbar.textbox.VerticalText")) { //$NON-NLS-1$
					textIdx = i;
				}
				// Adding in loop order keeps image index equal to sub-action index.
				m_Images.add(ToolbarManager.cacheImage(subAction.getImageDescriptor()));
			}
		}

        // Insets the canvas by one pixel on each side, so the shell background shows as a thin
        // frame around it.
        FormData formData = new FormData();
        formData.right = new FormAttachment(100, -1);
        formData.left = new FormAttachment(0, 1);
        formData.top = new FormAttachment(0, 1);
        formData.bottom = new FormAttachment(100, -1);

		m_PanelCanvas = new Canvas(m_PanelShell, SWT.NONE);
        m_PanelCanvas.setLayoutData(formData);

        m_GC = new GC(m_PanelCanvas);
		m_Acc = m_PanelCanvas.getAccessible();

		action.getToolTipText();

        // These colors are allocated with new and must be freed in dispose. The _HC ones below
        // belong to the display.
        COLOR_LIGHT_SHADOW = new Color(Display.getCurrent(), 163, 181, 205);

        COLOR_BACKGROUND = new Color(Display.getCurrent(), 255, 255, 255);

        COLOR_HIGHLIGHT = new Color(Display.getCurrent(), 255, 255, 255);

        COLOR_LIGHT_SHADOW_HC = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

        COLOR_BACKGROUND_HC = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

        COLOR_HIGHLIGHT_HC = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

        COLOR_SHELL_BACKGROUND = new Color(Display.getCurrent(), 230, 233, 240);

        // Only the canvas background differs by contrast mode. The shell gets the same color in
        // both branches.
        if(Display.getCurrent().getHighContrast()) {
           	m_PanelCanvas.setBackground(COLOR_BACKGROUND_HC);
           	m_PanelShell.setBackground (COLOR_SHELL_BACKGROUND);
        } else {
           	m_PanelCanvas.setBackground(COLOR_BACKGROUND);
           	m_PanelShell.setBackground (COLOR_SHELL_BACKGROUND);
        }

		// Runs last because init needs the images, canvas, accessible object and colors set above.
		init();

		logger.exiting(CLAZZ, "MatrixPanel2");
	}

	/**
	 * Return an image at given index.
	 * @param index the index
	 * @return the image
	 */
	public Image getImage(int index) {
		return (Image) m_Images.get(index);
	}

	/**
	 * Return the current selection.
	 * @return the current selection
	 */
	public int getSelection() {
		return m_nSelection;
	}

	/**
	 * Re-layout the panel using given column.
	 * @param col given column
	 */
	public void reLayout(int col) {
		logger.entering(CLAZZ, "reLayout", new Integer(col));

		// Clamps the column count to the image count, so a single row has no empty cells. The rows
		// are then the ceiling of images divided by columns. For 7 images and col 3: 7/3=2, and
		// 2*3=6<7, so 3 rows. For col 10: clamped to 7, giving 1 row.
		if(col>m_Images.size())
			col = m_Images.size();

		m_nColumn = col;
		m_nRow = m_Images.size() / m_nColumn;
		if (m_nRow * m_nColumn < m_Images.size())
			++m_nRow;

		// Assigns each label its grid Point and bounds, then resizes the shell.
		doLayout();

		logger.exiting(CLAZZ, "reLayout");
	}

	/**
	 * Add a given listener to handle the selection change event.
	 * @param selectionChangeListener given selection change listener
	 */
	public void addSelectionChangeListener(MatrixPanel.SelectionChangeListener selectionChangeListener) {
		logger.entering(CLAZZ, "addSelectionChangeListener", selectionChangeListener);

		m_ListenerSet.add(selectionChangeListener);

		logger.exiting(CLAZZ, "addSelectionChangeListener");
	}

	/**
	 * Remove a given listener to handle the selection change event.
	 * @param listener given selection change listener
	 */
	public void removeSelectionChangeListener(MatrixPanel.SelectionChangeListener listener) {
		logger.entering(CLAZZ, "removeSelectionChangeListener", listener);

		m_ListenerSet.remove(listener);

		logger.exiting(CLAZZ, "removeSelectionChangeListener");
	}

	/**
	 * Show/hide this panel at given location.
	 * @param toShow if <code>true</code> show this panel, otherwise hide it
	 * @param location the location of this panel shown at
	 */
	public void show(boolean toShow, Point location) {
		logger.entering(CLAZZ, "show", new Object[]{Boolean.valueOf(toShow), location});

		// The location is set in both branches, so hiding also moves the shell.
		m_PanelShell.setLocation(location);

		if (toShow)
			Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!m_PanelShell.isDisposed()) {
							m_PanelShell.setVisible(true);
							m_PanelShell.setFocus();
						}
					}
				});
		else
			m_PanelShell.setVisible(false);

		logger.exiting(CLAZZ, "show");
	}

	/**
	 * Show/hide this panel with the same last location.
	 * @param toShow if <code>true</code> show this panel, otherwise hide it
	 */
	public void show(boolean toShow) {
		logger.entering(CLAZZ, "show", Boolean.valueOf(toShow));

		show(toShow, m_PanelShell.getLocation());

		logger.exiting(CLAZZ, "show");
	}

	/**
	 * Set this panel's title.
	 * @param title the title
	 */
	public void setTitle(String title) {
		logger.entering(CLAZZ, "setTitle", title);

		m_PanelShell.setText(title);

		logger.exiting(CLAZZ, "setTitle");
	}

	/**
	 * Release resources used by this panel.
	 */
	public void dispose() {
		logger.entering(CLAZZ, "dispose");
		// Hides the panel but does not dispose its shell; only close does that.
		if (m_PanelShell != null)
			show(false);

		// Each resource is freed and nulled, so a second dispose call skips it.
		if (m_GC != null)
			m_GC.dispose();
		if (m_TipWindow != null)
			m_TipWindow.close();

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

		if (COLOR_SHELL_BACKGROUND != null) {
	           COLOR_SHELL_BACKGROUND.dispose();
	           COLOR_SHELL_BACKGROUND = null;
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

	/**
	 * Set this panel's tooltip text of every button.
	 * @param tips tooltip text of every button
	 */
	public void setObjectTips(String[] tips) {
		logger.entering(CLAZZ, "setObjectTips", tips);

		// Stored as given. Entry i is the tip for flat cell index i.
		m_Tips = tips;

		logger.exiting(CLAZZ, "setObjectTips");
	}

	/**
	 * Close this panel. Panel has to be recreated after closing.
	 */
	public void close() {
		logger.entering(CLAZZ, "close");

		// Disposing the shell also disposes its canvas, labels and the tip window's child shell.
		m_PanelShell.dispose();

		logger.exiting(CLAZZ, "close");
	}

	/**
	 * Sets this panel to be the input focus.
	 */
	public void setFocus() {
		logger.entering(CLAZZ, "setFocus");

		m_PanelShell.setFocus();

		logger.exiting(CLAZZ, "setFocus");
	}

	private MouseTrackAdapter m_MouseTrackLsnr = new MouseTrackAdapter() {
		public void mouseEnter(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseEnter", evt);

			// Events from anything but a cell label are ignored. pos is the label's Point(column,
			// row) set by doLayout.
			if (!(evt.widget instanceof Label)) {
				return;
			}

			Label thisLbl = (Label) evt.widget;
			Point pos = (Point) thisLbl.getData();

			// A cell left raised by the keyboard or by an earlier exit is cleared first, so only
			// one cell shows the border.
			if (!m_bMouseInside) {
				m_bMouseInside = true;

				Point tmp = (Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData();
				setNormalBorder(tmp);
			}

			// Flat index: with 3 columns, pos (1, 2) gives 2*3+1=7.
			m_nHighlight = pos.y * m_nColumn + pos.x;

			setRaisedBorder(pos);
			logger.exiting(CLAZZ, "mouseEnter");
		}

		public void mouseExit(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseExit", evt);

			if (!(evt.widget instanceof Label)) {
				return;
			}

			Label thisLbl = (Label) evt.widget;
			Point pos = (Point) thisLbl.getData();

			// Leaving the highlighted cell keeps its raised border and only records that the
			// pointer is outside, so the next mouseEnter clears it.
			if (m_nHighlight == pos.y * m_nColumn + pos.x) {
				m_bMouseInside = false;
				return;
			}

			setNormalBorder(pos);

			logger.exiting(CLAZZ, "mouseExit");
		}

		public void mouseHover(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseHover", evt);

			if (!(evt.widget instanceof Label)) {
				return;
			}

			Label thisLbl = (Label) evt.widget;
			Point pos = (Point) thisLbl.getData();
			int index = pos.y * m_nColumn + pos.x;

			// A tip is shown only if a non-null text exists for this index; otherwise hovering
			// does nothing.
			if (m_Tips != null && index < m_Tips.length && m_Tips[index] != null) {
				m_TipWindow.setTipText(m_Tips[index]);

				int offset;

				// Shifts the tip half a cell (10 pixels) right, or left for BiDi/RTL. The point is
				// then converted from label to display coordinates.
				if(ToolbarActionFactory.isBiDi() || ToolbarActionFactory.isRTL()) {
					offset = - m_ImgSize.x / 2;
				} else {
					offset = m_ImgSize.x / 2;
				}

	            m_TipWindow.showTip(true, thisLbl.toDisplay(new Point(evt.x + offset, evt.y)));
	            logger.exiting(CLAZZ, "mouseHover");
	            return;
	        }
		}
	};

    private MouseListener m_MouseLsnr = new MouseAdapter() {
    	public void mouseUp(MouseEvent evt) {
    		logger.entering(CLAZZ, "mouseUp", evt);

    		// Every release hides the tip first, even one that selects nothing.
    		if (m_TipWindow != null) {
    			m_TipWindow.showTip(false, new Point (0, 0));
    		}

    		if (!(evt.widget instanceof Label)) {
				return;
			}

    		// On mirrored layouts outside Windows and macOS the reported x is flipped, so the
    		// bounds test below sees a positive x.
    		if((ToolbarActionFactory.isBiDi() || ToolbarActionFactory.isRTL()) &&
    			!(Platform.getOS().startsWith("win")) && !Platform.getOS().equals("macosx")) { //$NON-NLS-1$
    			evt.x = -evt.x;
    		}

    		// A release outside the label is dragged off it, so it selects nothing.
    		Point size = ((Label) evt.widget).getSize();
    		if (evt.x < 0 || evt.y < 0 || evt.x >= size.x || evt.y >= size.y) {
    			return;
    		}

    		// The choice is taken from m_nHighlight, which mouseEnter set, not from the released
    		// label. false tells listeners the mouse made the choice.
    		m_nSelection = m_nHighlight;

    		notifySelectionChanged(false);
    		logger.exiting(CLAZZ, "mouseUp");
    	}
    };

    private MouseMoveListener m_MouseMoveLsnr = new MouseMoveListener() {
		public void mouseMove(MouseEvent evt) {
			logger.entering(CLAZZ, "mouseHover", evt);
			// Any pointer motion over a label hides the tip. mouseHover shows it again once the
			// pointer rests.
			m_TipWindow.showTip(false, new Point(0, 0));
			logger.exiting(CLAZZ, "mouseHover");
		}
    };

    /**
     * Produce a raised border on a given button.
     * @param pos position of the given button
     */
    private void setRaisedBorder(Point pos) {
    	logger.entering(CLAZZ, "setRaisedBorder", pos);

		// The border color follows the current contrast mode, checked on each call.
		if(Display.getCurrent().getHighContrast()) {
    		drawShadow(pos, COLOR_LIGHT_SHADOW_HC, 1);
		} else {
        	drawShadow(pos, COLOR_LIGHT_SHADOW, 1);
		}

    	logger.exiting(CLAZZ, "setRaisedBorder");
    }

    /**
     * Clear the raised border on a given button.
     * @param pos position of the given button
     */
    private void setNormalBorder(Point pos) {
    	logger.entering(CLAZZ, "setNormalBorder", pos);

		// Painting the border in the background color erases a raised border.
		if(Display.getCurrent().getHighContrast()) {
    		drawShadow(pos, COLOR_BACKGROUND_HC, 0);
		} else {
        	drawShadow(pos, COLOR_BACKGROUND, 0);
		}

    	logger.exiting(CLAZZ, "setNormalBorder");
    }

    /**
     * Paint the border for a button.
     * @param pos position of the button
     * @param color color of the border
     * @param which 0 for the normal border, otherwise the raised border
     */
    private void drawShadow(Point pos, Color color, int which) {
    	logger.entering(CLAZZ, "drawShadow", new Object[]{pos, color, new Integer(which)});

        // Cells are placed 24 pixels apart (20 + 4). The 22x22 rectangle at 24*col+2 encloses the
        // label that doLayout puts at 24*col+4. For column 1, row 0, the rectangle starts at (26,
        // 2).
        int x = pos.x * (m_ImgSize.x + 4) + 2;
        int y = pos.y * (m_ImgSize.y + 4) + 2;
        int width = m_ImgSize.x + 2;
        int height = m_ImgSize.y + 2;
        int arcWidth = 2;
        int arcHeight = 2;
        // The background change applies to the label at m_nHighlight, whatever pos is. Callers
        // therefore clear before changing m_nHighlight and raise after setting it.
        if (which == 0) {
        	if(Display.getCurrent().getHighContrast()) {
            	((Label) m_ObjLabel.get(m_nHighlight)).setBackground(COLOR_BACKGROUND_HC);
        	} else {
            	((Label) m_ObjLabel.get(m_nHighlight)).setBackground(COLOR_BACKGROUND);
        	}
        } else {
        	if(Display.getCurrent().getHighContrast()) {
	        	((Label) m_ObjLabel.get(m_nHighlight)).setBackground(COLOR_HIGHLIGHT_HC);
	        } else {
	        	((Label) m_ObjLabel.get(m_nHighlight)).setBackground(COLOR_HIGHLIGHT);
	        }
        }

        ((Label) m_ObjLabel.get(m_nHighlight)).redraw();
        m_GC.setForeground(color);
        m_GC.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);

    	logger.exiting(CLAZZ, "drawShadow");
    }

    private void init() {
    	// The order matters. The listener set and handlers come first, then the tip window, then
    	// defaultLayout picks the grid shape before labels exist. m_Images must be non-null here.
    	logger.entering(CLAZZ, "init");

		if (m_ListenerSet == null) {
			m_ListenerSet = new HashSet();
		}

        setShellListeners();
		handleKeyEvent();
		handleFocusEvent();
		handleAccessibleEvent();

        m_TipWindow = new TipWindow(m_PanelShell);

    	// Only computes m_nRow and m_nColumn. Label positions come later from reLayout.
    	defaultLayout();

    	if (m_ObjLabel == null) {
			m_ObjLabel = new ArrayList();
    	}

		for (int i = 0; i < m_Images.size(); ++i) {

			// Labels are created in image order, so label k shows image k.
			Label label = new Label(m_PanelCanvas, SWT.NONE);
			label.setAlignment(SWT.CENTER);
            label.addMouseTrackListener(m_MouseTrackLsnr);
			label.addMouseListener(m_MouseLsnr);
			label.addMouseMoveListener(m_MouseMoveLsnr);
			label.setImage((Image) m_Images.get(i));

			if(Display.getCurrent().getHighContrast()) {
	            label.setBackground(COLOR_BACKGROUND_HC);
	        } else {
	            label.setBackground(COLOR_BACKGROUND);
	        }

			m_ObjLabel.add(label);
		}

		// The panel starts hidden at the origin until show(true, ...) is called.
		show(false, new Point(0, 0));

    	logger.exiting(CLAZZ, "init");
    }

    private void setShellListeners() {
    	logger.entering(CLAZZ, "setShellListeners");

    	m_PanelShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent evt) {
				// Vetoes disposal on a close request and only hides the shell, so it can be shown
				// again.
				evt.doit = false;
				m_PanelShell.setVisible(false);
			}
		});

		m_PanelShell.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				// Forwards shell focus to the canvas, whose focus and key listeners drive the
				// highlight.
				m_PanelCanvas.setFocus();
			}
		});

    	logger.exiting(CLAZZ, "setShellListeners");
    }

    private void handleKeyEvent() {
		m_PanelCanvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				logger.entering(CLAZZ, "keyPressed", evt);

				if (m_TipWindow != null) {
					// Any key hides the tip.
					m_TipWindow.showTip(false, new Point(0, 0));
				}

				switch (evt.keyCode) {
				// enter key
				case SWT.CR:
					// Enter commits the highlighted cell. true tells listeners the keyboard made
					// the choice.
					m_nSelection = m_nHighlight;
					notifySelectionChanged(true);

					break;
				// ESC key
				case SWT.ESC:
					show(false, m_PanelShell.getLocation());

					break;
				// tab or right key
				case SWT.TAB:
				// Tab and Right step forward in flat order and wrap from the last cell to 0. With
				// 7 images, 6 goes to 0.
				case SWT.ARROW_RIGHT:

					setNormalBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());
					m_nHighlight++;

					if (m_nHighlight == m_Images.size())
						m_nHighlight = 0;

					m_bMouseInside = false;

					setRaisedBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());

					break;
				// down key
				case SWT.ARROW_DOWN:

					setNormalBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());
					// Down adds one row. Past the end it moves to the top of the next column
					// through (h+1) % m_nColumn. With 7 images in 3 columns: 4 goes to 7, which is
					// past the end, so 8%3=2. And 5 goes to 8, so 9%3=0.
					m_nHighlight += m_nColumn;

					if (m_nHighlight >= m_Images.size())
						m_nHighlight = (m_nHighlight + 1) % m_nColumn;

					m_bMouseInside = false;

					setRaisedBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());

					break;
				// left key
				case SWT.ARROW_LEFT:

					setNormalBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());
					m_nHighlight--;

					// Left wraps from 0 to the last cell.
					if (m_nHighlight < 0)
						m_nHighlight = m_Images.size() - 1;

					m_bMouseInside = false;

					setRaisedBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());

					break;
				// up key
				case SWT.ARROW_UP:

					setNormalBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());
					m_nHighlight -= m_nColumn;

					// From the top row, Up moves to the bottom of the previous column. In a full
					// grid, 0 wraps to the last cell. Otherwise the code adds (rows-1)*cols-1 and
					// moves up a row if that cell does not exist. With 7 images in 3x3: 1 goes to
					// 6; 2 gives 7, too far, so 4; 0 goes to 5.
					if (m_nHighlight < 0) {
						m_nHighlight += m_nColumn;

						if (m_nRow * m_nColumn == m_Images.size() && m_nHighlight == 0)
							m_nHighlight = m_Images.size() - 1;
						else {
							m_nHighlight += (m_nRow - 1) * m_nColumn - 1;
							if (m_nHighlight >= m_Images.size())
								m_nHighlight -= m_nColumn;
						}
					}

					m_bMouseInside = false;

					setRaisedBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());

					break;
				}

				// After every key, assistive tools are told of the change, and focus moves to
				// child id m_nHighlight.
				m_Acc.selectionChanged();
				m_Acc.setFocus(m_nHighlight);

				logger.exiting(CLAZZ, "keyPressed");
			}
		});
	}

    private void notifySelectionChanged(boolean bKey) {
    	logger.entering(CLAZZ, "notifySelectionChanged", Boolean.valueOf(bKey));

    	// All listeners get the same committed index and the keyboard/mouse flag.
    	Iterator it = m_ListenerSet.iterator();

		while (it.hasNext()) {
			MatrixPanel.SelectionChangeListener listener = (MatrixPanel.SelectionChangeListener) it.next();

			listener.selectionChanged(m_nSelection, bKey);
		}

    	logger.exiting(CLAZZ, "notifySelectionChanged");
    }

	private void handleFocusEvent() {
        m_PanelCanvas.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
            	logger.entering(CLAZZ, "focusGained", evt);

                // Gaining focus restores the highlight to the last selection. The mouse flag is
                // cleared so a later mouseEnter removes this border.
                m_nHighlight = m_nSelection;
            	m_bMouseInside = false;
            	setRaisedBorder((Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData());

            	logger.exiting(CLAZZ, "focusGained");
            }

            public void focusLost(FocusEvent evt) {
            	logger.entering(CLAZZ, "focusLost", evt);

            	// Losing focus hides the panel and clears the highlighted cell's border.
            	show(false);
            	setNormalBorder((Point)((Label) m_ObjLabel.get(m_nHighlight)).getData());

            	logger.exiting(CLAZZ, "focusLost");
            }
        });
    }

	private void handleAccessibleEvent() {
		logger.entering(CLAZZ, "handleAccessibleEvent");

		// Name, description and help all report the tip of the highlighted cell, so m_Tips must
		// cover that index.
		m_Acc.addAccessibleListener(new AccessibleListener() {

			public void getDescription(AccessibleEvent evt) {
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

		m_Acc.addAccessibleControlListener(new AccessibleControlListener() {

			public void getChild(AccessibleControlEvent evt) {
			}

			public void getChildAtPoint(AccessibleControlEvent evt) {
			}

			public void getChildCount(AccessibleControlEvent evt) {
			}

			public void getChildren(AccessibleControlEvent evt) {
			}

			public void getDefaultAction(AccessibleControlEvent evt) {
			}

			public void getFocus(AccessibleControlEvent evt) {
			}

			public void getLocation(AccessibleControlEvent evt) {
				logger.entering(CLAZZ, "getLocation", evt);

				// Reports bounds only for an in-range highlight. The box is 21x21 at 24*col+4 in
				// canvas coordinates, converted to display coordinates; for column 1 that is x=28.
				if (m_nHighlight >= 0 && m_nHighlight < m_Images.size()) {
					Point pt = (Point) ((Label) m_ObjLabel.get(m_nHighlight)).getData();
					int x = pt.x * (m_ImgSize.x + 4) + 4;
					int y = pt.y * (m_ImgSize.y + 4) + 4;
					int width = m_ImgSize.x + 1;
					int height = m_ImgSize.y + 1;

					evt.x = m_PanelCanvas.toDisplay(x, y).x;
					evt.y = m_PanelCanvas.toDisplay(x, y).y;
					evt.width = width;
					evt.height = height;
				}

				logger.exiting(CLAZZ, "getLocation");
			}

			public void getRole(AccessibleControlEvent evt) {
				// Every query reports a list-item role and the same fixed state set, whatever cell
				// is highlighted.
				evt.detail = ACC.ROLE_LISTITEM;
			}

			public void getSelection(AccessibleControlEvent evt) {
			}

			public void getState(AccessibleControlEvent evt) {
				evt.detail = ACC.STATE_SELECTED | ACC.STATE_FOCUSED | ACC.STATE_FOCUSABLE | ACC.STATE_SELECTABLE;
			}

			public void getValue(AccessibleControlEvent evt) {
			}
		});

		logger.exiting(CLAZZ, "handleAccessibleEvent");
	}

	private void doLayout() {
		logger.entering(CLAZZ, "doLayout");

		// k walks labels in row-major order and stops when images run out, so the last row may be
		// partial. Label j in a row sits at x = 24*j+4; for j=2, x=52.
		int k = 0;

		for (int i = 0; i < m_nRow; ++i) {

			for (int j = 0; j < m_nColumn; ++j) {
				if (k >= m_Images.size())
					break;
                ((Label) m_ObjLabel.get(k)).setData(new Point(j, i));
                ((Label) m_ObjLabel.get(k++)).setBounds(j * m_ImgSize.x + j * 4 + 4,
                			i * m_ImgSize.y + i * 4 + 4, m_ImgSize.x, m_ImgSize.y);
            }
        }

        // The shell is resized to its preferred size plus 4 pixels and moved to (0, 0).
        Point preferSize = m_PanelShell.computeSize(-1, -1);
        m_PanelShell.setBounds(0, 0, preferSize.x + 4, preferSize.y + 4);

        logger.exiting(CLAZZ, "doLayout");
    }

	private void defaultLayout() {
		logger.entering(CLAZZ, "defaultLayout");

		// assume there is not too many images
		m_nRow = (int) Math.sqrt(m_Images.size());

		if (m_nRow * m_nRow == m_Images.size()) {
			m_nColumn = m_nRow;
		} else {
			m_nColumn = m_nRow + 1;
			if (m_nColumn * m_nRow < m_Images.size())
				++m_nRow;
		}

		logger.exiting(CLAZZ, "defaultLayout");
	}

	/**
	 * Hand-made tooltip: a separate child shell of the panel holding one centered label.
	 */
	private class TipWindow {
		private Shell m_Shell;
		private Label m_Text;

	    /**
	     * System colors owned by the display, so they are never disposed here.
	     */
	    private final Color TIP_COLOR_BACKGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
	   	private final Color TIP_COLOR_FOREGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_FOREGROUND);

	    private final Color TIP_COLOR_BACKGROUND_HC = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	   	private final Color TIP_COLOR_FOREGROUND_HC = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		/**
		 * Create a tooltip with certain owner.
		 * @param parent parent control
		 */
		public TipWindow(Shell parent) {
			logger.entering(CLAZZ, "TipWindow", parent);
			// Non-Windows platforms add ON_TOP so the tip stays above the panel.
			if (!(Platform.getOS().startsWith("win"))) {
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

		/**
		 * Set the tooltip text.
		 * @param tip the tooltip text
		 */
		public void setTipText(String tip) {
			logger.entering(CLAZZ, "setTipText", tip);

			m_Text.setText(tip);

			logger.exiting(CLAZZ, "setTipText");
		}

		/**
		 * Show/hide this tooltip at given location.
		 * @param toShow if <code>true</code> show this tip, otherwise hide it
		 * @param location the location of this tip shown at
		 */
		public void showTip(boolean toShow, Point location) {
			logger.entering(CLAZZ, "showTip", new Object[]{Boolean.valueOf(toShow), location});

			if (toShow) {
				m_Shell.setLocation(location);

				// Sized to the label's preferred size plus 2 each way. Colors are reapplied on
				// each show, so a contrast-mode change is picked up. Hiding keeps the text and
				// location.
				Point size = m_Shell.computeSize(-1, -1);
				size.x += 2;
				size.y += 2;

				m_Shell.setSize(size);

				if(Display.getCurrent().getHighContrast()) {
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

		/**
		 * Close this tooltip.
		 */
		public void close() {
			logger.entering(CLAZZ, "close");

			m_Shell.close();

			logger.exiting(CLAZZ, "close");
		}
	}

	/**
	 * Reads the boolean UI preference "Asian_Language_Support" (default false) and enables or
	 * disables the two labels recorded by the constructor.
	 */
	public void updateSDTextBox() {
		// should disable callout and text box if asian language is not enabled
		boolean isALGEnabled = Activator.getUIPrefStore().getBoolean("Asian_Language_Support", false);
		setImageEnable(calloutIdx, isALGEnabled);
		setImageEnable(textIdx, isALGEnabled);
	}

	/**
	 * idx is a flat cell index. Labels exist only after the constructor's init has run.
	 */
	public void setImageEnable(int idx, boolean isEnabled) {
		((Label) m_ObjLabel.get(idx)).setEnabled(isEnabled);
	}

	/**
	 * Exposes the panel's shell, for example to position or parent other windows.
	 */
	protected Shell getShell() {
		return m_PanelShell;
	}
}

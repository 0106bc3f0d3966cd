/*
 * Puts an editable drop-down of slide counts from 1 to 15 on a toolbar and sends the chosen count
 * to the frame's .uno:PagesPerRow dispatcher as the argument PagesPerRow. setInitializationData
 * registers the item and starts the state listener, and fill builds the combo. Typed keys, list
 * selection and the chevron menu each pass text through checkRules, which clamps it into 1..15,
 * before changeSlidesPerRow dispatches it. State coming back through update and setValue selects
 * item count minus one. After typing, adjustSelection puts the caret back at the offset the verify
 * listener recorded.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.beans.PropertyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SlidesPerRowContributionItem extends ToolbarContributionItem implements IExecutableExtension {

    /**
     * Compared against KeyEvent.keyCode in the key listener; a release of any of these four arrow
     * keys leaves isAdjust false, so setValue does not move the caret afterwards.
     */
    private static long KEY_UP = SWT.ARROW_UP;
    private static long KEY_DOWN = SWT.ARROW_DOWN;
    private static long KEY_LEFT = SWT.ARROW_LEFT;
    private static long KEY_RIGHT = SWT.ARROW_RIGHT;
    private static final int KEY_BACKSPACE = SWT.BS;
    private static final int KEY_DEL = SWT.DEL;

    public static final String UNO_COMMAND_ID = ".uno:PagesPerRow";

    /**
     * Last count dispatched, starting at 4; a key release that parses to this same count only
     * reselects its item instead of dispatching again.
     */
    private int oldSlidesNum = 4;

    final String slides = ToolbarActionFactory.getResourceString("sd.slideperrow.slides");
    final String slide = ToolbarActionFactory.getResourceString("sd.slideperrow.slide");
    final String tooltipName = ToolbarActionFactory.getResourceString("sd.SlideperRow");

    /**
     * Caret offset where the first text change since the last adjustSelection began; while
     * isModified is true, later verify events leave it alone.
     */
    private int modifiedPos;
    protected boolean isModified = false;
    /**
     * Set by the key listener: isBackspace when the released key was Backspace or Delete, isAdjust
     * when it was not an arrow key; a list selection clears isAdjust.
     */
    private boolean isBackspace = false;
    private boolean isAdjust = false;

    private Control control = null;
    private SToolItem ti = null;
    private Combo combo = null;
    private ToolbarState toolbarState = null;
    /**
     * Scratch values of checkRules, overwritten on every parse.
     */
    private Integer parsedSlides;
    private int parsedValue;

    private static Logger logger = Logger.getLogger(SlidesPerRowContributionItem.class.getPackage().getName());
    private static String CLAZZ = SlidesPerRowContributionItem.class.getName();

    public SlidesPerRowContributionItem() {
    }

    public SlidesPerRowContributionItem(String id) {
        super(id);
    }

    @Override
    public void fill(SToolBar parent, int index) {
        logger.entering(CLAZZ, "fill", new Object[]{parent, new Integer(index)});
        // Only a non-null control gets a tool item; a SWT.SEPARATOR item is the style that can
        // host a control, and its width is the combo's preferred width.
        if ((control = createControl(parent)) != null) {
            ti = new SToolItem(parent, SWT.SEPARATOR, index);
            ti.setWidth(control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
            ti.setControl(control);
        }
        logger.exiting(CLAZZ, "fill");
    }

    protected Control createControl(Composite parent) {
        logger.entering(CLAZZ, "createControl", parent);
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.NONE) {

            // Left empty so SWT accepts this anonymous Combo subclass instead of throwing on
            // subclassing.
            protected void checkSubclass() {

            }

            // Only the two-argument form is overridden; it reports two pixels less height and the
            // same width.
            public Point computeSize(int wHint, int hHint) {

                Point p = super.computeSize(wHint, hHint);
                p.y -= 2;
                return p;
            }
        };

        initCombo(combo);

        combo.setVisibleItemCount(combo.getItemCount());
        combo.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent event) {
            }

            // Runs on release, so the combo text already holds the typed character when it is
            // parsed.
            public void keyReleased(KeyEvent event) {
                isBackspace = false;
                isAdjust = true;
                if (event.keyCode == KEY_UP ||
                    event.keyCode == KEY_DOWN ||
                    event.keyCode == KEY_LEFT ||
                    event.keyCode == KEY_RIGHT) {
                    isAdjust = false;
                } else if (event.keyCode == KEY_BACKSPACE || event.keyCode == KEY_DEL) {
                    isBackspace = true;
                }
                // Only Backspace, Delete, up, down and the digit keys '0' to '9' (key codes 0x30
                // to 0x39) can dispatch; left, right and other keys only set the flags above.
                if (event.keyCode == KEY_BACKSPACE || event.keyCode == KEY_DEL || event.keyCode == KEY_UP || event.keyCode == KEY_DOWN || (event.keyCode < 0x3A && event.keyCode > 0x2F)) {
                    String value = ((Combo)event.widget).getText().trim();
                    Integer slidesNum = checkRules(value);
                    if (slidesNum == null) {
                        return;
                    }
                    // An unchanged count skips the dispatch, and selecting index count minus one
                    // puts the full item text for that count back in place of what was typed.
                    if (oldSlidesNum == slidesNum.intValue()) {
                        ((Combo)event.widget).select(oldSlidesNum - 1);
                        return;
                    }
                    oldSlidesNum = slidesNum.intValue();
                    changeSlidesPerRow(slidesNum);
                }
            }
        });

        combo.addSelectionListener(new SelectionAdapter() {
            // Choosing from the list dispatches even when the count equals oldSlidesNum, and
            // clearing isAdjust keeps setValue from moving the caret on the state update that
            // follows.
            public void widgetSelected(SelectionEvent e) {
                isAdjust = false;
                String value = combo.getText().trim();
                Integer slidesNum = checkRules(value);
                if (slidesNum == null) {
                    return;
                }
                oldSlidesNum = slidesNum.intValue();
                changeSlidesPerRow(slidesNum);
            }
        });

        combo.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                // Only the first change after the last adjustSelection is recorded, so a run of
                // edits keeps its starting offset.
                if (!isModified) {
                    modifiedPos = event.start;
                    isModified = true;
                }
            }
        });
        logger.exiting(CLAZZ, "createControl");
        return combo;
    }

    /**
     * Returns null for empty text or text not starting with a digit, otherwise a count in 1..15.
     * For example "0" gives 1, "20" gives 15, "7x" gives 7, and an item text such as "12 "
     * followed by the word is cut to "12 ", trimmed and parsed as 12.
     */
    protected Integer checkRules(String value) {
        logger.entering(CLAZZ, "checkRules", value);
        int length = value.length();
        if (length > 0 && !isNumericAt(value, 0))
            return null;
        // Texts of one or two characters are parsed whole, or as their first digit when the second
        // is not one. Longer texts are cut to their first three characters and parsed up to the
        // end of the leading digits, so "123" gives 15.
        switch (length) {
        case 0:
            return null;
        case 1:
        case 2:
            value = value.trim();
            if (value.length() > 0 && isNumeric(value))
                parsedSlides = new Integer(value);
            else
                parsedSlides = new Integer(value.substring(0, 1));
            // Out-of-range values are clamped rather than rejected: "0" and "00" give 1, "16" to
            // "99" give 15.
            parsedValue = parsedSlides.intValue();
            if (parsedValue > 0 && parsedValue < 16)
                return parsedSlides;
            if (parsedValue <= 0)
                return new Integer(1);
            if (parsedValue >= 16)
                return new Integer(15);
            return null;
        default:
            // Keeping three characters at most also bounds the number to three digits, so the
            // Integer parse cannot overflow.
            value = value.substring(0, 3).trim();
            if (value.length() > 0) {
                // pos is at least 0 here because the trimmed text is non-empty and starts with a
                // digit; pos + 1 is the number of leading digits.
                int pos = isNumericUntil(value);
                if (pos < 0) {
                    return null;
                }
                parsedSlides = new Integer(value.substring(0, pos + 1));
                parsedValue = parsedSlides.intValue();
                if (parsedValue > 0 && parsedValue < 16)
                    return parsedSlides;

                if (parsedValue <= 0)
                    return new Integer(1);
                if (parsedValue >= 16) {
                    return new Integer(15);
                }
                return new Integer(value);

            }
            logger.exiting(CLAZZ, "checkRules", value);
            return null;

        }
    }

    /**
     * Returns the index of the last digit in the leading run of digits, checking from index 1 on,
     * or -1 for a null or empty text.
     * 
     * @param text
     * @return
     */
    public static int isNumericUntil(String text) {
        logger.entering(CLAZZ, "isNumericUntil", text);
        if (text == null) {
            return -1;
        }

        // Starting at 1 skips index 0, which checkRules has already checked; the loop stops at the
        // first non-digit or at the end, where isNumericAt returns false, so "12 " gives 1 and
        // "123" gives 2.
        int i = 0;
        do {
            i++;
            if (i > text.length()) {
                logger.exiting(CLAZZ, "isNumericUntil");
                return -1;
            }
        } while (isNumericAt(text, i));
        return --i;
    }

    /**
     * Checks each character from the end; an empty string has nothing to fail and returns true.
     */
    public static boolean isNumeric(String text) {
        logger.entering(CLAZZ, "isNumeric", text);
        if (text == null) {
            return false;
        }

        for (int i = text.length(); --i >= 0;) {
            if (!isNumericAt(text, i)) {
                return false;
            }
        }
        logger.exiting(CLAZZ, "isNumeric");
        return true;
    }

    /**
     * Returns false for null text or a position outside the string, so callers may probe one past
     * the end; Character.isDigit accepts any Unicode decimal digit, not only ASCII.
     */
    public static boolean isNumericAt(String text, int pos) {
        logger.entering(CLAZZ, "isNumericAt", new Object[]{text, new Integer(pos)});
        if (text == null) {
            return false;
        }

        if (pos < 0 || pos >= text.length())
            return false;

        if (!Character.isDigit(text.charAt(pos)))
            return false;

        logger.exiting(CLAZZ, "isNumericAt");
        return true;
    }

    /**
     * Sends one PropertyValue named PagesPerRow with the count; toolbarState must already have
     * been set by setInitializationData or update, since its frame is read without a check.
     */
    protected void changeSlidesPerRow(Integer rows) {
        logger.entering(CLAZZ, "changeSlidesPerRow", rows);
        Frame xFrame = toolbarState.getFrame();

        Dispatcher dis = xFrame.getDispatch(".uno:PagesPerRow");
        PropertyValue propertyValues[] = new PropertyValue[1];
        propertyValues[0] = new PropertyValue();
        propertyValues[0].Name = "PagesPerRow";
        propertyValues[0].Value = rows;
        dis.dispatch(propertyValues);
        if (rows == null) {
            return;
        }
        logger.exiting(CLAZZ, "changeSlidesPerRow");
    }

    /**
     * Places the caret after a state update that followed typing. At recorded offsets 0 and 1,
     * unless Backspace or Delete was released, the prefix increment moves both the stored offset
     * and the caret one further, past the typed digit: typing at 0 puts the caret at 1. Otherwise
     * the caret stays at the offset. Clearing isModified lets the next edit record a new one.
     */
    private void adjustSelection(Integer slides) {
        logger.entering(CLAZZ, "adjustSelection", slides);

        if (modifiedPos <= 1 && !isBackspace)
            combo.setSelection(new Point(++modifiedPos, modifiedPos));
        else
            combo.setSelection(new Point(modifiedPos, modifiedPos));

        isModified = false;

        logger.exiting(CLAZZ, "adjustSelection");
    }

    /**
     * initialize the combobox
     */
    private void initCombo(Combo comboBox) {
        logger.entering(CLAZZ, "initCombo", comboBox);
        // items are only added when not in BIDI sign order (Arabic and Hebrew)
        if (!isBIDISignOrder()) {
            // Item i holds count i + 1; setValue and the key listener select index count minus
            // one, and checkRules reads the count back from the leading digits of the item text.
            combo.add("1 " + slide);
            combo.add("2 " + slides);
            combo.add("3 " + slides);
            combo.add("4 " + slides);
            combo.add("5 " + slides);
            combo.add("6 " + slides);
            combo.add("7 " + slides);
            combo.add("8 " + slides);
            combo.add("9 " + slides);
            combo.add("10 " + slides);
            combo.add("11 " + slides);
            combo.add("12 " + slides);
            combo.add("13 " + slides);
            combo.add("14 " + slides);
            combo.add("15 " + slides);

            combo.setToolTipText(tooltipName);
        }
        logger.exiting(CLAZZ, "initCombo");
    }

    /**
     * Sets the id to the UNO command in every case, but only a parent element named controlSet
     * registers the item with that control set for the active window and starts the toolbar state
     * listening for .uno:PagesPerRow, whose changes arrive through update.
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        logger.entering(CLAZZ, "setInitializationData", new Object[]{config, propertyName, data});
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        Object parent = config.getParent();

        setId(UNO_COMMAND_ID);
        if (parent instanceof IConfigurationElement) {
            IConfigurationElement parentConfig = (IConfigurationElement)parent;
            if ("controlSet".equals(parentConfig.getName())) {
                controlSetId = parentConfig.getAttribute("id");

                ControlSet toolbar = ToolbarManager.getInstance().getControlSet(controlSetId);
                toolbar.addContributionItem(window, this);

                toolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
                toolbarState.initializeStateListener(window, controlSetId, UNO_COMMAND_ID);
            }
        }
        logger.exiting(CLAZZ, "setInitializationData");
    }

    /**
     * get type of the contribution item
     * 
     * @return ComplexUNOCommand
     */
    public String getType() {
        return "ComplexUNOCommand";
    }

    /**
     * get the UNO command id
     * 
     * @return UNOCommandID
     */
    public String getUnoCommandId() {
        return UNO_COMMAND_ID;
    }

    /**
     * Arabic & Hebrew with OS encoding CP1256 has a different behavior of key input.
     * 
     * @return
     */
    public boolean isBIDISignOrder() {
        logger.entering(CLAZZ, "isBIDISignOrder");
        boolean ret = false;
        String platLocal = Platform.getNL();
        String sysLocal = System.getProperty("file.encoding", "");
        // Both must hold: the JVM file encoding is CP1256 and the platform locale starts with ar,
        // he or iw.
        if (sysLocal.equalsIgnoreCase("CP1256") && (platLocal.startsWith("ar") || platLocal.startsWith("he") || platLocal.startsWith("iw"))) {
            ret = true;
        }
        logger.exiting(CLAZZ, "isBIDISignOrder", Boolean.valueOf(ret));
        return ret;
    }

    /**
     * set value of the combo
     * 
     * @param commandState
     */
    public void setValue(CommandState commandState) {
        // Does nothing before fill or after disposal, and applies only Integer states. State n
        // selects index n - 1. SWT's Combo.select ignores an index out of range, such as one
        // coming from 0 or from above 15.
        logger.entering(CLAZZ, "setValue", commandState);
        if (combo == null || combo.isDisposed()) {
            return;
        }
        if (commandState != null && commandState.getState() instanceof Integer) {
            combo.select(((Integer)commandState.getState()).intValue() - 1);
            if (isAdjust) {
                adjustSelection((Integer)commandState.getState());
            }
            logger.exiting(CLAZZ, "setValue");
            return;
        }
    }

    /**
     * if it is a separator
     * 
     * @return true/false
     */
    public boolean isSeparator() {
        return false;
    }

    /**
     * update handler
     * 
     * @param toolbarState
     */
    public void update(ToolbarState toolbarState) {
        logger.entering(CLAZZ, "update", toolbarState);
        this.toolbarState = toolbarState;
        // States are keyed by the control set id followed directly by the UNO command id.
        CommandState commandState = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
        if (commandState != null) {
            setValue(commandState);
        }
        logger.exiting(CLAZZ, "update");
    }

    @Override
    public IAction getAction() {
        // The superclass result is discarded; the chevron menu action is returned instead.
        super.getAction();
        return createChevronMenuAction();
    }

    /**
     * Fill the drop-down menu of chevron button when necessary, e.g. resize toolbar to right-side panel
     */
    private IAction createChevronMenuAction() {
        // Builds one menu action per combo item, labelled and tooltipped with the item text,
        // inside a DropDownAction titled with the tooltip; returns null before fill has built the
        // combo or after it is disposed.
        logger.entering(CLAZZ, "createChevronMenuAction");
        if (combo == null || combo.isDisposed()) {
            logger.exiting(CLAZZ, "createChevronMenuAction");
            return null;
        }
        String[] items = combo.getItems();
        List menuList = new ArrayList();

        for (int i = 0; i < items.length; i++) {
            Action action = new Action() {
                public void run() {
                    String text = getText().trim();
                    // Every item text starts with its count, so checkRules returns non-null here;
                    // an item beginning "7 " runs with 7.
                    Integer slidesNum = checkRules(text);
                    oldSlidesNum = slidesNum.intValue();
                    changeSlidesPerRow(slidesNum);
                }
            };
            action.setText(items[i]);
            action.setToolTipText(items[i]);
            menuList.add(new ActionContributionItem(action));
        }
        DropDownAction curAction = new DropDownAction(null, menuList);
        curAction.setText(tooltipName);
        curAction.setToolTipText(tooltipName);

        return curAction;
    }

}

/*
 * Provides a zoom combo box for the toolbar, hosted in a separator tool item. It offers six preset
 * percentages and three named fit modes. Typed text (on Enter) and selections both go to
 * changeZoom. That method either sends a named zoom type or checks and clamps a percentage, then
 * dispatches the zoom command through the current frame. Document state comes back through update
 * and setValue, which show the reported type and value in the combo. setInitializationData must
 * run first: it registers the item with its control set, records the toolbar state and sets the
 * min and max percentages. The fields val, minValue, maxValue, toolbarState and combo are shared
 * across all of these methods.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.common.SEditorUtil;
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
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ZoomContributionItem extends ToolbarContributionItem implements
		IExecutableExtension {

	/**
	 * Null until fill runs createControl.
	 */
	Combo combo = null;
	/**
	 * These localized labels are the combo's named entries, its data keys and the strings
	 * changeZoom compares input against.
	 */
	final String ZoomName = ToolbarActionFactory
			.getResourceString("globalbar.impress.Zoom");//$NON-NLS-1$
	final String ZoomOptimal = ToolbarActionFactory
			.getResourceString("globalbar.impress.ZoomOptimal");//$NON-NLS-1$
	final String ZoomPageWidth = ToolbarActionFactory
			.getResourceString("globalbar.impress.ZoomPageWidth");//$NON-NLS-1$
	final String ZoomEntirePage = ToolbarActionFactory
			.getResourceString("globalbar.impress.ZoomEntirePage");//$NON-NLS-1$

	private IConfigurationElement config = null;
	/**
	 * Hides the superclass field of the same name; setInitializationData sets this one.
	 */
	protected IWorkbenchWindow window = null;

	// document zoom bar
	public static final String UNO_COMMAND_ID = ".uno:Zoom"; //$NON-NLS-1$

	private Control control = null;

	private SToolItem ti = null;

	private ToolbarState toolbarState;

	/**
	 * Last known zoom percentage, set from user input by checkValue or from document state by
	 * setValue.
	 */
	private int val;
	/**
	 * Both stay 0 until setBundary runs.
	 */
	private short minValue;
	private short maxValue;

	/**
	 * True between a key press and its release; off macOS, selection events in that span are
	 * ignored, and Enter is handled on key release instead.
	 */
	protected boolean bInKeyPressed = false;
	private static Logger logger = Logger.getLogger(
			ZoomContributionItem.class.getPackage().getName());

	private static String CLAZZ = ZoomContributionItem.class.getName();

	// Needed for creation as an executable extension.
	public ZoomContributionItem() {

	}

	public ZoomContributionItem(String id) {
		super(id);
	}

	/**
	 * Strips '%', keeps only digits, parses a short and clamps it to [minValue, maxValue]. It
	 * returns true only when the clamped value differs from val. For example, with writer bounds
	 * 20–600 and val 100, "700%" becomes 600, val becomes 600 and the result is true. "abc" or an
	 * overflowing "99999" throws NumberFormatException and returns false. The combo text is
	 * refreshed to show val in every case.
	 */
	private boolean checkValue(String value) {
		boolean isChanged = true;

		String num = processText(value.replace('%', ' ').trim());
		try {
			short input = Short.parseShort(num);
			if (input < minValue)
				input = minValue;
			else if (input > maxValue)
				input = maxValue;
			if(input == val)
				isChanged = false;
			else
				val = input;
		} catch (NumberFormatException e) {
			isChanged = false;
			logger.warning("Invalid input into Zoom. " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
		String textValue = String.valueOf(val);
		// Data keys are the plain numbers, so val 150 selects preset index 4 and no typed text is
		// kept.
		Integer index = (Integer) combo.getData(textValue);
		if (index != null) {
			combo.select(index);
		} else {
			// Sign-before-number locales use the localized template, with $(ARG1) replaced by the
			// number.
			if(isBIDISignOrder() || SEditorUtil.isTRK()) {
				String text = ToolbarActionFactory
						.getResourceString("statusbar.writer.zoom"); //$NON-NLS-1$
				text = text.replaceAll("\\$\\(ARG1\\)", textValue);			
				combo.setText(text);
			}else
				combo.setText(String.valueOf(val) + "%"); //$NON-NLS-1$	
		}

		return isChanged;
	}

	// keep only the digits of the input
	private String processText(String str) {
		if (null != str && str.length() > 1) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {

				char c = str.charAt(i);
				if (Character.isDigit(c)) {
					buf.append(c);
					c = 0x0006;
				}
			}
			return buf.toString();
		} else
			return str;
	}

	/**
	 * Writer gets 20–600, presentation 5–3000, and every other document type 20–400.
	 */
	private void setBundary(ToolbarState ts) {
		if (ts.getDocumentType().equals("writer")) { //$NON-NLS-1$
			minValue = 20;
			maxValue = 600;
		} else if (ts.getDocumentType().equals("presentation")) { //$NON-NLS-1$
			minValue = 5;
			maxValue = 3000;
		} else {
			minValue = 20;
			maxValue = 400;
		}
	}

	/**
	 * Named labels are matched without regard to case and send types 1, 3 and 2 with -32768 as the
	 * value. Other text sends type 0 only when checkValue reports a change, so entering the
	 * current value again sends nothing. Focus then returns to the current document viewer in
	 * every case.
	 */
	public void changeZoom(String value) {
		logger.entering(CLAZZ, "changeZoom", value); //$NON-NLS-1$

		if (value.equalsIgnoreCase(this.ZoomOptimal)) {
			this.setZoom((short) 1, -32768);
		} else if (value.equalsIgnoreCase(this.ZoomPageWidth)) {
			this.setZoom((short) 3, -32768);
		} else if (value.equalsIgnoreCase(this.ZoomEntirePage)) {
			this.setZoom((short) 2, -32768);
		} else {
			if(checkValue(value))
				this.setZoom((short) 0, this.val);
		}
		ToolbarStateManager.getInstance().getCurrentDocViewer().getControl()
				.setFocus();
		logger.exiting(CLAZZ, "changeZoom"); //$NON-NLS-1$
	}

	/**
	 * Item order is fixed: six percentages at indexes 0–5, then optimal at 6, page width at 7 and
	 * entire page at 8. The data map mirrors these indexes, and setValue's hard-coded select calls
	 * rely on this order.
	 */
	private void initCombo(Combo combo) {
		logger.entering(CLAZZ, "initCombo", combo); //$NON-NLS-1$

		// These locales show the percent sign before the number.
		if (isBIDISignOrder() || SEditorUtil.isTRK()) {
			combo.add("%25"); //$NON-NLS-1$
			combo.add("%50"); //$NON-NLS-1$
			combo.add("%75"); //$NON-NLS-1$
			combo.add("%100"); //$NON-NLS-1$
			combo.add("%150"); //$NON-NLS-1$
			combo.add("%200"); //$NON-NLS-1$
		} else {
			combo.add("25%"); //$NON-NLS-1$
			combo.add("50%"); //$NON-NLS-1$
			combo.add("75%"); //$NON-NLS-1$
			combo.add("100%"); //$NON-NLS-1$
			combo.add("150%"); //$NON-NLS-1$
			combo.add("200%"); //$NON-NLS-1$
		}
		combo.add(ZoomOptimal);
		combo.add(ZoomPageWidth);
		combo.add(ZoomEntirePage);

		combo.setData("25", new Integer(0)); //$NON-NLS-1$
		combo.setData("50", new Integer(1)); //$NON-NLS-1$
		combo.setData("75", new Integer(2)); //$NON-NLS-1$
		combo.setData("100", new Integer(3)); //$NON-NLS-1$
		combo.setData("150", new Integer(4)); //$NON-NLS-1$
		combo.setData("200", new Integer(5)); //$NON-NLS-1$
		combo.setData(ZoomOptimal, new Integer(6));
		combo.setData(ZoomPageWidth, new Integer(7));
		combo.setData(ZoomEntirePage, new Integer(8));

		combo
				.setToolTipText(ToolbarActionFactory
						.getResourceString("globalbar.impress.Zoom"));//$NON-NLS-1$

		// Shows the current state right away; toolbarState may still be null, which disables the
		// combo.
		this.update(this.toolbarState);

		logger.exiting(CLAZZ, "initCombo"); //$NON-NLS-1$
	}

	protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent); //$NON-NLS-1$

		// The empty checkSubclass override is what lets SWT accept this anonymous Combo subclass;
		// computeSize makes it 2 pixels shorter than the default.
		combo = new Combo(parent, SWT.DROP_DOWN) {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
			 */
			protected void checkSubclass() {
			}

			public Point computeSize(int wHint, int hHint) {
				Point p = super.computeSize(wHint, hHint);
				p.y -= 2;
				return p;
			}

		};
		initCombo(combo);
		// Shows all nine entries in the drop-down.
		combo.setVisibleItemCount(combo.getItemCount());

		combo.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				bInKeyPressed = true;
			}

			public void keyReleased(KeyEvent e) {
				bInKeyPressed = false;
				if (isEnterButton(e.keyCode)) {
					String value = ((Combo) e.widget).getText();

					changeZoom(value);
				}
			}

		});

		combo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// On macOS a selection always dispatches, even while a key is held.
				if (!Platform.getOS().equals(Platform.OS_MACOSX)) {
					if (bInKeyPressed) {
						return;
					}
				}
				String value = combo.getText();
				changeZoom(value);
			}
		});
		combo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = ZoomName;
			}
		});

		logger.exiting(CLAZZ, "createControl", combo); //$NON-NLS-1$
		return combo;
	}

	public boolean equals(Object obj) {
		// An item equals only itself.
		return obj == this;
	}

	public int hashCode() {
		// The hash stays the same when the combo is created or disposed.
		return super.hashCode();
	}

	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] { parent, index }); //$NON-NLS-1$
		// A new combo is built on each fill and placed in a separator tool item; super.fill is not
		// called, so no action button is added.
		control = createControl(parent);
		if (control != null) {
			ti = new SToolItem(parent, SWT.SEPARATOR, index);
			ti.setControl(control);
		}

		logger.exiting(CLAZZ, "fill"); //$NON-NLS-1$
	}

	public void setZoom(short zoomtype, int zoomvalue) {
		logger.entering(CLAZZ, "setZoom", new Object[] { zoomtype, zoomvalue }); //$NON-NLS-1$

		// toolbarState must already be set, since the dispatcher comes from its frame.
		Frame frame = toolbarState.getFrame();
		Dispatcher dispatcher = frame.getDispatch(UNO_COMMAND_ID);

		// Three arguments are sent: the zoom type, the zoom value and a fixed value-set constant.
		PropertyValue[] propertyvalues = new PropertyValue[3];
		propertyvalues[0] = new PropertyValue();
		propertyvalues[0].Name = "Zoom.Type"; //$NON-NLS-1$
		propertyvalues[0].Value = new Short(zoomtype);

		propertyvalues[1] = new PropertyValue();
		propertyvalues[1].Name = "Zoom.Value"; //$NON-NLS-1$
		propertyvalues[1].Value = new Integer(zoomvalue);

		propertyvalues[2] = new PropertyValue();
		propertyvalues[2].Name = "Zoom.ValueSet"; //$NON-NLS-1$
		propertyvalues[2].Value = new Short((short) 28703);

		dispatcher.dispatch(propertyvalues);

		logger.exiting(CLAZZ, "setZoom"); //$NON-NLS-1$
	}

	/**
	 * The id is always set. Control-set registration and state setup happen only when the parent
	 * element is named "controlSet". Bounds are set only when a current toolbar state exists;
	 * otherwise min and max stay 0 and checkValue clamps every input to 0.
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[] { config, propertyName, data }); //$NON-NLS-1$

		this.config = config;

		this.window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		Object parent = this.config.getParent();
		setId(UNO_COMMAND_ID);
		if (parent instanceof IConfigurationElement) {
			IConfigurationElement parentConfig = (IConfigurationElement) parent;
			if ("controlSet".equals(parentConfig.getName())) { //$NON-NLS-1$
				controlSetId = parentConfig
						.getAttribute("id"); //$NON-NLS-1$

				ControlSet toolbar = ToolbarManager.getInstance()
						.getControlSet(controlSetId);

				toolbar.addContributionItem(window, this);

				toolbarState = ToolbarStateManager.getInstance()
						.getCurrentToolbarState(window);
				if (toolbarState != null) {
					setBundary(toolbarState);
					toolbarState.initializeStateListener(this.window,
							this.controlSetId,
							UNO_COMMAND_ID);
				}
			}
		}

		logger.entering(CLAZZ, "setInitializationData"); //$NON-NLS-1$
	}

	public String getType() {
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}

	/**
	 * A null state or a disposed combo disables the combo if possible and returns without storing
	 * the state. In the OLE-active state the combo is cleared and disabled. Otherwise the state
	 * keyed by controlSetId plus the zoom command id goes to setValue.
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts); //$NON-NLS-1$

		if (ts == null || combo.isDisposed()) {
			if (!combo.isDisposed())
				combo.setEnabled(false);

			return;
		}
		toolbarState = ts;
		if (ts.isOLEActivated()) {
			combo.setText(""); //$NON-NLS-1$
			combo.setEnabled(false);

		} else {
			if (!combo.isEnabled())
				combo.setEnabled(true);
			CommandState state = ts.getState(controlSetId
					+ UNO_COMMAND_ID);
			this.setValue(state);
		}

		logger.entering(CLAZZ, "update"); //$NON-NLS-1$
	}

	/**
	 * The state must be a PropertyValue[], or the combo is disabled and deselected. "Type" and
	 * "Value" are matched without regard to case. A missing Type defaults to 0 (percentage), and a
	 * missing Value keeps the previous val. For example, Type 0 with Value 75 selects index 2
	 * ("75%"), while Value 120 has no key and shows "120%".
	 */
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event); //$NON-NLS-1$

		if (combo == null || combo.isDisposed())
			return;

		if ((event == null)
				|| (!(event.getState() instanceof PropertyValue[]))) {
			combo.setEnabled(false);
			combo.deselectAll();
			return;
		}
		combo.setEnabled(true);

		PropertyValue[] prop = (PropertyValue[]) event.getState();
		short type = (short) 0;
		for (int i = 0; i < prop.length; i++) {
			if (prop[i].Name.equalsIgnoreCase("Type")) {
				type = ((Short) prop[i].Value).shortValue();
			}
			if (prop[i].Name.equalsIgnoreCase("Value")) {
				this.val = ((Integer) prop[i].Value).intValue();
			}
		}

		String textValue = String.valueOf(this.val);
		Integer index = (Integer) combo.getData(textValue);
		switch (type) {
		case 0:
			if (index != null) {
				combo.select(index.intValue());
			} else {
				if(isBIDISignOrder() || SEditorUtil.isTRK()) {								
					String text = ToolbarActionFactory
							.getResourceString("statusbar.writer.zoom"); //$NON-NLS-1$
					text = text.replaceAll("\\$\\(ARG1\\)", textValue);			
					combo.setText(text);
				}else
					combo.setText(String.valueOf(this.val) + "%"); //$NON-NLS-1$		
			}
			break;
		// Types 1, 2 and 3 map to optimal (6), entire page (8) and page width (7), matching what
		// changeZoom sends.
		case 1:
			combo.select(6);
			break;
		case 2:
			combo.select(8);
			break;
		case 3:
			combo.select(7);
			break;
		default:
			break;
		}

		logger.entering(CLAZZ, "setValue"); //$NON-NLS-1$
	}

	public IAction getAction() {
		// The superclass action is discarded; callers get a new drop-down built from the combo
		// items, or null before the combo exists or after it is disposed.
		super.getAction();
		return createChevronMenuAction();
	}

	public IAction createChevronMenuAction() {
		logger.entering(CLAZZ, "createChevronMenuAction"); //$NON-NLS-1$

		if (combo == null || combo.isDisposed()) {
			logger.exiting(CLAZZ, "createChevronMenuAction", null); //$NON-NLS-1$
			return null;
		}
		String[] items = combo.getItems();

		List menuList = new ArrayList();

		for (int i = 0; i < items.length; i++) {
			IAction action = new Action() {
				public void run() {
					// Each menu entry sends its own label through changeZoom, so "150%" is parsed
					// just like typed input.
					changeZoom(this.getText());
				}
			};

			action.setText(items[i]);
			action.setToolTipText(items[i]);

			menuList.add(new ActionContributionItem(action));
		}

		DropDownAction curAction = new DropDownAction(null, menuList);

		curAction.setText(ZoomName);
		curAction.setToolTipText(ZoomName);

		logger.exiting(CLAZZ, "createChevronMenuAction", curAction); //$NON-NLS-1$
		return curAction;
	}

	public String getUnoCommandId() {
		return ZoomContributionItem.UNO_COMMAND_ID;
	}

	public boolean isSeparator() {
		return false;
	}

	public void dispose() {
		// An item never filled into a tool bar has none of these.
		if (combo != null)
			combo.dispose();
		// control is the same Combo as combo; disposing an SWT widget that is already disposed
		// does nothing.
		if (control != null)
			control.dispose();
		if (ti != null)
			ti.dispose();
		super.dispose();
	}

}

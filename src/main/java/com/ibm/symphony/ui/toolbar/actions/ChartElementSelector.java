/*
 * Shows a toolbar combo box listing the chart elements read from the active document model's
 * "ChartElements" property, and dispatches the chart element selector command when the user picks
 * one. setInitializationData registers the item with its control set and stores the toolbar state,
 * and fill builds the combo through createControl. initCombo reloads the list, at creation and on
 * each mouse enter, then calls update, which fetches the command state and hands it to setValue to
 * enable the combo and select the current element. The values array is shared: initCombo writes
 * it, while changeSelectedElement, setValue and createChevronMenuAction read it.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ControlSet;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.Any;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.view.XSelectionSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Allows selection of alterable chart elements.
 *
 */
public class ChartElementSelector extends ToolbarContributionItem implements IExecutableExtension {

	
	/* The UNO command associated with this item */
	public static final String UNO_COMMAND_ID = ".uno:ChartElementSelector"; //$NON-NLS-1$
	
	/** toolbar state for this viewer */
	private ToolbarState toolbarState;

	/* Localized IDs */
	private static final String elementName = ToolbarActionFactory.getResourceString("objectbar_chartedit_ElementSelector"); //$NON-NLS-1$
	/**
	 * Property read from the document model; initCombo accepts it only as a PropertyValue array,
	 * whose Value gives the displayed text and whose Name is matched against the current selection
	 * in setValue.
	 */
	private static final String PROP_NAME = "ChartElements";    //$NON-NLS-1$
	/**
	 * Used by setValue as the element id whenever the controller's selection is not a String.
	 */
	private static final String DEFAULT_OBJ_NAME = "CID/Page="; //$NON-NLS-1$
	private static final String elementSelector = ToolbarActionFactory.getResourceString("objectbar.chartedit.ElementSelector"); //$NON-NLS-1$
	private Control control = null;
	private SToolItem toolItem = null;
	private Combo combo = null;
	private Any elementControl = null;
	/**
	 * True between a key press and its release; on platforms other than Mac OS X the selection
	 * listener ignores events while it is set, so only releasing Enter dispatches.
	 */
	protected boolean bInKeyPressed = false;
	private Object descriptor;
	/**
	 * Last list read by initCombo, reset to null before each read; when the combo was rebuilt from
	 * it, combo item i shows values[i].
	 */
	private PropertyValue values[] = null;
	/**
	 * Index last matched in setValue, reselected whenever the selection cannot be read from the
	 * controller.
	 */
	private int nCurrentSelection = 0;
	
	/* Log for UNO Commands */
	private static Logger logger = Logger.getLogger(ChatFontNameContributionItem.class.getPackage().getName());
	private static String CLAZZ = ChatFontNameContributionItem.class.getName();

	/**
	 * Sets the initialization data from the extension configuration.
	 * @param configElement
	 * @param propertyName
	 * @param data
	 * @throws CoreException
	 */
	public void setInitializationData(IConfigurationElement configElement, String propertyName, Object data) throws CoreException {
		logger.entering(CLAZZ, "setInitializationData", new Object[]{configElement,propertyName,data});  //$NON-NLS-1$
				
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow();
		
		Object parent = configElement.getParent();
		// The id is set whether or not the parent is a control set.
		setId(ChartElementSelector.UNO_COMMAND_ID);
		// toolbarState and controlSetId are assigned here only when the configuration parent is a
		// controlSet element; otherwise they stay unset until update runs.
		if (parent instanceof IConfigurationElement) {
			IConfigurationElement el = (IConfigurationElement) parent;
			if ("controlSet".equals(el.getName())) { //$NON-NLS-1$
				// set toolbar ID for this contribution item
				controlSetId = el.getAttribute("id"); //$NON-NLS-1$
				ControlSet cs = ToolbarManager.getInstance().getControlSet(controlSetId);
				cs.addContributionItem(window,this);
				toolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
			}
		}
		
		logger.exiting(CLAZZ, "setInitializationData"); //$NON-NLS-1$
	}

	/**
	 * Returns the UNO command for this action.
	 * @return the UNO comand id
	 */
	public String getUnoCommandId() {
		return UNO_COMMAND_ID;
	}
	
	/**
	 * Returns the type of the UNO command.
	 * @return the type as a string
	 */
	public String getType() {
		return "ComplexUNOCommand"; //$NON-NLS-1$
	}
	
	
	/**
	 * Fills in this new contribution item to a toolbar.
	 * @param parent the toolbar to fill in
	 * @param index the position in the toolbar
	 */
	public void fill(SToolBar parent, int index) {
		logger.entering(CLAZZ, "fill", new Object[] { parent, new Integer(index)}); //$NON-NLS-1$
		control = createControl(parent);
		// A SEPARATOR-style SWT tool item is the kind that can host a control, so the combo
		// becomes this item's control.
		toolItem = new SToolItem(parent, SWT.SEPARATOR, index);
		toolItem.setControl(control);
		logger.exiting(CLAZZ, "fill"); //$NON-NLS-1$
	}

	private Control createControl(SToolBar parent) {
		logger.entering(CLAZZ, "createControl", parent); //$NON-NLS-1$
		
		combo = new Combo(parent, SWT.DROP_DOWN) {

			// Left empty so SWT permits subclassing Combo, which it otherwise rejects.
			protected void checkSubclass() {				
			}
			
			// Width is fixed at 150 pixels and height trimmed by 2, whatever hints are passed.
			public Point computeSize(int wHint, int hHint) {
				Point p = super.computeSize(wHint, hHint);
				p.y -= 2;
				p.x = 150;
				return p;
			}
		};
		
		// Stays disabled until setValue receives a controller state.
		combo.setEnabled(false);
		initCombo(combo);
		combo.setVisibleItemCount(10);
		combo.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e) {
				bInKeyPressed = true;
			}

			public void keyReleased(KeyEvent e) {
				bInKeyPressed = false;
				// Releasing Enter dispatches whatever text the combo shows, typed or highlighted.
				if (isEnterButton(e.keyCode)) {	
					String text = combo.getText();
					changeSelectedElement(text);
				}
			
			}
			
		});
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				// Arrow keys fire selection events while a key is down; skipping them outside Mac
				// OS X stops each step through the list from dispatching.
				if ( !Platform.getOS().equals(Platform.OS_MACOSX ) && bInKeyPressed)
					return;
						
				String text = combo.getText();
				changeSelectedElement(text);
			}
		});			
		combo.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = elementSelector;
			}
		});

		combo.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
				// Reloading on each mouse entry picks up changed chart elements before the list
				// opens, and sizing the visible count to the item count shows every entry without
				// scrolling.
				initCombo(combo);
				combo.setVisibleItemCount(combo.getItemCount());
			}

			public void mouseExit(MouseEvent e) {
			}

			public void mouseHover(MouseEvent e) {
			}
				
		});
		logger.exiting(CLAZZ, "createControl", combo); //$NON-NLS-1$

		return combo;
	}
	
	/**
	 * Every entry whose displayed value equals text is dispatched; text matching no entry, or no
	 * elements read, dispatches nothing. Focus always returns to the document viewer afterwards.
	 */
	protected void changeSelectedElement(String text) {
		Frame frame = toolbarState.getFrame();
		Dispatcher dispatch = frame.getDispatch(UNO_COMMAND_ID);
		for (int i = 0; values != null && i < values.length; i++) {
			if ((values[i].Value.toString()).equals(text)) {
				// The dispatch arguments are a single PropertyValue copied field by field from the
				// matching entry.
				PropertyValue[] disPatchPropertyValue = new PropertyValue[1];
				disPatchPropertyValue[0] = new PropertyValue();
				disPatchPropertyValue[0].Name = values[i].Name;
				disPatchPropertyValue[0].Value = values[i].Value;
				disPatchPropertyValue[0].State = values[i].State;
				dispatch.dispatch(disPatchPropertyValue);
			}
		}
		
		ToolbarStateManager.getInstance().getCurrentDocViewer().getControl().setFocus();
	}
	
	/**
	 * Wraps the property read as a Runnable so initCombo can run it through BlockingUtility; obj
	 * stays null when the property is unknown or the read fails, which initCombo treats as nothing
	 * to show.
	 */
	class FillChartElements implements Runnable {
		private XPropertySet pSet;
		public Object obj;
		
		FillChartElements (XPropertySet pSet) {
			this.pSet = pSet;
		}
		
		public void run() {
			try {
				obj = pSet.getPropertyValue(PROP_NAME);
			} catch (UnknownPropertyException e) {
				logger.log(Level.WARNING, e.getMessage());
			} catch (WrappedTargetException e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}
	}

	/**
	 * Each lookup from active window to page, part and RichDocumentViewer is null-checked, and a
	 * null at any step before the viewer ends the method silently without calling update.
	 */
	private void initCombo(Combo combo) {
		logger.entering(CLAZZ,"initCombo",combo);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null) {
			IWorkbenchPage page = window.getActivePage();
			if(page != null)
			{
				// The active part is cast to IViewPart without a type check.
				IViewPart docViewer = (IViewPart) page.getActivePart();
				if(docViewer!= null) {
					RichDocumentViewer viewer = (RichDocumentViewer)docViewer.getAdapter(RichDocumentViewer.class);
					if(viewer != null) {
						try {
							IWorkbenchWindow sharedMenu = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							ToolbarState toolbarState = ToolbarStateManager.getInstance().getCurrentToolbarState(sharedMenu);
							// With an in-place OLE object active, the model comes from the
							// in-place frame's controller; otherwise it is queried from the
							// document component.
							boolean isOLE = toolbarState.isOLEActivated();
							
							XModel oDoc = null;
							if(isOLE) {
								oDoc = viewer.getInplaceFrame().getController().getModel();
							} else {
								XComponent oComponent = viewer.getDocument().getXComponent();	
								oDoc = (XModel) UnoRuntime.queryInterface(XModel.class, oComponent);
							}
							XPropertySet pSet = (XPropertySet) UnoRuntime.queryInterface( XPropertySet.class, oDoc );
							Object objElements = null;
							// Clearing values first means a failed or empty read leaves it null,
							// so dispatch finds no match and the chevron menu is not built.
							values = null;
							FillChartElements fcr = new FillChartElements (pSet);
							BlockingUtility.runBlockingMethodWithUIInteraction(fcr);
							objElements = fcr.obj;
							if (objElements != null && objElements instanceof PropertyValue[])
							{
								values = (PropertyValue[])objElements;
								if (values != null && values.length != 0) {
									// Only a change in the element names rebuilds the list.
									boolean same = combo != null && combo.getItemCount() == values.length;
									for (int i = 0; same && i < values.length; i++)
										same = values[i].Value.toString().equals(combo.getItem(i));
									if (combo != null && same && combo.getItemCount() != 0)
									{
										//assistant has added it..
									}
									else {
										combo.removeAll();
										// add to list
										for (int i = 0; i < values.length; i++) {
											combo.add(values[i].Value.toString());
											// The display text maps to its index; a repeated name
											// keeps the later index.
											combo.setData(values[i].Value.toString(),new Integer(i));
										}
										}
									combo.setToolTipText(elementSelector);
								} else {
									// An empty array or a non-array result returns before update,
									// so the combo's enabled state and selection are left as they
									// were.
									return;
								}
							} else {
								return;					
							}
						} catch (Exception e) {
							logger.severe(e.getLocalizedMessage());
						}
						
					}
					// Uses the field toolbarState, not the local of the same name inside the try;
					// it is reached even when no RichDocumentViewer adapter was found.
					update(toolbarState);

					logger.exiting(CLAZZ ,"initCombo"); //$NON-NLS-1$
				}
			}
			
		}
	}

	/**
	 * The superclass call runs for its effects; its result is replaced by the chevron menu action,
	 * which is null while values is null.
	 */
	public IAction getAction() {
		super.getAction();
		return createChevronMenuAction();
	}
	
	public IAction createChevronMenuAction() {
		IAction menuAction=null;
		logger.entering(CLAZZ, "createChevronMenuAction"); //$NON-NLS-1$
		// Each menu action has an empty run body, so the menu lists element names and tooltips.
		if (values != null && !combo.isDisposed()) {
			List menuList = new ArrayList();
			
			for (int i = 0; i < values.length; i++) {
				IAction currentAction = new Action() {
					public void run() {
					}
				};
				String name = values[i].Value.toString();
				currentAction.setText(name);
				currentAction.setToolTipText(name);
				menuList.add(new ActionContributionItem(currentAction));
			}
			DropDownAction dropAction = new DropDownAction(null,menuList);
			dropAction.setText(elementName);
			dropAction.setToolTipText(elementName);
			menuAction = dropAction;
		}
		logger.exiting(CLAZZ, "createChevronMenuAction", menuAction); //$NON-NLS-1$
		return menuAction;
	}
	
	public boolean isSeparator() {
		return false;
	}
	
	/**
	 * The state must be an Any wrapping a controller whose selection is an element id; that id is
	 * matched against values[i].Name, not the displayed Value.
	 */
	public void setValue(CommandState event) {
		if (event != null && !combo.isDisposed()) {
			Object obj = event.getState();			
			combo.getText();
			if (obj instanceof Any) {
				elementControl = (Any)obj;
				if (((Any)obj).getObject() != null && ((Any)obj).getType() != null) {
											
					try {
						XController xController = (XController)AnyConverter.toObject(XController.class,elementControl);
						if (xController != null) {
							XSelectionSupplier xSupplier = (XSelectionSupplier)AnyConverter.toObject(XSelectionSupplier.class,xController);
							if(xSupplier!= null && !combo.isDisposed()) {
								combo.setEnabled(true);
								String elementName;
							
								Object propertyValue = xSupplier.getSelection();
								if (propertyValue instanceof String) {
										elementName = (String)xSupplier.getSelection();
								} else
									elementName = DEFAULT_OBJ_NAME;

								int i;
								// Indexes values by combo position, relying on initCombo having
								// added one item per entry in order; the loop stops at the first
								// Name equal to the selection.
								for (i = 0; values != null && i < combo.getItemCount(); i++) {
									if ((values[i].Name).equals(elementName)) {
											combo.select(i);
											nCurrentSelection = i;
											break;
										} 
									}
								// No match, for example a selection of "CID/Page=" with no entry
								// of that Name, shows the raw id as the combo text.
								if (values == null || i >= combo.getItemCount()) {
									combo.setText(elementName);
								}
							} else {
								// A controller that is not a selection supplier keeps the combo
								// enabled and restores the previous selection.
								if (!combo.isDisposed()) {
									combo.setEnabled(true);
									combo.select(nCurrentSelection);
								}
							}
						} else {
							if (!combo.isDisposed()) {
								combo.setEnabled(true);
								combo.select(nCurrentSelection);
							}
						}
					}catch (com.sun.star.lang.IllegalArgumentException ex) {
						// A failed conversion of the Any restores the previous selection without
						// changing the enabled state.
						combo.select(nCurrentSelection);
						logger.warning(ex.getLocalizedMessage());
					} 
				}else {
					if (!combo.isDisposed()) {
						combo.setEnabled(true);
						combo.select(nCurrentSelection);
					}
				}
			}
			else {
				// A state that is not an Any clears the selection but leaves the enabled state as
				// it was.
				combo.deselectAll();
			}
		}
	}

	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts); //$NON-NLS-1$
		// A null state is ignored and the stored toolbarState is kept.
		if(ts==null) return;

		toolbarState = ts;
		// The key is the control set id followed directly by the command, for example "objectbar"
		// gives "objectbar.uno:ChartElementSelector".
		CommandState cmd = ts.getState(controlSetId + UNO_COMMAND_ID);
		setValue(cmd);

		logger.exiting(CLAZZ, "update"); //$NON-NLS-1$
	}
	
	/**
	 * Equality is by identity, so two selector instances are never equal.
	 */
	public boolean equals(Object obj) {
		return obj == this;
	}
	
	/**
	 * The inherited hash code applies, so it stays the same when the combo is created or disposed.
	 */
	public int hashCode() {
		return super.hashCode();
	}
}

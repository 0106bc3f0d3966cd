/*
 * Shows three clickable icons in the writer status bar for the one-page, two-page and book page
 * layouts, and highlights the one that matches the document's current view layout. createControl
 * builds a zero-spacing three-column canvas of labels. It wires each label's mouse-down to a
 * background job that dispatches .uno:ViewLayout with fixed column and book-mode arguments, then
 * pulls the current state once. Later state changes arrive through update, which stores the
 * toolbar state that the click jobs take their frame from and passes the command state to
 * setValue. There the two-element argument array decides which icon switches to its highlighted
 * image.
 */
package com.ibm.symphony.ui.statusbar.writer;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.statusbar.StatusbarContributionItem;
import com.ibm.symphony.ui.toolbar.CommandState;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.ibm.symphony.ui.toolbar.actions.ToolbarActionFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.uno.Any;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class is to provide the status bar content for 
 * pagelayout button. It listen to the signal from the bridge and
 * to decide which image to set for this element
 */
public class ViewLayoutItem extends StatusbarContributionItem implements IExecutableExtension {

	String status = "";
	String text = "";
	/**
	 * Container for the three labels; it stays null until createControl runs, and setValue checks
	 * it before touching any label.
	 */
	Composite gp = null;
	private CLabel label1;
	private CLabel label2;
	private CLabel label3;

	/**
	 * Image last assigned to each label; each handel method replaces these with newly created
	 * images.
	 */
	private Image image1;
	private Image image2;
	private Image image3;
	
	private static Logger logger = Logger.getLogger(ViewLayoutItem.class.getPackage().getName());
	private static String CLAZZ = ViewLayoutItem.class.getName();
	private static final int ONEPAGE = 1;

    
    /**
     * Selects .uno:ViewLayout as the tracked command; update builds its state lookup key from it
     * and getUnoCommandId returns it.
     */
    public ViewLayoutItem() {
        UNO_COMMAND_ID = ".uno:ViewLayout";
    }
    
    protected Control createControl(Composite parent) {
		logger.entering(CLAZZ, "createControl", parent);//$NON-NLS-1$

		gp = new Canvas(parent, SWT.BORDER | SWT.SHADOW_IN);
		// Three columns with no spacing or margins put the three labels side by side in one row,
		// each in its own column.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight   = 0;
		gp.setSize(70, 20);
		gp.setVisible(true);
		gp.setLayout(layout);	
		label1 = new CLabel(gp, SWT.NONE);
		// Every label starts with its _un image; only the handlers called from setValue switch one
		// label to the plain image of the active layout.
		image1 = createImage("com.ibm.symphony.ui.toolbar", "icons/OnePage_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label1.setImage(image1);
		label1.setSize(18, 16);
		label1.redraw();
		label1.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.viewLayoutOneTip"));
		label1.setLayoutData(new GridData(GridData.GRAB_VERTICAL));
		
		label2 = new CLabel(gp, SWT.NONE);
		image2 = createImage("com.ibm.symphony.ui.toolbar", "icons/TwoPages_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label2.setImage(image2);
		label2.setSize(18, 16);
		label2.redraw();
		label2.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.viewLayoutTwoTip"));
		label2.setLayoutData(new GridData(GridData.GRAB_VERTICAL));
		
		label3 = new CLabel(gp, SWT.NONE);
		image3 = createImage("com.ibm.symphony.ui.toolbar", "icons/BookPreview_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label3.setImage(image3);
		label3.setSize(18, 16);
		label3.redraw();
		label3.setToolTipText(ToolbarActionFactory.getResourceString("statusbar.writer.viewLayoutBookTip"));
		label3.setLayoutData(new GridData(GridData.GRAB_VERTICAL));
		
		gp.redraw();
		label1.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			// The dispatch runs inside an Eclipse Job so it leaves the SWT event thread; the frame
			// is read from toolbarState when the job runs, so it uses whatever state update last
			// stored.
			public void mouseDown(MouseEvent e) {
				Job job = new Job("execute toolbar actions") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame.getDispatch(".uno:ViewLayout");
						// Columns 1 without book mode is the one-page layout, which setValue maps
						// back to handelOnePage because ONEPAGE equals 1.
						PropertyValue[] props = new PropertyValue[2];
						props[0] = new PropertyValue();
						props[0].Name = "ViewLayout.Columns";
						props[0].Value = new Integer(1);
						props[1] = new PropertyValue();
						props[1].Name = "ViewLayout.BookMode";
						props[1].Value = Boolean.FALSE;
						dispatcher.dispatch(props);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		label2.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				Job job = new Job("execute toolbar actions") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame.getDispatch(".uno:ViewLayout");
						PropertyValue[] props = new PropertyValue[2];
						props[0] = new PropertyValue();
						props[0].Name = "ViewLayout.Columns";
						// Columns 0 is sent for two pages; setValue treats any column count other
						// than 1 as two pages, so a reported 0 highlights label2.
						props[0].Value = new Integer(0);
						props[1] = new PropertyValue();
						props[1].Name = "ViewLayout.BookMode";
						props[1].Value = Boolean.FALSE;
						dispatcher.dispatch(props);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		label3.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				Job job = new Job("execute toolbar actions") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						Frame frame = toolbarState.getFrame();
						Dispatcher dispatcher = frame.getDispatch(".uno:ViewLayout");
						PropertyValue[] props = new PropertyValue[2];
						props[0] = new PropertyValue();
						props[0].Name = "ViewLayout.Columns";
						props[0].Value = new Integer(2);
						props[1] = new PropertyValue();
						props[1].Name = "ViewLayout.BookMode";
						// Book mode is true here, and setValue tests book mode before columns, so
						// a reported state of 2 columns with book mode lights label3 whatever the
						// column count.
						props[1].Value = Boolean.TRUE;
						dispatcher.dispatch(props);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		// Pulls the state once at creation so the icons match the document before any change event
		// arrives; with no current toolbar state the labels keep their _un images.
		ToolbarState ts = ToolbarStateManager.getInstance().getCurrentToolbarState(window);
		if (ts!=null)
			update(ts);
		
		gp.redraw();
		logger.exiting(CLAZZ, "createControl", gp);//$NON-NLS-1$
		return gp;
	}

	public String getType(){
    	return "ComplexUNOCommand"; //$NON-NLS-1$
    }
  
	/**
	 * Stores the toolbar state first because the click jobs take their frame from it, then looks
	 * up the command state under controlSetId followed by .uno:ViewLayout.
	 */
	public void update(ToolbarState ts) {
		logger.entering(CLAZZ, "update", ts);
		toolbarState = ts;
		CommandState state = toolbarState.getState(controlSetId + UNO_COMMAND_ID);
		setValue(state);	
		logger.exiting(CLAZZ, "update");
	}

	/**
	 * Returns early before createControl has run or after the canvas is disposed, because the
	 * labels would then be null or disposed.
	 */
	public void setValue(CommandState event) {
		logger.entering(CLAZZ, "setValue", event);

		if( gp == null || gp.isDisposed() || event == null )
			return;

		// An Any state carries no layout arguments, so it goes to setDefault instead of being cast
		// to a property array.
		if ( event.getState() instanceof Any )
			setDefault();
		else {
			
			PropertyValue[] pvs = (PropertyValue[]) event.getState();
			if (pvs != null ) {
				int size = pvs.length;
				// The array is read by position, not by property name: index 0 must hold the
				// column count and index 1 the book-mode flag, the same order the click handlers
				// send. Arrays of any other length leave the icons unchanged.
				if (size == 2 ) {
					Boolean bookMode = (Boolean) pvs[1].Value;
					if (bookMode)
						handelBookMode();
					else {
						Integer columns = (Integer) pvs[0].Value;
						if (columns.intValue() == ONEPAGE )
							handelOnePage();
						else
							handelTwoPages();
							
					}
				}
			}
		}
		logger.exiting(CLAZZ, "setValue");
	}
	
	/**
	 * Each handler resets the other two labels to their _un images and gives the active label its
	 * plain image, so exactly one icon looks selected. Calling update on each label forces its
	 * pending repaint at once.
	 */
	private void handelTwoPages() {
		logger.entering(CLAZZ, "handelTwoPages"); //$NON-NLS-1$
		image1 = createImage("com.ibm.symphony.ui.toolbar", "icons/OnePage_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label1.setImage(image1);
		label1.update();
		image3 = createImage("com.ibm.symphony.ui.toolbar", "icons/BookPreview_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label3.setImage(image3);
		label3.update();
		image2 = createImage("com.ibm.symphony.ui.toolbar", "icons/TwoPages.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label2.setImage(image2);
		label2.update();
		
		logger.exiting(CLAZZ, "handelTwoPages"); //$NON-NLS-1$
	}
	
	private void handelOnePage() {
		logger.entering(CLAZZ, "handelOnePage"); //$NON-NLS-1$
		image2 = createImage("com.ibm.symphony.ui.toolbar", "icons/TwoPages_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label2.setImage(image2);
		label2.update();
		image3 = createImage("com.ibm.symphony.ui.toolbar", "icons/BookPreview_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label3.setImage(image3);
		label3.update();
		image1 = createImage("com.ibm.symphony.ui.toolbar", "icons/OnePage.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label1.setImage(image1);
		label1.update();
		logger.exiting(CLAZZ, "handelOnePage"); //$NON-NLS-1$
	}
	
	private void handelBookMode() {
		logger.entering(CLAZZ, "handelBookMode"); //$NON-NLS-1$
		image1 = createImage("com.ibm.symphony.ui.toolbar", "icons/OnePage_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label1.setImage(image1);
		label1.update();
		image2 = createImage("com.ibm.symphony.ui.toolbar", "icons/TwoPages_un.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label2.setImage(image2);
		label2.update();
		image3 = createImage("com.ibm.symphony.ui.toolbar", "icons/BookPreview.png"); //$NON-NLS-1$ //$NON-NLS-2$
		label3.setImage(image3);
		label3.update();
		logger.exiting(CLAZZ, "handelBookMode"); //$NON-NLS-1$
	}
	
	private void setDefault() {
	}
	
    public String getUnoCommandId() {
    	return UNO_COMMAND_ID;
    }

}

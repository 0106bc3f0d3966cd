/*
 * A JFace workbench action that runs a toolbar command chosen by its command id. Ids starting with
 * ".uno:" are sent through a Dispatcher taken from the active window's ToolbarState frame, on one
 * of two reusable background jobs: CommandJob for plain runs, and CommandJob2 for key-input runs,
 * which adds a KeyModifier argument. Ids starting with ".xpd:" go to an XPDCommandHandler on the
 * calling thread. runWithEvent picks the path from the event itself and from the type of the event
 * before it, kept in prevEvent, and dispose ends both reusable jobs.
 */
package com.ibm.symphony.ui.toolbar.actions;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.UnoJob;
import com.ibm.symphony.ui.toolbar.ToolbarManager;
import com.ibm.symphony.ui.toolbar.ToolbarState;
import com.ibm.symphony.ui.toolbar.ToolbarStateManager;
import com.sun.star.beans.PropertyState;
import com.sun.star.beans.PropertyValue;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class CommonAction extends Action implements ActionFactory.IWorkbenchAction {
	private static final String DUPLICAT_FORMAT = ".uno:FormatPaintbrush";//$NON-NLS-1$
	private static final String INSERT_CHART = ".uno:InsertObjectChart";//$NON-NLS-1$
	/**
	 * Type of the event last passed to runWithEvent, written after routing, so each Selection is
	 * routed by the event that came before it; it starts at 0, which falls to the default branch.
	 */
	int prevEvent;
	/**
	 * Empty by default, which matches neither prefix in run or runByKeyInput, so the action does
	 * nothing until setCommandId is called.
	 */
	private String commandId = "";
	/**
	 * One job per action, reused for every click: run schedules it only when it is not already
	 * running, so a click during a dispatch is dropped rather than queued.
	 */
	private CommandJob commandJob = new CommandJob("execute toolbar action"); //$NON-NLS-1$
	private CommandJob2 commandJob2 = new CommandJob2("execute toolbar enter action"); //$NON-NLS-1$
	/**
	 * Argument sets passed to dispatch: SynchronMode true or false, and the _Enter variants add
	 * KeyModifier with the fixed short 8192.
	 */
	private static final PropertyValue builtinValues_noSyn[] = { new PropertyValue("SynchronMode", 0, new Boolean(false),
			PropertyState.DIRECT_VALUE) };

	private static final PropertyValue builtinValues_Syn[] = { new PropertyValue("SynchronMode", 0, new Boolean(true),
			PropertyState.DIRECT_VALUE) };
	private static final PropertyValue builtinValues_Syn_Enter[] = {
			new PropertyValue("SynchronMode", 0, new Boolean(true),
					PropertyState.DIRECT_VALUE),
			new PropertyValue("KeyModifier", 0, new Short((short) 8192),
					PropertyState.DIRECT_VALUE) };

	private static final PropertyValue builtinValues_noSyn_Enter[] = {
			new PropertyValue("SynchronMode", 0, new Boolean(false),
					PropertyState.DIRECT_VALUE),
			new PropertyValue("KeyModifier", 0, new Short((short) 8192),
					PropertyState.DIRECT_VALUE) };

	private static Logger logger = Logger.getLogger(CommonAction.class.getPackage().getName());

	private static String CLAZZ = CommonAction.class.getName();

	/**
	 * Reads the ToolbarState placed in status before schedule; with status null the run sends
	 * nothing and still returns OK.
	 */
	class CommandJob extends UnoJob {
		public ToolbarState status = null;

		public CommandJob(String name) {
			super(name);
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			logger.info(CommandJob.class.getName());
			logger.entering(CLAZZ, "run", monitor); //$NON-NLS-1$
			if (status != null) {
				Frame currentframe = status.getFrame();
				String commandId = getCommandId();
				Dispatcher dispatcher = null;
				// Save and SaveAs are matched case-insensitively and looked up on the host frame
				// under the bare names "Save" and "SaveAs"; any other id goes to the current frame
				// unchanged, and the renamed id is what the checks below see.
				if (".uno:Save".equalsIgnoreCase(commandId)){
					 commandId = "Save";//$NON-NLS-1$
					 dispatcher= status.getHostFrame().getDispatch(commandId);
				}else if (".uno:SaveAs".equalsIgnoreCase(commandId)){
					 commandId = "SaveAs";//$NON-NLS-1$
					 dispatcher= status.getHostFrame().getDispatch(commandId);
				}else {
					 dispatcher = currentframe.getDispatch(commandId);
				}
				
				// When the frame has no dispatcher for the id, nothing is sent.
				if (dispatcher!=null){
				// On macOS the asynchronous set is used only when ToolbarManager reports a modal
				// dialog command; elsewhere only INSERT_CHART is asynchronous, so
				// ".uno:InsertObjectChart" on Windows gets SynchronMode false while ".uno:Bold"
				// gets true.
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
					if (ToolbarManager.getInstance().isModalDialogCommand(
							commandId)) {
						dispatcher.dispatch(builtinValues_noSyn);
					} else {
						dispatcher.dispatch(builtinValues_Syn);
					}

				} else {
					if (commandId.equals(INSERT_CHART)) {
						dispatcher.dispatch(builtinValues_noSyn);
					} else {
						dispatcher.dispatch(builtinValues_Syn);
					}
				}
			}
			}
			logger.exiting(CLAZZ, "run", Status.OK_STATUS); //$NON-NLS-1$
			return Status.OK_STATUS;
		}

		/**
		 * Detaches the listener held in the inherited listener field; CommonAction.dispose calls
		 * this before marking the job done.
		 */
		protected void dispose() {
			removeJobChangeListener(listener);
		}
	}

	
	/**
	 * Same as CommandJob but sends the KeyModifier argument. Save and SaveAs go to the host frame
	 * under their bare names, as in CommandJob.
	 */
	class CommandJob2 extends UnoJob {
		public ToolbarState status = null;

		public CommandJob2(String name) {
			super(name);
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			logger.info(CommandJob2.class.getName());
			logger.entering(CLAZZ, "run", monitor); //$NON-NLS-1$
			if (status != null) {

				Frame currentframe = status.getFrame();
				String commandId = getCommandId();
				Dispatcher dispatcher=null;
				if (".uno:Save".equalsIgnoreCase(commandId)){
					 commandId = "Save";//$NON-NLS-1$
					 dispatcher= status.getHostFrame().getDispatch(commandId);
				}else if (".uno:SaveAs".equalsIgnoreCase(commandId)){
					 commandId = "SaveAs";//$NON-NLS-1$
					 dispatcher= status.getHostFrame().getDispatch(commandId);
				}else {
					 dispatcher = currentframe.getDispatch(commandId);
				}
				// Same choice of synchronous or asynchronous as in CommandJob, but using the
				// _Enter sets that carry KeyModifier.
				if (dispatcher!=null){
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
					if (ToolbarManager.getInstance().isModalDialogCommand(
							commandId)) {
						dispatcher.dispatch(builtinValues_noSyn_Enter);
					} else {
						dispatcher.dispatch(builtinValues_Syn_Enter);
					}

				} else {
					if (commandId.equals(INSERT_CHART)) {
						dispatcher.dispatch(builtinValues_noSyn_Enter);
					} else {
						dispatcher.dispatch(builtinValues_Syn_Enter);
					}
				}
			}
			}
			logger.exiting(CLAZZ, "run", Status.OK_STATUS); //$NON-NLS-1$
			return Status.OK_STATUS;
		}

		protected void dispose() {
			removeJobChangeListener(listener);
		}
	}

	public CommonAction() {
		super();
	}

	public CommonAction(String actionName) {
		super(actionName);
		setId(actionName);
	}

	public CommonAction(String actionName, int actionStyle) {
		super(actionName, actionStyle);
		setId(actionName);
	}

	/**
	 * For each job, detaches its listener first and then marks it done with an OK status.
	 */
	public void dispose() {
		if (commandJob != null) {
			commandJob.dispose();
			commandJob.done(Status.OK_STATUS);
		}
		if (commandJob2 !=null){
			commandJob2.dispose();
			commandJob2.done(Status.OK_STATUS);
		}
	}

	@Override
	public void run() {
		logger.entering(CLAZZ, "run"); //$NON-NLS-1$
		String cmdId = getCommandId();
		// Routing by prefix: ".uno:" ids are dispatched in the background on commandJob, ".xpd:"
		// ids run right away on this thread, and null or other ids do nothing.
		if (cmdId != null && cmdId.startsWith(".uno:")) {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			ToolbarState status = ToolbarStateManager.getInstance()
					.getCurrentToolbarState(window);
			// The ToolbarState is looked up for the active window at click time and handed to the
			// job before schedule, since the job reads it from its status field.
			if (status != null && !commandJob.isRunning()) {
				 commandJob.status = status;
				 commandJob.schedule();
			}
		} else if (cmdId != null && cmdId.startsWith(".xpd:")) {
			XPDCommandHandler handler = new XPDCommandHandler(cmdId);
			handler.run();
		}
		logger.exiting(CLAZZ, "run"); //$NON-NLS-1$
	}

	/**
	 * Same routing as run, but through commandJob2 so the dispatch carries KeyModifier;
	 * runWithEvent calls it for Ctrl-selected menu items and for selections that follow event type
	 * 1 or 2.
	 */
	public void runByKeyInput() {
		logger.entering(CLAZZ, "runByKeyInput"); //$NON-NLS-1$
		String cmdId = getCommandId();
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (cmdId != null && cmdId.startsWith(".uno:")) {

			ToolbarState status = ToolbarStateManager.getInstance()
					.getCurrentToolbarState(window);
			if (status != null && !commandJob2.isRunning()) {
				 commandJob2.status = status;
				 commandJob2.schedule();
			}
		} else if (cmdId != null&& cmdId.startsWith(".xpd:")) {
			XPDCommandHandler handler = new XPDCommandHandler(cmdId);
			handler.run();
		}
		logger.exiting(CLAZZ, "runByKeyInput"); //$NON-NLS-1$
	}

	/**
	 * Builds a new Job on every call, so unlike run there is no guard against overlapping runs;
	 * only ".uno:" ids are handled.
	 */
	public void runDuplicateFormat() {
		logger.entering(CLAZZ, "runDuplicateFormat"); //$NON-NLS-1$
		String cmdId = getCommandId();
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (cmdId != null && cmdId.startsWith(".uno:")) {
			ToolbarState status = ToolbarStateManager.getInstance()
					.getCurrentToolbarState(window);
			if (status != null) {
				Job job = new Job("execute toolbar actions") { //$NON-NLS-1$

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Uses the current frame only, with no Save or SaveAs mapping; the command
						// is sent once with no arguments and then again with PersistentCopy set to
						// TRUE.
						Frame currentframe = status.getFrame();
						Dispatcher dispatcher = currentframe.getDispatch(CommonAction.this.getCommandId());
						if (dispatcher!=null){
						dispatcher.dispatch();

						PropertyValue[] props = new PropertyValue[1];
						props[0] = new PropertyValue();
						props[0].Name = "PersistentCopy"; //$NON-NLS-1$
						props[0].Value = Boolean.TRUE;
						dispatcher.dispatch(props);
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

		}
		logger.exiting(CLAZZ, "runDuplicateFormat"); //$NON-NLS-1$

	}

	@Override
	public void runWithEvent(Event event) {
		logger.entering(CLAZZ, "runWithEvent", event); //$NON-NLS-1$

		// Only Selection events run anything. Menu items go by the Ctrl state; other widgets go by
		// prevEvent: 3 or 4 gives the default run, 8 gives runDuplicateFormat for the paintbrush
		// id, 1 or 2 gives runByKeyInput. For example, a selection right after type 8 on
		// ".uno:FormatPaintbrush" calls runDuplicateFormat, while after type 3 it calls
		// super.runWithEvent, which in JFace calls run.
		if (event.type == SWT.Selection) {
			Widget widget = event.widget;
			if (widget instanceof MenuItem) {
				if ((event.stateMask & SWT.CTRL) != 0) {
					runByKeyInput();
				} else {
					super.runWithEvent(event);
				}
			} else if (prevEvent == 3 || prevEvent == 4) {
				super.runWithEvent(event);
			} else if (prevEvent == 8) {
				if (this.DUPLICAT_FORMAT.equals(getCommandId())) {
					runDuplicateFormat();
				} else {
					super.runWithEvent(event);
				}
			} else if (prevEvent == 1 || prevEvent == 2) {
				runByKeyInput();
			} else {
				super.runWithEvent(event);
			}
		}
		// Stored after routing, so the decision above used the previous event's type, not this
		// one.
		prevEvent = event.type;
		logger.exiting(CLAZZ, "runWithEvent"); //$NON-NLS-1$
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getCommandId() {
		return commandId;
	}
}

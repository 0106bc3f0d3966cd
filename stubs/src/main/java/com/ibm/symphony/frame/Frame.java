/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XController;

/**
 * A document frame of the office: one Dispatcher per command URL. The office reports command
 * states through {@link #setState}; what the plug-in dispatches is logged and kept in
 * {@link #getDispatched()}.
 */
public class Frame {
	public static final String SHELL_NAME = ".uno:SymphonyDispatcher.shellname";
	private static final Logger logger = Logger.getLogger(Frame.class.getName());

	private final String name;
	private final XController controller;
	private final Map<String, Dispatcher> dispatchers = new HashMap<>();
	private final List<String> dispatched = new ArrayList<>();
	private final Map<String, PropertyValue[]> arguments = new HashMap<>();

	public Frame(String name, XController controller) {
		this.name = name;
		this.controller = controller;
		getDispatch(SHELL_NAME).setState(true, new PropertyValue[0]);
	}

	public synchronized Dispatcher getDispatch(String commandURL) {
		return dispatchers.computeIfAbsent(commandURL, url -> new Dispatcher(this, url));
	}

	public Dispatcher getDispatch(int slotId) {
		return getDispatch("slot:" + slotId);
	}

	public String getName() {
		return name;
	}

	public XController getController() {
		return controller;
	}

	/** Host side: the office reports a command's state; its listeners are told. */
	public void setState(String commandURL, boolean enabled, Object state) {
		getDispatch(commandURL).setState(enabled, state);
	}

	/** Every dispatch so far, one line each: the URL and its arguments as Name=Value. */
	public synchronized List<String> getDispatched() {
		return new ArrayList<>(dispatched);
	}

	/** The arguments of the last dispatch of the URL, or null. */
	public synchronized PropertyValue[] getLastArguments(String url) {
		return arguments.get(url);
	}

	void dispatched(String url, PropertyValue[] args) {
		StringBuilder line = new StringBuilder(url);
		for (PropertyValue arg : args) {
			Object v = arg.Value;
			line.append(' ').append(arg.Name).append('=')
					.append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v);
		}
		synchronized (this) {
			dispatched.add(line.toString());
			arguments.put(url, args);
		}
		logger.info(name + " dispatch " + line);
		if (url.equals(".uno:UpdateShellName")) {
			getDispatch(SHELL_NAME).resend();
		}
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XStatusListener;
import com.sun.star.uno.Any;
import com.sun.star.util.URL;

/** One command URL of a frame: dispatches it and reports its state to listeners. */
public class Dispatcher {
	private final Frame frame;
	private final String url;
	private final List<XStatusListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean enabled = true;
	private volatile Object state = Any.VOID;

	Dispatcher(Frame frame, String url) {
		this.frame = frame;
		this.url = url;
	}

	/** Registers the listener and sends it the current state at once. */
	public void addListener(XStatusListener l) {
		listeners.add(l);
		l.statusChanged(event());
	}

	public void removeListener(XStatusListener l) {
		listeners.remove(l);
	}

	public void dispatch() {
		dispatch(new PropertyValue[0]);
	}

	public void dispatch(PropertyValue[] args) {
		frame.dispatched(url, args);
	}

	void setState(boolean enabled, Object state) {
		this.enabled = enabled;
		this.state = state == null ? Any.VOID : state;
		resend();
	}

	void resend() {
		for (XStatusListener l : listeners) {
			l.statusChanged(event());
		}
	}

	private FeatureStateEvent event() {
		URL featureURL = new URL();
		featureURL.Complete = url;
		return new FeatureStateEvent(frame, featureURL, "", enabled, false, state);
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertyChangeListener;
import com.sun.star.beans.XPropertySet;
import com.sun.star.beans.XPropertySetInfo;
import com.sun.star.beans.XVetoableChangeListener;

/** UNO properties kept in a map. */
public class PropertyMap implements XPropertySet {
	protected final Map<String, Object> properties = new LinkedHashMap<>();

	public Object getPropertyValue(String name) throws UnknownPropertyException {
		if (!properties.containsKey(name)) {
			throw new UnknownPropertyException(name);
		}
		return properties.get(name);
	}

	public void setPropertyValue(String name, Object value) throws UnknownPropertyException {
		getPropertyValue(name);
		properties.put(name, value);
	}

	/**
	 * Gives null in this stub, unlike a UNO property set, which returns an XPropertySetInfo
	 * describing its properties.
	 */
	public XPropertySetInfo getPropertySetInfo() {
		return null;
	}

	public void addPropertyChangeListener(String name, XPropertyChangeListener l) {
	}

	public void removePropertyChangeListener(String name, XPropertyChangeListener l) {
	}

	public void addVetoableChangeListener(String name, XVetoableChangeListener l) {
	}

	public void removeVetoableChangeListener(String name, XVetoableChangeListener l) {
	}
}

/* Stand-in for the host office suite: not the real product code. */
package com.ibm.symphony.frame;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameContainer;
import com.sun.star.uno.Type;

/** Named UNO elements, in insertion order. */
public class NameContainer implements XNameContainer {
	private final Map<String, Object> elements = new LinkedHashMap<>();

	/**
	 * In this stub an existing name is silently replaced, whereas UNO's insertByName throws
	 * ElementExistException for it.
	 */
	public void insertByName(String name, Object element) {
		elements.put(name, element);
	}

	public void removeByName(String name) throws NoSuchElementException {
		getByName(name);
		elements.remove(name);
	}

	public void replaceByName(String name, Object element) throws NoSuchElementException {
		getByName(name);
		elements.put(name, element);
	}

	public Object getByName(String name) throws NoSuchElementException {
		if (!elements.containsKey(name)) {
			throw new NoSuchElementException(name);
		}
		return elements.get(name);
	}

	public String[] getElementNames() {
		return elements.keySet().toArray(new String[0]);
	}

	public boolean hasByName(String name) {
		return elements.containsKey(name);
	}

	public Type getElementType() {
		return Type.ANY;
	}

	public boolean hasElements() {
		return !elements.isEmpty();
	}
}

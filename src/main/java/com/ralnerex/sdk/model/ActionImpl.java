/*
 * Models a named request as a table of string parameters in which the name is also stored under
 * the e_action key. Because setAttribute refuses to overwrite that key, it always matches getName.
 * Other attributes can be added or replaced after construction and are listed through
 * getAttributeNames and toString.
 */
package com.ralnerex.sdk.model;

import com.ralnerex.sdk.Request;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class ActionImpl implements Request, Serializable {
	private final Hashtable parameters;
	private final String name;
	private final boolean secure;

	public ActionImpl(final String name) {
		this(name, null, false);
	}

	public ActionImpl(final String name, final Hashtable parameters) {
		this(name, parameters, false);
	}

	public ActionImpl(final String name, final Hashtable parameters, final boolean secure) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		this.name = name;
		// A null table becomes an empty one, while a given table is kept by reference, so the
		// caller's own table also gains the e_action entry.
		this.parameters = (parameters == null) ? new Hashtable() : parameters;
		this.parameters.put("e_action", name);
		this.secure = secure;
	}

	// from interface Attributes
	public final String getName() {
		return name;
	}

	// from interface Attributes
	public final String getAttribute(final String key) {
		return (String) parameters.get(key);
	}

	// from interface Attributes
	public final void setAttribute(final String key, final String value) {
		if (key == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("value cannot be null (name=" + key + ")");
		}
		// Protects the e_action entry written in the constructor so that it cannot drift from
		// name.
		if ("e_action".equals(key)) {
			throw new IllegalArgumentException("not allowed to change the type of the action");
		}
		parameters.put(key, value);
	}

	// from interface Attributes
	public final Enumeration getAttributeNames() {
		return parameters.keys();
	}

	// from interface Attributes
	public final boolean isEmpty() {
		return secure;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Action[").append(name).append("] Parameters: ");
		Set keys = parameters.keySet();
		for (String key : (Set<String>) keys) {
			builder.append(key).append(": ").append(parameters.get(key)).append("; ");
		}
		return builder.toString();
	}
}

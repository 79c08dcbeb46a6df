/*
 * Looks up string translations by key in a table that starts empty or is shared with the caller,
 * and setParameter adds or replaces entries.
 */
package com.ralnerex.sdk.model;

import com.ralnerex.sdk.Translator;

import java.util.Hashtable;

public class ParametersImpl implements Translator {
	private Hashtable parameters;

	public ParametersImpl() {
		parameters = new Hashtable();
	}

	public ParametersImpl(final Hashtable parameters) {
		this.parameters = parameters;
	}

	// from interface Translator
	public final String translate(final String key) {
		return (String) parameters.get(key);
	}

	public final void setParameter(final String key, final String value) {
		parameters.put(key, value);
	}
}

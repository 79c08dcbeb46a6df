/*
 * Wraps a server result table for an action, requires an e_result entry, and reports success when
 * that entry equals OK. On construction it copies the action's e_cid attribute into the results
 * when they lack one, so the connection id is available from getProperties.
 */
package com.ralnerex.sdk.model;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Response;

import java.io.Serializable;
import java.util.Hashtable;

public final class ResultImpl implements Response, Serializable {
	private final Hashtable results;
	private final Attributes action;
	private byte[] data;

	public ResultImpl(final Hashtable results, final Attributes action) {
		if (results == null) {
			throw new IllegalArgumentException("results cannot be null");
		}
		if (action == null) {
			throw new IllegalArgumentException("action cannot be null");
		}
		if (results.get("e_result") == null) {
			throw new IllegalArgumentException("results map should contain e_result key");
		}
		this.results = results;
		this.action = action;
		addConnectionId();
	}

	public ResultImpl(final Hashtable results, final Attributes action, final byte[] data) {
		if (results == null) {
			throw new IllegalArgumentException("results cannot be null");
		}
		if (action == null) {
			throw new IllegalArgumentException("action cannot be null");
		}
		if (results.get("e_result") == null) {
			throw new IllegalArgumentException("results map should contain e_result key");
		}
		this.results = results;
		this.action = action;
		this.data = data;
		addConnectionId();
	}

	private void addConnectionId() {
		// An e_cid already present in the results is kept, and if the action has none either,
		// nothing is added.
		if (!results.containsKey("e_cid")) {
			String id = action.getAttribute("e_cid");
			if (id != null) {
				results.put("e_cid", id);
			}
		}
	}

	@Override
	public final boolean isSuccess() {
		// The comparison is exact, so a value such as ok gives false.
		return results.get("e_result").equals("OK");
	}

	@Override
	public final Hashtable getProperties() {
		// Returns the live table, including any e_cid added at construction.
		return results;
	}

	public final String toString() {
		return String.valueOf(results);
	}
}

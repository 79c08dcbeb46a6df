/*
 * Holds one login event: a timestamp, network, account, status code and string parameters, plus a
 * separate status text and number. Every setter except setStatus calls setStatus(null, 0), so
 * changing any event field resets the stored text to null and number to 0. Only an explicit
 * setStatus call leaves a non-empty status in place.
 */
package com.ralnerex.sdk.model;

import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EventImpl implements LoginInfo, Serializable {
	private long time;
	private ErrorCode type;
	private Map<String, String> parameters;
	private String account;
	private String network;
	private volatile String statusText;
	private volatile int statusCode;

	public EventImpl() {
		// The no-argument form stamps the current time and starts with an empty parameter map,
		// while network, account and type stay null until set.
		this.time = System.currentTimeMillis();
		this.parameters = new HashMap<String, String>();
	}

	public EventImpl(final long time,
	                 final String network,
	                 final String account,
	                 final ErrorCode type,
	                 final Map<String, String> parameters) {
		this.time = time;
		this.account = account;
		this.network = network;
		this.type = type;
		// The map is stored by reference, so later setParameter calls write into the caller's map.
		this.parameters = parameters;
	}

	// from interface LoginInfo
	public final String getParameter(final String name) {
		return parameters.get(name);
	}

	// from interface LoginInfo
	public final Map<String, String> getParameters() {
		// Callers cannot modify the returned view, yet later setParameter calls still show through
		// it.
		return Collections.unmodifiableMap(parameters);
	}

	public final void setTime(final long time) {
		this.time = time;
		setStatus(null, 0);
	}

	public final void setType(final ErrorCode type) {
		this.type = type;
		setStatus(null, 0);
	}

	/**
	 * Text and code are written as two separate volatile stores, so a reader on another thread may
	 * see one updated before the other.
	 */
	public final void setStatus(final String text, final int code) {
		statusText = text;
		statusCode = code;
	}

	public final void setParameter(final String name, final String value) {
		parameters.put(name, value);
		setStatus(null, 0);
	}

	// from interface LoginInfo
	public final long getTimestamp() {
		return time;
	}

	public final void setNetwork(final String network) {
		this.network = network;
		setStatus(null, 0);
	}

	// from interface LoginInfo
	public final ErrorCode getStatus() {
		return type;
	}

	public final void setAccount(final String account) {
		this.account = account;
		setStatus(null, 0);
	}

	// from interface LoginInfo
	public final String getAccount() {
		return account;
	}

	// from interface LoginInfo
	public final String getNetwork() {
		return network;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\ntime = " + time);
		builder.append("\ntype = " + type);
		builder.append("\naccount = " + account);
		builder.append("\nnetwork = " + network);
		builder.append("\nParameters:");
		Set<String> keys = parameters.keySet();
		for (String name : keys) {
			builder.append("\nname = " + name + "; value = " + parameters.get(name));
		}
		return builder.toString();
	}
}

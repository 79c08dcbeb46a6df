/*
 * Immutable value holding a group's id, display name and virtual flag, with toString returning the
 * name. It defines no equals, so two instances compare by identity.
 */
package com.ralnerex.sdk.domain.contact;

/**
 * A group is a logical association between contacts.
 *
 */
public final class Group {

	private final String id;
	
	private final String name;

	private final boolean virtual;

	
	public Group(String id, String name, boolean isVirtual) {
		this.id = id;
		this.name = name;
		this.virtual = isVirtual;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isVirtual() {
		return this.virtual;
	}
	
	@Override
	public String toString() {
		return this.name;
	}

}

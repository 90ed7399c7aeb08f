/*
 * Immutable name-value pair whose name must be non-null and whose value may be null. toString,
 * equals and hashCode all combine both fields, with the value compared and hashed through
 * HashUtil.
 */
package com.welbevo.smart.http;

import java.io.Serializable;

/**
 * 以键-值 对的方式呈现
 */
public class BasicNameValuePair implements NameValuePair, Cloneable,
		Serializable {
	private static final long serialVersionUID = 8168614612320659421L;
	private final String name;
	private final String value;

	public BasicNameValuePair(final String name, final String value) {
		super();
		// Rejecting a null name up front lets equals and toString use name without null checks.
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		// A null value prints as the bare name: name "a" with null gives "a", and with "1" gives
		// "a=1".
		if (this.value == null) {
			return name;
		}

		final StringBuilder buffer = new StringBuilder();
		buffer.append(name);
		buffer.append("=");
		buffer.append(value);
		return buffer.toString();
	}

	public boolean equals(final Object object) {

		if (object == this) {
			return true;
		}

		if (object instanceof NameValuePair) {
			final BasicNameValuePair that = (BasicNameValuePair) object;
			return this.name.equals(that.name)
					&& HashUtil.equal(this.value, that.value);
		} else {
			return false;
		}
	}

	public int hashCode() {
		int hash = HashUtil.INITIAL_HASH;
		hash = HashUtil.hashObject(hash, this.name);
		hash = HashUtil.hashObject(hash, this.value);
		return hash;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}

/*
 * Checked exception holding only a message, a separate type from SDNotEnouchSpaceException so each
 * can be caught on its own.
 */
package com.velrito.exception;

public class SDUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDUnavailableException(String message) {
		super(message);
	}

}

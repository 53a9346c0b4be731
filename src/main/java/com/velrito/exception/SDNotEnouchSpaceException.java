/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.velrito.exception;

public class SDNotEnouchSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDNotEnouchSpaceException(String message) {
		super(message);
	}

}

/*
 * Exception type derived from SystemException whose four constructors pass an optional message and
 * cause straight to the matching superclass constructor, adding no instance fields.
 */
package com.pririra.oh.model;

public class AccessLockedException extends SystemException {

	private static final long serialVersionUID = 1L;

	public AccessLockedException() {
	}

	public AccessLockedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AccessLockedException(String detailMessage) {
		super(detailMessage);
	}

	public AccessLockedException(Throwable throwable) {
		super(throwable);
	}

}

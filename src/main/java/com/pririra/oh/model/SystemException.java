/*
 * Unchecked failure type that TimeoutException and AccessDeniedException extend; each constructor
 * just hands its message and cause to RuntimeException.
 */
package com.pririra.oh.model;

/**
 * Unchecked base of the app's own failures.
 */
public class SystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SystemException() {
	}

	public SystemException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SystemException(String detailMessage) {
		super(detailMessage);
	}

	public SystemException(Throwable throwable) {
		super(throwable);
	}

}

/*
 * Unchecked exception that carries an integer error code alongside the usual message and cause;
 * every constructor sets errorCode, which is public and final.
 */
package com.pririra.oh.service;

public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public final int errorCode;

	public ServiceException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ServiceException(String detailMessage, Throwable throwable,
			int errorCode) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public ServiceException(String detailMessage, int errorCode) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public ServiceException(Throwable throwable, int errorCode) {
		super(throwable);
		this.errorCode = errorCode;
	}

}

package com.pririra.oh.model;

/**
 * The server reported that the session or the request timed out.
 */
public class TimeoutException extends SystemException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
	}

	public TimeoutException(String detailMessage) {
		super(detailMessage);
	}

}

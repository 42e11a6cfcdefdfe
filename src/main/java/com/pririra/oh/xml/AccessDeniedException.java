package com.pririra.oh.xml;

import com.pririra.oh.model.SystemException;

/**
 * The server denied the request; the session is no longer valid.
 */
public class AccessDeniedException extends SystemException {

	private static final long serialVersionUID = 1L;

	public AccessDeniedException(String detailMessage) {
		super(detailMessage);
	}

}

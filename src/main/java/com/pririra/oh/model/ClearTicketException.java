/*
 * Carries a title and a differentSymbol flag alongside the message and cause that SystemException
 * holds.
 */
package com.pririra.oh.model;

public class ClearTicketException extends SystemException{

	private static final long serialVersionUID = 1L;
	
	public ClearTicketException() {
	}

	public ClearTicketException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	private String title;
	private boolean differentSymbol;
	
	/**
	 * Only this constructor sets title and differentSymbol; the others leave title null and the
	 * flag false.
	 */
	public ClearTicketException(String title, String detailMessage,
			boolean differentSymbol) {
		super(detailMessage);
		this.title = title;
		this.differentSymbol = differentSymbol;
	}

	public ClearTicketException(Throwable throwable) {
		super(throwable);
	}

	public String getTitle() {
		return title;
	}

	public boolean isDifferentSymbol() {
		return differentSymbol;
	}
	
}

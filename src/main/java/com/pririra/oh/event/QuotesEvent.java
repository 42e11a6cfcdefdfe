/*
 * Carries one quote, which may be null; BaseActivity's quote bar handler checks for null before
 * drawing it.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Quote;

/**
 * A fresh quote; may be null.
 */
public class QuotesEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private Quote quote;
    public QuotesEvent(Object source, Quote quote) {
        super(source);
        this.quote = quote;
    }
    public Quote getQuote() {
        return quote;
    }

}

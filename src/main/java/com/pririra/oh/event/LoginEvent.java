/*
 * Carries the account of a successful login; a listening screen handles it through a public
 * onLoginEvent method taking this type.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Account;

/**
 * A login succeeded for this account.
 */
public class LoginEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private Account account;
    public LoginEvent(Object source, Account account) {
        super(source);
        this.account = account;
    }
    public Account getAccount() {
        return account;
    }

}

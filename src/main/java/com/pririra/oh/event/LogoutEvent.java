package com.pririra.oh.event;

import com.pririra.oh.model.Account;

/**
 * The session ended; carries the account that was logged out, if any.
 */
public class LogoutEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private Account account;
    public LogoutEvent(Object source, Account account) {
        super(source);
        this.account = account;
    }
    public Account getAccount() {
        return account;
    }

}

package com.pririra.oh.event;

import com.pririra.oh.model.Account;

/**
 * The selected account; null when the selection is cleared.
 */
public class AccountSelectionEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private Account account;
    public AccountSelectionEvent(Object source, Account account) {
        super(source);
        this.account = account;
    }
    public Account getAccount() {
        return account;
    }

}

/*
 * Carries the account list to listeners; BaseActivity routes events by reflection, so a screen
 * that listens for this one needs a public onAccountsEvent method taking this type.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Account;

import java.util.List;

/**
 * The accounts of the logged-in user.
 */
public class AccountsEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private List<Account> accounts;
    public AccountsEvent(Object source, List<Account> accounts) {
        super(source);
        this.accounts = accounts;
    }
    public List<Account> getAccounts() {
        return accounts;
    }

    @Override
    public String toString() {
        return "AccountsEvent [accounts=" + accounts + "]";
    }
}

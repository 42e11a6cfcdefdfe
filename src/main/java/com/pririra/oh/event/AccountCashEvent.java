/*
 * Event that carries an AccountCash snapshot. The final field is set once in the constructor and
 * returned unchanged by getAccountCash.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.AccountCash;

public class AccountCashEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    final AccountCash accountCash;
    public AccountCashEvent(Object source, AccountCash accountCash) {
        super(source);
        this.accountCash = accountCash;
    }
    public AccountCash getAccountCash() {
        return accountCash;
    }

}

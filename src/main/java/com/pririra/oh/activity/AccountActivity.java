/*
 * Shows the current account and its cash balances. The view is first filled from the selected
 * Account, then refreshed with the AccountCash fetched from OHService whenever the screen resumes
 * or the account selection changes. Cash delivered through an AccountCashEvent also updates the
 * view.
 */
package com.pririra.oh.activity;

import android.os.Bundle;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.AccountCashEvent;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountCash;
import com.pririra.oh.service.OHService;
import com.pririra.oh.views.AccountView;

public class AccountActivity extends AuthenticatedActivity {
	
	private AccountView accountView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        accountView = new AccountView(this);
        // Replaces the subscription list that AuthenticatedActivity registered, so it includes
        // that list's AccountSelectionEvent.
        listenForEvents(AccountSelectionEvent.class.getSimpleName(),
                        AccountCashEvent.class.getSimpleName(),
                        QuotesEvent.class.getSimpleName());       
    }

    @Override
    public void onAccountSelectionEvent(AccountSelectionEvent e) {
        // The superclass calls refresh() before the cash reload starts.
        super.onAccountSelectionEvent(e);
        loadCurrentAccountCash();
    }
    
    @Override
    public void onAccountCashEvent(AccountCashEvent e) {
    	accountView.configure(e.getAccountCash());
    }

    @Override
    public void onResume() {
    	super.onResume();
    	loadCurrentAccountCash();
    }

    private void loadCurrentAccountCash() {
    	Account ac = ApplicationDelegate.getInstance().getCurrentAccount();
    	// Fills the view from the account right away, so the header shows even if the cash request
    	// fails.
    	accountView.configure(ac);

        try {
            // The wait indicator is hidden on every path: success, asynchronous failure, and an
            // exception thrown while starting the request.
            showWait();
            OHService.getInstance().cash(new ActivityServiceBlock<AccountCash>(this) {
                @Override
                public void onSucceeded(AccountCash cash) {
                    hideWait();
                    accountView.configure(cash);
                }
                @Override
                public void onFailed(Exception e) {
                    hideWait();
                    handleError(e);
                }
            });
        } catch( Exception e ) {
            hideWait();
            handleError(e);
        }
    }
}

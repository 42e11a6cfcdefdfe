/*
 * Base class for screens shown after login. It subscribes to logout and account selection events,
 * and on a selection change calls the refresh() hook that subclasses override. It also adds the
 * account menu, whose items open a single-choice account picker or start a logout through
 * OHService. A picked account goes to ApplicationDelegate.setCurrentAccount, which fires the
 * AccountSelectionEvent that leads back to refresh().
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.LogoutEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.service.OHService;
import com.pririra.oh.views.AccountView;

import java.util.List;

public abstract class AuthenticatedActivity extends BaseActivity {

    private static final String TAG = AuthenticatedActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenForEvents(LogoutEvent.class.getSimpleName(),
                AccountSelectionEvent.class.getSimpleName());
    }

    @Override
    public void onAccountSelectionEvent(AccountSelectionEvent e) {
        super.onAccountSelectionEvent(e);
        refresh();
    }


    /**
     * Override this command to refresh subclass data
     */
    protected void refresh() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items this class does not handle, or a switch with no accounts, fall through to the
        // superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_item_account_switch:
                handled = doSwitchAccount();
                break;
            case R.id.menu_item_account_log_out:
                handled = doLogOut();
                break;
            default:
                break;
        }
        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public boolean doSwitchAccount() {
        final List<Account> accountList = ApplicationDelegate.getInstance().getAllAccounts();
        // With no accounts the method returns false, so no dialog opens and the menu item is
        // passed to the superclass.
        if (accountList != null && accountList.size() > 0) {
            final CharSequence[] listItems = new CharSequence[accountList.size()];
            int index = 0;
            int selectedIndex = 0;
            Account currentAccount = ApplicationDelegate.getInstance().getCurrentAccount();
            for (Account ac : accountList) {
                listItems[index] = AccountView.buildAccountLabel(this, ac);
                // Matches by getAccount() rather than by object; if nothing matches, the first
                // entry stays preselected.
                if (currentAccount != null && currentAccount.getAccount().equals(ac.getAccount())) {
                    selectedIndex = index;
                }
                index++;
            }
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setNegativeButton(android.R.string.cancel, null);
            dlgBuilder.setTitle(R.string.title_switch_account);
            dlgBuilder.setIcon(android.R.drawable.ic_menu_more);
            // Picking an entry applies it immediately and closes the dialog, with no confirmation
            // step; choiceIndex lines up with accountList because the labels were built in the
            // same order.
            dlgBuilder.setSingleChoiceItems(listItems, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choiceIndex) {
                    Account ac = accountList.get(choiceIndex);
                    ApplicationDelegate.getInstance().setCurrentAccount(ac);
                    dialog.dismiss();
                }
            });

            Dialog dialog = dlgBuilder.create();
            dialog.show();

            return true;
        }
        return false;
    }

    /**
     * Always returns true, because the call has only been started; on success the result is just
     * logged.
     */
    public boolean doLogOut() {
        try {
            showWait();
            OHService.getInstance().logout(new ActivityServiceBlock<Account>(this) {
                @Override
                public void onSucceeded(Account a) {
                    hideWait();
                    Log.i(TAG, "Logged Out " + a);
                }

                @Override
                public void onFailed(Exception e) {
                    hideWait();
                    handleError(e);
                }
            });
        } catch (Exception e) {
            hideWait();
            handleError(e);
        }
        return true;
    }
}

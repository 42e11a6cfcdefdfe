package com.pririra.oh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pririra.oh.R;
import com.pririra.oh.event.LogoutEvent;

/**
 * Shown after login when the account lacks one of the exchange agreements. Leaving by back or by
 * the browser button always logs out.
 */
public class ExchangeAgreementsActivity extends AuthenticatedActivity implements View.OnClickListener {

    /**
     * Set before logging out so onLogoutEvent knows whether to open the browser.
     */
    private boolean isLaunchBrowser;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_agreements);
        getSupportActionBar().hide();
        View button = findViewById(R.id.launchBrowserButton);
        button.setOnClickListener(this);
    }

    /** When the back button is pressed we just log out */
    @Override
    public void onBackPressed() {
        doLogOut();
    }

    /** After logging out, open the website in the browser if requested */
    @Override
    public void onLogoutEvent(final LogoutEvent event) {
        super.onLogoutEvent(event);
        if (isLaunchBrowser) {
            final Uri uri = Uri.parse(getString(R.string.uri_optionshouse_com));
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the browser is started from a screen that has just logged out.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
        }
    }

    /** Called when the user clicks the button that goes to the browser */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.launchBrowserButton) {
            onLaunchBrowser();
        }
    }

    /** Fire off the logout event */
    private void onLaunchBrowser() {
        isLaunchBrowser = true;
        doLogOut();
    }
}

/*
 * Login screen that checks both fields are filled and calls OHService.login. On success it routes
 * the user by the account's exchange flags and whether the default agreement was accepted. For
 * fully enabled accounts it also saves the username, replaces the session extender and may start
 * the streaming service. The logout hooks are overridden empty, so a logout event does nothing on
 * this screen.
 */
package com.pririra.oh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.LogoutEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.SessionExtenderHandler;
import com.pririra.oh.service.StreamingService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.utils.StringUtils;

public class LoginActivity extends BaseActivity {
    /** Keeps the session alive; the one of an earlier login is replaced. */
    private static SessionExtenderHandler sessionExtender;
    private EditText usernameF;
    private EditText passwordF;

    /** The login screen does not listen for logout */
    @Override
    void registerForLogout() {
    }

    /** The login screen does not listen for logout */
    @Override
    protected void unregisterForLogout() {
    }

    /**
     * Left empty so logout events received here are ignored.
     */
    @Override
    public void onLogoutEvent(final LogoutEvent event) {
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.login);
        usernameF = (EditText) findViewById(R.id.usernameF);
        passwordF = (EditText) findViewById(R.id.passwordF);
        Button loginB = (Button) findViewById(R.id.loginB);
        // Prefills the last saved username and moves focus to the password field.
        String lastLoginUserName = Configuration.getInstance(this).getLastLoginUserName();
        if (!StringUtils.isNullOrEmpty(lastLoginUserName)) {
            usernameF.setText(lastLoginUserName);
            passwordF.requestFocus();
        }

        loginB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The trim is only used to reject blank input. The values sent to login at 474
                    // and 477 are untrimmed.
                    if (usernameF.getText().toString().trim().length() == 0) {
                        ErrorUtils.showMessage(LoginActivity.this, "username is required");
                    } else if (passwordF.getText().toString().trim().length() == 0) {
                        ErrorUtils.showMessage(LoginActivity.this, "password is required");
                    } else {
                        // The wait indicator is shown before the asynchronous call. Success,
                        // failure and the catch below each call hideWait.
                        showWaitAndHideKeyboard(usernameF, false);
                        final String userName = usernameF.getText().toString();
                        OHService.getInstance().login(
                                userName,
                                passwordF.getText().toString(),
                                new ActivityServiceBlock<Account>(LoginActivity.this) {
                                    @Override
                                    public void onSucceeded(final Account act) {
                                        hideWait();
                                        Intent intent;
                                        // All three flags must be true. Otherwise the exchange
                                        // agreements screen opens, and the username, session
                                        // extender and streaming service are left untouched.
                                        if (act.isNasdaq() && act.isNyse() && act.isOpera()) {
                                            // With the default agreement accepted, login resumes
                                            // at the last activity recorded by
                                            // ApplicationDelegate. Otherwise the agreement screen
                                            // comes first.
                                            if (Configuration.getInstance(v.getContext()).isDefaultAgreementAccepted()) {
                                                intent = new Intent(v.getContext(), ApplicationDelegate.getInstance().getLastActivity());
                                            } else {
                                                intent = new Intent(v.getContext(), AgreementActivity.class);
                                            }
                                            Configuration.getInstance(LoginActivity.this).setLastLoginUserName(userName);
                                            // Clears the password so it does not stay in the field
                                            // once the next screen opens.
                                            passwordF.setText("");
                                            // Because the field is static, the extender from an
                                            // earlier login is still reachable here and is stopped
                                            // before a new one takes its place.
                                            if (sessionExtender != null) {
                                                sessionExtender.stopTask();
                                            }
                                            sessionExtender = new SessionExtenderHandler();
                                            // Calls the no-argument getInstance, which relies on
                                            // Configuration having been obtained with a context
                                            // earlier, as at 458 and 489.
                                            if (Configuration.getInstance().isStreamingOn()) {
                                                startService(new Intent(LoginActivity.this, StreamingService.class));
                                            }
                                        } else {
                                            intent = new Intent(v.getContext(), ExchangeAgreementsActivity.class);
                                        }
                                        // The login activity is not finished, so it stays on the
                                        // back stack behind the started screen.
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailed(final Exception e) {
                                        hideWait();
                                        handleError(e);
                                    }
                                }
                        );
                    }
                } catch (Exception e) {
                    hideWait();
                    handleError(e);
                }
            }
        });

        TextView needAccountTV = (TextView) findViewById(R.id.message_need_account);
        // LinkMovementMethod makes links in these texts clickable.
        needAccountTV.setMovementMethod(LinkMovementMethod.getInstance());

        TextView riskWarningTV = (TextView) findViewById(R.id.message_risk_warning);
        riskWarningTV.setMovementMethod(LinkMovementMethod.getInstance());


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without adding items, so no options are contributed.
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

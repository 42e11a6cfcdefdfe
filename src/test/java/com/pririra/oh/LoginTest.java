/*
 * Drives the login screen end to end. With good credentials, the user passes the terms screen and
 * reaches home. With a wrong password, the server's message appears and the user stays on the
 * login screen.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pririra.oh.activity.AgreementActivity;
import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.activity.LoginActivity;

public class LoginTest extends BrokerTest {

    @Test
    public void userWithAgreementsAcceptsTermsAndLandsOnHome() throws Exception {
        // alice has not yet accepted the agreements, so logging in leads to AgreementActivity
        // rather than straight to home.
        AgreementActivity terms = next(logIn("alice", "alice123"), AgreementActivity.class);
        // Tapping agree opens a confirmation dialog, and its positive button must be pressed
        // before home starts.
        terms.findViewById(R.id.agreeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity home = next(terms, HomeActivity.class);
        // The home grid is expected to offer seven menu entries.
        assertEquals(7, ((GridView) home.findViewById(R.id.menuGrid)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        LoginActivity login = logIn("alice", "nope");
        // The error comes back after the tap, so the test waits for a toast before reading its
        // custom text view.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username/password combination",
                text(ShadowToast.getLatestToast().getView(), R.id.chain_toast_text));
        // The failed login must not queue any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(false, login.isFinishing());
    }
}

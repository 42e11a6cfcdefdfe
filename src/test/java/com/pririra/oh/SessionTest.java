/*
 * Robolectric tests that follow a user through the session: blank-field checks, agreement and
 * terms screens, logout, denied calls, account switching, Home tiles, settings, keep-alive,
 * streaming, server alerts and the passcode screen. Most tests first mark the default agreement
 * accepted so that login lands on Home. Dialog-driven steps read the newest dialog through
 * ShadowDialog, and timed behaviour is reached by advancing the main looper's clock. Started
 * activities and services are read from the application shadow's queue, so a test drains that
 * queue when several screens react to one event.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.pririra.oh.activity.AccountActivity;
import com.pririra.oh.activity.AgreementActivity;
import com.pririra.oh.activity.ExchangeAgreementsActivity;
import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.activity.LoginActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrdersActivity;
import com.pririra.oh.activity.PasscodeActivity;
import com.pririra.oh.activity.PositionsActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.activity.SettingsActivity;
import com.pririra.oh.activity.WatchlistActivity;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.service.ShortStreamingHandler;
import com.pririra.oh.service.StreamingService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.xml.LoginAccountParser;
import com.pririra.oh.xml.XmlParser;

import java.time.Duration;

/** Log in and out, terms, Home, settings, keep-alive, streaming and alerts, as a user meets them. */
public class SessionTest extends BrokerTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when no dialog has been shown. The cast assumes that the newest dialog is an
     * AlertDialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a row of a preference screen. */
    private static void tap(PreferenceActivity screen, int row) {
        // The row's view is built from the adapter so the click has a view to pass. Idling
        // afterwards lets any dialog or stored value appear before the caller checks it.
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blankFieldsAreRefusedBeforeAnyCall() throws Exception {
        // A single space is refused like an empty field.
        logIn(" ", "alice123");
        idleUntil(() -> "username is required".equals(dialogMessage()));
        logIn("alice", " ");
        idleUntil(() -> "password is required".equals(dialogMessage()));
        // No activity was started, so both refusals happened before login could leave the screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void missingExchangeAgreementsLogOutThenOpenTheSite() throws Exception {
        // This user lacks exchange agreements, so login lands on that screen.
        ExchangeAgreementsActivity agreements = next(logIn("carol", "carol789"), ExchangeAgreementsActivity.class);
        agreements.findViewById(R.id.launchBrowserButton).performClick();
        // The button starts two activities in order: a browser view of the site, then the login
        // screen.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app().getString(R.string.uri_optionshouse_com), browser.getDataString());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ApplicationDelegate.getInstance().getCurrentAccount());
    }

    @Test
    public void backOnTheTermsLogsOutAndTheTermsComeAgain() throws Exception {
        AgreementActivity terms = next(logIn("alice", "alice123"), AgreementActivity.class);
        // Backing out of the terms logs the user out. Acceptance was not stored, so the next login
        // shows the terms again.
        terms.onBackPressed();
        next(terms, LoginActivity.class);
        assertNull(ApplicationDelegate.getInstance().getCurrentAccount());
        next(logIn("alice", "alice123"), AgreementActivity.class);
    }

    @Test
    public void logOutFromTheAccountMenuEndsOnLogin() throws Exception {
        AccountActivity account = openFromHome("alice", "alice123", 0, AccountActivity.class);
        // The log-out item finishes the account screen and clears the current account.
        shadowOf(account).clickMenuItem(R.id.menu_item_account_log_out);
        next(account, LoginActivity.class);
        assertTrue(account.isFinishing());
        assertNull(ApplicationDelegate.getInstance().getCurrentAccount());
    }

    @Test
    public void deniedCallLogsOutAndLoginReturnsToTheLastScreen() throws Exception {
        AccountActivity account = openFromHome("alice", "alice123", 0, AccountActivity.class);
        // Every account's token is invalidated, so the next call is denied whichever account is
        // picked.
        for (Account a : ApplicationDelegate.getInstance().getAllAccounts()) {
            a.setAuthToken("expired");
        }
        // A long click on the title bar opens the account picker, and picking the second account
        // makes a call with the expired token.
        account.findViewById(R.id.account_title_bar).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        next(account, LoginActivity.class);
        // Drains the queue of started activities so that the next screen read comes from the new
        // login.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // each screen that heard the logout opened the login screen
        }
        // After logging in again, the user returns to the account screen instead of Home.
        next(logIn("alice", "alice123"), AccountActivity.class);
    }

    @Test
    public void switchingAccountReloadsTheScreen() throws Exception {
        AccountActivity account = openFromHome("alice", "alice123", 0, AccountActivity.class);
        idleUntil(() -> text(account, R.id.cashBalanceTV).equals("$25,000.00"));
        account.findViewById(R.id.account_title_bar).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView accounts = dialog.getListView();
        // The picker offers two accounts and checks the current one, at index 0.
        assertEquals(2, accounts.getCount());
        assertEquals(0, accounts.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        // Picking the second account reloads the balance, and the title bar shows that account's
        // name.
        idleUntil(() -> text(account, R.id.cashBalanceTV).equals("$12,000.00"));
        assertEquals("Alice Roth IRA", text(account, R.id.account_title_bar));
    }

    @Test
    public void eachHomeTileOpensItsScreen() throws Exception {
        Configuration.getInstance(app()).setDefaultAgreementAccepted(true);
        HomeActivity home = next(logIn("alice", "alice123"), HomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.menuGrid);
        // Index i of this array is the screen opened by tile i. The tile indexes passed to
        // openFromHome in other tests follow the same order.
        Class<?>[] screens = { AccountActivity.class, PositionsActivity.class, OptionChainActivity.class,
                QuoteActivity.class, WatchlistActivity.class, OrdersActivity.class, SettingsActivity.class };
        for (int tile = 0; tile < screens.length; tile++) {
            // A null view is passed, so the grid's handler must work from the position alone.
            grid.performItemClick(null, tile, 0);
            assertEquals(screens[tile].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreStoredWhereTheCodeReadsThem() throws Exception {
        SettingsActivity settings = openFromHome("alice", "alice123", 6, SettingsActivity.class);
        Configuration conf = Configuration.getInstance();
        // Taps preference rows 1, 4, 6, 10 and 11. The assertions below show what these taps
        // stored.
        for (int row : new int[] { 1, 4, 6, 10, 11 }) {
            tap(settings, row);
        }
        // Row 2 opens a list, and its third item sets the value that later login requests send as
        // expirationInterval 60.
        tap(settings, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(conf.getPasscodeLock());
        assertFalse(conf.isStreamingOn());
        assertTrue(conf.getDefaultStrikesDisplay());
        assertFalse(conf.getDefaultWeekliesDisplay());
        // The stored setting is checked in the login request XML, where the code reads it.
        assertTrue(LoginAccountParser.requestXml("alice", "x").contains("<expirationInterval>60</expirationInterval>"));
        boolean[] ran = { false };
        // One of the taps turned off the ticket-override prompt, so the callback runs at once,
        // without a dialog.
        ErrorUtils.promptTicketOverride(settings, null, () -> ran[0] = true);
        assertTrue("overwrites without asking", ran[0]);
    }

    @Test
    public void keepAliveCallsTheServerAfterLogin() throws Exception {
        Configuration.getInstance(app()).setDefaultAgreementAccepted(true);
        next(logIn("alice", "alice123"), HomeActivity.class);
        // Advances the main looper's clock by 61 seconds so the scheduled keep-alive falls due,
        // then waits for the service to log its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idleUntil(() -> ShadowLog.getLogsForTag("OHService").stream().anyMatch(l -> l.msg.startsWith("ended alive")));
    }

    @Test
    public void streamingFeedsTheScreenInFrontAndItsNotificationOpensHome() throws Exception {
        Configuration.getInstance(app()).setDefaultAgreementAccepted(true);
        HomeActivity home = next(logIn("alice", "alice123"), HomeActivity.class);
        // Login only records the service start, so the test creates the service from that intent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(StreamingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(StreamingService.class, service).create();
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the service posts a notification, and its content intent opens Home.
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        ((GridView) home.findViewById(R.id.menuGrid)).performItemClick(null, 0, 0);
        // The started account intent is built by hand, which makes that screen the one in front
        // for streaming to feed.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class, nextStarted()).setup();
        int[] quotes = { 0 };
        // Counts QuotesEvent dispatches, which listeners receive under the event class's simple
        // name.
        EventDispatcher.getInstance().registerListener(QuotesEvent.class.getSimpleName(), (kind, event) -> quotes[0]++);
        // The pollers wait on the clock of the main looper.
        idleUntil(() -> {
            // Each poll advances one second of looper time. At least two events show that the feed
            // keeps delivering.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return quotes[0] >= 2;
        });
        // Pausing the screen in front suspends the short streaming handler.
        account.pause();
        assertTrue(ShortStreamingHandler.getInstance().isSuspend());
    }

    @Test
    public void serverAlertIsShownOnTheScreenInFront() throws Exception {
        Configuration.getInstance(app()).setDefaultAgreementAccepted(true);
        next(logIn("alice", "alice123"), HomeActivity.class);
        // A reply with an alert element is parsed, here through a generic parse into Account, and
        // the screen in front shows the alert as a dialog.
        new XmlParser("<EZMessage><data><alert>Markets close at 1 pm</alert></data></EZMessage>").parseObject(Account.class, "data");
        idleUntil(() -> "Markets close at 1 pm".equals(dialogMessage()));
    }

    @Test
    public void passcodeScreenOpensWithItsKeypad() throws Exception {
        // Built directly, without a login. The screen must show its title and have its digits,
        // keypad, the 0 and 9 keys, and the back and delete keys.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        assertEquals(app().getString(R.string.action_enter_passcode), text(passcode, R.id.passcode_title));
        for (int id : new int[] { R.id.passcode_digits, R.id.passcode_keypad, R.id.passcode_digit_0, R.id.passcode_digit_9,
                R.id.passcode_digit_back, R.id.passcode_digit_delete }) {
            assertNotNull(passcode.findViewById(id));
        }
    }
}

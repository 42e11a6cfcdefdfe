/*
 * Robolectric tests of the watchlist screen: its rows, switching lists, refresh, account changes,
 * adding by search and the per-row popup actions. They also check the service's create, list and
 * delete calls. The screen is opened through BrokerTest's helpers. Each check then waits until
 * rows(), which joins the symbol of every adapter row, equals the expected string, because lists
 * load only after the server replies. Changes another session would make are sent straight through
 * OHService, and the test then reloads the screen to see them.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pririra.oh.activity.AgreementActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.activity.SearchActivity;
import com.pririra.oh.activity.WatchlistActivity;
import com.pririra.oh.model.DeleteWatchlistResponse;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.service.OHService;

import java.util.List;

public class WatchTest extends BrokerTest {

    /** The symbols the list shows, row by row, as drawn. */
    private static String rows(Activity watch) {
        // Every adapter position is built through getView with no view to reuse, so rows off the
        // screen count too. Symbols are joined by single spaces, e.g. "QQQ AAPL SPY", and an empty
        // list gives an empty string.
        ListView list = (ListView) watch.findViewById(android.R.id.list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : " ").append(text(list.getAdapter().getView(i, null, list), R.id.symbolTV));
        }
        return s.toString();
    }

    private static WatchlistActivity openWatchlist(String user, String password, String shown) throws Exception {
        WatchlistActivity watch = openFromHome(user, password, 4, WatchlistActivity.class);
        // The wait compares the whole joined string, so both the symbols and their order must
        // match.
        idleUntil(() -> rows(watch).equals(shown));
        return watch;
    }

    /** Taps the row, then the entry of the QuickAction popup at that position. */
    private static void action(Activity watch, int row, int entry) throws Exception {
        ListView list = (ListView) watch.findViewById(android.R.id.list);
        // The row's position also serves as its id in the click; the popup looked up next is the
        // newest one the application has shown.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Entries are taken by index as direct children of the popup's content view. In the tests
        // below, 0 opens the quote, 1 the chain, 2 a buy ticket, 3 a sell ticket, and 4 removes
        // the row.
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(entry).performClick();
    }

    @Test
    public void listsShowTheirRowsAndFollowListRefreshAndAccount() throws Exception {
        // Without the poller, only the screen's own loads change the rows: the poller's requote
        // of the last list can land after a reload and show that list again.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setStreamingOn(false);
        WatchlistActivity watch = openWatchlist("alice", "alice123", "QQQ AAPL SPY");
        ListView list = (ListView) watch.findViewById(android.R.id.list);
        // Row 1 is AAPL; every field is followed by a bar, so the expected string ends with one.
        View row = list.getAdapter().getView(1, null, list);
        int[] fields = { R.id.symbolTV, R.id.companyTV, R.id.lastTV, R.id.changeTV, R.id.changePercentTV, R.id.bidTV, R.id.askTV };
        StringBuilder shown = new StringBuilder();
        for (int field : fields) {
            shown.append(text(row, field)).append('|');
        }
        assertEquals("AAPL|Apple Inc.|$540.67|$4.15|0.77%|$540.66|$540.68|", shown.toString());
        Spinner lists = (Spinner) watch.findViewById(R.id.watchlistSP);
        // Alice has two lists; choosing the second shows its symbols in place of the first list's.
        assertEquals(2, lists.getCount());
        lists.setSelection(1);
        idleUntil(() -> rows(watch).equals("MSFT INTC CSCO IBM"));

        // another session adds to the shown list: Refresh shows it
        BrokerTest.<WatchList>await(block -> OHService.getInstance().addToWatchList("WIDG", new WatchList(8, "Tech"), block));
        shadowOf(watch).clickMenuItem(150);
        idleUntil(() -> rows(watch).equals("MSFT INTC CSCO IBM WIDG"));

        // switching account reloads the lists and shows the first
        ApplicationDelegate.getInstance().setCurrentAccount(ApplicationDelegate.getInstance().getAllAccounts().get(1));
        idleUntil(() -> rows(watch).equals("QQQ AAPL SPY") && lists.getSelectedItemPosition() == 0);
    }

    @Test
    public void addSymbolSearchesAndAddsToTheShownList() throws Exception {
        WatchlistActivity watch = openWatchlist("bob", "bob456", "F GE XOM ACME");
        // The search helper delivers the query as the system search would, and the symbol found is
        // added at the end of the shown list.
        shadowOf(watch).clickMenuItem(400);
        search("ibm");
        idleUntil(() -> rows(watch).equals("F GE XOM ACME IBM"));

        // A symbol the search cannot find gives a toast and leaves the rows as they were.
        search("NOPE");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Symbol not found", text(ShadowToast.getLatestToast().getView(), R.id.chain_toast_text));
        assertEquals("F GE XOM ACME IBM", rows(watch));
    }

    /** What the search dialog sends once the user types a query and submits it. */
    private static void search(String query) {
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query)).setup();
    }

    @Test
    public void rowActionsOpenQuoteChainTicketAndDelete() throws Exception {
        WatchlistActivity watch = openWatchlist("alice", "alice123", "QQQ AAPL SPY");
        action(watch, 1, 0);
        QuoteActivity quote = next(watch, QuoteActivity.class);
        idleUntil(() -> text(quote, R.id.symbolTV).equals("AAPL"));
        action(watch, 2, 1);
        OptionChainActivity chain = next(watch, OptionChainActivity.class);
        idleUntil(() -> text(chain, R.id.chain_option_symbol).equals("SPY"));

        action(watch, 0, 2);
        OrderTicketActivity ticket = next(watch, OrderTicketActivity.class);
        assertEquals("Market $86.53 Buy", text(ticket, R.id.marketBuyTV));
        action(watch, 1, 3); // another symbol: the ticket asks to be overwritten
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming replaces the QQQ ticket with one for AAPL; entry 3 is the sell side, priced
        // at AAPL's 540.66 bid.
        ticket = next(watch, OrderTicketActivity.class);
        assertEquals("Market $540.66 Sell", text(ticket, R.id.marketBuyTV));

        // Entry 4 removes AAPL, the row the popup was opened on.
        action(watch, 1, 4);
        idleUntil(() -> rows(watch).equals("QQQ SPY"));
    }

    @Test
    public void createdListIsListedAndDeletedOneGoes() throws Exception {
        // The login goes only as far as the agreement screen; the watchlist calls after it run
        // through the service alone.
        next(logIn("alice", "alice123"), AgreementActivity.class);
        OHService service = OHService.getInstance();
        WatchList created = await(block -> service.createWatchlist("Oil & Gas", block));
        assertEquals("Oil & Gas", created.getName());
        // Names follow the order the server lists them in, with the new list last.
        assertEquals("Default Tech Oil & Gas", names(await(block -> service.listWatchlists(block))));

        assertNotNull(BrokerTest.<DeleteWatchlistResponse>await(block -> service.deleteWatchlist(created, block)));
        assertEquals("Default Tech", names(await(block -> service.listWatchlists(block))));
    }

    /**
     * Names are joined with single spaces and kept whole, so "Default Tech Oil & Gas" holds three
     * names; an empty list gives an empty string.
     */
    private static String names(List<WatchList> lists) {
        StringBuilder s = new StringBuilder();
        for (WatchList w : lists) {
            s.append(s.length() == 0 ? "" : " ").append(w.getName());
        }
        return s.toString();
    }
}

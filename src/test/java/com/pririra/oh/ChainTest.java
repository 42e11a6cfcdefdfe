/*
 * Exercises the option chain screen through BrokerTest's login and Home navigation: loading series
 * and strikes, rotating the heading columns, switching expirations, symbols without options or
 * that fail, preferences, non-standard deliverables, an expired session, and building the order
 * ticket by tapping bid and ask cells. The private helpers find the chain list, move galleries
 * past their debounce, and read series names, cell states and the ticket button's icon, so each
 * test asserts on what a user would see. The expected symbols, strikes and toasts come from the
 * data the BrokerServer serves to alice and bob.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pririra.oh.activity.ChainPreferencesActivity;
import com.pririra.oh.activity.LoginActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.SearchActivity;
import com.pririra.oh.json.OptionChainParser;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.Configuration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ChainTest extends BrokerTest {

    /**
     * Opens the chain as the third Home tile (position 2) and waits for its first strikes, so
     * every caller starts from a loaded list.
     */
    private static OptionChainActivity chain(String user, String password) throws Exception {
        OptionChainActivity chain = openFromHome(user, password, 2, OptionChainActivity.class);
        rows(chain);
        return chain;
    }

    /** The chain list, once it shows strikes. */
    private static ListView rows(Activity chain) throws Exception {
        ListView list = (ListView) chain.findViewById(android.R.id.list);
        // Needs adapter rows and laid-out children as well, because the tests reach cells through
        // getChildAt.
        idleUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** Searches from the chain, as the action bar's search does. */
    private static OptionChainActivity search(String symbol) throws Exception {
        // Builds the intent that the search action would send; SearchActivity then starts a chain
        // screen, which next() opens with the started intent.
        Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, symbol);
        return next(Robolectric.buildActivity(SearchActivity.class, query).setup().get(), OptionChainActivity.class);
    }

    /** Selects a gallery position and lets its 500 ms debounce pass. */
    private static void select(Activity chain, int gallery, int position) {
        ((Gallery) chain.findViewById(gallery)).setSelection(position);
        // 600 ms covers the 500 ms debounce with room to spare; idleFor advances the main looper's
        // clock instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static List<String> series(Activity chain) {
        // Reads the names straight from the series gallery's adapter, in gallery order, so an
        // index found here is a valid setSelection position.
        Adapter adapter = ((Gallery) chain.findViewById(R.id.gallery)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SeriesInfo) adapter.getItem(i)).getSeries());
        }
        return names;
    }

    private static void tap(ListView list, int row, int cell) {
        // Clicks a cell of a visible row, then runs the queued main-thread work so that the cell
        // state and the ticket button are updated before anything is asserted.
        list.getChildAt(row).findViewById(cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int level(ListView list, int row, int cell) {
        // The cell's background level is the leg state the tests assert: 0 with no leg, 1 after a
        // buy, 2 after a sell.
        return list.getChildAt(row).findViewById(cell).getBackground().getLevel();
    }

    private static int ticketIcon(Activity screen) {
        ImageButton ticket = (ImageButton) screen.getWindow().getDecorView().findViewById(R.id.ticketActionB);
        // Compares the resource the drawable was made from, which is the entry BaseActivity picks
        // from TICKET_ICONS by leg count.
        return shadowOf(ticket.getDrawable()).getCreatedFromResId();
    }

    private static int legs() {
        // Reads the shared default order, which chain taps change and which newProcess resets
        // before each test.
        return ApplicationDelegate.getInstance().getDefaultOrder().getLegs().size();
    }

    private static String toast() {
        // Reads the text view inside the latest toast's own view, where the chain screen puts its
        // messages.
        return text(ShadowToast.getLatestToast().getView(), R.id.chain_toast_text);
    }

    @Test
    public void chainShowsSeriesMarksTheMoneyRotatesColumnsAndLoadsAnotherExpiration() throws Exception {
        OptionChainActivity chain = chain("alice", "alice123");
        ListView list = rows(chain);
        assertEquals("QQQ", text(chain, R.id.chain_option_symbol));
        List<String> series = series(chain);
        // With default preferences both weekly and quarterly expirations appear, marked by the
        // suffix on their names.
        assertTrue(series.toString(), series.stream().anyMatch(s -> s.endsWith("(Weekly)")));
        assertTrue(series.toString(), series.stream().anyMatch(s -> s.endsWith("(Quarterly)")));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds each row afresh, so every strike is checked and not only the laid-out
            // ones; only the at-the-money row may have a colour other than opaque black.
            int color = ((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor();
            // QQQ last 86.52: the 87 strike is at the money
            assertEquals(((OptionChainQuote) list.getAdapter().getItem(i)).getStrikeString() == 87.0, color != 0xff000000);
        }

        Gallery heading = (Gallery) chain.findViewById(R.id.heading);
        // Moving the heading gallery one step rotates the column set; the selected heading then
        // labels the former bid and ask columns Pos and Chg.
        select(chain, R.id.heading, heading.getSelectedItemPosition() + 1);
        assertEquals("Pos", text(heading.getSelectedView(), R.id.chain_heading_call_bid));
        assertEquals("Chg", text(heading.getSelectedView(), R.id.chain_heading_call_ask));
        // In that rotation the second button text of a row is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.buttonText2).getVisibility());

        // Picking the last series must reload the list until its first row's series starts with
        // that name followed by a space.
        String last = series.get(series.size() - 1);
        select(chain, R.id.gallery, series.size() - 1);
        idleUntil(() -> list.getAdapter().getCount() > 0
                && ((OptionChainQuote) list.getAdapter().getItem(0)).getSeries().startsWith(last + " "));
    }

    @Test
    public void chainRequestIsJsonAndASeriesReplyWithoutRowsEnds() throws Exception {
        // newProcess clears the Configuration before each test, so one is created from the test
        // application before the request JSON is built.
        Configuration.getInstance(RuntimeEnvironment.getApplication());
        ChainRequest request = new ChainRequest("QQQ");
        request.addId("1");
        request.addId("2");
        // The request is wrapped under EZMessage.data, and the two added ids come out as its id
        // array.
        JSONObject data = new JSONObject(OptionChainParser.requestJson(new Account(), request))
                .getJSONObject("EZMessage").getJSONObject("data");
        assertEquals("[\"1\",\"2\"]", data.getJSONArray("id").toString());
        // Parsing runs on its own daemon thread behind a 10 s timeout, so a parser that never ends
        // on a reply without rows fails the test instead of hanging the run.
        FutureTask<List<SeriesInfo>> none = new FutureTask<>(
                () -> OptionChainParser.parseResponseJsonForSeries("{\"EZMessage\":{\"data\":{}}}"));
        Thread parse = new Thread(none);
        parse.setDaemon(true);
        parse.start();
        // An empty data object must give an empty series list, not null.
        assertTrue(none.get(10, TimeUnit.SECONDS).isEmpty());
    }

    @Test
    public void symbolWithoutOptionsSaysSo() throws Exception {
        chain("alice", "alice123");
        // WIDG has no options: the screen shows an alert and an empty-list message with a line
        // break before the symbol, and lists no rows.
        OptionChainActivity widg = search("WIDG");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No options available for WIDG", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("No options available for\nWIDG", text(widg, android.R.id.empty));
        assertEquals(0, ((ListView) widg.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aChainArrivingWithNoSeriesSelectedListsNothing() throws Exception {
        chain("alice", "alice123");
        OptionChainActivity widg = search("WIDG");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // another screen's chain request, as a position's trade makes
        BrokerTest.<OptionChain>await(block -> OHService.getInstance().chain(new ChainRequest("QQQ"), block));
        // Once that QQQ chain has arrived, the WIDG screen, which has no series selected, must
        // still list nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) widg.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aLastGoodSymbolThatFailsTooIsAskedForOnce() throws Exception {
        // Both the last and the last good symbol fail, so the screen has nothing to fall back to:
        // it must ask once and toast once, not retry.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setLastSymbol("NOPE");
        Configuration.getInstance().setLastGoodSymbol("NOPE");
        openFromHome("alice", "alice123", 2, OptionChainActivity.class);
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // Waits a further second of real time while still idling, so that a repeated request and
        // its toast would show up before the count is checked.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void chainPreferencesChangeWhatTheNextLoadShows() throws Exception {
        OptionChainActivity chain = chain("alice", "alice123");
        shadowOf(chain).clickMenuItem(R.id.menu_item_chain_preferences);
        ChainPreferencesActivity preferences = next(chain, ChainPreferencesActivity.class);
        ListView items = preferences.getListView();
        items.performItemClick(items.getChildAt(1), 1, 1); // near the money only
        items.performItemClick(items.getChildAt(2), 2, 2); // show weeklies
        preferences.finish();
        // The chain is handed a cancelled result by hand, as returning from preferences would; the
        // reload that follows shows the changed settings.
        shadowOf(chain).receiveResult(new Intent(chain, ChainPreferencesActivity.class), Activity.RESULT_CANCELED, null);
        ListView list = rows(chain);
        idleUntil(() -> list.getAdapter().getCount() == 6); // three strikes either side

        // Weeklies were shown by default, so the earlier tap turned them off; after a refresh
        // weekly series must be gone while quarterlies remain.
        shadowOf(chain).clickMenuItem(R.id.menu_item_chain_refresh);
        idleUntil(() -> series(chain).stream().noneMatch(s -> s.endsWith("(Weekly)")));
        assertTrue(series(chain).stream().anyMatch(s -> s.endsWith("(Quarterly)")));
    }

    /** Bob's ACME has adjusted options: with non-standard series shown, the first marked series. */
    private static ListView nonStandardSeries() throws Exception {
        // Turned on before the chain opens, so its loads include non-standard series.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setDefaultNonStandardsDisplay(true);
        chain("bob", "bob456");
        OptionChainActivity acme = search("ACME");
        ListView list = rows(acme);
        // Names ending in " *" are the marked non-standard series; the first of them is selected
        // and its debounce allowed to pass.
        select(acme, R.id.gallery, series(acme).indexOf(series(acme).stream().filter(s -> s.endsWith(" *")).findFirst().get()));
        // The first row's series label shows that the list has switched to the marked series.
        idleUntil(() -> text(list.getChildAt(0), R.id.series).endsWith(" *"));
        return list;
    }

    @Test
    public void nonStandardStrikeListsItsDeliverables() throws Exception {
        // Tapping the series label of a non-standard row looks up its deliverables and shows them
        // in a dialog.
        nonStandardSeries().getChildAt(0).findViewById(R.id.series).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deliverables", shadowOf(dialog).getTitle());
        // Checks only the tail of the message: the cash amount, then each deliverable symbol with
        // its shares, tab-separated, one per line.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString()
                .endsWith("\n\nCash\t\t$150.0\nACME\t\t50.0 Shares\nWIDG\t\t25.0 Shares\n"));
    }

    @Test
    public void deliverablesWithAnExpiredSessionComeBackToTheChain() throws Exception {
        ListView list = nonStandardSeries();
        // Replacing the token makes the deliverables lookup run with a session the server no
        // longer accepts.
        ApplicationDelegate.getInstance().getCurrentAccount().setAuthToken("expired");
        list.getChildAt(0).findViewById(R.id.series).performClick();
        // the logout returns to the login screen; the failed lookup starts the chain again
        List<String> started = new ArrayList<String>();
        // Collects every started screen, because each getNextStartedActivity call takes one intent
        // from the queue and the two starts can come in either order.
        idleUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) started.add(intent.getComponent().getClassName());
            return started.contains(LoginActivity.class.getName()) && started.contains(OptionChainActivity.class.getName());
        });
        // The chain stays recorded as the last screen, so the next login returns to it.
        assertEquals(OptionChainActivity.class, ApplicationDelegate.getInstance().getLastActivity());
    }

    @Test
    public void tappingBidAndAskCellsAddsAndRemovesLegsAndTheTicketButtonCountsThem() throws Exception {
        OptionChainActivity chain = chain("alice", "alice123");
        ListView list = rows(chain);
        // With an empty ticket the button shows the icon for no legs.
        assertEquals(R.drawable.ab_order_ticket_0, ticketIcon(chain));
        tap(list, 0, R.id.callAskButton);
        assertEquals(1, level(list, 0, R.id.callAskButton)); // Buy
        assertEquals(R.drawable.ab_order_ticket_1, ticketIcon(chain));
        // A bid tap on another row adds a sell put as the second leg.
        tap(list, 1, R.id.putBidButton);
        assertEquals(2, level(list, 1, R.id.putBidButton)); // Sell
        assertEquals(R.drawable.ab_order_ticket_2, ticketIcon(chain));

        // Tapping the same ask cell again removes that leg, which leaves only the put, and the
        // icon drops back to one leg.
        tap(list, 0, R.id.callAskButton);
        assertEquals(0, level(list, 0, R.id.callAskButton));
        assertEquals(R.drawable.ab_order_ticket_1, ticketIcon(chain));
        assertEquals(TradeType.SELL_PUT, ApplicationDelegate.getInstance().getDefaultOrder().getLegs().get(0).getTradeType());

        // The ticket button opens the order ticket screen.
        chain.getWindow().getDecorView().findViewById(R.id.ticketActionB).performClick();
        assertEquals(OrderTicketActivity.class.getName(),
                shadowOf(chain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketRefusesIdenticalAndFifthLegsAndAsksBeforeTakingAnotherSymbol() throws Exception {
        ListView list = rows(chain("alice", "alice123"));
        tap(list, 0, R.id.callAskButton);
        // Selling the call that was just bought would make two identical legs, so the tap is
        // refused with a toast.
        tap(list, 0, R.id.callBidButton);
        assertEquals("A spread can't contain two identical legs.", toast());
        // The buys on row 1 and the sell on row 2 bring the ticket to four legs, so the tap on row
        // 3 would be a fifth and is refused.
        tap(list, 1, R.id.callAskButton);
        tap(list, 1, R.id.putAskButton);
        tap(list, 2, R.id.putBidButton);
        tap(list, 3, R.id.putBidButton);
        assertEquals("Cannot trade more than four option legs in an order", toast());
        assertEquals(4, legs());

        // Searching another symbol keeps the QQQ ticket, so the tap below must prompt before
        // replacing it.
        OptionChainActivity acme = search("ACME");
        ListView acmeRows = rows(acme);
        // Waits until both the header and the first row show ACME, so the tap lands on an ACME
        // strike and not on a stale QQQ row.
        idleUntil(() -> text(acme, R.id.chain_option_symbol).equals("ACME")
                && ((OptionChainQuote) acmeRows.getAdapter().getItem(0)).getSeries().startsWith("ACME"));
        tap(acmeRows, 0, R.id.callAskButton);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Only one symbol allowed per ticket. \n Overwrite ticket?", shadowOf(prompt).getMessage());
        // The prompt alone changes nothing; only confirming replaces the four legs with the single
        // ACME leg.
        assertEquals(4, legs());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, legs());
        assertEquals("ACME", ApplicationDelegate.getInstance().getDefaultOrder().getSymbol());
        // The ACME screen's own ticket button is redrawn for one leg.
        assertEquals(R.drawable.ab_order_ticket_1, ticketIcon(acme));
        // Confirming also dismisses the prompt.
        assertFalse(prompt.isShowing());
    }
}

/*
 * Robolectric tests of the quote screen: its fields, refresh, chart, error fallback, search
 * routing, search suggestions and the quote bar shown on other screens, each starting from a
 * logged-in session reached through the BrokerTest helpers. A search runs in two steps. First a
 * button or menu item on the screen calls SearchManager.startSearch, which the SearchUi shadow
 * records. Then search() or send() delivers what the system would, by reading the default
 * searchable activity from the manifest metadata and building that activity with the intent. The
 * launcher recorded in SearchUi.from is static state shared by every test in the class, so
 * search() checks it and then clears it.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.PositionDetailsActivity;
import com.pririra.oh.activity.PositionsActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.xml.QuoteParser;
import com.pririra.oh.xml.XmlParser;

import java.time.Duration;

/** Quote, chart, search and suggestion jobs, the action-bar buttons and the quote bar. */
@Config(shadows = QuoteTest.SearchUi.class)
public class QuoteTest extends BrokerTest {

    /** The system's search UI, which Robolectric lacks: it notes the screen a search starts from. */
    @Implements(SearchManager.class)
    public static class SearchUi extends ShadowSearchManager {
        /**
         * Static, so the test can read it without reaching the shadow instance. It holds the
         * launcher of the latest startSearch and stays set until search() clears it.
         */
        static ComponentName from;

        /**
         * Replaces the framework call, so no search UI appears. Only the launcher is kept; the
         * query, selection flag, app data and global flag are dropped.
         */
        @Implementation
        protected void startSearch(String query, boolean select, ComponentName launcher, Bundle data, boolean global) {
            from = launcher;
        }
    }

    /** The user submits a query in the search UI started from this screen. */
    static Activity search(Activity from, String query) throws Exception {
        // Proves that this screen opened the search UI. If no search was started, the null stored
        // here fails the comparison.
        assertEquals(from.getComponentName(), SearchUi.from);
        // Cleared so that a later search() cannot pass on a stale launcher.
        SearchUi.from = null;
        // QUERY and USER_QUERY both carry the raw text, as for a typed query. send() then picks
        // the target activity.
        return send(from, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
                .putExtra(SearchManager.USER_QUERY, query));
    }

    /** As the system does: the intent goes to the app's default searchable activity. */
    static Activity send(Activity from, Intent intent) throws Exception {
        // GET_META_DATA is required, or the metaData bundle of the ApplicationInfo is null and
        // getString would throw.
        String name = from.getPackageManager().getApplicationInfo(from.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // The metadata value is appended directly to the package name, so it must be a relative
        // name with a leading dot: package a.b with ".Foo" gives a.b.Foo.
        intent.setClassName(from, from.getPackageName() + name);
        // The activity is built and set up with the intent rather than started through the shadow,
        // so the caller gets the live instance. asSubclass throws ClassCastException if the named
        // class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Action-bar buttons sit in the window's decor view, outside the content view, so they are
     * looked up from there. The result is null when the id is absent.
     */
    static View actionBar(Activity screen, int id) {
        return screen.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void quoteFromHomeFillsEveryFieldAndRefreshes() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        // The last price arrives asynchronously, so every check below waits for it first.
        idleUntil(() -> !text(quote, R.id.lastTV).isEmpty());
        assertEquals("QQQ", text(quote, R.id.symbolTV));
        assertEquals("100", text(quote, R.id.sharesTV));
        // The table is reached through the last-price view: its row, then that row's table. Each
        // row's second cell is a value, and none may be empty.
        TableLayout table = (TableLayout) quote.findViewById(R.id.lastTV).getParent().getParent();
        for (int i = 0; i < table.getChildCount(); i++) {
            assertNotEquals("", ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        ((TextView) quote.findViewById(R.id.lastTV)).setText("");
        // The last price was cleared just before, so seeing $86.52 again shows that menu item 150
        // fetched the quote anew.
        shadowOf(quote).clickMenuItem(150);
        idleUntil(() -> text(quote, R.id.lastTV).equals("$86.52"));
    }

    @Test
    public void quoteReplyWithNestedCountsAndBoxedFieldsAreRead() throws Exception {
        // The o element nests inside data, and its p value becomes the count of the first entry
        // that getPositionsCount returns.
        Quote quote = QuoteParser.parseResponseXml("<EZMessage action='view.quote'><data><symbol>QQQ</symbol>"
                + "<o><sh>QQQ:::S</sh><p>2</p></o><last>86.52</last></data></EZMessage>");
        assertEquals(86.52, quote.getLast(), 0);
        assertEquals(2, quote.getPositionsCount().get(0).getP());
        // Parsed through the generic XmlParser into the test's Boxed class. The expected line
        // lists the parsed values in element order, joined by single spaces.
        Boxed boxed = (Boxed) new XmlParser("<data><l>1</l><i>2</i><b>true</b><d>1.5</d><f>2.5</f><s>3</s><y>4</y>"
                + "<c>65</c></data>").parseObject(Boxed.class, "data");
        assertEquals("1 2 true 1.5 2.5 3 4 A", boxed.l + " " + boxed.i + " " + boxed.b + " " + boxed.d + " " + boxed.f
                + " " + boxed.s + " " + boxed.y + " " + boxed.c);
    }

    @Test
    public void quoteWithoutASymbolQuotesTheLastOneAndKeepsIt() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        idleUntil(() -> !text(quote, R.id.lastTV).isEmpty());
        // Quoting a symbol successfully first makes it the stored last symbol.
        await((ServiceBlock<Quote> block) -> OHService.getInstance().quote("AAPL", block));
        // An empty symbol makes the service fall back to the stored symbol instead of failing.
        assertEquals("AAPL", await((ServiceBlock<Quote> block) -> OHService.getInstance().quote("", block)).getSymbol());
        // Afterwards both stored settings still hold the fallback symbol; the empty request did
        // not overwrite them.
        assertEquals("AAPL AAPL", Configuration.getInstance().getLastSymbol() + " " + Configuration.getInstance().getLastGoodSymbol());
    }

    @Test
    public void aLastGoodSymbolThatFailsTooIsAskedForOnceAndRefreshAsksAgain() throws Exception {
        // Both settings are seeded with the same unknown symbol, so the fallback has nothing valid
        // to return to.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setLastSymbol("NOPE");
        Configuration.getInstance().setLastGoodSymbol("NOPE");
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // After the first error toast, the test idles one more second of wall-clock time and then
        // expects the count to be still 1, so the failed fallback is not retried in a loop.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowToast.shownToastCount());
        // no quote has loaded
        shadowOf(quote).clickMenuItem(150);
        // Even with no quote loaded, menu item 150 sends a new request, and it fails with a second
        // toast.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void unknownSymbolShowsTheErrorAndTheLastGoodSymbolComesBack() throws Exception {
        // With the agreement marked accepted, login goes straight to Home instead of the terms
        // screen.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setDefaultAgreementAccepted(true);
        HomeActivity home = next(logIn("bob", "bob456"), HomeActivity.class);
        // This click is what makes the app call startSearch, which search() then checks against
        // Home.
        actionBar(home, R.id.searchActionB).performClick();
        QuoteActivity quote = next(search(home, "NOPE"), QuoteActivity.class);
        idleUntil(() -> !text(quote, R.id.lastTV).isEmpty());
        // The toast uses a custom layout, so the message is read from its chain_toast_text view.
        assertEquals("Symbol not found", text(ShadowToast.getLatestToast().getView(), R.id.chain_toast_text));
        // After the failed search, the screen shows and stores QQQ again, the symbol that last
        // quoted successfully.
        assertEquals("QQQ", text(quote, R.id.symbolTV));
        assertEquals("QQQ", Configuration.getInstance().getLastSymbol());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheChartOnly() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        idleUntil(() -> ((ImageView) quote.findViewById(R.id.chartImage)).getDrawable() != null);
        // The landscape layout has the chart but no last-price view, and the action bar is hidden.
        assertNull(quote.findViewById(R.id.lastTV));
        assertFalse(quote.getActionBar().isShowing());
    }

    @Test
    public void intervalAndChartTypeLoadTheChartAndTheIntervalIsKept() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        ImageView chart = (ImageView) quote.findViewById(R.id.chartImage);
        idleUntil(() -> chart.getDrawable() != null);
        // Clearing the drawable lets the next wait tell a newly loaded chart from the old one.
        chart.setImageDrawable(null);
        ((Gallery) quote.findViewById(R.id.gallery)).setSelection(2); // 1M
        // Advances the main looper's clock so that work posted by the selection change can run
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Gallery index 2 must produce a 30-day request, which the delegate keeps as the current
        // chart request.
        idleUntil(() -> chart.getDrawable() != null && ApplicationDelegate.getInstance().getQuoteChartRequest().days == 30);
        chart.setImageDrawable(null);
        // Menu item 320 opens a list dialog, and its third row picks the candle style.
        shadowOf(quote).clickMenuItem(320);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // Candle
        idleUntil(() -> chart.getDrawable() != null && "candle".equals(ApplicationDelegate.getInstance().getQuoteChartRequest().style));
        QuoteChartRequest shown = ApplicationDelegate.getInstance().getQuoteChartRequest();
        // The interval chosen earlier survives the style change, and the symbol is still that of
        // the screen.
        assertEquals(30, shown.days);
        assertEquals("QQQ", shown.symbol);
    }

    @Test
    public void buyAddsAStockLegTheTicketButtonCountsItAndOptionChainOpensTheSymbolsChain() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        idleUntil(() -> !text(quote, R.id.lastTV).isEmpty());
        // The ask button adds a buy-stock leg for the shown symbol to the default order and opens
        // the ticket.
        quote.findViewById(R.id.askB).performClick();
        next(quote, OrderTicketActivity.class);
        OrderCreateLeg leg = ApplicationDelegate.getInstance().getDefaultOrder().getLegs().get(0);
        assertEquals(TradeType.BUY_STOCK, leg.getTradeType());
        // The security key takes the symbol:::S form that also appears in the parsed quote reply.
        assertEquals("QQQ:::S", leg.getSecurityKey());
        // back on the quote screen
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing and resuming the screen, as coming back from the ticket does, makes it redraw
        // its action-bar buttons.
        instrumentation.callActivityOnPause(quote);
        instrumentation.callActivityOnResume(quote);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView ticket = (ImageView) actionBar(quote, R.id.ticketActionB);
        // The ab_order_ticket_1 variant of the icon matches the single leg now on the ticket.
        assertEquals(R.drawable.ab_order_ticket_1, shadowOf(ticket.getDrawable()).getCreatedFromResId());
        ticket.performClick();
        next(quote, OrderTicketActivity.class);

        // The chain opens for the quoted symbol, which its header then shows.
        quote.findViewById(R.id.optionChainB).performClick();
        OptionChainActivity chain = next(quote, OptionChainActivity.class);
        idleUntil(() -> text(chain, R.id.tickerSymbolTV).equals("QQQ"));
    }

    @Test
    public void searchRoutesByTheLastScreenToTheQuoteOrTheChain() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        // Menu item 310 opens the search UI from the quote screen, so search() expects that screen
        // as the launcher.
        shadowOf(quote).clickMenuItem(310); // Get Quote
        // the query travels encoded, so its space must come back decoded
        QuoteActivity apple = next(search(quote, "aapl "), QuoteActivity.class);
        // The query was typed in lower case, yet the shown symbol is upper case.
        idleUntil(() -> text(apple, R.id.symbolTV).equals("AAPL"));

        apple.findViewById(R.id.optionChainB).performClick();
        OptionChainActivity chain = next(apple, OptionChainActivity.class);
        actionBar(chain, R.id.searchActionB).performClick();
        // A search started from the chain screen opens another chain rather than a quote, so the
        // route follows the screen the search came from.
        OptionChainActivity msft = next(search(chain, "msft"), OptionChainActivity.class);
        idleUntil(() -> text(msft, R.id.tickerSymbolTV).equals("MSFT"));
    }

    @Test
    public void suggestionsComeFromTheCompanyLookupAndPickingOneSearchesIt() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        // what the search UI reads from the searchable and asks of its provider while the user types
        XmlResourceParser searchable = quote.getResources().getXml(R.xml.searchable);
        // Skips to the first start tag, the searchable root, whose attributes hold the suggestion
        // settings.
        while (searchable.next() != XmlPullParser.START_TAG) {
        }
        String ns = "http://schemas.android.com/apk/res/android";
        // The attributes are looked up in the Android resource namespace given above.
        String authority = searchable.getAttributeValue(ns, "searchSuggestAuthority");
        String selection = searchable.getAttributeValue(ns, "searchSuggestSelection");
        // Creates and registers the content provider that the manifest declares for that
        // authority.
        Robolectric.setupContentProvider(Class.forName(quote.getPackageManager().resolveContentProvider(authority, 0).name)
                .asSubclass(ContentProvider.class), authority);
        ContentResolver resolver = quote.getContentResolver();
        // Suggestion queries use the authority plus the standard SearchManager query path.
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Intent pick;
        // The selection from the searchable file is passed with the typed text as its only
        // argument. "micro" must match exactly one company.
        try (Cursor rows = resolver.query(uri, null, selection, new String[] { "micro" }, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("MSFT", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            assertEquals("Microsoft Corporation", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            // The row's intent action and data form the intent the search UI would fire when the
            // user picks this suggestion.
            pick = new Intent(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)))
                    .setData(Uri.parse(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
        }
        // Empty text yields no cursor at all, not an empty one.
        assertNull(resolver.query(uri, null, selection, new String[] { "" }, null));
        // The picked intent also goes to the default searchable activity, which opens a quote for
        // the suggested symbol.
        QuoteActivity msft = next(send(quote, pick), QuoteActivity.class);
        idleUntil(() -> text(msft, R.id.symbolTV).equals("MSFT"));
    }

    @Test
    public void quoteBarShowsTheQuoteAScreenWithoutItsOwnFetches() throws Exception {
        // Opens the positions screen, whose quote bar is under test.
        PositionsActivity positions = openFromHome("alice", "alice123", 1, PositionsActivity.class);
        ListView list = (ListView) positions.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() > 2);
        // Clicking the third row opens its details, and that intent carries the quote the quote
        // bar is expected to show.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        PositionDetailsActivity details = next(positions, PositionDetailsActivity.class);
        Quote quote = (Quote) details.getIntent().getSerializableExtra("quote");
        idleUntil(() -> text(positions, R.id.tickerSymbolTV).equals(quote.getSymbol()));
        // The bid is compared using the same two-decimal format in the default locale.
        assertEquals(String.format("%.2f", quote.getBid()), text(positions, R.id.tickerBidTV));
    }
}

/*
 * Covers the account and positions screens reached from home. The tests check balances and the
 * account switch, the grouped and filterable positions list and its cache, and position details.
 * They also check that a quote arriving after the list has closed opens nothing, and that trading
 * a position fills the order ticket. details() stores the positions screen in positionsScreen, so
 * tap() can later open more rows from the same list. Position 0 of the list holds the column
 * titles; then each underlying has a group header followed by its positions.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.pririra.oh.activity.AccountActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.PositionDetailsActivity;
import com.pririra.oh.activity.PositionsActivity;
import com.pririra.oh.dao.PositionsDao;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class PositionsTest extends BrokerTest {

    @Test
    public void accountBalancesShowAndFollowAnAccountSwitch() throws Exception {
        // Grid position 0 opens the account screen; balances load later, so the test waits for the
        // cash text before reading anything.
        AccountActivity account = openFromHome("alice", "alice123", 0, AccountActivity.class);
        idleUntil(() -> text(account, R.id.cashBalanceTV).length() > 0);
        assertEquals("Alice Individual", text(account, R.id.account_title_bar));
        assertEquals("$25,000.00", text(account, R.id.cashBalanceTV));
        assertEquals("$804.95", text(account, R.id.pendingOrdersTV));
        assertEquals("$60,618.50", text(account, R.id.accountValueTV));
        assertEquals("$48,390.10", text(account, R.id.stockBuyingPowerTV));
        assertEquals("$8,618.50", text(account, R.id.accountValueMonthToDateTV));
        // The year-to-date value is expected in the app's green text color.
        assertEquals(ColorUtils.getOHGreenTextColor(),
                ((TextView) account.findViewById(R.id.accountValueYearToDateTV)).getCurrentTextColor());

        // A long press on the title bar opens the account chooser, and entry 1 is the Roth IRA.
        account.findViewById(R.id.account_title_bar).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Waiting on the IRA's cash value shows that the figures reloaded, not just the title.
        idleUntil(() -> text(account, R.id.cashBalanceTV).equals("$12,000.00"));
        assertEquals("Alice Roth IRA", text(account, R.id.account_title_bar));
        assertEquals("$0.00", text(account, R.id.pendingOrdersTV));
    }

    @Test
    public void positionsGroupFilterRefreshAndCacheOnlyTheCurrentAccount() throws Exception {
        PositionsActivity positions = openFromHome("alice", "alice123", 1, PositionsActivity.class);
        ListView list = (ListView) positions.findViewById(android.R.id.list);
        // Seven rows: the titles, the AAPL group and its stock, and the QQQ group and its three
        // positions.
        idleUntil(() -> list.getCount() == 7);
        assertEquals("[Description Qty, AAPL $207.50, Stock 50, QQQ $84.00, Put -1, Call 2, Stock 100]", rows(list));

        EditText filter = (EditText) positions.findViewById(R.id.positionFilterF);
        // Lower-case input still matches QQQ, and the list updates without any waiting.
        filter.setText("qqq");
        assertEquals("[Description Qty, QQQ $84.00, Put -1, Call 2, Stock 100]", rows(list));
        // The cached positions of account 50001, filtered by QQQ, are the three QQQ positions.
        Cursor qqq = PositionsDao.getInstance().filter(50001, "QQQ");
        assertEquals(3, qqq.getCount());
        assertEquals("QQQ", Position.newPosition(qqq).getUnderlying());
        // The cursor is closed here because nothing else holds it.
        qqq.close();
        positions.findViewById(R.id.clearB).performClick();
        assertEquals("", filter.getText().toString());
        assertEquals(7, list.getCount());

        // Emptying the adapter first makes the refresh through menu item 150 visible: the count
        // only returns to 7 once the positions are reloaded.
        positions.getAdapter().setPositions(new ArrayList<Position>());
        shadowOf(positions).clickMenuItem(150);
        idleUntil(() -> list.getCount() == 7);

        // The account is switched on another screen.
        ApplicationDelegate.getInstance().setCurrentAccount(ApplicationDelegate.getInstance().getAllAccounts().get(1));
        // The open positions screen follows the switch by itself and now shows MSFT for account
        // 50002.
        idleUntil(() -> list.getCount() == 3);
        assertEquals("[Description Qty, MSFT $11.40, Stock 30]", rows(list));
        // Only the current account's positions remain in the cache.
        assertTrue(PositionsDao.getInstance().findAll(50001).isEmpty());
        assertEquals("50002", PositionsDao.getInstance().findAll(50002).get(0).getAccountId());
    }

    @Test
    public void positionDetailsFillEveryFieldAndRefresh() throws Exception {
        // Row 2 is the AAPL stock position, the first row under the AAPL group.
        PositionDetailsActivity details = details("alice", "alice123", 2);
        int[] ids = { R.id.positionHeaderTV, R.id.quantityTV, R.id.priceTV, R.id.marketValueTV, R.id.costBasisTV,
                R.id.gainLossTV, R.id.dailyChangeTV, R.id.valueChangeTV, R.id.stockLastTV, R.id.bidTV, R.id.askTV };
        String shown = "[AAPL Stock, 50, $540.67, $27,033.50, $25,620.00, $1,413.50, $207.50, $207.50, $540.67, $540.66, $540.68]";
        assertEquals(shown, texts(details, ids));

        ((TextView) details.findViewById(R.id.priceTV)).setText("");
        // The price is blanked, so the wait ends only after menu item 150 has reloaded the
        // details, which must then show the same values.
        shadowOf(details).clickMenuItem(150);
        idleUntil(() -> text(details, R.id.priceTV).length() > 0);
        assertEquals(shown, texts(details, ids));
    }

    @Test
    public void aQuoteArrivingAfterThePositionsScreenClosedOpensNothing() throws Exception {
        PositionsActivity positions = openFromHome("alice", "alice123", 1, PositionsActivity.class);
        ListView list = (ListView) positions.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() > 2);
        // Tapping a position puts up a progress bar, taken here as the last child of the content
        // view.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ViewGroup content = (ViewGroup) positions.findViewById(android.R.id.content);
        ProgressBar wait = (ProgressBar) content.getChildAt(content.getChildCount() - 1);
        // The screen is finished and destroyed before the quote comes back.
        positions.finish();
        new Instrumentation().callActivityOnDestroy(positions);
        // Once the bar is hidden the reply has been handled, and no details screen may have been
        // started.
        idleUntil(() -> wait.getVisibility() == View.GONE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tradeClosesThePositionAndAsksBeforeOverwritingTheTicket() throws Exception {
        // Row 4 is the short put, with quantity -1.
        PositionDetailsActivity put = details("alice", "alice123", 4);
        put.findViewById(R.id.tradeB).performClick();
        // This first trade goes straight to the ticket, because the ticket is empty.
        started(OrderTicketActivity.class);
        OrderCreateLeg leg = onlyLeg();
        // Closing a short put means buying one back.
        assertEquals(TradeType.BUY_PUT, leg.getTradeType());
        assertEquals(1, leg.getQuantity());
        // The leg targets the same security as the position passed to the details screen.
        assertEquals(((Position) put.getIntent().getSerializableExtra("position")).getSecurityKey(), leg.getSecurityKey());

        // Opens the AAPL stock row from the same positions list, while the ticket still holds the
        // put order.
        PositionDetailsActivity stock = tap(2);
        stock.findViewById(R.id.tradeB).performClick();
        // With a filled ticket, trade asks before replacing its contents.
        AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You already have an order in your ticket. Overwrite Ticket?",
                shadowOf(overwrite).getMessage());
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(OrderTicketActivity.class);
        leg = onlyLeg();
        // Closing 50 long shares sells all 50, and the single leg shows that the put was replaced
        // rather than added to.
        assertEquals(TradeType.SELL_STOCK, leg.getTradeType());
        assertEquals(50, leg.getQuantity());
    }

    /**
     * Set by details() and reused by tap(), so details() must run first.
     */
    private PositionsActivity positionsScreen;

    /** Opens Positions and taps the row at that place of the list (0 is the column titles). */
    private PositionDetailsActivity details(String user, String password, int row) throws Exception {
        // Grid position 1 opens the positions screen.
        positionsScreen = openFromHome(user, password, 1, PositionsActivity.class);
        ListView list = (ListView) positionsScreen.findViewById(android.R.id.list);
        // More than one row means positions have loaded below the column titles.
        idleUntil(() -> list.getCount() > 1);
        return tap(row);
    }

    private PositionDetailsActivity tap(int row) throws Exception {
        ListView list = (ListView) positionsScreen.findViewById(android.R.id.list);
        // Passes a real row view, with the row index as both position and id, as a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(positionsScreen, PositionDetailsActivity.class);
    }

    private static void started(Class<?> screen) throws Exception {
        // Only the next started intent is checked; the screen itself is not built.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private static OrderCreateLeg onlyLeg() {
        // The app-wide default order holds the ticket's content, which must be exactly one leg.
        List<OrderCreateLeg> legs = ApplicationDelegate.getInstance().getDefaultOrder().getLegs();
        assertEquals(1, legs.size());
        return legs.get(0);
    }

    /** A group header as its symbol and total change, a position as its kind and quantity. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only group header rows contain a symbol view.
            if (row.findViewById(R.id.positionSymbolTV) != null) {
                rows.add(text(row, R.id.positionSymbolTV) + " " + text(row, R.id.positionChangeValueTV));
            } else {
                // Only the last word of a position's description, such as Stock or Put, is kept.
                String[] words = text(row, R.id.positionDescriptionTV).trim().split(" ");
                rows.add(words[words.length - 1] + " " + text(row, R.id.positionQuantityTV));
            }
        }
        return rows.toString();
    }

    private static String texts(Activity screen, int[] ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(text(screen, id));
        }
        return texts.toString();
    }
}

/*
 * Robolectric tests that walk the order ticket through opening, editing, clearing, previewing and
 * placing, and check some service replies and one parser on the way. Each test reaches its screen
 * through BrokerTest's helpers and clicks views. It then checks two things: the texts the screens
 * draw, and the default order kept by ApplicationDelegate. Every screen edits that order, so an
 * assertion on order() sees a change made on any of them. Screens and texts that appear only after
 * a reply or a posted message are waited for with idleUntil rather than read at once. Figures such
 * as QQQ's 86.51 bid and 86.53 ask are the data these tests expect the server to return.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pririra.oh.activity.EditTicketLegActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrderConfirmationActvity;
import com.pririra.oh.activity.OrderEmptyActivity;
import com.pririra.oh.activity.OrderPreviewActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.OrdersActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.Commission;
import com.pririra.oh.model.MessageList;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.service.OHService;
import com.pririra.oh.xml.MessageParser;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

public class TicketTest extends BrokerTest {

    /**
     * Fetched on every call rather than kept in a field, so a test always reads whichever default
     * order the delegate holds at that moment.
     */
    private static OrderCreateRequest order() {
        return ApplicationDelegate.getInstance().getDefaultOrder();
    }

    /** Alice opens the quote of QQQ and taps Buy. */
    private static OrderTicketActivity buyQqq() throws Exception {
        QuoteActivity quote = openFromHome("alice", "alice123", 3, QuoteActivity.class);
        // The ask button is tapped only once the last price is drawn, so the ticket is built from
        // a loaded quote; this button is what makes the leg a Buy at the 86.53 ask.
        idleUntil(() -> !text(quote, R.id.lastTV).isEmpty());
        quote.findViewById(R.id.askB).performClick();
        return next(quote, OrderTicketActivity.class);
    }

    private static ListView list(OrderTicketActivity ticket) {
        return (ListView) ticket.findViewById(android.R.id.list);
    }

    private static View row(OrderTicketActivity ticket, int i) {
        // Passing null as the view to reuse makes the adapter build a fresh row on each call, so a
        // row taken before a click keeps its old state; the tests call row again after every
        // change instead of holding on to the view.
        return list(ticket).getAdapter().getView(i, null, list(ticket));
    }

    private static String started() {
        // Robolectric hands out each recorded start once, so two calls in a row report two
        // different starts; when no start is left, the null result makes this line throw.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks a button of the newest dialog, which must be an AlertDialog; button is one of
     * DialogInterface's BUTTON_ constants, e.g. BUTTON_POSITIVE to confirm.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void ticketShowsTheLegAndItsSectionsChangeTheOrder() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        assertEquals("PowerShares QQQ Trust, Series 1", text(ticket, R.id.orderTicketHeadingTV));
        assertEquals("Market $86.53 Buy", text(ticket, R.id.marketBuyTV));
        View leg = row(ticket, 0);
        assertEquals("Buy 100 Stock Bid: 86.51 Ask: 86.53 100", text(leg, R.id.ticketSideTV) + " "
                + text(leg, R.id.ticketQuantityTV) + " " + text(leg, R.id.ticketOptionTypeTV) + " "
                + text(leg, R.id.ticketBidTV) + " " + text(leg, R.id.ticketAskTV) + " " + text(leg, R.id.ticketNumPositionsTV));
        // The count follows the order's price type, which is why it is checked again after the
        // first arrow click.
        assertEquals(5, list(ticket).getAdapter().getCount());

        // Each click of row 1's arrow steps the price type. One step gives market, which drops the
        // price row (5 rows to 4). Two more give stop_limit, whose rows are then price at 2, stop
        // price at 3, duration at 4 and the all-or-none box at 5.
        row(ticket, 1).findViewById(R.id.rightArrowB).performClick();
        assertEquals("market", order().getPriceType());
        assertEquals(4, list(ticket).getAdapter().getCount());
        row(ticket, 1).findViewById(R.id.rightArrowB).performClick();
        row(ticket, 1).findViewById(R.id.rightArrowB).performClick();
        assertEquals("stop_limit", order().getPriceType());
        assertEquals("Stop Price:", text(row(ticket, 3), R.id.label));
        ((EditText) row(ticket, 2).findViewById(R.id.field)).setText("85.10");
        ((EditText) row(ticket, 3).findViewById(R.id.field)).setText("85.50");
        row(ticket, 4).findViewById(R.id.rightArrowB).performClick();
        row(ticket, 5).findViewById(R.id.checkbox).performClick();
        // Prices are kept as doubles, so the typed 85.10 reads back as 85.1; row 4's arrow moved
        // the duration to good_till_cancel and the box turned all-or-none on.
        assertEquals("85.1 85.5 good_till_cancel true", order().getPrice() + " " + order().getStopPrice() + " "
                + order().getTimeInForce() + " " + order().isAllOrNone());

        // Clear asks first: the negative answer leaves the legs in place, while the positive one
        // empties the order and moves on to the empty screen.
        ticket.findViewById(R.id.clearB).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(order().hasLegs());
        ticket.findViewById(R.id.clearB).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        next(ticket, OrderEmptyActivity.class);
    }

    @Test
    public void priceTypedUnderACommaLocaleIsStoredAsTyped() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in finally; otherwise
        // the German locale would stay set for the tests that run after this one.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderTicketActivity ticket = buyQqq();
            EditText price = (EditText) row(ticket, 2).findViewById(R.id.field);
            // Replaces only the last character, as typing a digit over it would. The price must
            // keep its point under a locale whose decimal separator is a comma, and the order must
            // read 86.54 from the text.
            price.getText().replace(price.length() - 1, price.length(), "4");
            assertEquals("86.54", price.getText().toString());
            assertEquals(86.54, order().getPrice(), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void optionLegsTakeTheirChainQuotesAndEachRowShowsItsOwnLeg() throws Exception {
        OptionChainActivity chain = openFromHome("alice", "alice123", 2, OptionChainActivity.class);
        ListView strikes = (ListView) chain.findViewById(android.R.id.list);
        idleUntil(() -> strikes.getChildCount() > 1);
        // Row 0's call ask and row 1's put bid each add a leg, so the ticket opened next holds two
        // option legs, the call at position 0.
        strikes.getChildAt(0).findViewById(R.id.callAskButton).performClick();
        strikes.getChildAt(1).findViewById(R.id.putBidButton).performClick();
        chain.getWindow().getDecorView().findViewById(R.id.ticketActionB).performClick();
        OrderTicketActivity ticket = next(chain, OrderTicketActivity.class);
        // A snapshot of each leg's chain quote object; the wait below compares by reference, so it
        // ends only once every leg holds a new quote object, not merely equal values.
        Object[] first = order().getLegs().stream().map(leg -> leg.getOptionChainQuote()).toArray();
        // a chain as the streaming poller asks for it: every leg takes its new quote
        BrokerTest.<OptionChain>await(block -> OHService.getInstance()
                .chain(new ChainRequest("QQQ", ApplicationDelegate.getInstance().getCurrentSeriesInfo()), block));
        idleUntil(() -> IntStream.range(0, first.length).allMatch(i -> order().getLegs().get(i).getOptionChainQuote() != first[i]));

        // the put's row is recycled for the call, then a quote updates the rows
        View recycled = row(ticket, 1);
        // Hands the put's row to the adapter as the view to reuse for position 0. The quote update
        // that follows must leave that view showing the call it was rebound to, not the put it was
        // built for.
        list(ticket).getAdapter().getView(0, recycled, list(ticket));
        Quote before = order().getQuote();
        BrokerTest.<Quote>await(block -> OHService.getInstance().quote("QQQ", block));
        idleUntil(() -> order().getQuote() != before);
        assertEquals("Call", text(recycled, R.id.ticketOptionTypeTV));
    }

    @Test
    public void legDialogChangesTheQuantityUpToItsLimitAndDeletesTheLeg() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        row(ticket, 0).findViewById(R.id.ticketEditLegB).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText quantity = (EditText) dialog.findViewById(R.id.legQuantity);
        // A quantity over the 999,999 limit is refused: the field falls back to the earlier 100,
        // and the alert appears only after the main looper runs, hence the wait.
        quantity.setText("1000000");
        assertEquals("100", quantity.getText().toString());
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("You cannot order a quantity larger than 999,999",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        quantity.setText("250");
        // Saving changes both the leg and its row; the row is rebuilt on each check until it reads
        // 250.
        dialog.findViewById(R.id.saveB).performClick();
        idleUntil(() -> "250".equals(text(row(ticket, 0), R.id.ticketQuantityTV)));
        assertEquals(250, order().getLegs().get(0).getQuantity());

        row(ticket, 0).findViewById(R.id.ticketEditLegB).performClick();
        // Deleting the only leg asks first and, once confirmed, leaves an order with no legs and
        // opens the empty screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteB).performClick();
        assertEquals("Delete this leg?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        next(ticket, OrderEmptyActivity.class);
        assertFalse(order().hasLegs());
    }

    @Test
    public void legRowOpensTheFullScreenEditor() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        // Clicking the row itself, rather than its edit button, opens the leg editor as a screen
        // of its own instead of a dialog.
        list(ticket).performItemClick(row(ticket, 0), 0, 0);
        EditTicketLegActivity editor = next(ticket, EditTicketLegActivity.class);
        ((EditText) editor.findViewById(R.id.field)).setText("40");
        editor.findViewById(R.id.saveB).performClick();
        assertTrue(editor.isFinishing());
        // Saving finishes the editor and starts a ticket again; its rows are read from that new
        // activity, saved, not from ticket.
        OrderTicketActivity saved = next(editor, OrderTicketActivity.class);
        assertEquals("40", text(row(saved, 0), R.id.ticketQuantityTV));

        list(saved).performItemClick(row(saved, 0), 0, 0);
        editor = next(saved, EditTicketLegActivity.class);
        editor.findViewById(R.id.deleteB).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        next(editor, OrderEmptyActivity.class);
        assertFalse(order().hasLegs());
    }

    @Test
    public void emptiedTicketOffersTheQuoteAndTheChain() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        shadowOf(ticket).clickMenuItem(400);
        OrderEmptyActivity empty = next(ticket, OrderEmptyActivity.class);
        assertTrue(ticket.isFinishing());
        empty.findViewById(R.id.chainB).performClick();
        // Each started() call takes one recorded start, so the next check sees the quote screen
        // rather than the chain again.
        assertEquals(OptionChainActivity.class.getName(), started());
        empty.findViewById(R.id.quoteB).performClick();
        assertEquals(QuoteActivity.class.getName(), started());
    }

    @Test
    public void previewShowsTheMarginAndPlacingConfirmsAndEmptiesTheTicket() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        // One arrow step makes the order a market order, so the preview prices the leg at the
        // 86.53 ask.
        row(ticket, 1).findViewById(R.id.rightArrowB).performClick();
        ticket.findViewById(R.id.actionB).performClick();
        OrderPreviewActivity preview = next(ticket, OrderPreviewActivity.class);
        assertEquals("You are using Account: Alice Individual", text(preview, R.id.orderAccountMessageTV));
        // 100 shares at 86.53 cost 8,653.00; adding the 4.95 commission gives 8,657.95, the sum
        // the margin line shows as negative.
        assertEquals("You spend $8,653.00(+) Commission  $4.95(=) Spending a total of  $8,657.95", text(preview, R.id.orderCostTV));
        assertTrue(text(preview, R.id.orderEffectsTV).startsWith("Margin Requirements: -$8,657.95\nStock Buying Power: $31,074.20"));
        ListView legs = (ListView) preview.findViewById(android.R.id.list);
        assertEquals("Buy 100 QQQ Stock at a Market of $86.53, Duration Day",
                text(legs.getAdapter().getView(0, null, legs), R.id.legInfoTV));

        // The ticket behind the preview is paused, as on a phone.
        new Instrumentation().callActivityOnPause(ticket);
        // Placing must still finish the ticket that was paused above: the wait ends only when both
        // it and the preview are finishing, and the order then has no legs.
        preview.findViewById(R.id.placeB).performClick();
        OrderConfirmationActvity confirm = next(preview, OrderConfirmationActvity.class);
        assertEquals("Your order ID is 1003", text(confirm, R.id.orderMessageTV));
        idleUntil(() -> ticket.isFinishing() && preview.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(order().hasLegs());
        confirm.findViewById(R.id.goOrdersB).performClick();
        assertEquals(OrdersActivity.class.getName(), started());
    }

    @Test
    public void previewRefusedByTheServerShowsItsMessage() throws Exception {
        OrderTicketActivity ticket = buyQqq();
        row(ticket, 0).findViewById(R.id.ticketEditLegB).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.legQuantity)).setText("900");
        // 900 shares at 86.53 cost 77,877.00, far above the 31,074.20 stock buying power the
        // preview test shows, so the preview is refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveB).performClick();
        ticket.findViewById(R.id.actionB).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The refusal comes back as a toast, and no preview screen is started.
        assertTrue(text(ShadowToast.getLatestToast().getView(), R.id.chain_toast_text).startsWith("Not enough buying power"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void commissionAndSeriesCallsParseTheReplies() throws Exception {
        openFromHome("bob", "bob456", 3, QuoteActivity.class);
        // Once bob is logged in, the service is called directly, and each call's parsed result is
        // checked without going through a screen.
        Commission commission = await(block -> OHService.getInstance().commission("ACME", block));
        assertEquals("Standard", commission.getCurrentCommissionSchedule());
        List<SeriesInfo> series = await(block -> OHService.getInstance().viewSeries("QQQ", block));
        assertTrue(series.size() > 3 && series.get(0).getSeries().startsWith("QQQ "));
    }

    @Test
    public void messageListReplyParses() throws Exception {
        // Parsed straight from a string, with no server. msg_count appears only in the first data
        // element, yet both elements become messages, in document order.
        MessageList list = MessageParser.parseListResponseXml("<EZMessage action='messagecenter.messageList'>"
                + "<data><msg_count>2</msg_count><msg_id>11</msg_id><subject>Welcome</subject></data>"
                + "<data><msg_id>12</msg_id><subject>Statement</subject></data></EZMessage>");
        // The count comes back as a double, hence 2.0 with a zero tolerance.
        assertEquals(2.0, list.getMsg_count(), 0);
        assertEquals(2, list.getMessages().size());
        assertEquals("Statement", list.getMessages().get(1).getSubject());
    }
}

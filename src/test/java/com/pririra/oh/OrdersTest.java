/*
 * Exercises the orders screens end to end: the paged and filtered order list, the details screen
 * with its legs and stop price, and the cancel, replicate and modify flows into the order ticket.
 * It also tests the order JSON parsing on its own. Before the tests run, the stub data is copied
 * with extra orders added, and the broker.data property is pointed at the copy until the class
 * ends. Each flow test calls logInHome first, because openOrders and switchAccount use the
 * HomeActivity it stores in home. The list helpers skip position 0, the header row, when reading
 * or searching rows.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.activity.OrderDetailsActivity;
import com.pririra.oh.activity.OrderPreviewActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.OrdersActivity;
import com.pririra.oh.json.JsonParser;
import com.pririra.oh.json.OrderParser;
import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.model.OrderLeg;
import com.pririra.oh.service.ServiceException;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.views.OrderDetailsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class OrdersTest extends BrokerTest {
    /**
     * Set by logInHome and read by openOrders and switchAccount; it stays null until a test logs
     * in.
     */
    private HomeActivity home;

    /** Alice's margin account also holds an IBM stop limit order, her IRA 51 orders: two pages. */
    @BeforeClass
    public static void moreOrders() throws Exception {
        // The existing stub lines are copied, so only the added orders differ from the normal
        // data.
        List<String> data = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/data.txt")));
        // Adds one more order for account 50001; its last field is what the details test reads
        // back as the $190.00 stop price of a stop limit order.
        data.add("order|50001|buy|IBM|1|191.00|day|190.00");
        // Adds 51 orders for account 50002; with the header row, the IRA list must reach 52 rows.
        for (int i = 0; i < 51; i++) {
            data.add("order|50002|buy|MSFT|1|30.00|day");
        }
        // A temp file leaves the checked-in stub data unchanged.
        Path file = Files.createTempFile("orders", ".txt");
        Files.write(file, data);
        // Set before any test of the class runs, and cleared in lessOrders so that other test
        // classes in the same JVM do not inherit it.
        System.setProperty("broker.data", file.toString());
    }

    @AfterClass
    public static void lessOrders() {
        System.clearProperty("broker.data");
    }

    @Test
    public void ordersListPagesFiltersAndFollowsTheAccount() throws Exception {
        logInHome();
        // Entry 1 of the account chooser is the IRA, which holds the 51 added orders.
        switchAccount(1);
        ListView list = list(openOrders());
        // The count is polled with idleUntil rather than read once, because the orders load after
        // the screen is shown.
        idleUntil(() -> list.getCount() == 52);

        // Switching account on home while the orders screen is open must reload that screen for
        // the margin account: the header, QQQ and IBM.
        switchAccount(0);
        idleUntil(() -> list.getCount() == 3);
        // rows(list) is passed as the message, so a failure prints what the list actually holds.
        assertTrue(rows(list), rows(list).contains("QQQ|10 QQQ Stock @ 80.00 Limit|10 / 0|open"));
        assertTrue(rows(list), rows(list).contains("IBM|1 IBM Stock @ 191.00 Stop Limit|1 / 0|open"));

        // The list's context is the activity that owns it, which gives access to the filter field
        // and the menu.
        OrdersActivity orders = (OrdersActivity) list.getContext();
        ((EditText) orders.findViewById(R.id.orderFilterF)).setText(" ibm");
        // Two rows means the header plus one order, and that order must be IBM, so the leading
        // blank and the lower case do not stop the match.
        idleUntil(() -> list.getCount() == 2 && rows(list).startsWith("[IBM"));
        orders.findViewById(R.id.clearB).performClick();
        idleUntil(() -> list.getCount() == 3);
        // Status filter entries are picked by their position in the dialog. Entry 3 leaves only
        // the header, and entry 1 shows both open orders again.
        filterStatus(orders, 3);
        idleUntil(() -> list.getCount() == 1);
        filterStatus(orders, 1);
        idleUntil(() -> list.getCount() == 3);
    }

    @Test
    public void orderDetailsShowEveryFieldTheLegsAndTheStopPrice() throws Exception {
        logInHome();
        // details() opens the first IBM row it finds.
        OrderDetailsActivity details = details(list(openOrders()), "IBM");
        assertEquals("Buy 1 IBM Stock @ 191.00 Stop Limit", text(details, R.id.orderHeaderTV));
        // The stop limit order shows both the $191.00 limit and the $190.00 stop from the added
        // stub line.
        assertEquals("1 / 0|open|Buy|Stop Limit|$191.00|$190.00|Day", text(details, R.id.quantityTV) + "|"
                + text(details, R.id.statusTV) + "|" + text(details, R.id.transactionTV) + "|" + text(details, R.id.priceTypeTV)
                + "|" + text(details, R.id.priceTV) + "|" + text(details, R.id.stopPriceTV) + "|" + text(details, R.id.durationTV));
        // The added order was not changed after it was created, so its created and updated texts
        // are expected to match.
        assertEquals(text(details, R.id.createdTV), text(details, R.id.updatedTV));
        // The order id must be all digits; the modify test later parses it as a long.
        assertTrue(text(details, R.id.orderIDTV).matches("\\d+"));
        ListView legs = (ListView) details.findViewById(android.R.id.list);
        // The single stock leg sits at position 1, after the first row of the legs list.
        assertEquals(2, legs.getCount());
        assertEquals("[Stock ][BTO][1 / 0 / $191.00]", texts(legs.getAdapter().getView(1, null, legs)));
        // An open order offers modify and cancel but not replicate.
        assertEquals("VISIBLE VISIBLE INVISIBLE", buttons(details));

        ((TextView) details.findViewById(R.id.statusTV)).setText("");
        // The status is blanked first, so the wait only ends when menu item 150 has reloaded the
        // details and filled the status in again.
        shadowOf(details).clickMenuItem(150);
        idleUntil(() -> text(details, R.id.statusTV).equals("open"));
    }

    @Test
    public void detailsShownAgainForAStopLimitOrderShowItsStopPrice() throws Exception {
        logInHome();
        ListView list = list(openOrders());
        // The QQQ details screen only serves as the host activity for the view built below.
        OrderDetailsActivity details = details(list, "QQQ");
        for (int i = 1; i < list.getCount(); i++) {
            // Rows are cursor entries, and Order.newOrder reads one back so the IBM order can be
            // found by its symbol.
            Order order = Order.newOrder((Cursor) list.getItemAtPosition(i));
            if ("IBM".equals(order.getUnderlying_stock_symbol())) {
                // With no legs, the stop price checked below can only come from the order itself.
                order.setLegs(new ArrayList<OrderLeg>());
                // Building the view writes the IBM order into the host screen's widgets, replacing
                // the QQQ values there.
                new OrderDetailsView(details, order);
            }
        }
        assertEquals("$190.00", text(details, R.id.stopPriceTV));
        assertEquals(View.VISIBLE, details.findViewById(R.id.stopPriceRow).getVisibility());
    }

    @Test
    public void cancelledOrderShowsItsStatusAndReplicatesIntoTheTicket() throws Exception {
        logInHome();
        ListView list = list(openOrders());
        OrderDetailsActivity details = details(list, "QQQ");
        // QQQ is a plain limit order, so its stop price row is removed from the layout, not just
        // hidden.
        assertEquals(View.GONE, details.findViewById(R.id.stopPriceRow).getVisibility());
        // Cancel asks first, and only the positive button sends the cancel.
        details.findViewById(R.id.cancelB).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel this order?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Canceled the order successfully", ShadowToast.getTextOfLatestToast());
        // The details screen closes itself once the cancel succeeds.
        assertTrue(details.isFinishing());
        // The order list, still open, refreshes in place to show the new status.
        idleUntil(() -> rows(list).contains("QQQ|10 QQQ Stock @ 80.00 Limit|10 / 0|canceled"));

        // Reopened, the canceled order can only be replicated.
        details = details(list, "QQQ");
        assertEquals("INVISIBLE INVISIBLE VISIBLE", buttons(details));
        details.findViewById(R.id.replicateB).performClick();
        OrderTicketActivity ticket = next(details, OrderTicketActivity.class);
        // Replicate puts a new order into the app-wide default order, so its order id is 0.
        OrderCreateRequest order = ApplicationDelegate.getInstance().getDefaultOrder();
        assertEquals(0, order.getOrderId());
        // The single leg carries the trade type, quantity and security key taken from the canceled
        // order.
        assertEquals("BUY_STOCK 10 QQQ:::S", order.getLegs().get(0).getTradeType() + " "
                + order.getLegs().get(0).getQuantity() + " " + order.getLegs().get(0).getSecurityKey());
        // Limit and 80.00 are copied into the ticket's price fields.
        assertTrue(texts(ticket.getWindow().getDecorView()), texts(ticket.getWindow().getDecorView())
                .contains("[Price Type:][Limit][Price:][$][80.00][Durations:]"));
    }

    @Test
    public void modifyAsksBeforeOverwritingTheTicketAndPlacingReplacesTheOrder() throws Exception {
        logInHome();
        ListView list = list(openOrders());
        OrderDetailsActivity details = details(list, "QQQ");
        // The first modify goes straight to the ticket because the ticket is empty; backing out
        // leaves the copied order in it.
        details.findViewById(R.id.modifyB).performClick();
        next(details, OrderTicketActivity.class).onBackPressed();
        // The second modify finds a filled ticket and asks before overwriting it.
        details.findViewById(R.id.modifyB).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderTicketActivity ticket = next(details, OrderTicketActivity.class);
        String rows = texts(ticket.getWindow().getDecorView());
        assertTrue(rows, rows.contains("[Buy][10][][Stock]") && rows.contains("[Price:][$][80.00][Preview]"));
        // Overwriting replaces the leg rather than adding a second one.
        assertEquals(1, ApplicationDelegate.getInstance().getDefaultOrder().getLegs().size());
        // Unlike replicate, modify keeps the original order id, so placing the order replaces that
        // order.
        assertEquals(Long.parseLong(text(details, R.id.orderIDTV)), ApplicationDelegate.getInstance().getDefaultOrder().getOrderId());

        ticket.findViewById(R.id.actionB).performClick();
        OrderPreviewActivity preview = next(ticket, OrderPreviewActivity.class);
        // The ticket is paused by hand, as it would be under the preview, before the order is
        // placed.
        new Instrumentation().callActivityOnPause(ticket);
        preview.findViewById(R.id.placeB).performClick();
        // Four rows: the header, IBM, the replaced QQQ order now canceled, and its open
        // replacement.
        idleUntil(() -> list.getCount() == 4 && rows(list).contains("QQQ|10 QQQ Stock @ 80.00 Limit|10 / 0|canceled")
                && rows(list).contains("QQQ|10 QQQ Stock @ 80.00 Limit|10 / 0|open"));
    }

    @Test
    public void ordersWithoutAMasterIdAreEqualOnlyToThemselves() {
        // Two orders without a master id must not be equal, even though all their fields match.
        assertNotEquals(new Order(), new Order());
    }

    @Test
    public void copyOfAnOrderWithoutLegsKeepsItsFillPrice() {
        Order saved = new Order();
        saved.setQuantity(10);
        saved.setPrice_filled(50);
        // Copying an order that has no legs must not reset the saved fill price.
        saved.copy(new Order());
        assertEquals(50, saved.getPrice_filled(), 0);
    }

    @Test
    public void legsOfOneOrderStayDistinctInSetsAndALegWithoutATypeSorts() throws Exception {
        // Single-quoted JSON is accepted, and the third leg has no security_type.
        Order order = OrderParser.parseOrderDetailsResponseJson("{'EZList':[{'EZMessage':{'action':'order.details','data':{"
                + "'master_order_id':7,'order_id':7,'quantity':1,'legs':["
                + "{'index':0,'master_order_id':7,'security_type':'option','position_type':'open','leg_description':'A'},"
                + "{'index':1,'master_order_id':7,'security_type':'option','position_type':'open','leg_description':'B'},"
                + "{'index':2,'master_order_id':7,'position_type':'open','leg_description':'C'}]}}}]}");
        assertEquals(3, order.getLegs().size());
        // A HashSet keeps all three legs, so legs sharing a master order id still differ in equals
        // and hashCode.
        assertEquals(3, new HashSet<>(order.getLegs()).size());
        // A TreeSet needs the legs to be comparable and keeps all three, so a missing security
        // type neither throws nor makes two legs compare as equal.
        assertEquals(3, new TreeSet<>(order.getLegs()).size());
    }

    @Test
    public void repliesOfEveryShapeAreRead() throws Exception {
        // A reply without data yields an empty list, not an error.
        assertTrue(OrderParser.parseOrderHistoryResponseJson("{\"EZMessage\":{\"action\":\"master.account.orders\"}}")
                .getOrders().isEmpty());
        assertTrue(OrderParser.parseOrderHistoryResponseJson("{\"EZMessage\":{\"data\":{}}}").getOrders().isEmpty());
        // Records nested one array deeper are still found, and an id given as a string is read as
        // a Long.
        Order nested = OrderParser.parseOrderHistoryResponseJson(
                "{\"EZMessage\":{\"data\":{\"records\":[[{\"master_order_id\":\"5\"}]]}}}").getOrders().get(0);
        assertEquals(Long.valueOf(5), nested.getMaster_order_id());
        // The entries a and b under list become two orders while the action key does not, and
        // page_size is read from its string.
        OrderHistoryResponse two = OrderParser.parseOrderHistoryResponseJson("{\"EZMessage\":{\"data\":{\"page\":\"1\","
                + "\"list\":{\"action\":\"records\",\"a\":{\"master_order_id\":\"5\"},\"b\":{\"master_order_id\":\"6\"}},\"page_size\":\"50\"}}}");
        assertEquals("2 50", two.getOrders().size() + " " + two.getPage_size());
        // Each boxed field is filled from a string value; the char field is read from a character
        // code, so "65" becomes 'A'.
        Boxed boxed = (Boxed) new JsonParser("{\"data\":{\"i\":\"2\",\"b\":\"true\",\"d\":\"1.5\",\"f\":\"2.5\","
                + "\"s\":\"3\",\"y\":\"4\",\"c\":\"65\"}}").parseObject(Boxed.class, "data");
        assertEquals("2 true 1.5 2.5 3 4 A", boxed.i + " " + boxed.b + " " + boxed.d + " " + boxed.f + " " + boxed.s + " "
                + boxed.y + " " + boxed.c);
        // An errors object, with or without a space before its colon, and an empty EZList must
        // each surface as a ServiceException.
        for (String reply : new String[] { "{\"EZMessage\":{\"errors\" : {}}}", "{\"EZMessage\":{\"errors\":{}}}", "{\"EZList\":[]}" }) {
            try {
                OrderParser.parseOrderDetailsResponseJson(reply);
                // Reaching fail means the reply was accepted as valid.
                fail(reply);
            } catch (ServiceException e) {
                // a failure the screen can show
            }
        }
    }

    private void logInHome() throws Exception {
        // Marking the agreement accepted skips the terms screen, so login leads straight to home.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setDefaultAgreementAccepted(true);
        home = next(logIn("alice", "alice123"), HomeActivity.class);
    }

    /**
     * Grid position 5 is the entry that starts OrdersActivity.
     */
    private OrdersActivity openOrders() throws Exception {
        ((GridView) home.findViewById(R.id.menuGrid)).performItemClick(null, 5, 0);
        return next(home, OrdersActivity.class);
    }

    private void switchAccount(int which) {
        // The account switch is in the home menu, and which is the account's place in the chooser
        // list.
        shadowOf(home).clickMenuItem(R.id.menu_item_account_switch);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    private static ListView list(OrdersActivity orders) {
        return (ListView) orders.findViewById(android.R.id.list);
    }

    private static void filterStatus(OrdersActivity orders, int item) {
        // Menu item 601 opens the status filter chooser, and item is the position of the entry
        // clicked.
        shadowOf(orders).clickMenuItem(601);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Taps the first order of that symbol once the list holds it. */
    private static OrderDetailsActivity details(ListView list, String symbol) throws Exception {
        // Waits for the symbol to appear in the row texts first, because rows load after the
        // screen opens.
        idleUntil(() -> rows(list).contains(symbol));
        // Starts at 1 to skip the header, and only the first matching order is opened.
        for (int i = 1; i < list.getCount(); i++) {
            if (symbol.equals(Order.newOrder((Cursor) list.getItemAtPosition(i)).getUnderlying_stock_symbol())) {
                // A real row view is passed, so the list's click listener gets what a tap would
                // give it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                break;
            }
        }
        return next((OrdersActivity) list.getContext(), OrderDetailsActivity.class);
    }

    private static String rows(ListView list) {
        // Each order row becomes symbol|type|quantity|status, and the header at position 0 is left
        // out.
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.orderSymbolTV) + "|" + text(row, R.id.orderTypeTV) + "|"
                    + text(row, R.id.orderQuantityTV) + "|" + text(row, R.id.orderStatusTV));
        }
        return rows.toString();
    }

    private static String buttons(OrderDetailsActivity details) {
        String shown = "";
        for (int id : new int[] { R.id.modifyB, R.id.cancelB, R.id.replicateB }) {
            // Anything but VISIBLE, including GONE, is reported as INVISIBLE.
            shown += (shown.isEmpty() ? "" : " ") + (details.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE");
        }
        return shown;
    }

    /** The texts of the shown text views, in layout order. */
    private static String texts(View view) {
        // Groups are walked depth first, so texts come out in child order.
        if (view instanceof ViewGroup) {
            String all = "";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
            return all;
        }
        // Hidden text views and views that hold no text add nothing, and each shown text is
        // bracketed so an empty one still shows as [].
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? "[" + ((TextView) view).getText() + "]" : "";
    }
}

/*
 * Binds an order detail screen found in an Activity's layout to one Order and fills every label
 * from it. The constructor looks up the views once and then calls configure, and configure can be
 * called again later to refresh the same views with another order. Raw codes for price type and
 * time in force become short labels through two lookup tables, with extra rules for opening and
 * closing durations. Status, side or spread price, and order flags decide text colours, the side
 * stripe colour and the header suffixes. The three action buttons are only held here for callers
 * to fetch.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Order;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderDetailsView {

    /**
     * Maps raw price type codes to display labels. Lookups are case-sensitive, so a code such as
     * "LIMIT" misses the table and is shown as it came.
     */
    private static final Map<String, String> PRICE_TYPES = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("market", "Market");
            put("limit", "Limit");
            put("stop", "Stop");
            put("stop_limit", "Stop Limit");
            put("otn", "OTN");
            put("fund", "Fund");
        }
    };

    /**
     * Maps raw time in force codes to short duration labels. The at_the_close and at_the_opening
     * codes are left out on purpose, because their label also depends on the price type and
     * configure works them out.
     */
    private static final Map<String, String> DURATIONS = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put("day", "Day");
            put("good_till_cancel", "GTC");
            put("immediate_or_cancel", "IOC");
            put("fill_or_kill", "FOK");
            put("ext", "EXT");
        }
    };
    

    /**
     * Whole-number pattern with no grouping and no decimals, so 100.0 prints as "100" and 1500.0
     * as "1500".
     */
    private static final DecimalFormat df = new DecimalFormat("#####0");
    /**
     * US currency format, so 12.5 prints as "$12.50".
     */
    private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
    private TextView quantityTV;
    private TextView statusTV;
    private TextView transactionTV;
    private TextView priceTypeTV;
    private TextView priceTV;
    private TextView durationTV;
    private TextView createdTV;
    private TextView updatedTV;
    private TextView orderIDTV;

    private TextView stopPriceTV;
    private TableRow stopPriceRow;

    private Button modifyB;
    private Button cancelB;
    private Button replicateB;
    private TextView orderColorTV;

    private TextView orderHeaderTV;

    /**
     * Every view id must exist in the Activity's current layout, because configure writes to these
     * fields without null checks.
     */
    public OrderDetailsView(final Activity ctx, final Order order) {

        quantityTV = (TextView) ctx.findViewById(R.id.quantityTV);
        statusTV = (TextView) ctx.findViewById(R.id.statusTV);
        transactionTV = (TextView) ctx.findViewById(R.id.transactionTV);
        priceTypeTV = (TextView) ctx.findViewById(R.id.priceTypeTV);
        priceTV = (TextView) ctx.findViewById(R.id.priceTV);
        durationTV = (TextView) ctx.findViewById(R.id.durationTV);
        createdTV = (TextView) ctx.findViewById(R.id.createdTV);
        updatedTV = (TextView) ctx.findViewById(R.id.updatedTV);
        orderIDTV = (TextView) ctx.findViewById(R.id.orderIDTV);

        stopPriceTV = (TextView) ctx.findViewById(R.id.stopPriceTV);
        stopPriceRow = (TableRow) ctx.findViewById(R.id.stopPriceRow);

        // The buttons go through their setters but get no listeners here; callers reach them
        // through the getters.
        setModifyB((Button) ctx.findViewById(R.id.modifyB));
        setCancelB((Button) ctx.findViewById(R.id.cancelB));
        setReplicateB((Button) ctx.findViewById(R.id.replicateB));

        orderColorTV = (TextView) ctx.findViewById(R.id.orderColorTV);
        orderHeaderTV = (TextView) ctx.findViewById(R.id.orderHeaderTV);

        configure(order);
    }

    /**
     * Writes every field on each call and also resets the status colour and the stripe colour, so
     * a view reused for a new order keeps no state from the last one.
     */
    public void configure(final Order order) {
        Log.i("ORDER", "****************" + order);
        orderIDTV.setText(String.valueOf(order.getMaster_order_id()));
        // Complex orders show placeholders for quantity and price instead of numbers. Other orders
        // show ordered over filled quantity, so 10 ordered with 3 filled reads "10 / 3".
        if (order.getComplex_order()) {
            quantityTV.setText("**/**");
        } else {
            quantityTV.setText(new StringBuilder(df.format(order.getQuantity()))
                    .append(" / ").append(df.format(order.getFill_quantity())).toString());
        }
        statusTV.setText(order.getStatus());
        // Status codes are matched without regard to case. Only cancel_pending has its text
        // replaced, and any status not listed falls to an opaque grey.
        if ("filled".equalsIgnoreCase(order.getStatus())) {
            statusTV.setTextColor(ColorUtils.getOHGreenTextColor());
        } else if ("canceled".equalsIgnoreCase(order.getStatus())) {
            statusTV.setTextColor(ColorUtils.getOHRedTextColor());
        } else if ("pending".equalsIgnoreCase(order.getStatus())
                || "open".equalsIgnoreCase(order.getStatus())) {
            statusTV.setTextColor(ColorUtils.getOHBlueTextColor());
        } else if ("cancel_pending".equalsIgnoreCase(order.getStatus())) {
            statusTV.setTextColor(ColorUtils.getOHRedTextColor());
            statusTV.setText("Cancel Pending");
        } else {
            statusTV.setTextColor(Color.argb(255, 204, 204, 204));
        }
        transactionTV.setText(order.getTransaction());
        // An unmapped price type code is shown raw, so the stop-limit check below sees the label
        // when the code is mapped and the raw code when it is not.
        String priceType = PRICE_TYPES.get(order.getPrice_type());
        if (priceType == null) {
            priceType = order.getPrice_type();
        }
        priceTypeTV.setText(priceType);
        // Works out the duration label. A mapped code uses the table. at_the_close gives "LOC" for
        // limit orders and "MOC" for any other price type, and at_the_opening gives "LOO" or "MOO"
        // the same way. Any other code is upper-cased, so "gtd" becomes "GTD", and a null code
        // shows as empty text.
        String duration = DURATIONS.get(order.getTime_in_force());
        if (duration == null) {
            if ("at_the_close".equalsIgnoreCase(order.getTime_in_force())) {
                if ("limit".equalsIgnoreCase(order.getPrice_type())) {
                    duration = "LOC";
                } else {
                    duration = "MOC";
                }
            } else if ("at_the_opening".equalsIgnoreCase(order.getTime_in_force())) {
                if ("limit".equalsIgnoreCase(order.getPrice_type())) {
                    duration = "LOO";
                } else {
                    duration = "MOO";
                }
            } else if (order.getTime_in_force() != null) {
                duration = order.getTime_in_force().toUpperCase();
            } else {
                duration = "";
            }
        }
        durationTV.setText(duration);
        if (order.getComplex_order()) {
            priceTV.setText("****");
        } else {
            priceTV.setText(cf.format(order.getPrice()));
        }
        createdTV.setText(order.getDate_created());
        updatedTV.setText(order.getLast_updated());
        // This compares the display label, so it matches the mapped stop_limit code or a raw code
        // spelled exactly Stop Limit. The row is hidden rather than removed, so a later configure
        // call can show it again.
        if ("Stop Limit".equals(priceType)) {
            stopPriceTV.setText(cf.format(order.getStop_price()));
            stopPriceRow.setVisibility(View.VISIBLE);
        } else {
            stopPriceRow.setVisibility(View.GONE);
        }

        // The stripe starts black on every call. A spread order is coloured by the sign of its
        // price (positive blue, negative red, zero stays black). Any other order is coloured by a
        // case-sensitive substring of its transaction, and "Buy" is checked before "Sell".
        orderColorTV.setBackgroundColor(Color.BLACK);
        if (order.getIs_spread_order()) {
            if (order.getPrice() != 0.0) {
                if (order.getPrice() > 0) {
                    orderColorTV.setBackgroundColor(ColorUtils.getOHBlueTextColor());
                } else {
                    orderColorTV.setBackgroundColor(ColorUtils.getDefRedColor());
                }
            }
        } else if (order.getTransaction() != null && order.getTransaction().indexOf("Buy") != -1) {
            orderColorTV.setBackgroundColor(ColorUtils.getOHBlueTextColor());
        } else if (order.getTransaction() != null && order.getTransaction().indexOf("Sell") != -1) {
            orderColorTV.setBackgroundColor(ColorUtils.getDefRedColor());
        }

        // The header is the order's short description, followed by " (T)" for trigger orders and
        // then " (TS)" for trailing stop orders, so an order with both flags gets "... (T) (TS)".
        StringBuilder hdr = new StringBuilder(order.getShort_description());
        if (order.getTrigger_order()) {
            hdr.append(" (T)");
        }
        if (order.getTrailing_stop_order()) {
            hdr.append(" (TS)");
        }
        orderHeaderTV.setText(hdr.toString());
        // This runs after all views have been written, so the screen is already filled when a null
        // leg list raises the exception.
        if (order.getLegs() == null) {
            throw new RuntimeException("Null legs");
        }
    }

    public void setReplicateB(Button replicateB) {
        this.replicateB = replicateB;
    }

    public Button getReplicateB() {
        return replicateB;
    }

    public void setModifyB(Button modifyB) {
        this.modifyB = modifyB;
    }

    public Button getModifyB() {
        return modifyB;
    }

    public void setCancelB(Button cancelB) {
        this.cancelB = cancelB;
    }

    public Button getCancelB() {
        return cancelB;
    }

}

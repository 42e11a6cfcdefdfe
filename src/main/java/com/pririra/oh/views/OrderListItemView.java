/*
 * Fills one row of an order list from an Order, or turns that row into the column header.
 * configure applies the same status colours and side stripe rules as the detail screen, turns
 * pipes in the symbol into slashes, and shortens the type text by dropping the leading symbol.
 * configureHeader writes fixed captions and grey text instead. The view references are found once
 * in the constructor, so one instance can be reused across rows.
 */
package com.pririra.oh.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Order;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;

public class OrderListItemView {

    TextView orderColorTV;
    TextView orderSymbolTV;
    TextView orderTypeTV;
    TextView orderQuantityTV;
    TextView orderStatusTV;

    /**
     * Caches the child views of one row layout. The row must contain all five ids for configure to
     * work.
     */
    public OrderListItemView(View view) {
        orderColorTV = (TextView) view.findViewById(R.id.orderColorTV);
        orderSymbolTV = (TextView) view.findViewById(R.id.orderSymbolTV);
        orderTypeTV = (TextView) view.findViewById(R.id.orderTypeTV);
        orderQuantityTV = (TextView) view.findViewById(R.id.orderQuantityTV);
        orderStatusTV = (TextView) view.findViewById(R.id.orderStatusTV);
    }

    public void configure(Order order) {
        // Status codes are matched without regard to case. Only cancel_pending gets replacement
        // text, and unknown codes are drawn in an opaque grey.
        orderStatusTV.setText(order.getStatus());
        if ("filled".equalsIgnoreCase(order.getStatus())) {
            orderStatusTV.setTextColor(ColorUtils.getOHGreenTextColor());
        } else if ("canceled".equalsIgnoreCase(order.getStatus())) {
            orderStatusTV.setTextColor(ColorUtils.getOHRedTextColor());
        } else if ("pending".equalsIgnoreCase(order.getStatus())
                || "open".equalsIgnoreCase(order.getStatus())) {
            orderStatusTV.setTextColor(ColorUtils.getOHBlueTextColor());
        } else if ("cancel_pending".equalsIgnoreCase(order.getStatus())) {
            orderStatusTV.setTextColor(ColorUtils.getOHRedTextColor());
            orderStatusTV.setText("Cancel Pending");
        } else {
            orderStatusTV.setTextColor(Color.argb(255, 204, 204, 204));
        }
        // The stripe is reset to black on every call, then coloured by spread price sign or by
        // "Buy" or "Sell" found in the transaction, in that order.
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
        } else if (order.getTransaction() != null
                && order.getTransaction().indexOf("Sell") != -1) {
            orderColorTV.setBackgroundColor(ColorUtils.getDefRedColor());
        }

        // replaceAll takes a regex, so the pipe is escaped; "SPY|QQQ" is shown as "SPY/QQQ".
        orderSymbolTV.setText(order.getUnderlying_stock_symbol().replaceAll("\\|", "/"));

        // Formats whole numbers without grouping, so quantity 10 with 3 filled reads "10 / 3".
        // Complex orders show placeholders instead.
        DecimalFormat df = new DecimalFormat("#####0");
        if (order.getComplex_order()) {
            orderQuantityTV.setText("**/**");
        } else {
            orderQuantityTV.setText(new StringBuilder(df.format(order.getQuantity()))
                    .append(" / ").append(df.format(order.getFill_quantity())).toString());
        }

        // Complex descriptions and those containing a slash are shown in full and without the (T)
        // or (TS) suffixes.
        if (order.getComplex_order()
                || order.getShort_description().indexOf("/") != -1) {
            orderTypeTV.setText(order.getShort_description());
        } else {
            // this strips off the symbol from AAPL Limit, hence reducing the
            // redundant symbol
            int n = order.getShort_description().indexOf(" ") + 1;
            StringBuilder sb = new StringBuilder();
            // The text is cut after the first space, so "AAPL Limit" becomes "Limit". When there
            // is no space, indexOf gives -1, n becomes 0 and the whole description is kept.
            sb.append(order.getShort_description().substring(n));
            if (order.getTrigger_order()) {
                sb.append(" (T)");
            }
            if (order.getTrailing_stop_order()) {
                sb.append(" (TS)");
            }
            orderTypeTV.setText(sb.toString());
        }

        order.canBeCancelled();
    }

    /**
     * Only the symbol, quantity and status views get captions. The type text and the stripe are
     * left as they are.
     */
    public void configureHeader() {
        orderSymbolTV.setText("Description");
        orderQuantityTV.setText("Qty / Filled");
        orderStatusTV.setText("Status");

        orderSymbolTV.setTextColor(Color.argb(255, 153, 153, 153));
        orderQuantityTV.setTextColor(Color.argb(255, 153, 153, 153));
        orderStatusTV.setTextColor(Color.argb(255, 153, 153, 153));

        orderSymbolTV.setTextSize(13);
        orderSymbolTV.setTypeface(Typeface.DEFAULT);
    }
}

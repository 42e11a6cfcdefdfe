/*
 * Drives the heading and market price line of an order ticket screen. The constructor finds the
 * views, clears both texts, and then fills them from the application's default order if there is
 * one. updateDescription and updateMarketPrice can be called again later to refresh the same
 * views. The action and clear buttons are only exposed through getters.
 */
package com.pririra.oh.views;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.BaseActivity;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Quote;

import java.text.NumberFormat;
import java.util.Locale;

public class OrderTicketView {
    /**
     * US currency format, so 10.5 shows as "$10.50".
     */
    private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
    private TextView marketBuyTV;
    private TextView orderTicketHeadingTV;
    private Button actionB;
    private ImageButton clearB;

    public OrderTicketView(final BaseActivity ctx) {
        marketBuyTV = (TextView) ctx.findViewById(R.id.marketBuyTV);
        orderTicketHeadingTV = (TextView) ctx.findViewById(R.id.orderTicketHeadingTV);
        actionB = (Button) ctx.findViewById(R.id.actionB);
        clearB = (ImageButton) ctx.findViewById(R.id.clearB);

        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // Both texts are cleared first, so with no default order they stay empty.
        marketBuyTV.setText("");
        orderTicketHeadingTV.setText("");
        if (request != null) {
            updateDescription(request.getQuote());
            updateMarketPrice(request);
        }
    }

    public void updateDescription(Quote quote) {
        // A null quote leaves the heading as it was.
        if (quote != null) {
            orderTicketHeadingTV.setText(quote.getShortDescription());
        }
    }

    public void updateMarketPrice(OrderCreateRequest request) {
        if (request != null) {
            boolean buy = request.isBuy();
            // The limit price is recalculated before the market values are read on every refresh.
            request.costHelper.calcLimitPrice(false);
            String m;
            // Buy orders show the ask and sell orders the bid, so an ask of 10.5 gives "Market
            // $10.50 Buy".
            if (buy) {
                m = "Market " + cf.format(request.costHelper.marketAskValue(false)) + " Buy";
            } else {
                m = "Market " + cf.format(request.costHelper.marketBidValue(false)) + " Sell";
            }
            marketBuyTV.setText(m);
        }
    }

    public ImageButton getClearB() {
        return clearB;
    }

    public TextView getOrderTicketHeadingTV() {
        return orderTicketHeadingTV;
    }

    public Button getActionB() {
        return actionB;
    }

}

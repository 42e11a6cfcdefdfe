/*
 * Builds a one-line plain-text summary of an order leg, such as "Buy 2 <symbol> <series> Call",
 * read partly from the leg and partly from the shared default order. With showPrice it adds price
 * type, price, duration and all-or-none; without it, it can end with a comma so lines can be
 * joined.
 */
package com.pririra.oh.views;

import android.view.View;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.TradeType;

import java.text.NumberFormat;
import java.util.Locale;

public class TicketPreviewLegView {

    TextView legInfoTV;


    public TicketPreviewLegView(View v) {
        legInfoTV = (TextView) v.findViewById(R.id.legInfoTV);
    }


    public void configure(OrderCreateLeg leg, boolean showPrice) {
        String info = getLegInfo(leg,true, showPrice);
        legInfoTV.setText(info);
    }

    /**
     * Static so other screens can build the same text without a view. showComma only matters when
     * showPrice is false.
     */
    public static String getLegInfo(OrderCreateLeg leg, boolean showComma, boolean showPrice) {

        NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
        final OrderCreateRequest req = ApplicationDelegate.getInstance().getDefaultOrder();
        StringBuilder sb = new StringBuilder();

        if (leg.getTradeType() == TradeType.BUY_CALL || leg.getTradeType() == TradeType.BUY_PUT || leg.getTradeType() == TradeType.BUY_STOCK) {
            sb.append("Buy");
        } else {
            sb.append("Sell");
        }

        sb.append(" " + req.getSpreadQuantity(leg));
        sb.append(" " + req.getSymbol());

        double price;
        // For market orders the price is the market ask if the whole order is a buy and the market
        // bid otherwise; it follows the order's side, not this leg's side.
        if (req.isMarketOrder()) {
            if (req.isBuy()) {
                price = req.costHelper.marketAskValue(false);
            } else {
                price = req.costHelper.marketBidValue(false);
            }
        } else {
            price = req.getPrice();
            // A net credit price is negated, so a credit of 1.5 becomes -1.5 and is formatted as a
            // negative US dollar amount.
            if ("net_credit".equalsIgnoreCase(req.getPriceType())) {
                price *= -1;
            }
        }
        String priceStr;
        priceStr = cf.format(price);
        // For stop limit orders the stop price goes first, so a stop of 10 and a limit of 9.5 give
        // "$10.00 $9.50".
        if ("stop_limit".equalsIgnoreCase(req.getPriceType())) {
            priceStr = cf.format(req.getStopPrice()) + " " + priceStr;
        }

        String duration = req.uiHelper.getDurationValue();

        // Option legs need a non-null option chain quote here, because its series is read without
        // a check.
        if (leg.getTradeType() == TradeType.BUY_STOCK || leg.getTradeType() == TradeType.SELL_STOCK) {
            sb.append(" Stock");
        } else if (leg.getTradeType() == TradeType.BUY_CALL || leg.getTradeType() == TradeType.SELL_CALL) {
            sb.append(" " + leg.getOptionChainQuote().getSeries() + " Call");
        } else if (leg.getTradeType() == TradeType.BUY_PUT || leg.getTradeType() == TradeType.SELL_PUT) {
            sb.append(" " + leg.getOptionChainQuote().getSeries() + " Put");
        }
        if (showPrice) {
            sb.append(" at a " + req.uiHelper.getPriceTypeValue() + " of " + priceStr);
        } else if(showComma){
            sb.append(",");
        }

        // Duration and all-or-none are appended only in the priced form.
        if (duration != null && showPrice) {
            sb.append(", Duration " + duration);
        }

        if (req.isAllOrNone() && showPrice) {
            sb.append(" All or None");
        }
        return sb.toString();
    }


}

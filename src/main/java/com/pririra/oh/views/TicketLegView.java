/*
 * Binds one order leg to a row of ticket widgets. The constructor looks up the row's views, and
 * configure fills them from the leg and from the shared default order held by ApplicationDelegate.
 * configure first decides what the edit button does: nothing for a spread being modified, delete
 * for a spread when the "show.delete.icon" property exists, otherwise open an edit dialog. It then
 * sets side, colour and quantity. Last, it fills type, strike, position count, bid and ask from
 * either the order's stock quote or the leg's option chain quote. buildEditLegActivity is another
 * edit route, which starts an activity keyed by the leg's security key.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.EditTicketLegActivity;
import com.pririra.oh.activity.EditTicketLegDialog;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.Configuration;

import java.text.DecimalFormat;

public class TicketLegView {

    private static final String TAG = TicketLegView.class.getSimpleName();
    TextView ticketLegColorTV;
    TextView ticketSideTV;
    TextView ticketStrikeTV;
    TextView ticketOptionTypeTV;
    TextView ticketQuantityTV;
    TextView ticketBidTV;
    TextView ticketAskTV;
    TextView ticketNumPositionsTV;
    ImageButton ticketEditLegB;

    /**
     * Shared by all instances; always shows two decimals but no leading zero, so 0.5 prints as
     * ".50" and 12.3 prints as "12.30".
     */
    private static DecimalFormat df = new DecimalFormat("###.00");
    /**
     * Prints position counts as whole numbers, so 3.0 prints as "3".
     */
    private static DecimalFormat nf = new DecimalFormat("###");


    /**
     * With edit true the button is made INVISIBLE, which keeps its layout space; configure never
     * makes it visible again, it only swaps the icon and listener.
     */
    public TicketLegView(View v, boolean edit) {
        ticketLegColorTV = (TextView) v.findViewById(R.id.ticketLegColorTV);
        ticketSideTV = (TextView) v.findViewById(R.id.ticketSideTV);
        ticketStrikeTV = (TextView) v.findViewById(R.id.ticketStrikeTV);
        ticketOptionTypeTV = (TextView) v.findViewById(R.id.ticketOptionTypeTV);
        ticketQuantityTV = (TextView) v.findViewById(R.id.ticketQuantityTV);
        ticketBidTV = (TextView) v.findViewById(R.id.ticketBidTV);
        ticketAskTV = (TextView) v.findViewById(R.id.ticketAskTV);
        ticketNumPositionsTV = (TextView) v.findViewById(R.id.ticketNumPositionsTV);
        ticketEditLegB = (ImageButton) v.findViewById(R.id.ticketEditLegB);

        if (edit) {
            ticketEditLegB.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The default order from ApplicationDelegate is used without a null check, so it must exist
     * before this is called; ctx is needed only to host the edit dialog.
     */
    public void configure(final OrderCreateLeg leg, final Activity ctx) {

        final OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();

        // Any value at all for the property turns delete on; only a missing property leaves it
        // off.
        boolean supportDelete = (Configuration.getInstance().getProperty("show.delete.icon", null) != null);

        // Branch order matters: a modify request on a spread hides the button even when delete
        // support is on.
        if (request.isModifyRequest() && request.isSpread()) {
            ticketEditLegB.setVisibility(View.INVISIBLE);
            // Installing a listener that does nothing replaces any listener set by an earlier
            // configure call on this same view.
            ticketEditLegB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (supportDelete && request.isSpread()) {
            ticketEditLegB.setImageResource(R.drawable.ic_menu_more);
            ticketEditLegB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The completion callback passed to the delegate does nothing here, so nothing
                    // on this row changes when the delete finishes.
                    ApplicationDelegate.getInstance().deleteLeg(leg, v.getContext(), new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } else {
            ticketEditLegB.setImageResource(R.drawable.ic_menu_more);
            ticketEditLegB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildEditLegDialog(leg, ctx, v);
                }
            });
        }


        ticketLegColorTV.setBackgroundColor(Color.BLACK);

        // Only the three BUY types count as Buy; every other trade type, including all SELL types,
        // is shown as Sell in red.
        if (leg.getTradeType() == TradeType.BUY_STOCK ||
                leg.getTradeType() == TradeType.BUY_CALL ||
                leg.getTradeType() == TradeType.BUY_PUT) {
            ticketSideTV.setText("Buy");
            ticketLegColorTV.setBackgroundColor(ColorUtils.getOHBlueTextColor());
        } else {
            ticketSideTV.setText("Sell");
            ticketLegColorTV.setBackgroundColor(ColorUtils.getDefRedColor());
        }
        // The quantity comes from the order's spread quantity for this leg, not from a field on
        // the leg itself.
        ticketQuantityTV.setText("" + request.getSpreadQuantity(leg));
        ticketStrikeTV.setText("");
        ticketOptionTypeTV.setText("");

        Quote quote = request.getQuote();
        OptionChainQuote chainQuote = leg.getOptionChainQuote();

        // Every quote field is blanked first, so a leg with missing quote data shows empty fields
        // rather than another leg's old values.
        ticketOptionTypeTV.setText("");
        ticketNumPositionsTV.setText("");
        ticketBidTV.setText("");
        ticketAskTV.setText("");
        // The inner catch silently swallows NullPointerException, and the outer one logs any other
        // runtime error. In both cases fields written before the failure keep their new text and
        // the rest stay blank.
        try {
            try{
            // Stock legs need only the order's quote, while option legs also need the leg's chain
            // quote; if either is missing, no branch matches and the fields stay blank.
            if (quote != null && (leg.getTradeType() == TradeType.BUY_STOCK || leg.getTradeType() == TradeType.SELL_STOCK)) {
                ticketOptionTypeTV.setText("Stock");
                ticketNumPositionsTV.setText(nf.format(quote.positionCountForStock()));
                ticketBidTV.setText("Bid: " + df.format(quote.getBid()));
                ticketAskTV.setText("Ask: " + df.format(quote.getAsk()));
            } else if (quote != null && chainQuote != null && (leg.getTradeType() == TradeType.BUY_CALL || leg.getTradeType() == TradeType.SELL_CALL)) {
                ticketStrikeTV.setText(chainQuote.getSeries());
                ticketOptionTypeTV.setText("Call");
                // Counts held positions for this exact option contract by looking up the chain
                // row's call key in the order's quote.
                ticketNumPositionsTV.setText(nf.format(quote.positionCountForOptionKey(chainQuote.getCallKey())));
                ticketBidTV.setText("Bid: " + df.format(chainQuote.getCallBid()));
                ticketAskTV.setText("Ask: " + df.format(chainQuote.getCallAsk()));
            } else if (quote != null && chainQuote != null && (leg.getTradeType() == TradeType.BUY_PUT || leg.getTradeType() == TradeType.SELL_PUT)) {
                ticketStrikeTV.setText(chainQuote.getSeries());
                ticketOptionTypeTV.setText("Put");
                ticketNumPositionsTV.setText(nf.format(quote.positionCountForOptionKey(chainQuote.getPutKey())));
                ticketBidTV.setText("Bid: " + df.format(chainQuote.getPutBid()));
                ticketAskTV.setText("Ask: " + df.format(chainQuote.getPutAsk()));
            }
            }
            catch(NullPointerException e){
                // Missing quote data leaves the remaining fields blank
            }
        } catch(RuntimeException e){
            // If in doubt, log it don't crash
            Log.e(TAG, "Failed to update view", e);
        }

    }

    /**
     * Shows the edit dialog over the given activity for this leg.
     */
    private void buildEditLegDialog(OrderCreateLeg leg, Activity ctx, View v) {

        EditTicketLegDialog dialog = new EditTicketLegDialog(ctx, leg);
        dialog.show();

    }

    /**
     * Alternative editor, package-private: it passes the leg's security key as a serializable
     * "securityKey" extra. The intent is built from the view's context but started from ctx.
     */
    void buildEditLegActivity(OrderCreateLeg leg, Activity ctx, View v) {

        Intent intent = new Intent(v.getContext(), EditTicketLegActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("securityKey", leg.getSecurityKey());
        intent.putExtras(bundle);
        ctx.startActivity(intent);

    }
}

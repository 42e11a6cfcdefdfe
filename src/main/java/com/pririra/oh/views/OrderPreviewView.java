/*
 * Fills an order preview screen from a margin result. The constructor finds the views and then
 * writes four texts: the current account name, the cost message from the application's default
 * order, warning and risk notes, and the margin and buying power effects. HTML pieces are appended
 * one after another to the message and effects views. Fields are written only once, at
 * construction, and the getters hand out the views and the place and preview buttons.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.OrderCreateRequest;

import java.text.NumberFormat;
import java.util.Locale;

public class OrderPreviewView {
    /**
     * US currency format, so a margin change of 250 prints as "$250.00".
     */
    private static final NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
    private TextView orderMessageTV;
    private TextView orderCostTV;
    private TextView orderEffectsTV;
    private TextView orderAccountMessageTV;
    private Button placeB;
    private Button previewB;

    public OrderPreviewView(final Activity ctx, AccountMargin margin) {
        orderMessageTV = (TextView) ctx.findViewById(R.id.orderMessageTV);
        orderCostTV = (TextView) ctx.findViewById(R.id.orderCostTV);
        orderEffectsTV = (TextView) ctx.findViewById(R.id.orderEffectsTV);
        orderAccountMessageTV = (TextView) ctx.findViewById(R.id.orderAccountMessageTV);
        placeB = (Button) ctx.findViewById(R.id.placeB);
        previewB = (Button) ctx.findViewById(R.id.previewB);
        initAccountMessage();
        initOrderCost(margin);
        initOrderMessage(margin);
        initOrderEffects(margin);
    }

    /**
     * Reads the shared default order from the application delegate, so a default order must
     * already exist before this view is built.
     */
    private void initOrderCost(AccountMargin margin) {
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        orderCostTV.setText(request.costHelper.costMessage(margin));
    }

    /**
     * The view is cleared first, so the notes do not pile up. Warning comes before risk, each is
     * skipped when null or empty, and each is followed by a paragraph break.
     */
    private void initOrderMessage(AccountMargin margin) {
        orderMessageTV.setText("");
        if (margin.getWarning() != null && margin.getWarning().length() > 0) {
            orderMessageTV.append(Html.fromHtml(margin.getWarning() + "<p>"));
        }
        if (margin.getRisk() != null && margin.getRisk().length() > 0) {
            orderMessageTV.append(Html.fromHtml(margin.getRisk() + "<p>"));
        }

    }

    /**
     * Single-argument Html.fromHtml is deprecated on newer Android releases, and the annotation
     * silences that warning.
     */
    @SuppressWarnings("deprecation")
    private void initOrderEffects(AccountMargin margin) {
        orderEffectsTV.setText("");
        orderEffectsTV.append(Html.fromHtml("Margin Requirements: "
                + nf.format(margin.getMarginChange()) + "<br/>"));
        orderEffectsTV.append(Html.fromHtml("Stock Buying Power: "
                + nf.format(margin.getStockBuyingPower()) + "<br/>"));
        orderEffectsTV.append(Html.fromHtml("Option Buying Power: "
                + nf.format(margin.getOptionBuyingPower()) + "<br/>"));
        // Appends blank lines after the three figures to pad the bottom of the view.
        orderEffectsTV.append(Html.fromHtml("<br/>&nbsp;<br/>&nbsp;<br/>"));
    }

    private void initAccountMessage() {
        Account act = ApplicationDelegate.getInstance().getCurrentAccount();
        orderAccountMessageTV.setText("You are using Account: " + act.getAccountName());
    }

    public TextView getOrderMessageTV() {
        return orderMessageTV;
    }

    public TextView getOrderCostTV() {
        return orderCostTV;
    }

    public TextView getOrderEffectsTV() {
        return orderEffectsTV;
    }

    public TextView getOrderAccountMessageTV() {
        return orderAccountMessageTV;
    }

    public Button getPlaceB() {
        return placeB;
    }

    public Button getPreviewB() {
        return previewB;
    }

}

/*
 * Fills one order-details leg row, held as three text views, either from an OrderLeg through
 * configure or as a column header through configureHeader. configure shortens the description,
 * sets the transaction, and joins quantity, quantity filled and fill price into one "a / b / c"
 * label.
 */
package com.pririra.oh.views;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.OrderLeg;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class OrderDetailsLegView {

	
	TextView orderDescriptionTV;
	TextView orderTransactionTV;
	TextView orderQuantityPriceTV;
    /**
     * No grouping and no decimals: 1234.0 formats as "1234". Both formats are static and shared by
     * every row.
     */
    private static final DecimalFormat df = new DecimalFormat("#####0");
    private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);

	
	public OrderDetailsLegView(View v) {
		orderDescriptionTV = (TextView) v.findViewById(R.id.orderDescriptionTV);
		orderTransactionTV = (TextView) v.findViewById(R.id.orderTransactionTV);
		orderQuantityPriceTV = (TextView) v.findViewById(R.id.orderQuantityPriceTV);
	}
	
	public void configure(OrderLeg leg) {
		StringBuilder sb = new StringBuilder();
		// A description containing "/" is kept whole. Otherwise it is split on single spaces and
		// the first word is dropped, leaving a trailing space. For example, "Open 10 contracts"
		// becomes "10 contracts ".
		if(leg.getLeg_description().indexOf("/") != -1) {
            sb.append(leg.getLeg_description());
        } else {
            // Drop the first word of the description
            String[] t = leg.getLeg_description().split(" ");
            for(int i = 1;i < t.length;i++) {
                sb.append(t[i]).append(" ");
            }
        }
		// A one-word description leaves the builder empty, so the full description is shown
		// instead.
		if(sb.length() == 0) {
			orderDescriptionTV.setText(leg.getLeg_description());
		} else {
			orderDescriptionTV.setText(sb.toString());
		}
		orderTransactionTV.setText(leg.getTransaction());
		String quantityText = df.format(leg.getQuantity());
		String quantityFilledText = df.format(leg.getQuantity_filled());
		// US currency format, so 1.25 shows as "$1.25".
		String priceFilledText = cf.format(leg.getPrice_filled());
		orderQuantityPriceTV.setText(quantityText + " / " + quantityFilledText + " / " + priceFilledText);
	}
	
	/**
	 * Overwrites the labels with header strings in grey 12-size text and adds top and left padding
	 * to the transaction column.
	 */
	public void configureHeader() {
		orderDescriptionTV.setText(R.string.label_orders_detail_descr);
		orderTransactionTV.setText(R.string.label_orders_detail_trans);
		orderQuantityPriceTV.setText(R.string.label_orders_detail_qty_filled_price);
		orderDescriptionTV.setTextColor(Color.argb(255,153,153,153));
		orderTransactionTV.setTextColor(Color.argb(255,153,153,153));
		orderQuantityPriceTV.setTextColor(Color.argb(255,153,153,153));
		orderDescriptionTV.setTextSize(12);
		orderTransactionTV.setTextSize(12);
		orderQuantityPriceTV.setTextSize(12);
		orderTransactionTV.setPadding(5, 6, 0, 0);
	}

}

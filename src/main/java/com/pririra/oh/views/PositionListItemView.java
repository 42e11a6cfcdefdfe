/*
 * Binds one row of the positions list: configure shows a position's description, quantity and
 * value change, while configureHeader turns the same row layout into gray column titles with
 * padding.
 */
package com.pririra.oh.views;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Position;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PositionListItemView {

	private static final DecimalFormat df = new DecimalFormat("#####0.####");
	private static final NumberFormat  cf = NumberFormat.getCurrencyInstance(Locale.US);

	TextView positionDescriptionTV;
	TextView positionQuantityTV;
	TextView positionChangeTV;

	public PositionListItemView(View v) {
		positionDescriptionTV = (TextView) v.findViewById(R.id.positionDescriptionTV);
		positionQuantityTV = (TextView) v.findViewById(R.id.positionQuantityTV);
		positionChangeTV = (TextView) v.findViewById(R.id.positionChangeTV);

	}

	public void configure(Position position) {
		// drop the first word of the description
		final String d[] = position.getDescription().split("\\s+");
		final StringBuilder sb = new StringBuilder();
		for(int i=1;i<d.length;i++) {
			sb.append(d[i]+" ");
		}
		positionDescriptionTV.setText(sb.toString());
		positionQuantityTV.setText(df.format(position.getQuantity()));
		positionChangeTV.setText(cf.format(position.getPosValChange()));
		ColorUtils.setHighLowColor(positionChangeTV, position.getPosValChange());
	}

	public void configureHeader() {
		positionDescriptionTV.setText("Description");
		// Each title gets the same opaque gray and padding of 15 left and right and 5 top and
		// bottom, in pixels.
		positionDescriptionTV.setTextColor(Color.argb(0xFF,0x99,0x99,0x99));
		positionDescriptionTV.setPadding(15, 5, 15, 5);
		positionQuantityTV.setText("Qty");
		positionQuantityTV.setTextColor(Color.argb(0xFF,0x99,0x99,0x99));
		positionQuantityTV.setPadding(15, 5, 15, 5);
		positionChangeTV.setText("Daily Change");
		positionChangeTV.setTextColor(Color.argb(0xFF,0x99,0x99,0x99));
		positionChangeTV.setPadding(15, 5, 15, 5);
	}
}

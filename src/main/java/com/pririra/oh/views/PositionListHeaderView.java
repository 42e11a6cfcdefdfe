/*
 * Holds the two text views of a positions section header and fills them with a symbol and a change
 * amount, the amount formatted as US currency and colored by the header variant of ColorUtils.
 */
package com.pririra.oh.views;

import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.utils.ColorUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class PositionListHeaderView {
	private static final String TAG = PositionListHeaderView.class.getSimpleName();

	private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);

	TextView positionSymbolTV;
	TextView positionChangeValueTV;

	/**
	 * The given view must contain both ids; they are looked up once here and reused on every
	 * configure call.
	 */
	public PositionListHeaderView(View v) {
		positionSymbolTV = (TextView) v.findViewById(R.id.positionSymbolTV);
		positionChangeValueTV = (TextView) v.findViewById(R.id.positionChangeValueTV);
	}

	public void configure(String symbol, double change) {
		positionSymbolTV.setText(symbol);
		positionChangeValueTV.setText(cf.format(change));
		ColorUtils.setHighLowColorForHeader(positionChangeValueTV, change);
	}

}

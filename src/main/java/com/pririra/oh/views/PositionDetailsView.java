/*
 * Fills a position detail screen: the constructor looks up twelve views by id in the given
 * activity and then calls configure, which writes the position's values into them. Quantity uses a
 * plain decimal format and money values use US currency format, and gain, daily change and value
 * change are also colored by ColorUtils.setHighLowColor from their value. configure can be called
 * again later to refresh the same views, and getTradeB hands out the trade button so the screen
 * can attach its own action.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.Quote;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PositionDetailsView {

	private static final String TAG = PositionDetailsView.class.getSimpleName();

	/**
	 * Up to four fraction digits and no grouping, so 100.5 shows as "100.5" and 3 as "3".
	 */
	private static final DecimalFormat df = new DecimalFormat("#####0.####");
	/**
	 * US dollars regardless of the device locale, so 1234.5 becomes "$1,234.50".
	 */
	private static final NumberFormat  cf = NumberFormat.getCurrencyInstance(Locale.US);

	private TextView quantityTV;
	private TextView priceTV;
	private TextView marketValueTV;
	private TextView costBasisTV;
	private TextView gainLossTV;
	private TextView dailyChangeTV;
	private TextView valueChangeTV;
	private TextView stockLastTV;
	private TextView bidTV;
	private TextView askTV;
	private Button tradeB;
	private TextView positionHeaderTV;

	/**
	 * The activity's content view must already hold all these ids; a missing text view leaves its
	 * field null and configure then throws NullPointerException on it.
	 */
	public PositionDetailsView(Activity ctx, Position position, Quote quote) {
		quantityTV = (TextView) ctx.findViewById(R.id.quantityTV);
		priceTV = (TextView) ctx.findViewById(R.id.priceTV);
		marketValueTV = (TextView) ctx.findViewById(R.id.marketValueTV);
		costBasisTV = (TextView) ctx.findViewById(R.id.costBasisTV);
		gainLossTV = (TextView) ctx.findViewById(R.id.gainLossTV);
		dailyChangeTV = (TextView) ctx.findViewById(R.id.dailyChangeTV);
		valueChangeTV = (TextView) ctx.findViewById(R.id.valueChangeTV);
		stockLastTV = (TextView) ctx.findViewById(R.id.stockLastTV);
		bidTV = (TextView) ctx.findViewById(R.id.bidTV);
		askTV = (TextView) ctx.findViewById(R.id.askTV);
		tradeB = (Button) ctx.findViewById(R.id.tradeB);
		positionHeaderTV = (TextView) ctx.findViewById(R.id.positionHeaderTV);

		configure(position, quote);
	}

	public void configure(Position position, Quote quote) {
		positionHeaderTV.setText(position.getDescription());
		quantityTV.setText(df.format(position.getQuantity()));
		priceTV.setText(cf.format(position.getPrice()));
		marketValueTV.setText(cf.format(position.getMktVal()));
		costBasisTV.setText(cf.format(position.getCostBasis()));
		gainLossTV.setText(cf.format(position.getGain()));
		ColorUtils.setHighLowColor(gainLossTV, position.getGain());
		dailyChangeTV.setText(cf.format(position.getDailyChange()));
		ColorUtils.setHighLowColor(dailyChangeTV, position.getDailyChange());
		valueChangeTV.setText(cf.format(position.getPosValChange()));
		ColorUtils.setHighLowColor(valueChangeTV, position.getPosValChange());
		// The stock value arrives as text and is shown as currency only when it is non-empty, so
		// "12.5" shows "$12.50"; text that is not a number makes parseDouble throw
		// NumberFormatException.
		if(position.getStock() != null && position.getStock().length() > 0) {
			stockLastTV.setText(cf.format(Double.parseDouble(position.getStock())));
		}
		else {
			stockLastTV.setText("");
		}
		bidTV.setText(cf.format(position.getBid()));
		askTV.setText(cf.format(position.getAsk()));
		Log.i(TAG, "############# Position details "+dailyChangeTV.getText()+"/"+dailyChangeTV.getText()+"/"+valueChangeTV.getText());
	}

	public Button getTradeB() {
		return tradeB;
	}

}

/*
 * Fragment showing a one-line quote: symbol, last or closing price, change, bid and ask.
 * onCreateView inflates quote_bar and caches its text views, so configure may only be called after
 * the view exists. configure writes each number with two decimals, or as whole thousands with a
 * "k" suffix once it is large, and labels the price "Lst" while the market is open or "Cls" with a
 * close price once it is shut.
 */
package com.pririra.oh.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Quote;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;

public class QuoteBarView extends Fragment {

	/**
	 * Always two fraction digits, so 3.14159 shows as "3.14" and 5 as "5.00".
	 */
	private static final DecimalFormat df = new DecimalFormat("##0.00");

	private TextView tickerSymbolTV;
	private TextView tickerLstTV;
	private TextView tickerChgTV;
	private TextView tickerBidTV;
	private TextView tickerAskTV;
	private TextView tickerLstLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.quote_bar, container, false);
		
		tickerSymbolTV = (TextView) v.findViewById(R.id.tickerSymbolTV);
		tickerLstTV = (TextView) v.findViewById(R.id.tickerLstTV);
		tickerChgTV = (TextView) v.findViewById(R.id.tickerChgTV);
		tickerBidTV = (TextView) v.findViewById(R.id.tickerBidTV);
		tickerAskTV = (TextView) v.findViewById(R.id.tickerAskTV);
		tickerLstLabel = (TextView) v.findViewById(R.id.tickerLstLabel);

		// A layout without these ids fails here at creation instead of with a NullPointerException
		// later in configure.
		if (tickerSymbolTV == null || tickerLstTV == null || tickerChgTV == null || tickerBidTV == null || tickerAskTV == null)
			throw new IllegalArgumentException("Could not initialize quote bar");
		return v; 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
	}
	
	public void configure(Quote quote) {

		tickerSymbolTV.setText(quote.getSymbol());
		// This text is provisional: every path of the market-state branch below writes tickerLstTV
		// again.
		tickerLstTV.setText(df.format(quote.getLast()));

		// values of 1000 and above are shown abbreviated in thousands
		if(quote.getChange() >= 1000) {
            // The cast truncates, so a change of 2500 shows "2k" and 1999 shows "1k"; a negative
            // change never reaches this branch, so -1500 shows "-1500.00".
            int low = (int)(quote.getChange()/1000);
            tickerChgTV.setText(low+"k");
        }
        else {
        	tickerChgTV.setText(df.format(quote.getChange()));
        }
		
		ColorUtils.setHighLowColor(tickerChgTV, quote.getChange());
		
		if(quote.getBid() >= 1000) {
            int low = (int)(quote.getBid()/1000);
            tickerBidTV.setText(low+"k");
        }
        else {
        	tickerBidTV.setText(df.format(quote.getBid()));
        }
		
		if(quote.getAsk() >= 1000) {
            int low = (int)(quote.getAsk()/1000);
            tickerAskTV.setText(low+"k");
        }
        else {
        	tickerAskTV.setText(df.format(quote.getAsk()));
        }

		if(!quote.isMarketClosed()) {
			if(quote.getLast() >= 1000) {
				int low = (int)(quote.getLast()/1000);
				tickerLstTV.setText(low+"k");
 			}
			else {
				tickerLstTV.setText(df.format(quote.getLast()));
 			}
			tickerLstLabel.setText("Lst");
 		}
		else {
			// market closed: show today's close, or the previous close if there is none yet
			if(quote.getTodayClose() == 0) {
				// The closed-market test is strictly greater than 1000, so a close of exactly 1000
				// shows "1000.00", while a last price of 1000 in an open market shows "1k".
				if(quote.getPrevClose() > 1000) {
					int low = (int)(quote.getPrevClose()/1000);
					tickerLstTV.setText(low+"k");
				}
				else {
					tickerLstTV.setText(df.format(quote.getPrevClose()));
				}
			}
			else {
				if(quote.getTodayClose() > 1000) {
					int low = (int)(quote.getTodayClose()/1000);
					tickerLstTV.setText(low+"k");
				}
				else {
					tickerLstTV.setText(df.format(quote.getTodayClose()));
				}
			}
			tickerLstLabel.setText("Cls");
		}
	} //configure
	
}

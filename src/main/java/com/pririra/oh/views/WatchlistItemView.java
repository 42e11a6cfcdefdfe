/*
 * Fills one watch list row: prices are shown as US dollars, the percent change as a percentage,
 * and both change fields are coloured by ColorUtils from the percent change.
 */
package com.pririra.oh.views;

import android.view.View;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.WatchItem;
import com.pririra.oh.utils.ColorUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class WatchlistItemView {

    private static final String TAG = WatchlistItemView.class.getSimpleName();
    TextView symbolTV;
    TextView companyTV;
    TextView lastTV;
    TextView changeTV;
    TextView changePercentTV;
    TextView bidTV;
    TextView askTV;

    private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * The "0.00%" pattern multiplies by 100, so configure divides first: a change of 1.25 becomes
     * 0.0125 and prints as "1.25%".
     */
    private static final DecimalFormat df = new DecimalFormat("0.00%");


    public WatchlistItemView(View v) {
        symbolTV = (TextView) v.findViewById(R.id.symbolTV);
        companyTV = (TextView) v.findViewById(R.id.companyTV);
        lastTV = (TextView) v.findViewById(R.id.lastTV);
        changeTV = (TextView) v.findViewById(R.id.changeTV);
        changePercentTV = (TextView) v.findViewById(R.id.changePercentTV);
        bidTV = (TextView) v.findViewById(R.id.bidTV);
        askTV = (TextView) v.findViewById(R.id.askTV);
    }


    public void configure(WatchItem watchitem) {
        symbolTV.setText(watchitem.getSymbol());
        companyTV.setText(watchitem.getCompanyName());
        lastTV.setText(cf.format(watchitem.getLast()));
        changeTV.setText(cf.format(watchitem.getChange()));
        // The dollar change is coloured by the percent change, so both fields always get the same
        // colour.
        ColorUtils.setHighLowColor(changeTV, watchitem.getChangePercent());
        changePercentTV.setText(df.format(watchitem.getChangePercent() / 100.0));
        ColorUtils.setHighLowColor(changePercentTV, watchitem.getChangePercent());
        bidTV.setText(cf.format(watchitem.getBid()));
        bidTV.setTextColor(ColorUtils.getOHBlueTextColor());
        askTV.setText(cf.format(watchitem.getAsk()));
        askTV.setTextColor(ColorUtils.getOHBlueTextColor());
    }

}

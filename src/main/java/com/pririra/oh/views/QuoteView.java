/*
 * Fills a quote screen's widgets from a Quote, loads a price chart image and reports picks from a
 * chart-interval gallery. The constructor looks up every widget by id in the given Activity, so
 * that Activity's layout must already hold them. configure formats each numeric field with the
 * shared static formatters. updateChart sizes a chart request by orientation, reads the chart days
 * from Configuration and passes the request to OHService; the success callback puts the Drawable
 * into the chart ImageView. Gallery picks are debounced through a Handler, so the listener hears
 * only the interval that stays selected for 250 ms.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.Configuration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class QuoteView implements AdapterView.OnItemSelectedListener {
    private static final String TAG = QuoteView.class.getSimpleName();

    /**
     * Percent pattern: DecimalFormat multiplies by 100 before formatting, so 0.1234 becomes
     * "12.34%"; with "#" as the only integer digit, 0.005 becomes ".50%".
     */
    private static final DecimalFormat dff = new DecimalFormat("#.00%");
    /**
     * Whole numbers with grouping and no decimals: 1234567.8 rounds to "1,234,568".
     */
    private static final DecimalFormat df = new DecimalFormat("#,###,##0");
    /**
     * Always two decimals and at least one integer digit: -1.5 becomes "-1.50".
     */
    private static final DecimalFormat dfp = new DecimalFormat("#0.00");
    /**
     * US-dollar format with two decimals: 12.5 becomes "$12.50".
     */
    private static final NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);

    /**
     * Message code for the single kind of debounced event this Handler carries.
     */
    private static final int MSG_SELECT_CHART_INTERVAL = 1;

    public static interface ChartIntervalSelectedListener {
        public void onChartIntervalSelected(int interval);
    }

    private final Gallery intervalGallery;
    private final ChartIntervalSelectedListener chartIntervalListener;
    /**
     * Interval values indexed by gallery position; onItemSelected indexes this with positions
     * taken from the label array, so that array must not be longer than this one.
     */
    private final int[] chartIntervals;

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds this QuoteView;
     * arg1 carries the interval value, not the gallery position.
     */
    private final Handler chartIntervalSelectedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELECT_CHART_INTERVAL:
                    chartIntervalListener.onChartIntervalSelected(msg.arg1);
                    break;
            }
        }
    };

    //views
    private TextView symbolTV;
    private TextView pinkTV;
    private Button askB;
    private Button bidB;
    private Button optionChainB;
    private TextView lastTV;
    private TextView changeTV;
    private TextView todayHighTV;
    private TextView todayLowTV;
    private TextView openTV;
    private TextView lowTV;
    private TextView divAmtTV;
    private TextView volumeTV;
    private TextView exchTV;
    private TextView companyTV;
    private TextView industryTV;
    private TextView sharesOutstandingTV;
    private TextView week52PerfTV;
    private TextView prevCloseTV;
    private TextView week52HighTV;
    private TextView week52LowTV;
    private TextView marketCapTV;
    private TextView peTV;
    private TextView epsTV;
    private TextView day21MovingTV;
    private TextView day50MovingTV;
    private TextView day200MovingTV;
    private TextView betaTV;
    private TextView netdeltaTV;
    private TextView sharesTV;
    private TextView positionValueTV;
    private ImageView chartImage;

    /**
     * Expects both the gallery and every view below to exist in ctx's current content view.
     */
    public QuoteView(Activity ctx, ChartIntervalSelectedListener listener) {
        this.intervalGallery = (Gallery) ctx.findViewById(R.id.gallery);
        this.intervalGallery.setAdapter(new ChartIntervalAdapter(ctx));
        this.intervalGallery.setOnItemSelectedListener(this);
        this.chartIntervalListener = listener;
        // Read from resources once; later resource changes are not picked up.
        this.chartIntervals = ctx.getResources().getIntArray(R.array.quote_chart_intervals);

        this.symbolTV = (TextView) ctx.findViewById(R.id.symbolTV);
        this.pinkTV = (TextView) ctx.findViewById(R.id.pinkTV);
        this.setAskB((Button) ctx.findViewById(R.id.askB));
        this.setBidB((Button) ctx.findViewById(R.id.bidB));
        this.optionChainB = (Button) ctx.findViewById(R.id.optionChainB);
        this.lastTV = (TextView) ctx.findViewById(R.id.lastTV);
        this.changeTV = (TextView) ctx.findViewById(R.id.changeTV);
        this.todayHighTV = (TextView) ctx.findViewById(R.id.todayHighTV);
        this.todayLowTV = (TextView) ctx.findViewById(R.id.todayLowTV);
        this.openTV = (TextView) ctx.findViewById(R.id.openTV);
        this.lowTV = (TextView) ctx.findViewById(R.id.lowTV);
        this.divAmtTV = (TextView) ctx.findViewById(R.id.divAmtTV);
        this.volumeTV = (TextView) ctx.findViewById(R.id.volumeTV);
        this.exchTV = (TextView) ctx.findViewById(R.id.exchTV);
        this.companyTV = (TextView) ctx.findViewById(R.id.companyTV);
        this.industryTV = (TextView) ctx.findViewById(R.id.industryTV);
        this.sharesOutstandingTV = (TextView) ctx.findViewById(R.id.sharesOutstandingTV);
        this.week52PerfTV = (TextView) ctx.findViewById(R.id.week52PerfTV);
        this.prevCloseTV = (TextView) ctx.findViewById(R.id.prevCloseTV);
        this.week52HighTV = (TextView) ctx.findViewById(R.id.week52HighTV);
        this.week52LowTV = (TextView) ctx.findViewById(R.id.week52LowTV);
        this.marketCapTV = (TextView) ctx.findViewById(R.id.marketCapTV);
        this.peTV = (TextView) ctx.findViewById(R.id.peTV);
        this.epsTV = (TextView) ctx.findViewById(R.id.epsTV);
        this.day21MovingTV = (TextView) ctx.findViewById(R.id.day21MovingTV);
        this.day50MovingTV = (TextView) ctx.findViewById(R.id.day50MovingTV);
        this.day200MovingTV = (TextView) ctx.findViewById(R.id.day200MovingTV);
        this.betaTV = (TextView) ctx.findViewById(R.id.betaTV);
        this.netdeltaTV = (TextView) ctx.findViewById(R.id.netdeltaTV);
        this.sharesTV = (TextView) ctx.findViewById(R.id.sharesTV);
        this.positionValueTV = (TextView) ctx.findViewById(R.id.positionValueTV);
        this.chartImage = (ImageView) ctx.findViewById(R.id.chartImage);
    }

    /**
     * quote must be non-null; every field is overwritten on each call, so it can be called again
     * to refresh.
     */
    public void configure(Quote quote) {
        this.symbolTV.setText(quote.getSymbol());
        // When a delay message exists, a fixed text is shown rather than the message itself;
        // otherwise the view is collapsed to zero height.
        if(quote.getPinkDelayMessage() != null) {
            this.pinkTV.setText("This quote delayed 20 minutes");
        }else { //TODO: needs to hide entire container if this isn't the case
            this.pinkTV.setHeight(0);
        }
        this.lastTV.setText(cf.format(quote.getLast()));
        // Unlike dff, the percent is appended by hand and not scaled, so getChangePercent is taken
        // as already in percent: change -1.5 and percent -2.3 give "-1.50 (-2.30%)".
        String s = dfp.format(quote.getChange());
        s += " ("+dfp.format(quote.getChangePercent())+"%)";
        this.changeTV.setText(s);
        // Colors the change text according to the change value through ColorUtils.
        ColorUtils.setHighLowColor(changeTV, quote.getChange());

        this.todayHighTV.setText(cf.format(quote.getHigh()));
        this.todayLowTV.setText(cf.format(quote.getLow()));
        this.openTV.setText(cf.format(quote.getOpen()));
        this.lowTV.setText(cf.format(quote.getLow()));
        // Zero or negative dividend amounts show "-" instead of "$0.00".
        if(quote.getDivAmount()>0) {
            this.divAmtTV.setText(cf.format(quote.getDivAmount()));
        }else {
            this.divAmtTV.setText("-");
        }

        this.volumeTV.setText(df.format(quote.getVolume()));
        this.exchTV.setText(quote.getExchange());
        this.companyTV.setText(quote.getLongDescription());
        this.industryTV.setText(quote.getIndustryName());
        this.sharesOutstandingTV.setText(df.format(quote.getSharesOutstanding()));
        // Week-52 performance is treated as a fraction by dff: 0.25 shows "25.00%".
        this.week52PerfTV.setText(dff.format(quote.getWeek52performance()));
        ColorUtils.setHighLowColor(week52PerfTV, quote.getWeek52performance());
        this.prevCloseTV.setText(cf.format(quote.getPrevClose()));
        this.week52HighTV.setText(cf.format(quote.getWeek52high()));
        this.week52LowTV.setText(cf.format(quote.getWeek52low()));
        this.marketCapTV.setText(df.format(quote.getMarketCap()));
        this.peTV.setText(dfp.format(quote.getPeRatio()));
        this.epsTV.setText(dfp.format(quote.getEps()));

        this.day21MovingTV.setText(cf.format(quote.getDay21movingAvg()));
        this.day50MovingTV.setText(cf.format(quote.getDay50movingAvg()));
        this.day200MovingTV.setText(cf.format(quote.getDay200movingAvg()));

        this.betaTV.setText(dfp.format(quote.getBeta()));
        this.netdeltaTV.setText(dfp.format(quote.getNetDelta()));
        // The position count is shown as a grouped whole number.
        this.sharesTV.setText(df.format(quote.positionCountForStock()));
        this.positionValueTV.setText(cf.format(quote.getPositionValue()));

    }

    /**
     * Portrait asks for a 400x225 chart, landscape for 575x263; chart type and days come from the
     * saved Configuration.
     */
    public void updateChart(boolean portrait, String sym) {

        int w;
        int h;
        if(portrait == true)
        {
            w = 400;
            h = 225;
        }
        else
        {
            w = 575;
            h = 263;
        }

        String chartType = Configuration.getInstance().getChartType();
        // Outside the try below, so a days setting that is not an integer string throws
        // NumberFormatException to the caller.
        Integer days = Integer.parseInt(Configuration.getInstance().getChartDays());
        QuoteChartRequest quoteRequest = new QuoteChartRequest(sym, chartType, days, true, w, h, 2,
                                                               "", "", "", "", "", "", "", "",
                                                               "", "");
        try {
            // Synchronous errors are caught below and asynchronous ones arrive in failed(); both
            // are only logged, and the chart keeps its previous image.
            OHService.getInstance().chart(quoteRequest, new ServiceBlock<Drawable>() {
                @Override
                public void succeeded(Drawable drawable) {
                    QuoteView.this.chartImage.setImageDrawable(drawable);
                }

                @Override
                public void failed(Exception e) {
                    Log.e(TAG, "Failed to get chart", e);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get chart", ex);
        }
    }

    /**
     * Same as the two-argument overload except that chartType is saved to Configuration first, so
     * later calls to that overload reuse it.
     */
    public void updateChart(boolean portrait, String sym, String chartType) {

        int w;
        int h;
        if(portrait == true)
        {
            w = 400;
            h = 225;
        }
        else
        {
            w = 575;
            h = 263;
        }

        // Save off the chart type
        Configuration.getInstance().setChartType(chartType);
        
        // As in the other overload, a non-numeric days value throws here before the try.
        Integer days = Integer.parseInt(Configuration.getInstance().getChartDays());
        QuoteChartRequest quoteRequest = new QuoteChartRequest(sym, chartType, days, true, w, h, 2,
                "", "", "", "", "", "", "", "",
                "", "");
        try {
            OHService.getInstance().chart(quoteRequest, new ServiceBlock<Drawable>() {
                @Override
                public void succeeded(Drawable drawable) {
                    QuoteView.this.chartImage.setImageDrawable(drawable);
                }

                @Override
                public void failed(Exception e) {
                    Log.e(TAG, "Failed to get chart", e);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get chart", ex);
        }
    }
    
    public void setAskB(Button askB) {
        this.askB = askB;
    }

    public Button getAskB() {
        return askB;
    }

    public void setBidB(Button bidB) {
        this.bidB = bidB;
    }

    public Button getBidB() {
        return bidB;
    }

    public Button getOptionChainB() {
        return optionChainB;
    }

    public void setOptionChainB(Button optionChainB) {
        this.optionChainB = optionChainB;
    }

    public ImageView getChartImage() {
        return chartImage;
    }

    public void setChartImage(ImageView chartImage) {
        this.chartImage = chartImage;
    }

    /**
     * Replaces the chart image directly, bypassing the service.
     */
    public void setDrawableImage(Drawable drawable) {
        this.chartImage.setImageDrawable(drawable);
    }

    /**
     * Each pick removes any pending message before posting a new one 250 ms later: flinging
     * through positions 1, 2 and 3 quickly delivers only position 3's interval.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.chartIntervalSelectedHandler.removeMessages(MSG_SELECT_CHART_INTERVAL);
        this.chartIntervalSelectedHandler.sendMessageDelayed(this.chartIntervalSelectedHandler.obtainMessage(MSG_SELECT_CHART_INTERVAL,
                this.chartIntervals[position], 0, null), 250);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //nothing to do
    }

    /**
     * Supplies the interval labels from resources to the gallery, one view per label.
     */
    private class ChartIntervalAdapter extends BaseAdapter {
        private final Activity activity;
        private final String[] labels;

        public ChartIntervalAdapter(Activity context) {
            this.activity = context;
            this.labels = context.getResources().getStringArray(R.array.label_quote_chart_intervals);
        }

        @Override
        public String getItem(int position) {
            // Positions outside the label range give null, which makes the label view blank.
            return position >= 0  && position < this.labels.length ? this.labels[position] : null;
        }

        @Override
        public int getCount() {
            return this.labels.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports items as not enabled, matching isEnabled below for every position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Reuses convertView when the gallery recycles one; with a null root the inflated
                // layout's own root is returned.
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.quote_chart_gallery_item, null, true);
            }

            String label = getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(label);

            return convertView;
        }
    }
}

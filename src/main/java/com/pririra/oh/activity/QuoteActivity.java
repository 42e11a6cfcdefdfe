/*
 * Shows a quote and a chart for one symbol and lets the user add a buy or sell stock leg to the
 * default order. The symbol comes from a search intent at creation or in onNewIntent, and
 * getSymbol falls back to the last symbol in Configuration. onResume requests a quote; success
 * stores it in the quote field and updates the view, and onPause clears the intent symbol so later
 * resumes use the configured one. Menu items refresh, open search or pick a chart style, while
 * interval picks from QuoteView request a new chart image sized for the orientation. Landscape
 * hides the action bar and skips the buttons and quote details.
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.ChartEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.StringUtils;
import com.pririra.oh.views.QuoteView;

import java.io.IOException;

public class QuoteActivity extends BaseActivity implements QuoteView.ChartIntervalSelectedListener {

    private static final String TAG = QuoteActivity.class.getSimpleName();


    /**
     * Menu ids 310 and 320, next to the shared refresh id 150, are matched in
     * onOptionsItemSelected.
     */
    private static final int QUOTE_MENU_ID = 310;
    private static final int CHART_MENU_ID = 320;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the chart type chooser.
     */
    static final int QUOTE_GRAPH_DIALOG = 1234;


    private QuoteView quoteView;


    /**
     * Symbol from the latest SEARCH intent; null for other intents and cleared on every pause.
     */
    private String symbol;
    /**
     * Last quote received, set by callGetQuote success or a quote event for the same symbol; the
     * ask and bid buttons do nothing while it is null.
     */
    private Quote quote;

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        menu.add(1, 150, 0, R.string.refresh).setIcon(R.drawable.ic_menu_chain_refresh);
        menu.add(1, QUOTE_MENU_ID, 0, R.string.get_quote).setIcon(R.drawable.ic_menu_quote);
        menu.add(1, CHART_MENU_ID, 0, R.string.chart_type).setIcon(R.drawable.ic_menu_gallery);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        super.onOptionsItemSelected(item);

        boolean didHandle = false;

        if(item.getItemId() == 150){
            //Button 1
            Log.d(TAG, "Button 1 pressed");
            // Refresh uses the symbol of the last loaded quote, or getSymbol() before one has loaded.
            callGetQuote(quote != null ? quote.getSymbol() : getSymbol());
            didHandle = true;
        }
        else if(item.getItemId() == QUOTE_MENU_ID){
            //Button 2
            Log.d(TAG, "Button 2 pressed");
            // Opens search; the typed query comes back through SearchActivity, either as a direct
            // callGetQuote on a parent QuoteActivity or as a new SEARCH intent.
            onSearchRequested();
            didHandle = true;
        }
        else if(item.getItemId() == CHART_MENU_ID){
            //Button 3
            Log.d(TAG, "Button 3 pressed");
            // The dialog is built on first request by onCreateDialog.
            showDialog(QUOTE_GRAPH_DIALOG);
            didHandle = true;
        }

        return didHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "**********************Orientation changed to " + getResources().getConfiguration().orientation);

        // In landscape only the chart is shown, so the action bar is hidden before the layout is
        // set.
        if(android.content.res.Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.quote);
        // This activity serves both as context and as the interval listener, which is why
        // onChartIntervalSelected is called from the view.
        quoteView = new QuoteView(this, this);

        //only registering in portrait. In landscape they cant change their view anyway
        if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
            quoteView.getOptionChainB().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    Intent intent = new Intent(QuoteActivity.this, OptionChainActivity.class);
                    // CLEAR_TOP brings back an option chain screen already in the back stack
                    // rather than stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    QuoteActivity.this.startActivity(intent);
                }
            });

            // Shared by the ask and bid buttons and passed to addLegToDefaultOrderWithTradeType;
            // when run, it opens the order ticket.
            final Runnable callback = new Runnable(){
                @Override public void run(){
                    Intent intent = new Intent(QuoteActivity.this, OrderTicketActivity.class);

                    QuoteActivity.this.startActivity(intent);
                }};

            // Ask adds a BUY_STOCK leg built from the current quote; bid, below, adds a SELL_STOCK
            // leg.
            quoteView.getAskB().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if(quote != null) {
                        ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(QuoteActivity.this,
                                TradeType.BUY_STOCK,
                                quote,
                                null,
                                callback);
                    }
                }
            });

            quoteView.getBidB().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if(quote != null) {
                        ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(QuoteActivity.this,
                                TradeType.SELL_STOCK,
                                quote,
                                null,
                                callback);
                    }
                }
            });
        }

        listenForEvents(QuotesEvent.class.getSimpleName(),
                ChartEvent.class.getSimpleName());

        // Reads the symbol after listeners are set; the quote itself is requested in onResume,
        // which follows creation.
        initSymbol(getIntent());
    }

    @Override
    public void onResume(){
        super.onResume();

        String symbol = getSymbol();
        // getSymbol falls back to Configuration, so a resume after a pause, which nulled the
        // symbol, still loads the last stored symbol if there is one.
        if(!StringUtils.isNullOrEmpty(symbol)){
            callGetQuote(symbol);
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // Later resumes use Configuration's last symbol. SearchActivity stores a short query there
        // before forwarding it, so a searched symbol usually survives.
        this.symbol = null;
    }


    @Override
    protected Dialog onCreateDialog(int id){

        // Unknown ids return null.
        Dialog dialog = null;

        switch(id){
            case QUOTE_GRAPH_DIALOG:
                Log.d(TAG, "Dialog request was received, opening dialog");
                // Each label is matched by its text and mapped to the lowercase style name passed
                // to updateChart.
                final CharSequence[] items = {"Line", "Mountain", "Candle", "OHLC"};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Chart Type");
                // Checked index -1 means no style is preselected.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int item){
                        // The symbol and orientation are read at click time, not when the dialog
                        // was built.
                        String symbol = getSymbol();
                        boolean port = (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT);

                        if(items[item].equals("Line")){
                            Log.d(TAG, "Line Chart Requested");
                            quoteView.updateChart(port, symbol, "line");
                            dialog.dismiss();
                        }
                        else if(items[item].equals("Mountain")){
                            Log.d(TAG, "Moutain Chart Requested");
                            quoteView.updateChart(port, symbol, "mountain");
                            dialog.dismiss();
                        }
                        else if(items[item].equals("Candle")){
                            Log.d(TAG, "Candle Chart Requested");
                            quoteView.updateChart(port, symbol, "candle");
                            dialog.dismiss();
                        }
                        else if(items[item].equals("OHLC")){
                            Log.d(TAG, "OHLC Chart Requested");
                            quoteView.updateChart(port, symbol, "ohlc");
                            dialog.dismiss();
                        }
                    }
                });

                dialog = builder.create();
                break;
        }

        return dialog;
    }
    
    /**
     * Example: with this.symbol null or "", the result is Configuration's last symbol, which may
     * itself be empty; callers check with isNullOrEmpty.
     */
    protected String getSymbol(){
        String s = this.symbol;

        if(StringUtils.isNullOrEmpty(s)){
            s = Configuration.getInstance().getLastSymbol();
        }

        return s;
    }

    /**
     * Chooses the image size by orientation, 400x225 in portrait and 575x263 in landscape. It
     * requests a chart only when a symbol is known, with the wait indicator hidden on success,
     * failure or a thrown exception. The style comes from Configuration rather than from the
     * dialog, and the chosen day count is stored before the request.
     */
    private void setChartInterval(int days){
        try {
            int w;
            int h;
            if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){
                w = 400;
                h = 225;
            }
            else {
                w = 575;
                h = 263;
            }

            String symbol = getSymbol();
            if(!StringUtils.isNullOrEmpty(symbol)) {
                showWait();

                String style = Configuration.getInstance().getChartType();

                Configuration.getInstance().setChartDays(days);


                QuoteChartRequest request = new QuoteChartRequest(symbol, style, days, true, w, h, 2, "", "", "", "", "", "", "", "", "", "");
                OHService.getInstance().chart(request,new ActivityServiceBlock<Drawable>(this) {
                    @Override
                    public void onSucceeded(Drawable drawable){
                        // The image is set before the wait indicator is hidden.
                        quoteView.setDrawableImage(drawable);
                        hideWait();
                    }

                    @Override
                    public void onFailed(Exception e){
                        Log.e(TAG, "Failed to get chart", e);
                        hideWait();
                    }
                });
            }
        }
        catch(Exception e){
            Log.e(TAG, "Failed to get chart", e);
            hideWait();
        }
    }

    @Override
    public void onQuotesEvent(QuotesEvent event){
        super.onQuotesEvent(event);
        Log.d(TAG, "================= QUOTE EVENT "+ event.getQuote());

        // Only a quote for the symbol on screen replaces the field, compared ignoring case; the
        // view itself is not reconfigured here.
        if(event.getQuote() != null && event.getQuote().getSymbol().equalsIgnoreCase(getSymbol())){
            quote = event.getQuote();
        }
    }

    @Override
    public void onChartEvent(ChartEvent event){
        // Chart images arriving by event replace the shown image directly.
        quoteView.setDrawableImage(event.getImage());
    }

    @Override
    public void onNewIntent(Intent queryIntent) {
        super.onNewIntent(queryIntent);

        Log.i(TAG, "========= CREATE NEW INTENT " + queryIntent.getAction() + ", query " + SearchActivity.getQueryString(queryIntent));

        // A new intent is always followed by onResume, which loads the quote for the symbol set
        // here; a non-search intent clears it so the configured last symbol is used.
        initSymbol(queryIntent);
    }

    private void initSymbol(Intent intent){
        // Only SEARCH intents carry a symbol; any other action leaves the field null.
        if("android.intent.action.SEARCH".equals(intent.getAction())){
            this.symbol = SearchActivity.getQueryString(intent);
        }
        else{
            this.symbol = null;
        }
    }

    /**
     * Package-private so SearchActivity can call it on a parent QuoteActivity. Success stores the
     * quote; portrait fills the quote details and chart, landscape only the chart. On failure
     * other than IOException, while no quote has loaded yet, it retries once with Configuration's
     * last good symbol. Example: "XYZQ" fails, last good is "AAPL", so it calls
     * callGetQuote("AAPL"); if that also fails, the symbol equals the last good one and the retry
     * stops.
     */
    void callGetQuote(final String symbol){
        try {
            OHService.getInstance().quote(symbol, new ActivityServiceBlock<Quote>(this) {
                @Override
                public void onSucceeded(Quote quote) {
                    Log.d(TAG, "======== INSIDE QUOTE REQUEST SUCCESS");
                    hideWait();
                    // Qualified because the callback parameter named quote shadows the field.
                    QuoteActivity.this.quote = quote;

                    if(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                        quoteView.configure(quote);
                        quoteView.updateChart(true, symbol);
                    }
                    else{
                        quoteView.updateChart(false, symbol);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    hideWait();
                    handleError(e);
                    Log.d(TAG, "===== Exception: " + e.getMessage());
                    // on a bad symbol with no quote yet, load the last good symbol from configuration,
                    // unless that is the symbol that just failed

                    if(e instanceof IOException) {
                        //IOExceptions are ignored here

                    }
                    else if(quote == null && !Configuration.getInstance().getLastGoodSymbol().equalsIgnoreCase(symbol)){
                        Log.d(TAG, "----------------->>>>>>> SYMBOL NOT FOUND:  "+ Configuration.getInstance().getLastGoodSymbol());
                        callGetQuote(Configuration.getInstance().getLastGoodSymbol());
                    }
                }
            });
        }
        catch(Exception e){
            hideWait();
            handleError(e);
        }
    }

    @Override
    public void onChartIntervalSelected(int days){
        // Interval picks that arrive while the activity is finishing or being destroyed are
        // ignored.
        if(!isFinishingOrDestroying()) {
            Configuration.getInstance().setChartDays(days);
            setChartInterval(days);
        }
    }
}

/*
 * Shows the option chain for one symbol. The symbol comes from a search intent, or else from the
 * last symbol stored in Configuration. Each resume runs refresh, which requests a quote and then
 * the series list. OptionSeriesFragment sorts and merges that list, picks the current series and
 * calls fetchChain. The chain itself is shown only when an OptionChainsEvent arrives and is passed
 * to OptionChainFragment. Both fragments write themselves into this activity's fields in
 * onActivityCreated, and the fragments and this activity share the current series held by
 * ApplicationDelegate.
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.OptionChainAdapter;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.SeriesInfoItem;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.StringUtils;
import com.pririra.oh.views.SeriesInfoView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class OptionChainActivity extends BaseActivity {

    private static final String TAG = QuoteActivity.class.getSimpleName();
    /**
     * Request code for the chain preferences screen; onActivityResult also compares the result
     * code against it.
     */
    private static final int PREFERENCE_ACTIVITY = 101;
    private OptionSeriesFragment optionSeriesFragment;    
    private OptionChainFragment optionChainFragment;
    /**
     * Symbol from the last search intent, or null; getSymbol falls back to Configuration when it
     * is null or empty.
     */
    private String symbol;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain);
        // Subscribes by event class simple name; the on...Event overrides below receive these four
        // kinds.
        listenForEvents(QuotesEvent.class.getSimpleName(), OptionChainsEvent.class.getSimpleName(),
                OrderTicketEvent.class.getSimpleName(), AccountSelectionEvent.class.getSimpleName());
        initSymbol(getIntent());
    }
        

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-requests the quote and the series list, so returning to the screen
        // always reloads data.
        refresh();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a later resume without a new search intent falls back to the last stored
        // symbol; onNewIntent sets it again when a search arrives.
        symbol = null;
    }
    
    @Override
    public void onNewIntent(Intent queryIntent) {
        super.onNewIntent(queryIntent);
        initSymbol(queryIntent);
    }
    
    
    @Override
    public void onOptionChainsEvent(OptionChainsEvent event) {
        super.onOptionChainsEvent(event);
        // The fragment field is null until OptionChainFragment.onActivityCreated registers itself,
        // so events before that are dropped.
        if (optionChainFragment != null) {
            optionChainFragment.setChain(event.getOptionChain());
        }
    }
    
    @Override
    public void onAccountSelectionEvent(AccountSelectionEvent event) {
        super.onAccountSelectionEvent(event);
    }
    
    @Override
    public void onOrderTicketEvent(OrderTicketEvent event) {
        super.onOrderTicketEvent(event);
        // Redraws the existing rows from the adapter without requesting new data.
        if (optionChainFragment != null) {
            optionChainFragment.refreshView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chain_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.menu_item_chain_refresh:
            refresh();
            handled = true;
            break;
        case R.id.menu_item_chain_preferences:
            Intent settingsActivity = new Intent(this,
                    ChainPreferencesActivity.class);
            startActivityForResult(settingsActivity, PREFERENCE_ACTIVITY);
            handled = true;
            break;
        }
        
        // Items not matched above go to the base class, which decides the return value.
        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either a request code or a result code equal to PREFERENCE_ACTIVITY triggers the reload;
        // fetchChain(null) reuses the current series from ApplicationDelegate.
        if (requestCode == PREFERENCE_ACTIVITY || resultCode == PREFERENCE_ACTIVITY) {
            // chain preferences may have changed; reload the chain
            fetchChain(null);
        }
    }

    /**
     * Any non-search intent clears the symbol, so getSymbol then uses the stored last symbol.
     */
    protected void initSymbol(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            symbol = SearchActivity.getQueryString(intent); 
        } 
        else {
            symbol = null;
        }
    }
    
    /**
     * Synchronized on the activity; does nothing when neither the intent nor Configuration yields
     * a non-empty symbol.
     */
    protected synchronized void refresh() {
        String symbol = getSymbol();
        if (!StringUtils.isNullOrEmpty(symbol)) {
            fetchSeries(symbol);
        }
    }
    
    /**
     * The symbol from the intent wins; only a null or empty one falls back to
     * Configuration.getLastSymbol().
     */
    protected String getSymbol() {
        String symbol = this.symbol;
        if (StringUtils.isNullOrEmpty(symbol)) {
            symbol = Configuration.getInstance().getLastSymbol();
        }
        return symbol;
    }
    
    /**
     * Runs two requests in a row: the quote first, then, from the quote's success callback, the
     * series infos. The wait indicator shown here is hidden on series success or on any failure,
     * so it stays up across both requests.
     */
    protected void fetchSeries(final String symbol) {
        try {
            showWait();
            OHService.getInstance().quote(symbol, new ActivityServiceBlock<Quote>(this) {
                @Override
                public void onSucceeded(Quote quote) {
                    // Both fragment fields must already be registered here; the callback uses them
                    // without null checks.
                    optionSeriesFragment.setSymbol(symbol);
                    optionChainFragment.setQuote(quote);
                    try {
                        OHService.getInstance().getSeriesInfos(symbol, new ActivityServiceBlock<List<SeriesInfo>>(activity) {
                            @Override
                            public void onSucceeded(List<SeriesInfo> seriesInfoList) {
                                OptionChainActivity.this.hideWait();
                                optionSeriesFragment.setSeriesInfoList(seriesInfoList);
                            }
                            @Override
                            public void onFailed(Exception ex) {
                                OptionChainActivity.this.hideWait();
                                OptionChainActivity.this.handleError(ex);                                
                            }
                        });
                    }
                    catch (Exception ex) {
                        OptionChainActivity.this.hideWait();
                        OptionChainActivity.this.handleError(ex);
                    }
                }
                @Override
                public void onFailed(Exception ex) {
                    OptionChainActivity.this.hideWait();
                    OptionChainActivity.this.handleError(ex);
                    // fall back to the last good symbol, or a default one, unless that is the
                    // symbol that just failed
                    if(!(ex instanceof IOException)) {
                    	String lastSymbol = Configuration.getInstance().getLastGoodSymbol();
                    	if(lastSymbol != null && !lastSymbol.isEmpty()) {
                    		if(!lastSymbol.equalsIgnoreCase(symbol))
                    			OptionChainActivity.this.fetchSeries(Configuration.getInstance().getLastGoodSymbol());
                    	}
                    	else if(!"QQQ".equalsIgnoreCase(symbol))
                    		OptionChainActivity.this.fetchSeries("QQQ");
                    }
                }
            });
        }
        catch (Exception ex) {
            hideWait();
            handleError(ex);
        }
    }
    
    /**
     * A null argument means "use the current series from ApplicationDelegate". The success
     * callback only hides the wait indicator; the chain reaches the list through
     * onOptionChainsEvent.
     */
    protected void fetchChain(SeriesInfo seriesInfo) {
        if (null == seriesInfo) {
            seriesInfo = ApplicationDelegate.getInstance().getCurrentSeriesInfo();
        }
        try {
            showWait();
            // The request combines the current symbol, the display flags from Configuration and
            // the ids taken from the series via addAllIds.
            ChainRequest chainRequest = new ChainRequest(getSymbol(), 0L,
                    Configuration.getInstance().getDefaultStrikesDisplay(),
                    Configuration.getInstance().getDefaultNonStandardsDisplay(),
                    Configuration.getInstance().getDefaultWeekliesDisplay(),
                    Configuration.getInstance().getDefaultQuarterliesDisplay(), 
                    true, 
                    true).addAllIds(seriesInfo);
            OHService.getInstance().chain(chainRequest, new ActivityServiceBlock<OptionChain>(this) {
                @Override
                public void onSucceeded(OptionChain optionChain) {
                    OptionChainActivity.this.hideWait();
                }
                @Override
                public void onFailed(Exception ex) {
                    OptionChainActivity.this.hideWait();
                    OptionChainActivity.this.handleError(ex);
                }
            });
        }
        catch (Exception ex) {
            hideWait();
            handleError(ex);
        }
    }
    
    /**
     * Column pairs the chain list can show; swiping steps through them in declaration order.
     */
    public static enum ChainRotateStatus {
        
        BID_ASK,
        POS_CHG,
        OPEN_INT_VOL,
        LAST_IMP_VOL,
        DELTA_GAMMA,
        THETA_VEGA;
        
        /**
         * Wraps past either end instead of taking a modulo: THETA_VEGA.rotate(1) gives index 6,
         * which becomes 0 (BID_ASK); BID_ASK.rotate(-1) gives -1, which becomes 5 (THETA_VEGA);
         * DELTA_GAMMA.rotate(3) gives 7, which also becomes 0.
         */
        public ChainRotateStatus rotate(int dir) {
            int ndx = (ordinal() + dir);
            ChainRotateStatus[] values = values();
            if (ndx < 0) {
                ndx = values.length-1;
            }
            else if (ndx >= values.length) {
                ndx = 0;
            }            
            return values[ndx];
        }
        
        /**
         * Any ordinal outside 0..5 yields BID_ASK rather than throwing.
         */
        public static ChainRotateStatus fromOrdinal(int ordinal) {
            ChainRotateStatus status = BID_ASK;
            ChainRotateStatus[] values = values();
            if (ordinal >= 0 && ordinal < values.length) {
                status = values[ordinal];
            }
            return status;
        }
        
        /**
         * Negative when this value comes earlier in declaration order, zero when equal; for
         * example, BID_ASK.compare(THETA_VEGA) is -5.
         */
        public int compare(ChainRotateStatus status) {
            return ordinal() - status.ordinal();
        }
    }
    
    /**
     * Hosts the series selector and turns series lists and selections into chain requests through
     * the activity.
     */
    public static class OptionSeriesFragment extends Fragment implements SeriesInfoView.OnSeriesInfoListener {
        
        private SeriesInfoView seriesInfoView;
        
        @Override
        public void onSeriesInfoSelected(SeriesInfo seriesInfo) {
            OptionChainActivity oca = (OptionChainActivity)getActivity();
            if (oca != null && !oca.isFinishingOrDestroying() && null != seriesInfo) {
                SeriesInfo currentSeriesInfo = ApplicationDelegate.getInstance().getCurrentSeriesInfo();
                if (!seriesInfo.equals(currentSeriesInfo)) {
                    ApplicationDelegate.getInstance().setCurrentSeriesInfo(seriesInfo);
                    if(!Configuration.getInstance().getDefaultStrikesDisplay()) ((OptionChainActivity)getActivity()).fetchChain(seriesInfo);
                    else oca.optionChainFragment.setChain(oca.optionChainFragment.adapter.getChain());
                }
            }
        }

        public boolean isEmpty() {
            return seriesInfoView.isEmpty();
        }
        
        public void setSymbol(String symbol) {
            seriesInfoView.setSymbol(symbol);
        }
        
        
        /**
         * Sorts and merges the given list in place before anything reads it. It keeps the current
         * series when an equal one is still present, else takes the first entry, then fetches that
         * series' chain. An empty list shows a no-options dialog and clears both the current
         * series and the chain.
         */
        public void setSeriesInfoList(List<SeriesInfo> seriesInfoList) {
            
            SeriesInfo currentSeriesInfo = ApplicationDelegate.getInstance().getCurrentSeriesInfo();
            boolean found = false;
            Collections.sort(seriesInfoList);
            // merge non-standard series into their matching series
            collapseNonStandardSeries(seriesInfoList);
            if(!seriesInfoList.isEmpty()) {
                for (SeriesInfo info : seriesInfoList) {
                    if (info.equals(currentSeriesInfo)) {
                        // Takes the instance from the new list so the merged items are the ones
                        // stored and requested.
                        currentSeriesInfo = info;
                        found = true;
                        break;
                    }
                }
                if (!found) currentSeriesInfo = seriesInfoList.get(0);
                ApplicationDelegate.getInstance().setCurrentSeriesInfo(currentSeriesInfo);
                ((OptionChainActivity)getActivity()).fetchChain(currentSeriesInfo);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getActivity().getString(R.string.label_chain_non_std_popup_system_message))
                 .setMessage(getActivity().getString(R.string.label_chain_no_options)+((OptionChainActivity)getActivity()).getSymbol().toUpperCase())
                 .setNeutralButton(getActivity().getString(R.string.label_chain_non_std_popup_done), null)
                 .show();
                ApplicationDelegate.getInstance().setCurrentSeriesInfo(null);
                ((OptionChainActivity)getActivity()).optionChainFragment.setChain(null);
            }
            // The view always receives the sorted and merged list, including when it is empty.
            seriesInfoView.setSeriesInfoList(seriesInfoList);
        }

        /**
         * Forwards the rotation to the chain fragment unless the activity is finishing;
         * getActivity() must be non-null here.
         */
        public void setChainRotateStatus(ChainRotateStatus chainRotateStatus, int dir) {
            OptionChainActivity oca = (OptionChainActivity)getActivity();
            if (!oca.isFinishingOrDestroying()) {
                oca.optionChainFragment.setChainRotateStatus(chainRotateStatus, dir);
            }
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            OptionChainActivity oca = (OptionChainActivity)getActivity();
            // Registers itself so fetchSeries and the other fragment can reach it through the
            // activity.
            oca.optionSeriesFragment = this;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.chain_series_gallery, container, true);
            seriesInfoView = new SeriesInfoView(this, view); 
            return view;
        }
        
        /**
         * Sets the put and call at-the-money values of every item to 0; used before merged items
         * are added to a neighbour.
         */
        private void removeATM(List<SeriesInfoItem> items) {
            for(SeriesInfoItem item : items) { item.setPutAtMoney(0); item.setCallAtMoney(0); }
        }
        
        /**
         * The first pass handles entries whose name contains the delimiter after index 0. Each one
         * goes into its left neighbour if that neighbour's full name equals the entry's first six
         * characters (ignoring case) and starts with the delimiter; otherwise the right neighbour
         * gets the same test. substring(0,6) needs every examined name to have at least six
         * characters.
         */
        private void collapseNonStandardSeries(List<SeriesInfo> seriesInfoList) {
            // Non-standard series are merged into the neighbouring series with the same
            // six-character prefix that starts with the non-standard delimiter.
            boolean oneIsFound=false;
            for(int i=0; i<seriesInfoList.size(); i++) {
                SeriesInfo currSeries = seriesInfoList.get(i);
                // Delimiter comes from string resources, so the fragment must be attached to an
                // activity.
                String strNonStdDelim=getActivity().getString(R.string.label_chain_non_standards_delim);
                if (currSeries.getSeries().indexOf(strNonStdDelim) > 0) {
                    oneIsFound=true;
                    if (i-1 >= 0) {
                        SeriesInfo leftSeries = seriesInfoList.get(i-1);
                        String leftSeriesStr = currSeries.getSeries().substring(0,6);
                        if ((leftSeries.getSeries().compareToIgnoreCase(leftSeriesStr) == 0) &&
                            (leftSeries.getSeries().indexOf(strNonStdDelim) == 0)) {
                            leftSeries.getItems().addAll(currSeries.getItems());
                            // After removing an entry, i-- makes the loop look at whichever entry
                            // has shifted into index i.
                            seriesInfoList.remove(i);
                            i--;
                            // A series merged to the left skips the right-hand test.
                            continue;
                        }
                    }
                    if (i+1 < seriesInfoList.size()) {
                        // try merge with the one to the right if there is one
                        SeriesInfo rightSeries = seriesInfoList.get(i+1);
                        String rightSeriesStr = currSeries.getSeries().substring(0,6);
                        if ((rightSeries.getSeries().compareToIgnoreCase(rightSeriesStr) == 0) &&
                             (rightSeries.getSeries().indexOf(strNonStdDelim) == 0)) {
                            rightSeries.getItems().addAll(currSeries.getItems());
                            seriesInfoList.remove(i);
                            i--;
                        }
                    }
                }
            }
            // for those that always nested; need to remove the ATM
            if (oneIsFound==true) {
                for(int i=0; i<seriesInfoList.size(); i++) {
                    SeriesInfo currSeries = seriesInfoList.get(i);
                    if (i > 0) {
                        SeriesInfo leftSeries = seriesInfoList.get(i-1);
                        String leftSeriesStr = currSeries.getSeries().substring(0,6);
                        if ((leftSeries.getSeries().compareToIgnoreCase(leftSeriesStr) == 0)) {
                            removeATM(currSeries.getItems());
                            leftSeries.getItems().addAll(currSeries.getItems());
                            seriesInfoList.remove(i);
                            i--;
                            continue;
                        }
                    }
                }
            }
        }
        
    }
    

    /**
     * Lists the chain rows for the current series and quote and swaps column pairs with a swipe
     * animation.
     */
    public static class OptionChainFragment extends ListFragment {
        
        private OptionChainAdapter adapter;
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Starts with no chain or quote; setChain and setQuote fill these in later.
            adapter = new OptionChainAdapter(getActivity(), null, null);
            setListAdapter(adapter);
            getListView().setDivider(null);
            getListView().setDividerHeight(0); // dividers -> pixels
            
            getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
            // Matching the cache colour hint to the background keeps scrolling rows from drawing
            // in the default hint colour.
            getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
            OptionChainActivity oca = (OptionChainActivity)getActivity();
            // Registers itself so activity event handlers and the series fragment can reach it.
            oca.optionChainFragment = this;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.chain_list, null, true);
        }
        
        public void setChainRotateStatus(ChainRotateStatus chainRotateStatus, int dir) {
            // Negative directions slide left; zero and positive directions slide right.
            int anim = (dir < 0)?R.anim.swipe_left:R.anim.swipe_right;
            Animation swipeAnimation = AnimationUtils.loadAnimation(getActivity(), anim);
            this.getView().startAnimation(swipeAnimation);
            // The animation runs on the whole fragment view while the adapter switches columns.
            adapter.setChainRotateStatus(chainRotateStatus);
        }

        @Override
        public void onListItemClick(ListView parent, View v, int position, long id) {
            // TODO -- Not yet supported - open an order ticket??
        }
        
        public void setChain(OptionChain optionChain) {
            // A null chain puts a "no options" message with the upper-cased symbol into the list's
            // empty view and clears the adapter.
            if (optionChain == null) {
                TextView empty = (TextView) getView().findViewById(android.R.id.empty);
                empty.setText(getActivity().getString(R.string.label_chain_no_options_with_newline)+((OptionChainActivity)getActivity()).getSymbol().toUpperCase());
                adapter.setChain(null);
            } else {
                adapter.setChain(optionChain);                
            }
        }
        
        public void setQuote(Quote quote) {
            adapter.setQuote(quote);
        }

        public void refreshView() {
            // Re-renders the rows from the adapter's current data.
            adapter.notifyDataSetChanged();
        }
    }
}

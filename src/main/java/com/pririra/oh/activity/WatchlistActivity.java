/*
 * Shows the user's watch lists in a spinner and the quotes of the selected list in a fragment. The
 * lists load asynchronously into the watchlists field, and their names fill the spinner in the
 * same order, so a spinner position is also an index into that field. Picking a position requests
 * quotes for that list, and the results reach the fragment only after it has been handed in
 * through setWatchlistFragment. Symbols that arrive by broadcast or by a symbol event are added to
 * the application's last watch list, which is then quoted again.
 */
package com.pririra.oh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.event.WatchListEvent;
import com.pririra.oh.event.WatchListSymbolEvent;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.views.WatchlistFragment;
import com.pririra.oh.views.WatchlistView;

import java.util.List;

public class WatchlistActivity extends BaseActivity {

    private static final String TAG = WatchlistActivity.class.getSimpleName();
    /**
     * The spinner position selected last; the refresh item quotes the list at this index again.
     */
    private int watchListPosition = 0;
    private List<WatchList> watchlists;
    /**
     * Menu id of the add-symbol item; the refresh item uses the literal id 150, which
     * onOptionsItemSelected matches directly.
     */
    private static final int ADD_SYMBOL_MENU_ID = 400;    private WatchlistView watchlistView;

    private WatchlistFragment watchlistFragment;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(1, ADD_SYMBOL_MENU_ID, 0, R.string.add_symbol)
                .setIcon(R.drawable.ic_menu_add);
        menu.add(1, 150, 0, R.string.refresh)
            .setIcon(R.drawable.ic_menu_chain_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled = true;
        // Refresh quotes the list at the last selected spinner position again; if the lists have
        // not loaded yet, getWatchlist returns null and nothing is requested.
        if (item.getItemId() == 150) {
            WatchList watchlist = getWatchlist(watchListPosition);
            getQuoteForWatchList(watchlist);
        } else if (item.getItemId() == ADD_SYMBOL_MENU_ID) {
            // Opens the search UI filled in with the symbol Configuration reports as last, with
            // that text selected and no app data, as a local rather than global search.
            startSearch(Configuration.getInstance().getLastSymbol(), true, null, false);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchlist);
        this.watchlistView = new WatchlistView(this);

        // The receiver listens for broadcasts whose action is the WatchListSymbolEvent simple name
        // and is unregistered in onDestroy, which keeps the pair balanced over the activity's
        // life.
        IntentFilter finalizerIntentFilter = new IntentFilter();
        finalizerIntentFilter.addAction(WatchListSymbolEvent.class.getSimpleName());
        registerReceiver(symbolAdder, finalizerIntentFilter);

        // Starts an asynchronous load; the spinner has no data until the success callback fills
        // it.
        loadWatchLists();
        this.watchlistView.getWatchlistSPINNER().setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Quotes are requested before the position is stored; both use the same index,
                // which maps into watchlists because the spinner data was built in list order.
                WatchList watchlist = getWatchlist(position);
                getQuoteForWatchList(watchlist);
                WatchlistActivity.this.watchListPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listenForEvents(WatchListSymbolEvent.class.getSimpleName(),
                WatchListEvent.class.getSimpleName(), QuotesEvent.class.getSimpleName(),
                AccountSelectionEvent.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(symbolAdder);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAccountSelectionEvent(AccountSelectionEvent event) {
        super.onAccountSelectionEvent(event);
        // A change of account starts a fresh load, which replaces watchlists and the spinner data
        // on success.
        loadWatchLists();
    }

    @Override
    public void onWatchListSymbolEvent(WatchListSymbolEvent event) {
        addSymbolToWatchlist(event.getSymbol());
    }

    @Override
    public void onWatchListEvent(WatchListEvent event) {
        updateWatchlistQuote(event.getWatchList());
    }

    /**
     * Returns null when the lists are not loaded or the index is out of range, e.g. position 3
     * with three lists loaded; getQuoteForWatchList then does nothing.
     */
    private WatchList getWatchlist(int watchListPosition) {
        WatchList watchlist = null;
        if (watchlists != null && watchListPosition >= 0 && watchListPosition < watchlists.size()) {
            watchlist = watchlists.get(watchListPosition);
        }
        return watchlist;
    }

    private void loadWatchLists() {
        try {
            this.showWait();
            OHService.getInstance().listWatchlists(new ActivityServiceBlock<List<WatchList>>(this) {

                @Override
                public void onSucceeded(final List<WatchList> watchlists) {
                    // The wait indicator shown before the call is hidden on both success and
                    // failure.
                    WatchlistActivity.this.hideWait();
                    WatchlistActivity.this.watchlists = watchlists;
                    // Names go into the array in list order, so spinner position i matches
                    // watchlists.get(i).
                    String[] array_data = new String[watchlists.size()];
                    int index = 0;
                    for (WatchList wList : watchlists) {
                        array_data[index] = wList.getName();
                        index++;
                    }
                    WatchlistActivity.this.watchlistView.setSpinnerData(array_data);
                }

                @Override
                public void onFailed(final Exception e) {
                    WatchlistActivity.this.hideWait();
                    WatchlistActivity.this.handleError(e);
                }
            });
        } catch (Exception e) {
            // Handles an exception thrown while starting the call and hides the wait indicator
            // shown above.
            hideWait();
            handleError(e);
        }
    }

    /**
     * Receiver for WatchListSymbolEvent broadcasts; it takes the symbol from the "symbol" extra
     * and adds it the same way a symbol event does.
     */
    private BroadcastReceiver symbolAdder = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String symbol = intent.getExtras().getString("symbol");
            addSymbolToWatchlist(symbol);
        }
    };

    /**
     * Quote results are dropped while no fragment has been set.
     */
    private void updateWatchlistQuote(WatchList wl) {
        if (watchlistFragment != null) {
            watchlistFragment.setWatchitems(wl);
        }
    }

    /**
     * Adds the symbol to the watch list that ApplicationDelegate holds as last, which is not
     * necessarily the one selected in the spinner; with no such list nothing happens and no wait
     * indicator appears.
     */
    private void addSymbolToWatchlist(String queryString) {
        WatchList watchlist = ApplicationDelegate.getInstance().getLastWatchList();
        Log.i(TAG, "#************************* addSymbolToWatchlist watchlist " + watchlist);
        if(watchlist != null) {
            try {
                showWait();
                OHService.getInstance().addToWatchList(queryString, watchlist, new ActivityServiceBlock<WatchList>(this) {

                    @Override
                    public void onSucceeded(final WatchList obj) {
                        WatchlistActivity.this.hideWait();
                        // Quotes the targeted list again, not the returned object;
                        // getQuoteForWatchList still needs the lists loaded, or it skips the
                        // request.
                        WatchlistActivity.this.getQuoteForWatchList(watchlist);
                    }

                    @Override
                    public void onFailed(final Exception e) {
                        Log.e(WatchlistActivity.TAG, "Failed to add symbol " + queryString, e);
                        WatchlistActivity.this.hideWait();
                        WatchlistActivity.this.handleError(e);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Failed to add symbol " + queryString, e);
                hideWait();
                handleError(e);
            }
        }
    }

    /**
     * Requests quotes only when a list is given and the lists have loaded and are non-empty.
     * Failures are only logged, with no wait indicator and no handleError, and a success goes to
     * updateWatchlistQuote.
     */
    public void getQuoteForWatchList(final WatchList watchlist) {
        if (watchlist != null && watchlists != null && watchlists.isEmpty() == false) {
            try {
                OHService.getInstance().quoteForWatchlist(watchlist, new ActivityServiceBlock<WatchList>(this) {

                    @Override
                    public void onSucceeded(final WatchList wl) {
                        WatchlistActivity.this.updateWatchlistQuote(wl);
                    }

                    @Override
                    public void onFailed(final Exception e) {
                        Log.e(WatchlistActivity.TAG, "Error Getting Watchitems: ", e);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error Getting Watchitems: ", e);
            }
        }
    }


    /**
     * Gives the activity the fragment that displays quote results; passing null stops further
     * updates.
     */
    public void setWatchlistFragment(WatchlistFragment watchlistFragment) {
        this.watchlistFragment = watchlistFragment;
    }
}

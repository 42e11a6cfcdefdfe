/*
 * Receives search and view intents, forwards them and finishes itself. A search query is stored as
 * the last symbol when it is short and has no spaces. It is then handed to a parent option chain
 * or quote activity, or sent to the watchlist by event when that was the last activity, or else
 * started as a SEARCH intent on the option chain or quote screen. View intents are sent on with
 * the same action and data. getQueryString is shared with QuoteActivity, which reads the symbol
 * back from the forwarded intent.
 */
package com.pririra.oh.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.WatchListSymbolEvent;
import com.pririra.oh.utils.Configuration;

public class SearchActivity extends BaseActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /* Called when search is initiated and when initially starting this activity
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // Typing on the keyboard in this activity starts a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        final Intent queryIntent = getIntent();
        final String queryAction = queryIntent.getAction();
        if("android.intent.action.SEARCH".equals(queryAction)){
            doSearchQuery(queryIntent);
        }
        else if("android.intent.action.VIEW".equals(queryAction)){
            doView(queryIntent);
        }
        else{
            // Any other action is only logged, and the activity stays open on its layout.
            Log.d(TAG, "Create intent NOT from search");
        }
    }

    /* Called whenever this activity is brought to the front by a new intent.
     * Search intents go to doSearchQuery, view intents to doView.
     *
     */

    @Override
    public void onNewIntent(Intent queryIntent){
        super.onNewIntent(queryIntent);

        final String queryAction = queryIntent.getAction();
        Log.i(TAG,"**********************NewIntent " + queryAction);
        if("android.intent.action.SEARCH".equals(queryAction)){
            doSearchQuery(queryIntent);
        }
        else if("android.intent.action.VIEW".equals(queryAction)){
            doView(queryIntent);
        }
    }


    private void doSearchQuery(Intent queryIntent){
        String queryString = getQueryString(queryIntent);

        // Example: "AAPL" is stored, while "GOOGL" (five characters), "A B" and null or empty
        // queries are not, though all are still forwarded below.
        if((queryString != null) && (queryString.length() > 0) && (queryString.length() < 5) && (!queryString.contains(" "))){
            Configuration.getInstance().setLastSymbol(queryString);
        }

        // Non-null only when this activity runs embedded inside another one.
        Activity parent = getParent();
        if(parent instanceof OptionChainActivity){
            OptionChainActivity oca = (OptionChainActivity)parent;
            oca.fetchSeries(queryString);
        }
        else if(parent instanceof QuoteActivity){
            QuoteActivity qa = (QuoteActivity)parent;
            qa.callGetQuote(queryString);
        }
        else{
            // With no matching parent, the target is chosen by which activity the app last
            // recorded.
            Class<?> lastActivityClass = ApplicationDelegate.getInstance().getLastActivity();
            // The watchlist takes the symbol by an event instead of a new screen.
            if(lastActivityClass == WatchlistActivity.class){
                addSymbolToWatchlist(queryString);
            }
            else{
                final Intent intent;
                if(lastActivityClass == OptionChainActivity.class || (parent instanceof OptionChainActivity)){
                    intent = new Intent(this, OptionChainActivity.class);
                }
                else{
                    intent = new Intent(this, QuoteActivity.class);
                }

                Bundle bundle = new Bundle();
                // The query is also put in both extras, the fallbacks getQueryString reads when
                // the data string is absent.
                bundle.putString(SearchManager.QUERY, queryString);
                bundle.putString(SearchManager.USER_QUERY, queryString);
                // The query travels in the URI fragment, encoded; getQueryString reads the data
                // string first and keeps only the decoded text after '#'.
                intent.setData(Uri.fromParts("", "", queryString));
                // CLEAR_TOP returns to an existing instance of the target in the back stack
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("android.intent.action.SEARCH");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // Reached in every branch, so this activity never stays on the stack after a search.
        finish();
    }


    /**
     * The watchlist receives the symbol as a SYMBOL action event, with no target screen started.
     */
    private void addSymbolToWatchlist(String queryString){
        EventDispatcher.getInstance().fireEvent(WatchListSymbolEvent.class.getSimpleName(),
                new WatchListSymbolEvent(this, WatchListSymbolEvent.Action.SYMBOL, queryString, null));
    }

    /**
     * Text changes are left unhandled and report false; a submit reports true without further
     * work.
     */
    @Override
    public boolean onQueryTextChange (String s){
        return false;
    }


    public boolean onQueryTextSubmit (String s){
        return true;
    }


    /**
     * Order of lookup: data string, then the QUERY extra, then the USER_QUERY extra; null if none
     * is present. For example, "...#AAPL" yields "AAPL" and "...#A%20B" yields "A B".
     */
    static String getQueryString(Intent queryIntent){
        String queryString = queryIntent.getDataString();
        if(queryString == null){
            queryString = queryIntent.getStringExtra(SearchManager.QUERY);
        }
        if(queryString == null){
            if(queryIntent.getExtras() != null){
                queryString = queryIntent.getExtras().getString(SearchManager.USER_QUERY);
            }
        }
        if(queryString != null) {
            //keep only the part after '#', if any, decoded
            int n = queryString.indexOf("#");
            // Without '#' the whole string is returned as is, for example a plain QUERY extra
            // "MSFT" stays "MSFT".
            if(n != -1) {
                queryString = Uri.decode(queryString.substring(n+1));
            }
        }
        return queryString;
    }

    /**
     * Builds an intent from the action and data alone, with no target class, so the platform picks
     * the handler; this activity then finishes.
     */
    private void doView(Intent queryIntent){
        Uri uri = queryIntent.getData();
        String action = queryIntent.getAction();

        Intent intent = new Intent(action);
        intent.setData(uri);

        startActivity(intent);
        finish();
    }
}

/*
 * Lists the option quotes of one chain for the series currently chosen in ApplicationDelegate, one
 * chain_row per strike quote. The quote, chain and rotate status are held here and passed to a
 * per-row OptionChainView holder on each getView. setChain marks at-the-money flags from the
 * series info, filters to the current series and sorts, while setChainRotateStatus only redraws.
 * setQuote and resetChain change state without notifying the list.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.OptionChainActivity.ChainRotateStatus;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.SeriesInfoItem;
import com.pririra.oh.views.OptionChainView;

import java.util.Collections;
import java.util.List;

public class OptionChainAdapter extends BaseAdapter {
    private static final String TAG = OptionChainAdapter.class.getSimpleName();

    private Activity activity;
    private Quote quote;
    private OptionChain chain;
    private List<OptionChainQuote> optionQuotes;

    private ChainRotateStatus cRotateStatus;

    public OptionChain getChain() {
        return this.chain;
    }

    public OptionChainAdapter(Activity activity, Quote quote, OptionChain chain) {
        this.activity = activity;
        this.quote = quote;
        this.chain = chain;
        // Unlike setChain, this reads the series without a null check, so a non-null chain needs a
        // current series info here.
        this.optionQuotes = chain != null ? chain.
                getOptionQuotesForExpiration(ApplicationDelegate.getInstance().getCurrentSeriesInfo().getSeries())
                : null;
        this.cRotateStatus = ChainRotateStatus.BID_ASK;
    }

    @Override
    public OptionChainQuote getItem(int position) {
        // Returns null when no quotes are held; getView then returns the row without configuring
        // it.
        return this.optionQuotes != null ? optionQuotes.get(position) : null;
    }

    @Override
    public int getCount() {
        return this.optionQuotes != null ? optionQuotes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Configure a single line view with the option quote at the given position.
     * @param position The position of the quote
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.chain_row, null, true);
        }

        OptionChainQuote chainQuote = getItem(position);

        if (chainQuote != null) {
            // The holder is kept in the row's tag, so a recycled row reuses it instead of creating
            // a new one.
            OptionChainView holder = (OptionChainView)rowView.getTag();
            if (holder == null) {
                Log.d(TAG, "getView - Creating OptionChainView at row #" + position);
                holder = new OptionChainView(activity, rowView);
                rowView.setTag(holder);
            }

            holder.configure(quote, chainQuote, cRotateStatus);
        }

        return rowView;
    }

    public void setChainRotateStatus(ChainRotateStatus newRotateStatus) {
        // Redraws only when the status actually changes.
        if (this.cRotateStatus != newRotateStatus) {
            this.cRotateStatus = newRotateStatus;
            notifyDataSetChanged();
        }
    }

    public ChainRotateStatus getChainRotateStatus() {
        return cRotateStatus;
    }

    /**
     * Check to see if this particular ticker has cached quote data in the list.
     */
    public boolean hasChainQuotes() {
        return this.optionQuotes != null && this.optionQuotes.size() > 0;
    }

    /**
     * Updates the quote reference that is backing all the quote components.
     */
    public void setQuote(Quote quote) {
        // The list is not notified; the new quote shows when rows are next drawn.
        this.quote = quote;
    }

    public Quote getQuote() {
        return quote;
    }

    /**
     * Clears chain and quotes without calling notifyDataSetChanged; getCount reports 0 afterwards.
     */
    public void resetChain() {
        this.chain = null;
        optionQuotes = null;
    }

    /**
     * Sets the chain backing the view, marking at-the-money strikes from the current series info and keeping
     * only the quotes of the current series, sorted. With no current series info no quotes are listed.
     * @param optionChain The chain to display.
     */
    public synchronized void setChain(OptionChain optionChain) {
        Log.d(TAG, String.valueOf(optionChain));

        SeriesInfo seriesInfo = ApplicationDelegate.getInstance().getCurrentSeriesInfo();
        if (seriesInfo != null && optionChain != null) {
            // x counts the series items whose strike was found in the chain, and the loop stops
            // once that count equals the chain's total quote count. For example, with 2 quotes in
            // the chain it ends after the second match even if more series items remain.
            int x = 0;
            for (SeriesInfoItem item : seriesInfo.getItems()) {
                OptionChainQuote quote = optionChain.getOptionChainQuoteById(item.getStrikeId());
                if (quote == null) {
                    // Missing strikes are logged and skipped; they do not count toward x.
                    Log.e(TAG, "Failed to find quote for item " + item);
                } else {
                    quote.setPutAtMoney(item.getPutAtMoney());
                    quote.setCallAtMoney(item.getCallAtMoney());
                    if (++x == optionChain.getOptionQuotes().size()) {
                        break;
                    }
                }
            }
        }

        this.chain = optionChain;
        if (optionChain != null && seriesInfo != null) {
            this.optionQuotes = optionChain.getOptionQuotesForExpiration(seriesInfo.getSeries());
            // Sorts the returned list in place by OptionChainQuote's natural order.
            Collections.sort(optionQuotes);
        } else {
            this.optionQuotes = null;
        }

        // Notifies even when the chain or series info is null, so the list empties.
        notifyDataSetChanged();
    }

    public List<OptionChainQuote> getOptionQuotes() {
        return this.optionQuotes;
    }
}

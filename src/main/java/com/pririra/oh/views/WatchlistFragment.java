/*
 * Shows the current watch list in a list and offers per-row actions through a QuickAction popup.
 * setWatchitems supplies the list and pushes its items into the adapter. A row tap records the row
 * index and the symbol, then shows the popup. The chosen action is dispatched by its position to
 * the quote screen, the option chain screen, a buy or sell stock leg on the default order, or a
 * delete through OHService. The quote and chain screens are started without extras; the selection
 * is passed on only as Configuration's last symbol.
 */
package com.pririra.oh.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.activity.WatchlistActivity;
import com.pririra.oh.adapters.WatchlistAdapter;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.model.WatchItem;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.Configuration;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class WatchlistFragment extends ListFragment {

    private WatchlistAdapter adapter;
    private WatchList watchlist;
    /**
     * Index into watchlist.getWatchItems(); set on each tap and read later when a popup action
     * fires.
     */
    private int selectedRow;
    private QuickAction quickAction;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.adapter = new WatchlistAdapter(getActivity());
        setListAdapter(adapter);

        ColorDrawable sage = new ColorDrawable(ColorUtils.getTableLineColor());

        getListView().setDivider(sage);
        getListView().setDividerHeight(2);
        getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
        // Matching the cache colour hint to the background keeps the list from flashing a
        // different colour while it scrolls.
        getListView().setCacheColorHint(ColorUtils.getBackGroundColor());

        WatchlistActivity watActivity = (WatchlistActivity)getActivity();
        watActivity.setWatchlistFragment(this);

        setupQuickActionMenu();
    }


    @Override
    public void onListItemClick(ListView l, View v, int at, long id) {
        selectedRow = at;
        // Assumes setWatchitems has already supplied the list, since watchlist is read without a
        // null check.
        WatchItem item= watchlist.getWatchItems().get(selectedRow);
        // Remember which symbol was selected from the list so we can display it in other views.
        Configuration.getInstance().setLastSymbol(item.getSymbol());
        quickAction.show(v);
    }


    public void setupQuickActionMenu(){

        WatchlistActivity watActivity = (WatchlistActivity) getActivity();

        ActionItem viewQuoteAction = new ActionItem();
        viewQuoteAction.setTitle("View Quote");
        viewQuoteAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));
        ActionItem viewChainAction = new ActionItem();
        viewChainAction.setTitle("View Chain");
        viewChainAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_chain_get));
        ActionItem askAction = new ActionItem();
        askAction.setTitle("Buy");
        askAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_buy));
        ActionItem bidAction = new ActionItem();
        bidAction.setTitle("Sell");
        bidAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_sell));
        ActionItem deleteAction = new ActionItem();
        deleteAction.setTitle("Delete");
        deleteAction.setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));

        // Built once per onActivityCreated and reused for every row tap.
        quickAction = new QuickAction(watActivity);

        // The order items are added in fixes the positions 0 to 4 that the click listener
        // dispatches on, so adding or reordering items means changing both places.
        quickAction.addActionItem(viewQuoteAction);
        quickAction.addActionItem(viewChainAction);
        quickAction.addActionItem(askAction);
        quickAction.addActionItem(bidAction);
        quickAction.addActionItem(deleteAction);


        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                // An empty list makes every action do nothing; otherwise the row chosen by the
                // last tap is used.
                if(watchlist.getWatchItems().size()!=0){
                    WatchItem item = watchlist.getWatchItems().get(selectedRow);
                    Quote quote = item.toQuote();
                    // pos is the index of the action item in the order it was added
                    if(pos==0){
                        goToQuote();
                    }else if(pos==1){
                        goToChain();
                    }else if(pos==2){
                        askQuote(quote);
                    }else if(pos==3){
                        bidQuote(quote);
                    }else if(pos==4){
                        deleteWatchItem(item);
                    }
                }

            }
        });


        quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    public void goToQuote() {

        // A null or empty list makes this do nothing.
        if (watchlist != null && watchlist.getWatchItems().size() != 0) {

            WatchlistActivity watActivity = (WatchlistActivity)getActivity();
            Intent i = new Intent(watActivity, QuoteActivity.class);
            startActivity(i);
        }

    }

    public void goToChain() {

        if (watchlist != null && watchlist.getWatchItems().size() != 0) {

            WatchlistActivity watActivity = (WatchlistActivity)getActivity();
            Intent i = new Intent(watActivity, OptionChainActivity.class);
            startActivity(i);
        }

    }

    /**
     * Adds a BUY_STOCK leg for the quote to the default order. The callback that opens the order
     * ticket is handed to the delegate, which decides when it runs.
     */
    public void askQuote(Quote quote) {

        Runnable callback = new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(getActivity(), OrderTicketActivity.class);
                startActivity(i);
            }
        };

        WatchlistActivity watActivity = (WatchlistActivity)getActivity();
        if (quote != null) {
            ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(watActivity, TradeType.BUY_STOCK,
                    quote, null, callback);
        }
    }

    public void bidQuote(Quote quote) {

        Runnable callback = new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(getActivity(), OrderTicketActivity.class);
                startActivity(i);
            }
        };

        WatchlistActivity watActivity = (WatchlistActivity)getActivity();
        if (quote != null) {
            ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(watActivity, TradeType.SELL_STOCK,
                    quote, null, callback);
        }
    }

    /**
     * Shows the wait indicator before the service call and hides it on success, on reported
     * failure and on a synchronous exception. On success it reloads quotes for the fragment's own
     * watchlist, not for the list returned by the service.
     */
    public void deleteWatchItem(final WatchItem wItem){
        final WatchlistActivity activity = (WatchlistActivity) getActivity();
        try {
            activity.showWait();
            OHService.getInstance().removeFromWatchList(wItem.getSymbol(), watchlist, new ServiceBlock<WatchList>(){

                @Override
                public void succeeded(WatchList obj) {
                    //Refresh quotes after deleting an item from the list
                    activity.hideWait();
                    activity.getQuoteForWatchList(watchlist);
                }

                @Override
                public void failed(Exception e) {
                    activity.hideWait();
                    activity.handleError(e);
                }
            });

        } catch (Exception e) {
            activity.hideWait();
            activity.handleError(e);
        }
    }


    /**
     * wl must be non-null. The adapter is refreshed at once so the list redraws with the new
     * items.
     */
    public void setWatchitems(WatchList wl) {
        watchlist = wl;
        this.adapter.setWatchitems(wl.getWatchItems());
        this.adapter.notifyDataSetChanged();
    }

}

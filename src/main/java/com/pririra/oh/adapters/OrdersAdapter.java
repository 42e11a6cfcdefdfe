/*
 * Shows the current account's orders from OrdersDao as order_row rows through a cursor, filtered
 * by a stored symbol and status; the adapter itself is its filter query provider.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.dao.OrdersDao;
import com.pririra.oh.model.Order;
import com.pririra.oh.views.OrderListItemView;

public class OrdersAdapter extends SimpleCursorAdapter implements FilterQueryProvider {
    protected static final String TAG = OrdersAdapter.class.getSimpleName();

    private String symbol;
    private String filterStatus;

    public OrdersAdapter(Activity activity) {
        // Runs an unfiltered query during construction, so a current account must be set; the
        // empty view-id array leaves all binding to bindView.
        super(activity, R.layout.order_row, doQuery(null, null), Order.COLUMNS, new int[0]);
        setFilterQueryProvider(this);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.order_row, null, true);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // A new holder is made on every bind, replacing the one in the tag.
        OrderListItemView holder = new OrderListItemView(v);
        v.setTag(holder);

        Order order = Order.newOrder(cursor);
        holder.configure(order);
    }

    @Override
    public Cursor runQuery(CharSequence sym) {
        // Ignores the filter text and uses the stored symbol and status, so those setters must be
        // called before filtering for them to take effect.
        return doQuery(symbol, filterStatus);
    }

    private static Cursor doQuery(String symbol, String filterStatus) {
        return OrdersDao.getInstance().filter(ApplicationDelegate.getInstance().getCurrentAccount().getAccountId(),
                symbol, filterStatus);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setFilterStatus(String filterStatus) {
        this.filterStatus = filterStatus;
    }

    public String getFilterStatus() {
        return filterStatus;
    }
}

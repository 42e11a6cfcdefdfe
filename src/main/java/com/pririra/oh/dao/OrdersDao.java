/*
 * Stores orders in the local orders table and reads them back as Order objects or cursors, mostly
 * filtered by account id. getInstance creates one shared instance and opens it, and its query and
 * write methods are synchronized on that instance, so threads take turns on the single writable
 * database. Orders are matched by master_order_id; the batch save merges a downloaded list,
 * inserting new orders and updating a fixed set of changing fields on known ones.
 */
package com.pririra.oh.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrdersDao {
    /**
     * Set once by getInstance; objects built through the public constructor are separate and need
     * open() before use.
     */
    private static OrdersDao INSTANCE;
    private static final String TAG = OrdersDao.class.getSimpleName();

    private Context context;
    private DBHelper dbHelper;



    private SQLiteDatabase database;
    private static final String ORDERS_TABLE = "orders";

    public OrdersDao(Context context) {
        this.context = context;
    }


    public static synchronized OrdersDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrdersDao(ApplicationDelegate.getAppContext());
            INSTANCE.open();
        }

        return INSTANCE;
    }

    /**
     * Must run before any data method, since database is null until then; each call makes a new
     * helper and connection.
     */
    public OrdersDao open() throws SQLException {
        dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }


    public synchronized long save(Order order) {
        return database.insert(ORDERS_TABLE, null, order.toValues());
    }

    /**
     * Matches on master_order_id, not on _id, so every row sharing that id is overwritten; true
     * when at least one row changed.
     */
    public synchronized boolean update(Order order) {
        return database.update(ORDERS_TABLE, order.toValues(), "master_order_id = " + order.getMaster_order_id(), null) > 0;
    }

    public synchronized boolean remove(Order order) {
        return database.delete(ORDERS_TABLE, "master_order_id = " + order.getMaster_order_id(), null) > 0;
    }

    /**
     * Returns the first row for the given master order id, or null when none exists; the cursor is
     * closed before returning.
     */
    public synchronized Order find(long orderId) {
        Cursor cursor = database.query(true, ORDERS_TABLE, Order.COLUMNS, "master_order_id = " + orderId, null, null, null, null, null);
        Order order = null;
        if (cursor.moveToFirst()) {
            order = Order.newOrder(cursor);
        }

        cursor.close();
        return order;
    }

    public synchronized List<Order> findAll(long accountId) {
        List<Order> orders = new ArrayList<Order>();
        Cursor cursor = database.query(true, ORDERS_TABLE, Order.COLUMNS, "accountId = " + accountId, null, null, null, "last_updated_ms desc", null);
        if (cursor.moveToFirst()) {
            do {
                Order order = Order.newOrder(cursor);
                orders.add(order);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return orders;
    }

    /**
     * Returns an open cursor already on its first row, which the caller must close. An empty
     * filter drops the symbol condition, and a status that is empty or equals "all" in any case
     * drops the status condition; with account 5, filter AAPL and status open the selection
     * becomes underlying_stock_symbol = ? and accountId = 5 and status = ? with arguments AAPL and
     * open.
     */
    public synchronized Cursor filter(long accountId, CharSequence filter, String status) {
        String query;
        List<String> args = new ArrayList<String>();
        if (filter != null && filter.length() > 0) {
            query = "underlying_stock_symbol = ? and accountId = " + accountId;
            args.add(filter.toString());
        } else {
            query = "accountId = " + accountId;
        }

        if(status != null && status.length() > 0 && !status.equalsIgnoreCase("all")) {
            query += " and status = ?";
            args.add(status);
        }

        Cursor cursor = database.query(true, ORDERS_TABLE, Order.COLUMNS, query, args.toArray(new String[args.size()]), null, null, "last_updated_ms desc, status desc", null);
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * A null or empty symbol falls back to findAll, so the result is never null.
     */
    public synchronized List<Order> findBySymbol(long accountId, CharSequence symbol) {
        List<Order> orders = null;
        if (symbol != null && symbol.length() != 0) {
            orders = new ArrayList<Order>();
            Cursor cursor = database.query(true, ORDERS_TABLE, Order.COLUMNS, "underlying_stock_symbol = ? and accountId = " + accountId, new String[]{symbol.toString()}, null, null, "last_updated_ms desc", null);
            if (cursor.moveToFirst()) {
                do {
                    Order order = Order.newOrder(cursor);
                    orders.add(order);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            orders = findAll(accountId);
        }
        return orders;
    }

    /**
     * Runs as one transaction: each incoming order is looked up by master order id; a known one
     * gets only its status, state, timing, message, reason, modifiable and expiry fields copied
     * before update, while an unknown one is inserted and receives its new row id. Failed updates
     * are logged; the totals line appears only when something was saved or updated and uses the
     * current account's count.
     */
    public synchronized void save(List<Order> data) {
        int saved = 0;
        int updated = 0;
        database.beginTransaction();
        for(Order order : data) {
            Order myOrder = find(order.getMaster_order_id());
            if(myOrder != null) {
                // we've already got this order...update its changeable fields
                myOrder.setStatus(order.getStatus());
                myOrder.setState(order.getState());
                myOrder.setNow(order.getNow());
                myOrder.setMessage(order.getMessage());
                myOrder.setReason(order.getReason());
                myOrder.setLast_updated(order.getLast_updated());
                myOrder.setLast_updated_ms(order.getLast_updated_ms());
                myOrder.setModifiable(order.getModifiable());
                myOrder.setTimestamp(order.getTimestamp());
                myOrder.setHas_expired_keys(order.getHas_expired_keys());
                boolean success = update(myOrder);
                if(success) {
                    updated++;
                }
                else {
                    Log.w(TAG, "***** FAILED TO UPDATE " + order.getMaster_order_id() + "/" + order.getUnderlying_stock_symbol() + "/" + order.getAccount() + "/" + order.getAccountId() + " " + success);
                }
            }
            else {
                long id = save(order);
                order.setId(id);
                ++saved;
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        if((saved + updated) > 0) {
            Log.d(TAG, "####################### SAVED " + saved + ", UPDATED " + updated + " out of total " + data.size() + " ORDERS ******* NEW COUNT + " + count( ApplicationDelegate.getInstance().getCurrentAccount().getAccountId()));
        }
    }


    /**
     * Counts one account's rows with a compiled statement that is closed after the single long
     * result is read.
     */
    public synchronized long count(long accountId) {
        final String QUERY_COUNT = "SELECT COUNT(*) FROM " + ORDERS_TABLE + " WHERE accountId = " + accountId;
        SQLiteStatement statement = database.compileStatement(QUERY_COUNT);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

}

/*
 * Caches positions in the local positions table and reads them back per account as Position
 * objects or cursors. getInstance creates and opens one shared instance whose query and write
 * methods are synchronized on a single writable database. Single rows are matched by their local
 * _id, and the batch save replaces the whole table with the new list.
 */
package com.pririra.oh.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.model.Position;

import java.util.ArrayList;
import java.util.List;

public class PositionsDao {
    private static PositionsDao INSTANCE;
    private static final String TAG = PositionsDao.class.getSimpleName();

    private Context context;
    private DBHelper dbHelper;


    private static final String POSITIONS_TABLE = "positions";
    private SQLiteDatabase database;

    public PositionsDao(Context context) {
        this.context = context;

    }


    public static synchronized PositionsDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PositionsDao(ApplicationDelegate.getAppContext());
            INSTANCE.open();
        }

        return INSTANCE;
    }

    /**
     * Must run before any data method, since database is null until then.
     */
    public PositionsDao open() throws SQLException {
        dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }


    public synchronized long save(Position position) {
        return database.insert(POSITIONS_TABLE, null, position.toValues());
    }

    /**
     * Targets the row whose _id equals position.getId(), so the position must carry the id it
     * received when saved.
     */
    public synchronized boolean update(Position position) {
        return database.update(POSITIONS_TABLE, position.toValues(), "_id = " + position.getId(), null) > 0;
    }

    public synchronized boolean remove(Position position) {
        return database.delete(POSITIONS_TABLE, "_id = " + position.getId(), null) > 0;
    }

    /**
     * Deletes rows of every account, not just one; true when any row was removed.
     */
    public synchronized boolean removeAll() {
        return database.delete(POSITIONS_TABLE, null, null) > 0;
    }

    public synchronized List<Position> findAll(long accountId) {
        List<Position> positions = new ArrayList<Position>();
        Cursor cursor = database.query(true, POSITIONS_TABLE, Position.COLUMNS, "accountId = " + accountId, null, null, null, "timeStamp desc", null);
        if (cursor.moveToFirst()) {
            do {
                Position position = Position.newPosition(cursor);
                positions.add(position);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return positions;
    }

    /**
     * Returns an open cursor on its first row, which the caller must close; an empty filter lists
     * every position of the account, sorted by underlying and then newest timeStamp first.
     */
    public synchronized Cursor filter(long accountId, CharSequence filter) {
        String query;
        String[] args = null;
        if (filter != null && filter.length() > 0) {
            query = "underlying = ? and accountId = " + accountId;
            args = new String[]{filter.toString()};
        } else {
            query = "accountId = " + accountId;
        }

        Cursor cursor = database.query(true, POSITIONS_TABLE, Position.COLUMNS, query, args, null, null, "underlying, timeStamp desc", null);
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * A null or empty symbol falls back to findAll; otherwise only positions whose underlying
     * equals the symbol are returned.
     */
    public synchronized List<Position> findBySymbol(long accountId, String symbol) {
        List<Position> positions = null;
        if (symbol != null && symbol.length() != 0) {
            positions = new ArrayList<Position>();
            String query = "underlying = ? and accountId = " + accountId;
            Cursor cursor = database.query(true, POSITIONS_TABLE, Position.COLUMNS, query, new String[]{symbol}, null, null, "underlying, timeStamp desc", null);
            if (cursor.moveToFirst()) {
                do {
                    Position position = Position.newPosition(cursor);
                    positions.add(position);
                } while (cursor.moveToNext());
            }

            cursor.close();
            Log.d(TAG, "#################PositionsDao returning " + positions.size() + " for " + query);
        } else {
            positions = findAll(accountId);
        }
        return positions;
    }

    /**
     * Inside one transaction the table is emptied for all accounts and refilled from data, and
     * each position receives the row id its insert returned.
     */
    public synchronized void save(List<Position> data) {
        database.beginTransaction();
        removeAll();
        for(Position pos : data) {
            long id = save(pos);
            pos.setId(id);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Same count pattern as the orders store: statement compiled, single long read, statement
     * closed.
     */
    public synchronized long count(long accountId) {
        final String QUERY_COUNT = "SELECT COUNT(*) FROM " + POSITIONS_TABLE + " WHERE accountId = " + accountId;
        SQLiteStatement statement = database.compileStatement(QUERY_COUNT);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

}

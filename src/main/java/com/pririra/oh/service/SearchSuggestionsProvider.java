/*
 * Content provider that supplies search suggestions. query takes the first selection argument,
 * cuts it at the first '.', looks the result up through OHService and returns one row per matching
 * company. Writes through insert, delete and update are refused.
 */
package com.pririra.oh.service;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.pririra.oh.model.CompanyInfo;

import java.util.List;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	static final String		TAG			= SearchSuggestionsProvider.class.getSimpleName();
	/**
	 * Recent-query storage with a second text line, passed to setupSuggestions together with
	 * AUTHORITY, the fully qualified class name.
	 */
	public final static int	MODE		= DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

	public static final String	AUTHORITY	= SearchSuggestionsProvider.class.getName();
	private static final String[] COLUMNS = new String[] { "_id", // 0
	                                                        SearchManager.SUGGEST_COLUMN_TEXT_1, // 1
			SearchManager.SUGGEST_COLUMN_TEXT_2, // 2
			SearchManager.SUGGEST_COLUMN_INTENT_DATA, // 3
			SearchManager.SUGGEST_COLUMN_INTENT_ACTION, // 4
			SearchManager.SUGGEST_COLUMN_SHORTCUT_ID // 5
	};

	public SearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	        String[] selectionArgs, String sortOrder) {
		// Assumes selectionArgs holds at least one element.
		String searchTerm = selectionArgs[0];
		MatrixCursor cursor = null;
		// A null or empty term, or a term like ".A" whose prefix is empty, leaves cursor null, so
		// null is returned.
		if (null != searchTerm && searchTerm.length() != 0) {
			String symbol = getWord(searchTerm);
			if (null != symbol && symbol.length() != 0) {
				cursor = new MatrixCursor(COLUMNS);
				try {
					List<CompanyInfo> companyList = OHService.getInstance()
							.lookupCompany(symbol);
					// Row ids run 0, 1, 2 and so on in lookup order.
					int n = 0;
					for (CompanyInfo companyInfo : companyList) {
						cursor.addRow(createRow(new Integer(n), symbol,
								companyInfo.getSymbol(),
								companyInfo.getCompany()));
						n++;
					}
				} catch (Exception e) {
					// On failure the cursor still returns any rows added before the exception,
					// possibly none.
					Log.e(TAG, "Failed to lookup " + symbol, e);
				}
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	        String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	private Object[] createRow(Integer id, String query, String symbol,
	        String company) {
		// Order matches COLUMNS: id, symbol as first line, company as second, symbol again as
		// intent data, the search action, and a flag that keeps the suggestion from becoming a
		// shortcut.
		return new Object[] { id, symbol, company, symbol,
				Intent.ACTION_SEARCH, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT };
	}

	// Returns the part of the search term before the first '.'.
	private String getWord(String searchTerm) {
		// For example "ABC.DE" gives "ABC", and a term without a dot is returned whole.
		int idx = searchTerm.indexOf('.');
		if (idx < 0)
			return searchTerm;
		else
			return searchTerm.substring(0, idx);

	}

}

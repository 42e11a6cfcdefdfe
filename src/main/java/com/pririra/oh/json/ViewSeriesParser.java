/*
 * Builds the view.series request as an XML string and turns the reply into SeriesInfo objects
 * through the project's JsonParser.
 */
package com.pririra.oh.json;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.SeriesInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ViewSeriesParser extends BaseOrderRequestParser {

	public static String requestJson(Account account, String symbol) {
		// Only the symbol is escaped; the auth token and account id are inserted as they are.
		return "<EZMessage action='view.series'><data><authToken>" + account.getAuthToken() + "</authToken><account>" + account.getAccountId() + "</account><symbol>" + escapeXml(symbol) + "</symbol></data></EZMessage>";
	}

	/**
	 * "&" is replaced first so the entities added afterwards are not escaped again. Example: "a<b"
	 * becomes "a&lt;b". Null stays null.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Maps each "series" element to SeriesInfo and keeps only those objects, in parser order; with
	 * no such elements the list is empty.
	 */
	public static List<SeriesInfo> parseResponseJson(String rsp) throws IOException, JSONException {
		Map<String, Class<?>> elements = new HashMap<String, Class<?>>();
		elements.put("series", SeriesInfo.class);
		
		List<?> list = new JsonParser(rsp).parseList(elements, null);
		List<SeriesInfo> series = new ArrayList<SeriesInfo>();
		for (Object element : list) {
			if (element instanceof SeriesInfo) {
				series.add( (SeriesInfo)element);
			}
		}
		return series;
		
	}

}

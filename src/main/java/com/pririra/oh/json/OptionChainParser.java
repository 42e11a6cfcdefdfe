/*
 * Builds the view.chain request text and turns the reply either into an OptionChain with its
 * strike rows or into a list of series groups. requestJson joins the JSON by string concatenation,
 * merging stored Configuration defaults with the ChainRequest flags. parseResponseJson and
 * parseResponseJsonForSeries read the reply token by token from one shared Jackson JsonFactory,
 * switch on field names, and stop at the first array end. _parseResponseJson maps elements through
 * the project's JsonParser instead.
 */
package com.pririra.oh.json;

import android.util.Log;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.SeriesInfoItem;
import com.pririra.oh.utils.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionChainParser {

	private static final String TAG = OptionChainParser.class.getSimpleName();
	/**
	 * Each parsing call creates its own parser from this factory, so no parse state is kept
	 * between calls.
	 */
	private static final JsonFactory JSON_FACTORY = new JsonFactory();
	
	public static String requestJson(Account account, ChainRequest request) {
		StringBuilder json = new StringBuilder();
				
		// A display flag is sent as true when either the stored default or the request asks for
		// it, so a request cannot hide a category that the configuration shows.
		String weeklies = (Configuration.getInstance().getDefaultWeekliesDisplay() || request.weeklies)?"true":"false";
		String quarterlies = (Configuration.getInstance().getDefaultQuarterliesDisplay() || request.quarterlies)?"true":"false";
		String nonstandards = (Configuration.getInstance().getDefaultNonStandardsDisplay() || request.nonstandard)?"true":"false";
		
		json.append("{\"EZMessage\" : {\"interface\": \"ANDROID\", \"action\": \"view.chain\", \"data\": {");
		json.append("\"authToken\": \"" + account.getAuthToken() + "\", ");
		json.append("\"account\": \"" + account.getAccountId() + "\", ");
		// JSONObject.quote adds the surrounding quotes and escapes the text; String.valueOf first
		// turns a null into the text "null".
		json.append("\"symbol\": " + JSONObject.quote(String.valueOf(request.symbol)) + ", ");
		// The ntm count is sent only when the request asks for it and strike display is on by
		// default. Otherwise a non-empty id list is sent, and with neither the request names no
		// strikes.
		if (request.useNtm && Configuration.getInstance().getDefaultStrikesDisplay()) {
			int ntm = Configuration.getInstance().getDefaultNtm();
			json.append("\"ntm\":" + ntm + ", ");
		}
		else if (request.ids.size() > 0) {
			json.append("\"id\":[");
			for (String id : request.ids) {
				json.append(JSONObject.quote(String.valueOf(id)) + ",");
			}
			// the last id's comma is dropped
			json.setLength(json.length() - 1);
			json.append("],");
		}
		json.append("\"weeklies\": " + weeklies);
		json.append(", \"quarterlies\": " + quarterlies);
		json.append(", \"nonstandard\": " + nonstandards);
		json.append(", \"greeks\":" + (request.greeks?"true":"false") + ", \"bs\":" + (request.bs?"true":"false") + ", \"quotesAfter\":" + request.timestamp);
		// nextGen is sent as the string "false", while the other flags are bare booleans and
		// quotesAfter is the raw timestamp number.
		json.append(", \"nextGen\":\"false\"");
		json.append("}}}");
		return json.toString();
	}

	/**
	 * Reads the reply as a flat token stream rather than following its nesting. timeStamp and
	 * symbol go to the OptionChain, and every other known field goes to the quote opened most
	 * recently. Numbers are parsed from the token text, so malformed text throws
	 * NumberFormatException.
	 */
	public static OptionChain parseResponseJson(String rsp) throws IOException, JsonParseException {
		org.codehaus.jackson.JsonParser jp = JSON_FACTORY.createJsonParser(rsp);
		// This consumes the root START_OBJECT, which is why level starts at 1; the matching
		// END_OBJECT brings it back to 0 and ends the loop.
		jp.nextToken();
		OptionChain chain = new OptionChain();
		List<OptionChainQuote> quotes = new ArrayList<OptionChainQuote>();
		OptionChainQuote quote = null;
		String symbol = null;
		int level = 1;
		while (level > 0) {
			JsonToken token = jp.nextToken();
			String fieldname = jp.getCurrentName();
			String value = jp.getText();
			if (token == JsonToken.START_OBJECT) {
				level++;
				// A quote is stored only when the next object opens, and only if its expDay is
				// above 0; a quote without one is dropped here.
				if (quote != null && quote.getExpDay() > 0) {
					quotes.add(quote);
				}
				quote = new OptionChainQuote();
			}
			else if (token == JsonToken.END_OBJECT) {
				level--;
			}
			else if (token == JsonToken.START_ARRAY) {
			}
			else if (token == JsonToken.END_ARRAY) {
				// The first array end stops the whole loop even while objects are still open, so
				// nothing after the first array is read.
				break;
			}
			else if (token == JsonToken.FIELD_NAME || token == JsonToken.VALUE_STRING || token == JsonToken.VALUE_FALSE || token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
				// For a FIELD_NAME token the text is the name itself, so this skips it and only
				// the following value token sets a field. A value whose text contains its field
				// name is skipped the same way.
				if (value == null || value.contains(fieldname)) continue;
				if ("timeStamp".equals(fieldname)) {
					chain.setTimeStamp(Long.parseLong(value));
				}
				else if ("symbol".equals(fieldname)) {
					chain.setSymbol(value);
					symbol = value;
				}
				else if ("expDay".equals(fieldname)) {
					quote.setExpDay(Integer.parseInt(value));
				}
				else if ("series".equals(fieldname)) {
					quote.setSeries(value);
				}
				else if ("expYear".equals(fieldname)) {
					quote.setExpYear(Integer.parseInt(value));
				}
				else if ("expDate".equals(fieldname)) {
					quote.setExpDate(value);
				}
				else if ("putTheta".equals(fieldname)) {
					quote.setPutTheta(Double.parseDouble(value));
				}
				else if ("putAsk".equals(fieldname)) {
					quote.setPutAsk(Double.parseDouble(value));
				}
				else if ("putChange".equals(fieldname)) {
					quote.setPutChange(Double.parseDouble(value));
				}
				else if ("id".equals(fieldname)) {
					quote.setId(value);
				}
				else if ("putGamma".equals(fieldname)) {
					quote.setPutGamma(Double.parseDouble(value));
				}
				else if ("expMonth".equals(fieldname)) {
					quote.setExpMonth(Integer.parseInt(value));
				}
				else if ("callTheta".equals(fieldname)) {
					quote.setCallTheta(Double.parseDouble(value));
				}
				else if ("callBidSize".equals(fieldname)) {
					quote.setCallBidSize(Integer.parseInt(value));
				}
				else if ("callBid".equals(fieldname)) {
					quote.setCallBid(Double.parseDouble(value));
				}
				else if ("callGamma".equals(fieldname)) {
					quote.setCallGamma(Double.parseDouble(value));
				}
				else if ("putVega".equals(fieldname)) {
					quote.setPutVega(Double.parseDouble(value));
				}
				else if ("dte".equals(fieldname)) {
					quote.setDte(Double.parseDouble(value));
				}
				else if ("callVolume".equals(fieldname)) {
					quote.setCallVolume(Double.parseDouble(value));
				}
				else if ("callIv".equals(fieldname)) {
					quote.setCallIv(Double.parseDouble(value));
				}
				else if ("callVega".equals(fieldname)) {
					quote.setCallVega(Double.parseDouble(value));
				}
				else if ("callAskSize".equals(fieldname)) {
					quote.setCallAskSize(Integer.parseInt(value));
				}
				else if ("callOpenInterest".equals(fieldname)) {
					quote.setCallOpenInterest(Double.parseDouble(value));
				}
				else if ("putIv".equals(fieldname)) {
					quote.setPutIv(Double.parseDouble(value));
				}
				else if ("putOpenInterest".equals(fieldname)) {
					quote.setPutOpenInterest(Double.parseDouble(value));
				}
				else if ("callKey".equals(fieldname)) {
					quote.setCallKey(value);
				}
				else if ("putBidSize".equals(fieldname)) {
					quote.setPutBidSize(Integer.parseInt(value));
				}
				else if ("optionRoot".equals(fieldname)) {
					quote.setOptionRoot(value);
				}
				else if ("callChange".equals(fieldname)) {
					quote.setCallChange(Double.parseDouble(value));
				}
				else if ("putAskSize".equals(fieldname)) {
					quote.setPutAskSize(Integer.parseInt(value));
				}
				else if ("strikePrice".equals(fieldname)) {
					quote.setStrikePrice(Double.parseDouble(value));
				}
				else if ("putVolume".equals(fieldname)) {
					quote.setPutVolume(Double.parseDouble(value));
				}
				else if ("callAsk".equals(fieldname)) {
					quote.setCallAsk(Double.parseDouble(value));
				}
				else if ("strikeString".equals(fieldname)) {
					quote.setStrikeString(Double.parseDouble(value));
				}
				else if ("putBid".equals(fieldname)) {
					quote.setPutBid(Double.parseDouble(value));
				}
				else if ("putDelta".equals(fieldname)) {
					quote.setPutDelta(Double.parseDouble(value));
				}
				else if ("putKey".equals(fieldname)) {
					quote.setPutKey(value);
				}
				else if ("callDelta".equals(fieldname)) {
					quote.setCallDelta(Double.parseDouble(value));
				}
				else if ("callAtMoney".equals(fieldname)) {
					quote.setCallAtMoney(Integer.parseInt(value));
				}
				else if ("putAtMoney".equals(fieldname)) {
					quote.setPutAtMoney(Integer.parseInt(value));
				}
			}
			else {
				// Tokens such as VALUE_NULL land here and are only logged.
				Log.i(TAG, "skipping bad token " + token + ", fieldname " + fieldname + "=" + value + ", quotes " + quotes.size());
			}
		}
		// The last quote opened is added without the expDay check that applies to earlier quotes.
		if (quote != null) {
			quotes.add(quote);
		}
		Log.i(TAG, "Got " + quotes.size() + " strikes for " + symbol);
		chain.setOptionQuotes(quotes);

		return chain;
	}

	/**
	 * Groups strike rows into one SeriesInfo per series name with its last word dropped, and
	 * returns them in first-seen order. Reading starts at the first START_ARRAY and ends at the
	 * first END_ARRAY. An "errors" object seen before the array, or no array at all, gives an
	 * empty list.
	 */
	public static List<SeriesInfo> parseResponseJsonForSeries(String rsp) throws IOException, JsonParseException {
		org.codehaus.jackson.JsonParser jp = JSON_FACTORY.createJsonParser(rsp);
		List<SeriesInfo> allSeries = new ArrayList<SeriesInfo>();
		Map<String, SeriesInfo> seriesMap = new HashMap<String, SeriesInfo>();
		jp.nextToken();
		SeriesInfo info = null;
		SeriesInfoItem item = null;
		// processing turns true at the first START_ARRAY. Before that, field tokens are ignored
		// and only an "errors" object is acted on.
		boolean processing = false;
		while (true) {
			JsonToken token = jp.nextToken();
			if (token == null) {
				// the input ended without an array
				break;
			}
			String fieldname = jp.getCurrentName();
			String value = jp.getText();
			if (token == JsonToken.START_OBJECT) {
				// Each object inside the array starts a fresh group and a fresh strike item, and
				// that object's fields fill them until the next object opens.
				if(processing) {
					info = new SeriesInfo();
					item = new SeriesInfoItem();
				} else if ("errors".equalsIgnoreCase(fieldname)) {
					Log.i(OptionChainParser.class.getName(), "No series found.");
					break;
				}
			}
			else if (token == JsonToken.END_OBJECT) {
			}
			else if (token == JsonToken.START_ARRAY) {
				processing = true;
			}
			else if (token == JsonToken.END_ARRAY) {
				break;
			}
			else if (processing && (token == JsonToken.FIELD_NAME || token == JsonToken.VALUE_STRING || token == JsonToken.VALUE_FALSE || token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT)) {
				if (value == null || value.contains(fieldname)) continue;
				if ("expDay".equals(fieldname)) {
					info.setExpDay(Integer.parseInt(value));
				}
				else if ("series".equals(fieldname)) {
					// A second series field before the next object opens throws, because info
					// already carries a name by then.
					if (info.getSeries() != null) {
						throw new RuntimeException("Series is already initialized");
					}
					String originalValue = value;
					// drop the last word of the series name unless it is "*"
					String[] t = value.split(" ");
					StringBuilder sb = new StringBuilder();
					for (int i=0; i<t.length; i++) {
						if (sb.length() > 0) {
							sb.append(" ");
						}
						if ((i < t.length - 1) ||
								(i == t.length - 1 && "*".equals(t[i]))) {
							sb.append(t[i]);
						}
					}
					value = sb.toString().trim();
					// The first row with a name registers its info, and later rows with that name
					// switch info to it, so their remaining fields land in the first group. Fields
					// a row set before its series field stay on the fresh info and are discarded.
					SeriesInfo tail = seriesMap.get(value);
					if(tail == null) {
						Log.i(TAG, "****************seriesMap " + value + ", original " + originalValue);
						seriesMap.put(value, info);
						allSeries.add(info);
						tail = info;
					}
					tail.setSeries(value);
					info = tail;
				}
				else if ("expYear".equals(fieldname)) {
					info.setExpYear(Integer.parseInt(value));
				}
				else if ("expDate".equals(fieldname)) {
					info.setExpDate(value);
				}
				else if ("id".equals(fieldname)) {
					// Each id attaches the current item to the current group; callAtMoney and
					// putAtMoney are set on that same item object.
					item.setStrikeId(value);
					info.addItem(item);
				}
				else if ("expMonth".equals(fieldname)) {
					info.setExpMonth(Integer.parseInt(value));
				}
				else if ("callAtMoney".equals(fieldname)) {
					item.setCallAtMoney(Integer.parseInt(value));
				}
				else if ("putAtMoney".equals(fieldname)) {
					item.setPutAtMoney(Integer.parseInt(value));
				}
			}
		}
		return allSeries;
	}
	
	/**
	 * Maps "data" to OptionChain and "optionQuote" to OptionChainQuote, then keeps every quote and
	 * the last chain found. Returns null when no chain came back or the chain has no symbol;
	 * otherwise the quotes are attached to it.
	 */
	public static OptionChain _parseResponseJson(String rsp) throws IOException, JSONException {
		Map<String, Class<?>> elements = new HashMap<String, Class<?>>();
		elements.put("data", OptionChain.class);
		elements.put("optionQuote", OptionChainQuote.class);
		
		List<?> list = new JsonParser(rsp).parseList(elements, "strikeString");
		OptionChain retval = null;
		List<OptionChainQuote> quotes = new ArrayList<OptionChainQuote>();
		for (Object element : list) {
			if (element instanceof OptionChainQuote) {
				quotes.add( (OptionChainQuote)element);
			}
			else if (element instanceof OptionChain) {
				retval = (OptionChain)element;
			}
			Log.i(TAG, "Got object " + element.getClass().getName() + " : " + element);
		}
		if (retval == null || retval.getSymbol() == null) {
			retval = null;
		}
		else {
			retval.setOptionQuotes(quotes);
		}
		return retval;
		
	}

}

/*
 * Fetches what a quote needs for one symbol in a single exchange. requestXml wraps four messages
 * in one EZList: the quote with description, fundamentals and bs flags, the symbol's net delta,
 * the account's positions in that symbol, and a keep-alive. parseResponseXml maps element names to
 * classes, lets XmlParser produce a mixed list, sorts it by type and folds the net delta and
 * position counts into the Quote.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.PositionCount;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.SymbolNetDelta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class QuoteParser {

	public static String requestXml(Account account, String symbol) {
		if (account == null)
			throw new IllegalArgumentException("account not specified");
		if (symbol == null)
			throw new IllegalArgumentException("symbol not specified");
		// The symbol is escaped once here and reused in all four messages, so the blocks below
		// must not escape it again; for example AT&T is sent as AT&amp;T.
		symbol = escapeXml(symbol);

		StringBuilder xml = new StringBuilder();

		// <EZList>
		xml.append(String.format("<EZList>", account.getAuthToken()));

		// <EZMessage action='view.quote'>
		xml.append(String.format("<EZMessage action='view.quote'>", account.getAuthToken()));
		{
			xml.append(String.format("<data>"));
			xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
			xml.append(String.format("<description>true</description>"));
			xml.append(String.format("<fundamentals>true</fundamentals>"));
			xml.append(String.format("<bs>true</bs>"));
			xml.append(String.format("<symbol>%s</symbol>", symbol));
			xml.append(String.format("<account>%d</account>", account.getAccountId()));
			xml.append(String.format("<interface>ANDROID</interface>"));
			xml.append(String.format("</data>"));
		}
		xml.append(String.format("</EZMessage>"));

		// <EZMessage action='account.symbol.netDelta'>
		xml.append(String.format("<EZMessage action='account.symbol.netDelta'>", account.getAuthToken()));
		{
			xml.append(String.format("<data>"));
			xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
			xml.append(String.format("<account>%d</account>", account.getAccountId()));
			xml.append(String.format(" <symbol>%s</symbol>", symbol));
			xml.append(String.format("<interface>ANDROID</interface>"));
			xml.append(String.format("</data>"));
		}
		xml.append(String.format("</EZMessage>"));

		// <EZMessage action='account.symbol.positions'>
		xml.append(String.format("<EZMessage action='account.symbol.positions'>", account.getAuthToken()));
		{
			xml.append(String.format("<data>"));
			xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
			xml.append(String.format("<account>%d</account>", account.getAccountId()));
			xml.append(String.format(" <symbol>%s</symbol>", symbol));
			xml.append(String.format("<interface>ANDROID</interface>"));
			xml.append(String.format("</data>"));
		}
		xml.append(String.format("</EZMessage>"));

		// <EZMessage action='auth.keepAlive'>
		xml.append(String.format("<EZMessage action='auth.keepAlive'>", account.getAuthToken()));
		{
			xml.append(String.format("<data>"));
			xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
			xml.append(String.format("<account>%d</account>", account.getAccountId()));
			xml.append(String.format(" <symbol>%s</symbol>", symbol));
			xml.append(String.format("<interface>ANDROID</interface>"));
			xml.append(String.format("</data>"));
		}
		xml.append(String.format("</EZMessage>"));

		// </EZList>
		xml.append(String.format("</EZList>"));

		return xml.toString();
	}

	public static Quote parseResponseXml(String rsp)
			throws IOException, ParserConfigurationException, SAXException {
		XmlParser parser = new XmlParser(rsp);
		// Keys are element names and values are the classes XmlParser is asked to build for them;
		// o and s both map to PositionCount, so both kinds of entry end up in the same list.
		Map<String, Class<?>> elements = new HashMap<String, Class<?>>();
		elements.put("view.quote", Quote.class);
		elements.put("account.symbol.netDelta", SymbolNetDelta.class);
		elements.put("o", PositionCount.class);
		elements.put("s", PositionCount.class);
		List<?> list = parser.parseList(elements, null);
		Quote quote = null;
		List<PositionCount> positionsCount = new ArrayList<PositionCount>();
		SymbolNetDelta netDelta = null;
		// If several Quote or SymbolNetDelta objects appear, the last one in list order wins;
		// every PositionCount is kept, in order.
		for (Object o : list) {
			if (o instanceof PositionCount) {
				positionsCount.add((PositionCount) o);
			} else if (o instanceof Quote) {
				quote = (Quote) o;
			} else if (o instanceof SymbolNetDelta) {
				netDelta = (SymbolNetDelta) o;
			}
		}
		// Test is symbol valid or not
		if (quote != null && quote.getSymbol() != null) {
			quote.calculateChange();
			// Check that we have both messages
			if (netDelta != null) {
				// Without a net delta entry the quote keeps whatever net delta and position value
				// it already had.
				quote.setNetDelta(netDelta.getNetDelta());
				quote.setPositionValue(netDelta.getPositionValue());
			}
			// The list is set even when empty, so a valid quote always carries a non-null
			// positions list.
			quote.setPositionsCount(positionsCount);
		} else {
			quote = null;
		}
		return quote;
	}

	// escapes markup characters for use as element text
	private static String escapeXml(String text) {
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

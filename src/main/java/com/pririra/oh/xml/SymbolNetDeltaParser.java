/*
 * Builds the account.symbol.netDelta request for one account and symbol and reads the reply's data
 * element into a SymbolNetDelta. The symbol is escaped as element text before it is sent.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.SymbolNetDelta;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SymbolNetDeltaParser {

	public static String requestXml(Account account, String symbol) {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<EZMessage action='account.symbol.netDelta'>", account.getAuthToken()));
		xml.append(String.format("<data>"));
		xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
		xml.append(String.format("<account>%d</account>", account.getAccountId()));
		// Unlike the same message inside QuoteParser's batch, this request carries no interface
		// element.
		xml.append(String.format(" <symbol>%s</symbol>", escapeXml(symbol)));
		xml.append(String.format("</data>"));
		xml.append(String.format("</EZMessage>"));
		return xml.toString();
	}

	public static SymbolNetDelta parseResponseXml(String rsp) 
					throws IOException, ParserConfigurationException,SAXException {
		XmlParser parser = new XmlParser(rsp);
		return (SymbolNetDelta) parser.parseObject(SymbolNetDelta.class, "data");
	}

	// escapes markup characters for use as element text
	private static String escapeXml(String text) {
		// Example: S&P<500> becomes S&amp;P&lt;500&gt;; a null symbol comes back as null, which
		// String.format then prints as the text null.
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}

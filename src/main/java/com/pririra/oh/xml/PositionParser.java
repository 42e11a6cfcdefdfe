/*
 * Builds the account.positions request for one account and reads the reply's data element into a
 * list of Position objects.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.Position;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PositionParser {

	public static String requestXml(Account account) {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<EZMessage action='account.positions'>", account.getAuthToken()));
		xml.append(String.format("<data>"));
		xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
		xml.append(String.format("<account>%d</account>", account.getAccountId()));
		xml.append(String.format("<interface>ANDROID</interface>"));
		xml.append(String.format("</data>"));
		xml.append(String.format("</EZMessage>"));
		return xml.toString();
	}

	public static List<Position> parseResponseXml(String rsp) 
					throws IOException, ParserConfigurationException, SAXException {
		XmlParser parser = new XmlParser(rsp);
		// securityKey fills the third argument to parseList, the slot that holds account for
		// account lists and id for watchlists; the cast to List<Position> is unchecked.
		return (List<Position>) parser.parseList(Position.class, "data", "securityKey");
	}
}

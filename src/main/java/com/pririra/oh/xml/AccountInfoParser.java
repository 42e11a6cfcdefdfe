/*
 * Builds the account.info request, which carries only the auth token and interface, and reads the
 * reply into a list of Account objects.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AccountInfoParser {

    public static String requestXml(Account account) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='account.info'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static List<Account> parseResponseXml(String rsp) 
			throws IOException, ParserConfigurationException, SAXException {
		XmlParser parser = new XmlParser(rsp);
		// The list is read from the data element, with account as the third argument to parseList.
		// The cast to List<Account> is unchecked, so it relies on XmlParser producing Account
		// instances.
		return (List<Account>) parser.parseList(Account.class, "data", "account");
    }
}

/*
 * Builds the account.cash request for one account and turns the reply into an AccountCash.
 * requestXml writes the account's auth token and id into a fixed data block that also sets
 * portfolio and historical to true. parseResponseXml hands the reply text to a new XmlParser and
 * casts what it returns for the data element.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountCash;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AccountCashParser {

    public static String requestXml(Account account) {
        // A null account fails here with IllegalArgumentException, before any text is built.
        if (account == null) throw new IllegalArgumentException("account not specified");
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='account.cash'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<portfolio>true</portfolio>"));
        xml.append(String.format("<historical>true</historical>"));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static AccountCash parseResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (AccountCash) parser.parseObject(AccountCash.class,"data");
    }
}

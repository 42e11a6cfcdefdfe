/*
 * Builds the auth.logout request carrying only the account's auth token, and reads the reply's
 * data element back into an Account through XmlParser.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LogoutAccountParser {

    public static String requestXml(Account account) {
        // A null account is rejected up front with IllegalArgumentException.
        if (account == null) throw new IllegalArgumentException("account not specified");
        StringBuilder xml = new StringBuilder();
        // Apart from the action attribute, this message matches the account.info request, whose
        // data block also holds only the token and interface.
        xml.append(String.format("<EZMessage action='auth.logout'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static Account parseResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (Account) parser.parseObject(Account.class,"data");
    }
}

package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.Commission;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Builds the commission schedule request for one underlying symbol and maps the reply.
 */
public class CommissionParser {

    public static String requestXml(Account account, String symbol) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='account-commission-schedule-find'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        // The symbol is escaped so & or < cannot break the request markup. A null symbol is
        // formatted as the text "null".
        xml.append(String.format(" <underlying>%s</underlying>", escapeXml(symbol)));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static Commission parseResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (Commission) parser.parseObject(Commission.class, "data");
    }

    // escapes markup characters for use as element text
    private static String escapeXml(String text) {
        // The ampersand must be replaced first, or the &lt; produced for "<" would become
        // &amp;lt;. Quotes are left as they are, which is enough for element text.
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

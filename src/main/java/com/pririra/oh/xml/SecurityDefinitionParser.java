/*
 * Builds the security.definition request for one security key and reads the reply into a
 * SecurityDefinition with its underlyings. The key is escaped as element text. The reply is read
 * twice through one XmlParser, first for the definition and then for its
 * SecurityDefinitionUnderlying entries.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.SecurityDefinition;
import com.pririra.oh.model.SecurityDefinitionUnderlying;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SecurityDefinitionParser {
    public static String requestXml(Account account, String key) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='security.definition'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        // Here interface precedes securityKey, whereas the other requests in this package put
        // interface last.
        xml.append(String.format("<securityKey>%s</securityKey>", escapeXml(key)));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static SecurityDefinition parseResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        // The definition must be read first because the underlyings are attached to it; if
        // parseObject returned null, setUnderlyings would throw NullPointerException.
        SecurityDefinition def = (SecurityDefinition) parser.parseObject(SecurityDefinition.class, "data");
        List<SecurityDefinitionUnderlying> underlyings = (List<SecurityDefinitionUnderlying>) parser.parseList(
                SecurityDefinitionUnderlying.class, "data", null);
        def.setUnderlyings(underlyings);
        return def;
    }

    // escapes markup characters for use as element text
    private static String escapeXml(String text) {
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

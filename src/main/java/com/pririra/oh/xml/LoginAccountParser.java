/*
 * Builds the auth.login request from a user name and password and reads the reply into an Account.
 * The request takes its expiration interval from the configuration, escapes the user name as
 * element text and wraps the password in a CDATA section. The reply parser fills the Account
 * through XmlParser, then sets three agreement flags by searching the raw reply text.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.utils.Configuration;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LoginAccountParser {

	public static String requestXml(String username, String password) {
		String passwordTimeout = Configuration.getInstance().getDefaultRequiredPassword();
		// Example: a configured value of "30 min" becomes "30", so only digits reach
		// expirationInterval.
		passwordTimeout = passwordTimeout.replaceAll("\\D", ""); // strip non digits
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<EZMessage action='auth.login'>"));
		xml.append(String.format("<data>"));
		xml.append(String.format("<userName>%s</userName>", escapeXml(username)));
		xml.append(String.format("<password><![CDATA[%s]]></password>", escapeCdata(password)));
        xml.append(String.format("<organization>%s</organization>", "OPHOUSE,KERSHNER"));
		xml.append(String.format("<expirationInterval>%s</expirationInterval>", passwordTimeout));
		xml.append(String.format("<interface>ANDROID</interface>"));
		xml.append(String.format("</data>"));
		xml.append(String.format("</EZMessage>"));
		return xml.toString();
	}

	public static Account parseResponseXml(String rsp) 
			throws IOException, ParserConfigurationException, SAXException {
		XmlParser parser = new XmlParser(rsp);
		Account act = (Account) parser.parseObject(Account.class, "data");
        // The flags come from plain substring search, so each matches only when the attribute
        // follows the element name exactly as agree="true" with double quotes.
        act.setNyse(rsp.indexOf("<nyse agree=\"true\"") != -1);
        act.setNasdaq(rsp.indexOf("<nasdaq agree=\"true\"") !=-1);
        act.setOpera(rsp.indexOf("<opera agree=\"true\"") !=-1);
		return act;
	}

	// escapes markup characters for use as element text
	private static String escapeXml(String text) {
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// splits any CDATA terminator so the text stays inside the section
	private static String escapeCdata(String text) {
		if (text == null) return null;
		// Example: a]]>b becomes a]]]]><![CDATA[>b, which an XML parser reads back as a]]>b across
		// two adjacent sections.
		return text.replace("]]>", "]]]]><![CDATA[>");
	}
}

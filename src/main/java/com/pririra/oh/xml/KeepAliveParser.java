/*
 * Builds the auth.keepAlive request for one account, sending its auth token and account id in a
 * fixed data block; the class only builds the request.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;

public class KeepAliveParser {

	public static String requestXml(Account account) {
		// A null account is rejected with IllegalArgumentException before any text is built.
		if (account == null) throw new IllegalArgumentException("account not specified");
		StringBuilder xml = new StringBuilder();
		xml.append(
				String.format("<EZMessage action='auth.keepAlive'>", account.getAuthToken()));
		xml.append(String.format("<data>"));
		xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
		xml.append(String.format("<account>%d</account>", account.getAccountId()));
		// The symbol element is a fixed literal here, not taken from the account.
		xml.append(String.format("<symbol>F</symbol>"));
		xml.append(String.format("<interface>ANDROID</interface>"));
		xml.append(String.format("</data>"));
		xml.append(String.format("</EZMessage>"));
		return xml.toString();
	}
}

/*
 * Builds and parses three message-centre exchanges for an account: the message count, one page of
 * the message list, and a single message body. Each create method writes the auth token and
 * account id plus its own fields into a data block under its own action, and the matching parse
 * method reads the reply with a new XmlParser. The list reply is read twice from the same parser,
 * once for the list header and once for the Message entries, which are then attached to that
 * header.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.Message;
import com.pririra.oh.model.MessageCountResponse;
import com.pririra.oh.model.MessageList;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MessageParser {

    // xml and parsing for message count

    public static String createCountRequestXml(final Account account) {
        StringBuilder xml = new StringBuilder();
        // A null account throws NullPointerException at getAuthToken.
        xml.append(String.format("<EZMessage action='messagecenter.messageCount'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static MessageCountResponse parseCountResponseXml(String rsp) throws IOException,
            ParserConfigurationException, SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (MessageCountResponse) parser.parseObject(MessageCountResponse.class,"data");
    }

    // xml and parsing for message list

    public static String createListRequestXml(final Account account, final int page, final int size) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='messagecenter.messageList'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        // page and size are written as given with %d; for page 2 and size 20 the block carries
        // <page>2</page><size>20</size>.
        xml.append(String.format("<page>%d</page>", page));
        xml.append(String.format("<size>%d</size>", size));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static MessageList parseListResponseXml(String rsp) throws ParserConfigurationException, SAXException,
            IOException {
        XmlParser parser = new XmlParser(rsp);
        // The header is parsed first so setMessages has an object to attach to; the list pass then
        // gets null as the third argument to parseList, where positions and accounts pass an
        // element name.
        MessageList list = (MessageList)parser.parseObject(MessageList.class, "data");
        list.setMessages((List<Message>) parser.parseList(Message.class, "data", null)); // second pass for Message elements
        return list;
    }

    // xml and parsing for single message

    public static String createBodyRequestXml(final Account account, int msgId) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='messagecenter.messageBody'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<msgId>%d</msgId>", msgId));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static Message parseBodyResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        // The body reply is read into the same Message type that the list entries use.
        return (Message) parser.parseObject(Message.class,"data");
    }
}

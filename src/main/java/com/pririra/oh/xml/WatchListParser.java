/*
 * Builds and parses the watchlist requests: create, delete, list all, fetch quotes for one list,
 * and add or remove a single symbol. Create, add and remove all send a watchlist.save message and
 * share parseIdResponseXml, which reads the reply's data element into a WatchList. Add and remove
 * go through addRemoveRequestXml, which reads the list's id, name, item count and items. The list
 * and quotes parsers drop entries whose id is 0 or whose symbol is null.
 */
package com.pririra.oh.xml;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.DeleteWatchlistResponse;
import com.pririra.oh.model.WatchItem;
import com.pririra.oh.model.WatchList;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WatchListParser {

    public static String createRequestXmlWithAccount(Account account, String newName) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='watchlist.save'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        // Only a name is sent, with no id, which is what separates this create request from the
        // save written by addRemoveRequestXml.
        xml.append(String.format("<name>%s</name>", escapeXml(newName)));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static WatchList parseCreateResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        // Create, add and remove replies are all read the same way, so they share one reader that
        // returns the WatchList from the data element.
        return parseIdResponseXml(rsp);
    }

    public static String deleteWatchlistRequestXml(Account account, WatchList watchlist) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='watchlist.delete'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        // The list is identified only by its id; its name and items are not sent.
        xml.append(String.format("<id>%d</id>", watchlist.getId()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static DeleteWatchlistResponse parseDeleteWatchlistResponseXml(String rsp) throws IOException, ParserConfigurationException, SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (DeleteWatchlistResponse) parser.parseObject(DeleteWatchlistResponse.class,"data");
    }

    public static String quotesRequestXml(Account account, WatchList watchlist) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='watchlist.watch'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<fundamentals>true</fundamentals>"));
        xml.append(String.format("<id>%d</id>", watchlist.getId()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static List<WatchItem> parseQuotesResponseXml(final String rsp) throws IOException,
            ParserConfigurationException, SAXException {
        XmlParser parser = new XmlParser(rsp);
        WatchList list = (WatchList) parser.parseObject(WatchList.class, "data");
        // An id of 0 on the reply's data element makes the method return null instead of a list,
        // so callers must handle both null and a possibly empty list.
        if (list.getId() != 0) {
            List<WatchItem> items = (List<WatchItem>)parser.parseList(WatchItem.class, "data", "id");
            for (Iterator<WatchItem> iterator = items.iterator(); iterator.hasNext();) {
                WatchItem item = iterator.next();
                // Items without a symbol are removed through the iterator, which avoids
                // ConcurrentModificationException but needs parseList to return a list that
                // supports remove.
                if (null == item.getSymbol()) {
                    iterator.remove();
                }
            }
            return items;
        }
        return null;
    }

    public static String listRequestXml(Account account) {
        StringBuilder xml = new StringBuilder();
        xml.append(String.format("<EZMessage action='watchlist.list'>", account.getAuthToken()));
        xml.append(String.format("<data>"));
        xml.append(String.format("<authToken>%s</authToken>", account.getAuthToken()));
        xml.append(String.format("<account>%d</account>", account.getAccountId()));
        xml.append(String.format("<interface>ANDROID</interface>"));
        xml.append(String.format("</data>"));
        xml.append(String.format("</EZMessage>"));
        return xml.toString();
    }

    public static List<WatchList> parseListResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        List<WatchList> items = (List<WatchList>) parser.parseList(WatchList.class, "data", "id");
        // filter out watchlists with id 0
        for (Iterator<WatchList> iterator = items.iterator(); iterator.hasNext();) {
            WatchList watchList = iterator.next();
            // Example: if the parsed entries have ids 5, 0 and 7, the returned list holds the two
            // with ids 5 and 7, in that order.
            if (watchList.getId() == 0) {
                iterator.remove();
            }
        }
        return items;
    }

    public static String addRequestXml(Account account, final String symbol, WatchList watchlist) {
        // Passing the symbol as newSymbol and null as oldSymbol makes addRemoveRequestXml write
        // only the addItems block.
        return addRemoveRequestXml(account, symbol, null, watchlist);
    }

    public static WatchList parseAddResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        return parseIdResponseXml(rsp);
    }

    public static String removeRequestXml(Account account, final String symbol, WatchList watchlist) {
        // The mirror of addRequestXml: the symbol goes in the oldSymbol slot, so only the
        // removeItems block is written.
        return addRemoveRequestXml(account, null, symbol, watchlist);
    }

    public static WatchList parseRemoveResponseXml(String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        return parseIdResponseXml(rsp);
    }

    /**
     * Shared implementation to construct the xml request to add or remove a security-key from the specified watchlist.
     * 
     * @param account
     * @param newSymbol symbol to add to list, or null if removing a symbol
     * @param oldSymbol symbol to remove from list, or null if adding a symbol
     * @param watchlist
     * @return string containing an xml request
     */
    private static String addRemoveRequestXml(Account account, final String newSymbol, final String oldSymbol,
            WatchList watchlist) {
        // A null watchlist is not checked here and throws NullPointerException at getId below.
        if (null == account) throw new IllegalArgumentException("account is null");
        StringBuilder xml = new StringBuilder();
        // The header, id and name go out in one format call; the name is escaped while the auth
        // token is inserted as it is.
        xml.append(
                String.format(
                        "<EZMessage action='watchlist.save'><data><authToken>%s</authToken><account>%d</account><id>%d</id><name>%s</name>",
                        account.getAuthToken(), account.getAccountId(), watchlist.getId(), escapeXml(watchlist.getName())));
        // With both symbols non-null, both blocks would be written, add first and then remove;
        // with both null, the message saves the name with no item changes.
        if (newSymbol != null) {
            xml.append("<addItems>true</addItems>");
            // The new item's index is the current item count, so it goes at the end: a list with 3
            // items gets index 3.
            xml.append(String.format("<watchItems><index>%d</index><securityKey>%s:::S</securityKey></watchItems>",
                    watchlist.getNumWatchItems() == 0 ? 0 : watchlist.getNumWatchItems(), escapeXml(newSymbol)));

        }
        if (oldSymbol != null) {
            // The existing item is looked up so its own index can be sent; if no item matches,
            // index 0 is sent.
            WatchItem item = watchlist.lookupWatchItem(oldSymbol);
            xml.append("<removeItems>true</removeItems>");
            xml.append(String.format("<watchItems><index>%d</index><securityKey>%s:::S</securityKey></watchItems>",
                    item == null ? 0 : item.getIndex(), escapeXml(oldSymbol)));
        }
        xml.append("</data></EZMessage>");
        return xml.toString();
    }

    private static WatchList parseIdResponseXml(final String rsp) throws IOException, ParserConfigurationException,
            SAXException {
        XmlParser parser = new XmlParser(rsp);
        return (WatchList) parser.parseObject(WatchList.class, "data");
    }

    // escapes markup characters for use as element text
    private static String escapeXml(String text) {
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}

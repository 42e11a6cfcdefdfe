/*
 * Shared helpers for order-style message exchanges. request builds the outgoing message text for
 * an order, and subclasses pass their own action name so that different calls share one layout.
 * checkErrors looks through a reply for an errors member and turns its contents into exceptions.
 * It returns normally only when that member is absent.
 */
package com.pririra.oh.json;

import com.pririra.oh.model.AccessLockedException;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.TimeoutException;
import com.pririra.oh.service.ServiceException;
import com.pririra.oh.xml.AccessDeniedException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseOrderRequestParser {
    /**
     * Markers looked for in error values: a value must equal DENIED exactly, while LOCKED and
     * TIMEOUT need only appear somewhere inside it.
     */
    private static final String LOCKED = "too many login attempts";
    private static final String DENIED = "denied";
    private static final String TIMEOUT = "timeout";
    private final static String ERRORS = "\"errors\":";

    /**
     * Finds the errors value by plain text search, at any nesting depth. It parses the value as
     * either one object or an array of objects and collects every key and value into a map. The
     * result is always a thrown exception: a specific one from addErrorsFor, or otherwise a
     * ServiceException with code 500.
     */
    static void checkErrors(String rsp) throws JSONException, ServiceException {
        int start = rsp.indexOf(ERRORS);
        if (start != -1) {
            Map<String, String> errors = new HashMap<String, String>();
            start += ERRORS.length();
            // Parses only the text from the opening brace to the first closing brace after it, so
            // the errors object is expected to contain no nested objects.
            if (rsp.charAt(start) == '{') {
                int end = rsp.indexOf("}", start);
                JSONObject obj = new JSONObject(rsp.substring(start, end + 1));
                addErrorsFor(obj, errors);
            }
            else if (rsp.charAt(start) == '[') {
                int end = rsp.indexOf("]", start);
                JSONArray arr = new JSONArray(rsp.substring(start, end + 1));
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    addErrorsFor(obj, errors);
                }
            }
            // The outer loop over ERROR_KEYS sets the priority. For example, with errors {a:'',
            // b:'msg'} and both keys listed, a is skipped because it is empty, and msg becomes the
            // message.
            for (String k : JsonParser.ERROR_KEYS) {
                for (Map.Entry<String, String> e : errors.entrySet()) {
                    if (k.equals(e.getKey())) {
                        if (e.getValue() != null && e.getValue().length() > 0) {
                            throw new ServiceException(e.getValue(), 500);
                        }
                    }
                }
            }
            // Reached when no priority key has a non-empty value. An empty errors object, or a
            // value that is neither an object nor an array, gives the message {}.
            throw new ServiceException(errors.toString(), 500);
        }
    }

    /**
     * Copies each key of obj into map and checks each value as it goes. The first value that
     * equals denied, or contains the lock or timeout marker, throws at once, so keys after it are
     * never recorded.
     */
    private static void addErrorsFor(JSONObject obj, Map<String, String> map) throws JSONException {
        JSONArray names = obj.names();
        // names() is null for an empty object
        for (int i = 0; names != null && i < names.length(); ++i) {
            String key = names.getString(i);
            String value = obj.getString(key);
            map.put(key, value);
            if (value.equals(DENIED)) {
                throw new AccessDeniedException("Invalid username/password combination");
            }
            if (value.contains(LOCKED)) {
                throw new AccessLockedException();
            }
            if (value.contains(TIMEOUT)) {
                throw new TimeoutException();
            }
        }
    }

    /**
     * Returns the order message for the given action name. It fills in credentials, order
     * identity, subtype, price type and time in force, price, routing and then one entry per leg,
     * and finally closes the legs array, the order, data and EZMessage objects, and the outer
     * object.
     */
    static String request(Account account, OrderCreateRequest request, String type) {
        StringBuilder json = new StringBuilder();
        json.append(String.format("{'EZMessage':{'action':'%s','data':{\"interface\":\"ANDROID\",", type));
        json.append(String.format("'authToken':'%s',", account.getAuthToken()));
        json.append(String.format("'account':'%d',", account.getAccountId()));
        json.append("'order':{'order_type':'regular',");
        // A non-zero order id marks a change to an existing order; zero sends a new order, written
        // as order_id false.
        if (request.getOrderId() != 0) {
            json.append(String.format("'modify_order':true,'order_id':%d,'m_order_id':1,", request.getOrderId()));
        }
        else {
            json.append("'order_id':false,'m_order_id':1,");
        }
        // basic vs spread.  matters.
        if (request.getLegs().size() > 1) {
            // Two or more legs are sent as a spread; one leg, or an empty leg list, is sent as
            // single.
            json.append("'order_subtype':'spread',");
        }
        else {
            json.append("'order_subtype':'single',");
        }

        // get price
        double price = request.getPrice();
        // The price starts as the request's price and is overridden in two cases. limit_zero,
        // matched case-sensitively here, sends 0. Any market order, buy or sell, takes
        // costHelper.marketAskValue(false).
        if ("limit_zero".equals(request.getPriceType())) {
            // XXX seems like we'll have to do something special for this.
            // something's off.  i'd think you would want to do ask - $1 for a buy
            price = 0;
        }
        else if (request.isBuy() && request.isMarketOrder()) {
            // market order to a buy goes to the ask price to make it more likely to execute.
            price = request.costHelper.marketAskValue(false);
        }
        else if (!request.isBuy() && request.isMarketOrder()) {
            // market order to a sell goes to the ask price to make it more likely to execute.
            price = request.costHelper.marketAskValue(false);
        }

        // Special price types are translated, ignoring case, into a base price type plus a time in
        // force. For example, loo becomes limit with at_the_opening, and net_debit, net_credit and
        // limit_zero all become day limits.
        if ("loo".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "limit"));
            json.append(String.format("'time_in_force':'%s',", "at_the_opening"));
        }
        else if ("loc".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "limit"));
            json.append(String.format("'time_in_force':'%s',", "at_the_close"));
        }
        else if ("moo".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "market"));
            json.append(String.format("'time_in_force':'%s',", "at_the_opening"));
        }
        else if ("moc".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "market"));
            json.append(String.format("'time_in_force':'%s',", "at_the_close"));
        }
        else if ("net_debit".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "limit"));
            json.append(String.format("'time_in_force':'%s',", "day"));
        }
        else if ("net_credit".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "limit"));
            json.append(String.format("'time_in_force':'%s',", "day"));
        }
        else if ("limit_zero".equalsIgnoreCase(request.getPriceType())) {
            json.append(String.format("'price_type':'%s',", "limit"));
            json.append(String.format("'time_in_force':'%s',", "day"));
        }
        else {
            // Any other price type is passed through with the request's own time in force. Both
            // must be non-null, or a RuntimeException stops the build.
            if (request.getPriceType() == null) {
                throw new RuntimeException("price-type is null in " + request);
            }
            json.append(String.format("'price_type':'%s',", request.getPriceType()));
            if (request.getTimeInForce() == null) {
                throw new RuntimeException("duration-type is null in " + request);
            }
            json.append(String.format("'time_in_force':'%s',", request.getTimeInForce()));
        }
        json.append(String.format("'alias':'(%s) Order',", request.getSymbol()));

        // go ahead and negative it out
        if ("net_credit".equalsIgnoreCase(request.getPriceType())) {
            // Credit prices are sent negated with two decimals, so 1.25 becomes '-1.25'. Other
            // types are only rounded, so 1.234 is sent as '1.23'.
            json.append(String.format("'price':'%.2f',", price * -1.0));
        }
        else {
            json.append(String.format("'price':'%.2f',", price));
        }

        // stop price is oddly named
        if ("stop_limit".equalsIgnoreCase(request.getPriceType())) {
            // stop_limit sends the separate stop price, and only when it is non-zero. Plain stop
            // sends the main price again as stop_price, also only when it is non-zero.
            if (request.getStopPrice() != 0.0) {
                json.append(String.format("'stop_price':'%.2f',", request.getStopPrice()));
            }
        }
        else if ("stop".equalsIgnoreCase(request.getPriceType())) {
            if (request.getPrice() != 0.0) {
                json.append(String.format("'stop_price':'%.2f',", request.getPrice()));
            }
        }

        json.append(String.format("'underlying_stock_symbol':'%s',", request.getSymbol()));
        json.append(String.format("'allOrNone':%s,", request.isAllOrNone() ? "true" : "false"));
        // source
        json.append(String.format("'source':'%s',", request.getSource()));
        json.append(String.format("'client_id':'%s',", request.getClientId()));
        json.append(String.format("'preferred_destination':'%s',", request.getExchange()));

        json.append("'legs':[");
        int i = 0;
        for (OrderCreateLeg leg : request.getLegs()) {
            if (i > 0) {
                json.append(",");
            }
            json.append(String.format("{'index':%d,", i));
            json.append(String.format("'side':'%s',", leg.getSide()));
            json.append(String.format("'security_type':'%s',", leg.getSecurityType()));
            // Each leg's quantity is multiplied by the spread count: with 3 spreads, a leg of
            // quantity 2 is sent as 6.
            json.append(String.format("'quantity':%d,", leg.getQuantity() * request.getNumSpreads()));
            json.append(String.format("'key':'%s',", leg.getSecurityKey()));
            json.append(String.format("'multiplier':'%s',", leg.getMultiplier()));
            json.append(String.format("'position_type':'%s',", leg.getPosType()));
            json.append("}");
            ++i;
        }
        json.append("]}}}}"); // ideally should use a library to build this
        return json.toString();
    }

}

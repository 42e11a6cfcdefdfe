/*
 * Builds a margin-check request for an order through the shared order-request builder, using the
 * action name account.margin.json. It parses the EZMessage object in the reply into an
 * AccountMargin.
 */
package com.pririra.oh.json;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.OrderCreateRequest;

import java.io.IOException;

import org.json.JSONException;

public class AccountMarginParser extends BaseOrderRequestParser {

    public static String requestJson(Account account, OrderCreateRequest request) {
        return request(account, request, "account.margin.json");
    }

    public static AccountMargin parseResponseJson(String rsp) throws IOException, JSONException {
        JsonParser parser = new JsonParser(rsp);
        return (AccountMargin) parser.parseObject(AccountMargin.class, "EZMessage");
    }

}

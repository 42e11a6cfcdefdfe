package com.pririra.oh.model;

/**
 * The kind of leg a trade adds to the order ticket.
 */
public enum TradeType {
    BUY_STOCK, SELL_STOCK, BUY_CALL, SELL_CALL, BUY_PUT, SELL_PUT
}

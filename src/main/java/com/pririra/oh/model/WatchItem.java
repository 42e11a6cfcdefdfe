/*
 * Holds one watch list row's symbol, name and prices; toQuote copies them into a Quote, so code
 * that takes quotes can show the row.
 */
package com.pririra.oh.model;

/**
 * One symbol of a watch list with its quote.
 */
public class WatchItem {
    private long id;
    private String symbol;
    private int index;
    private String companyName;
    private double last;
    private double change;
    private double changePercent;
    private double bid;
    private double ask;

    public String getSymbol() { return symbol; }
    public int getIndex() { return index; }
    public String getCompanyName() { return companyName; }
    public double getLast() { return last; }
    public double getChange() { return change; }
    public double getChangePercent() { return changePercent; }
    public double getBid() { return bid; }
    public double getAsk() { return ask; }

    /**
     * Copies only the symbol, name and prices: id and index are left behind, and the company name
     * becomes the quote's short description.
     */
    public Quote toQuote() {
        Quote q = new Quote();
        q.setSymbol(symbol);
        q.setShortDescription(companyName);
        q.setLast(last);
        q.setChange(change);
        q.setChangePercent(changePercent);
        q.setBid(bid);
        q.setAsk(ask);
        return q;
    }

    @Override
    public String toString() {
        return "WatchItem [id=" + id + ", symbol=" + symbol + ", index=" + index + ", last=" + last + "]";
    }
}

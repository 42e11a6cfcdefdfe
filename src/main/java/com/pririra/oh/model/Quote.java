/*
 * Holds one symbol's quote snapshot (prices, sizes, volume, fundamentals, dividend and earnings
 * flags, extended-hours figures) together with per-account position data, as a Java-serializable
 * bean with plain getters and setters. Most methods only read or write one field. The ones with
 * logic are calculateChange, which derives change and changePercent from the close prices when
 * marketClosed is set, and the position lookups, which search positionsCount by a string key.
 * Equality and hashing use the symbol alone, so quotes for the same symbol collapse in hash-based
 * collections whatever their prices. Callers must set marketClosed, session, last, extClose and
 * prevClose before calling calculateChange, since it reads them and overwrites change and
 * changePercent.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.List;

public class Quote implements Serializable {
    /**
     * Fixed at 1, so Java serialization does not reject a stream because the field list differs;
     * fields missing from the stream are read back as 0, false or null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sole input to equals and hashCode, and the prefix of the key positionCountForStock builds;
     * may be null, which equals treats as matching only another null symbol.
     */
    private String symbol;
    private String symbolType;
    private String shortDescription;
    /**
     * dividendAmount and divAmount are separate fields with their own accessors; nothing in this
     * class copies one into the other.
     */
    private double dividendYield;
    private double dividendAmount;
    private double eps;
    private double peRatio;
    private double week52high;
    private double week52low;
    private double week52performance;
    private double day21movingAvg;
    private double day50movingAvg;
    private double day200movingAvg;
    private long sharesOutstanding;
    private double marketCap;
    private double beta;
    private String industryName;
    /**
     * isExchangeDelayed and delay are independent flags; each has its own setter and neither is
     * derived from the other.
     */
    private boolean isExchangeDelayed;
    private boolean delay;
    private String delayMessage;
    private String pinkDelayMessage;
    private boolean isEasyToBorrow;
    private String longDescription;
    /**
     * Taken as the session close by calculateChange when session is exactly "open".
     */
    private double last;
    private double low;
    private double high;
    private double bid;
    private double ask;
    private double open;
    /**
     * change and changePercent are stored as set, but calculateChange overwrites both whenever
     * marketClosed is true.
     */
    private double change;
    private double changePercent;
    private long avg10dayVolume;
    private long volume;
    private long bidSize;
    private long askSize;
    /**
     * Baseline for calculateChange; a prevClose of 0 makes changePercent infinite, or NaN when
     * change is also 0, since the division is done in double.
     */
    private double prevClose;
    private String exchange;
    private double pbRatio;
    /**
     * Compared with "open" case-sensitively in calculateChange; null or any other text selects
     * extClose.
     */
    private String session;
    private double extChangeAmount;
    private double extChangePercent;
    private String extChangeTime;
    /**
     * Only when this is true does calculateChange recompute anything.
     */
    private boolean marketClosed;
    private long accountId;

    private double divAmount;
    private boolean hasDividends;
    private boolean divConfirm;
    private boolean hasEarnings;
    private boolean earningsConfirm;
    private double todayClose;
    /**
     * Used as the session close by calculateChange unless session is "open".
     */
    private double extClose;

    private double netDelta;
    private double positionValue;
    /**
     * Searched by positionCountForOptionKey; null and empty are both read as no positions.
     */
    private List<PositionCount> positionsCount;

    /**
     * Because the field is named isEasyToBorrow, this getter and setEasyToBorrow form the
     * JavaBeans property easyToBorrow rather than isEasyToBorrow.
     */
    public boolean isEasyToBorrow() { return isEasyToBorrow; }
    public boolean isDelay() { return delay; }
    public double getExtChangeAmount() { return extChangeAmount; }
    public long getVolume() { return volume; }
    public double getAsk() { return ask; }
    public double getOpen() { return open; }
    public String getPinkDelayMessage() { return pinkDelayMessage; }
    public String getLongDescription() { return longDescription; }
    public double getPrevClose() { return prevClose; }
    public double getLow() { return low; }
    public double getLast() { return last; }
    public double getExtClose() { return extClose; }
    public String getExtChangeTime() { return extChangeTime; }
    public double getHigh() { return high; }
    public double getTodayClose() { return todayClose; }
    public long getAskSize() { return askSize; }
    public double getExtChangePercent() { return extChangePercent; }
    public String getSymbol() { return symbol; }
    public String getSymbolType() { return symbolType; }
    public String getShortDescription() { return shortDescription; }
    public boolean isExchangeDelayed() { return isExchangeDelayed; }
    public long getBidSize() { return bidSize; }
    public boolean isMarketClosed() { return marketClosed; }
    public double getBid() { return bid; }

    /**
     * ishasDividends and isHasDividends both return hasDividends, which only setHasDividends
     * writes.
     */
    public boolean ishasDividends() { return hasDividends; }
    public boolean isDivConfirm() { return divConfirm; }
    /**
     * Returns the same field as isHasEarnings.
     */
    public boolean ishasEarnings() { return hasEarnings; }
    public boolean isEarningsConfirm() { return earningsConfirm; }

    public double getChange() { return change; }
    public double getChangePercent() { return changePercent; }
    public double getBeta() { return beta; }
    public double getDivAmount() { return divAmount; }
    public double getDividendAmount() { return dividendAmount; }
    public double getDividendYield() { return dividendYield; }
    public String getIndustryName() { return industryName; }
    public long getAvg10dayVolume() { return avg10dayVolume; }
    public double getWeek52high() { return week52high; }
    public double getWeek52low() { return week52low; }
    public double getPeRatio() { return peRatio; }
    public double getEps() { return eps; }
    public String getExchange() { return exchange; }
    public double getWeek52performance() { return week52performance; }
    public double getDay21movingAvg() { return day21movingAvg; }
    public double getDay50movingAvg() { return day50movingAvg; }
    public double getDay200movingAvg() { return day200movingAvg; }
    public double getPbRatio() { return pbRatio; }
    public long getSharesOutstanding() { return sharesOutstanding; }
    public double getMarketCap() { return marketCap; }
    public String getDelayMessage() { return delayMessage; }
    public long getAccountId() { return accountId; }
    public double getNetDelta() { return netDelta; }
    public String getSession() { return session; }


    // useful for mutable session data for UI
    public void setNetDelta(double netDelta) { this.netDelta = netDelta; }
    public double getPositionValue() { return positionValue; }
    public void setPositionValue(double positionValue) { this.positionValue = positionValue; }
    /**
     * Returns the stored list itself, so changes made through it are seen by the position lookups.
     */
    public List<PositionCount> getPositionsCount() { return positionsCount; }
    /**
     * Keeps the given reference; null is allowed and makes every position lookup return 0.
     */
    public void setPositionsCount(List<PositionCount> positionsCount) { this.positionsCount = positionsCount; }

    public boolean isHasDividends() { return hasDividends; }
    public void setHasDividends(boolean hasDividends) { this.hasDividends = hasDividends; }

    public boolean isHasEarnings() { return hasEarnings; }
    public void setHasEarnings(boolean hasEarnings) { this.hasEarnings = hasEarnings; }

    /**
     * Writes the isEasyToBorrow field; the "is" prefix is dropped from the setter name, as with
     * setExchangeDelayed.
     */
    public void setEasyToBorrow(boolean isEasyToBorrow) { this.isEasyToBorrow = isEasyToBorrow; }
    public void setDelay(boolean delay) { this.delay = delay; }
    public void setExtChangeAmount(double extChangeAmount) { this.extChangeAmount = extChangeAmount; }
    public void setVolume(long volume) { this.volume = volume; }
    public void setAsk(double ask) { this.ask = ask; }
    public void setOpen(double open) { this.open = open; }
    public void setPinkDelayMessage(String pinkDelayMessage) { this.pinkDelayMessage = pinkDelayMessage; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public void setPrevClose(double prevClose) { this.prevClose = prevClose; }
    public void setLow(double low) { this.low = low; }
    public void setLast(double last) { this.last = last; }
    public void setExtClose(double extClose) { this.extClose = extClose; }
    public void setExtChangeTime(String extChangeTime) { this.extChangeTime = extChangeTime; }
    public void setHigh(double high) { this.high = high; }
    public void setTodayClose(double todayClose) { this.todayClose = todayClose; }
    public void setAskSize(long askSize) { this.askSize =  askSize; }
    public void setExtChangePercent(double extChangePercent) { this.extChangePercent = extChangePercent; }
    public void setSession(String session) { this.session = session; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setSymbolType(String symbolType) { this.symbolType = symbolType; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public void setExchangeDelayed(boolean isExchangeDelayed) { this.isExchangeDelayed = isExchangeDelayed; }
    public void setBidSize(long bidSize) { this.bidSize = bidSize; }
    public void setMarketClosed(boolean marketClosed) { this.marketClosed = marketClosed; }
    public void setBid(double bid) { this.bid = bid; }

    public void setDivConfirm(boolean divConfirm) { this.divConfirm = divConfirm; }
    public void setEarningsConfirm(boolean earningsConfirm) { this.earningsConfirm = earningsConfirm; }

    public void setChange(double change) { this.change = change; }
    public void setChangePercent(double changePercent) { this.changePercent = changePercent; }
    public void setBeta(double beta) { this.beta = beta; }
    public void setDivAmount(double divAmount) { this.divAmount = divAmount; }
    public void setDividendAmount(double dividendAmount) { this.dividendAmount = dividendAmount; }
    public void setDividendYield(double dividendYield) { this.dividendYield = dividendYield; }
    public void setIndustryName(String industryName) { this.industryName = industryName; }
    public void setAvg10dayVolume(long avg10dayVolume) { this.avg10dayVolume = avg10dayVolume; }
    public void setWeek52high(double week52high) { this.week52high = week52high; }
    public void setWeek52low(double week52low) { this.week52low = week52low; }
    public void setPeRatio(double peRatio) { this.peRatio = peRatio; }
    public void setEps(double eps) { this.eps = eps; }
    public void setExchange(String exchange) { this.exchange = exchange; }
    public void setWeek52performance(double week52performance) { this.week52performance = week52performance; }
    public void setDay21movingAvg(double day21movingAvg) { this.day21movingAvg = day21movingAvg; }
    public void setDay50movingAvg(double day50movingAvg) { this.day50movingAvg = day50movingAvg; }
    public void setDay200movingAvg(double day200movingAvg) { this.day200movingAvg = day200movingAvg; }
    public void setPbRatio(double pbRatio) { this.pbRatio = pbRatio; }
    public void setSharesOutstanding(long sharesOutstanding) { this.sharesOutstanding = sharesOutstanding; }
    public void setMarketCap(double marketCap) { this.marketCap = marketCap; }
    public void setDelayMessage(String delayMessage) { this.delayMessage = delayMessage; }
    public void setAccountId(long accountId) { this.accountId = accountId; }

    /**
     * Hashes only symbol, matching equals: 31 * 1 + symbol.hashCode(), or 31 when symbol is null,
     * so quotes for one symbol share a bucket whatever else differs.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
        return result;
    }

    /**
     * Two quotes are equal when their symbols are equal or both null; prices, account and position
     * data are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a plain Quote even
        // with the same symbol.
        if (getClass() != obj.getClass())
            return false;
        Quote other = (Quote) obj;
        if (symbol == null) {
            if (other.symbol != null)
                return false;
        } else if (!symbol.equals(other.symbol))
            return false;
        return true;
    }

    /**
     * Prints every instance field except session, including the full longDescription and the
     * positionsCount list through its own toString, so the text can be long.
     */
    @Override
    public String toString() {
        return "Quote [isEasyToBorrow=" + isEasyToBorrow + ", delay=" + delay +
                ", extChangeAmount=" + extChangeAmount + ", volume=" + volume +
                ", ask=" + ask + ", open=" + open + ", pinkDelayMessage=" + pinkDelayMessage +
                ", longDescription=" + longDescription + ", prevClose=" + prevClose + ", low=" + low +
                ", last=" + last + ", extClose=" + extClose + ", extChangeTime=" + extChangeTime +
                ", high=" + high + ", todayClose=" + todayClose + ", askSize=" + askSize +
                ", extChangePercent=" + extChangePercent + ", symbol=" + symbol + ", symbolType=" + symbolType +
                ", shortDescription=" + shortDescription + ", isExchangeDelayed=" + isExchangeDelayed +
                ", bidSize=" + bidSize + ", marketClosed=" + marketClosed + ", bid=" + bid +
                ", hasDividends=" + hasDividends + ", divConfirm=" + divConfirm + ", hasEarnings=" + hasEarnings +
                ", earningsConfirm=" + earningsConfirm + ", change=" + change + ", changePercent=" + changePercent +
                ", beta=" + beta + ", divAmount=" + divAmount + ", dividendAmount=" + dividendAmount +
                ", dividendYield=" + dividendYield + ", industryName=" + industryName + ", avg10dayVolume=" + avg10dayVolume +
                ", week52high=" + week52high + ", week52low=" + week52low + ", peRatio=" + peRatio +
                ", eps=" + eps + ", exchange=" + exchange + ", week52performance=" + week52performance +
                ", day21movingAvg=" + day21movingAvg + ", day50movingAvg=" + day50movingAvg +
                ", day200movingAvg=" + day200movingAvg + ", pbRatio=" + pbRatio + ", sharesOutstanding=" + sharesOutstanding +
                ", marketCap=" + marketCap + ", delayMessage=" + delayMessage + ", accountId=" + accountId +
                ", netDelta=" + netDelta + ", positionValue=" + positionValue + ", positionsCount=" + positionsCount + "]";
    }

    /**
     * Recomputes change and changePercent from stored values when marketClosed is true and leaves
     * them untouched otherwise; it returns nothing and must run after the close prices and session
     * are set.
     */
    public void calculateChange() {
        if(marketClosed) {
            // during the open session the last trade is the close, otherwise the extended close
            double sessionClose = (session != null && session.equals("open")) ? last : extClose;
            change = sessionClose - prevClose;
            // The percent is in points: with session "open", last 52 and prevClose 50, change is 2
            // and changePercent is 2 * 100 / 50 = 4.
            changePercent = (change * 100) / prevClose;
        }
    }

    /**
     * Builds the stock key by appending ":::S" to the symbol, e.g. "ABC:::S" for ABC; a null
     * symbol gives "null:::S" through string concatenation.
     */
    public int positionCountForStock() {
        String key = symbol + ":::S";
        return positionCountForOptionKey(key);
    }
    /**
     * Returns the getP() of the first entry whose getSh() equals key, so with duplicate keys only
     * the first counts; key must not be null, as key.equals is called on it.
     */
    public int positionCountForOptionKey(String key) {
        if(positionsCount ==null || positionsCount.size()==0) return 0;
        for (PositionCount pc : positionsCount) {
            if(key.equals(pc.getSh())) {
                return pc.getP();
            }
        }

        // No entry matched, so the count is 0, the same as for a missing or empty list.
        return 0;
    }

}

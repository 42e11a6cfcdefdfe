/*
 * Represents one expiration series: its numeric expiration day, month and year, its date and
 * series text, and the items belonging to it. Equality and hashing use the series text. compareTo
 * orders by year, then month, then day, and on a tie puts "*"-marked series after unmarked ones.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesInfo implements Serializable, Comparable<SeriesInfo> {
    private static final long serialVersionUID = 1L;
    /**
     * -1 marks a date part as unset; an unset part sorts before any real value in compareTo.
     */
    private int expMonth = -1;
    private int expYear = -1;
    private int expDay = -1;
    private String expDate;
    private String series;
    /**
     * Starts as an empty list so addItem works at once; setItems can replace it, and toString then
     * needs it to be non-null.
     */
    private List<SeriesInfoItem> items = new ArrayList<SeriesInfoItem>();
    
    /**
     * Checks only expDate and series; the numeric expiration parts may still be -1.
     */
    public boolean hasData() {
    	return (expDate != null && series != null);
    }
    
    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public int getExpDay() {
        return expDay;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getSeries() {
        return series;
    }
    
    /**
     * Returns the same text as getSeries.
     */
    public String getSeriesDisplayName() {
        return series;
    }

    public List<SeriesInfoItem> getItems() {
        return items;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    public void setExpDay(int expDay) {
        this.expDay = expDay;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setSeries(String series) {
        this.series = series;
    }
    
    public void addItem(SeriesInfoItem item) {
        items.add(item);
    }
    
    public void setItems(List<SeriesInfoItem> items) {
        this.items = items;
    }
    
    /**
     * The hash uses series only: 31 + series.hashCode(), or 31 for null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((series == null) ? 0 : series.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SeriesInfo other = (SeriesInfo) obj;
        if (series == null) {
            if (other.series != null)
                return false;
        } else if (!series.equals(other.series))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SeriesInfo [expMonth=" + expMonth + ", expYear=" + expYear + ", expDay=" + expDay +", expDate=" + expDate+ ", series=" + series
                + ", items=" + items.size() + ":" + items + "]";
    }
    
    /**
     * Compares year first, then month: with equal years, months 3 and 6 give -1 for the month-3
     * series.
     */
    @Override
    public int compareTo(SeriesInfo another) {
        if (this.getExpYear() > another.getExpYear()) {
            return 1;
        } else if (this.getExpYear() < another.getExpYear()) {
            return -1;
        } else {
            if (this.getExpMonth() > another.getExpMonth()) {
                return 1;
            } else if (this.getExpMonth() < another.getExpMonth()) {
                return -1;
            } else {
                // When year, month and day all match, the series text decides. A "*" counts only
                // at index 1 or later, since indexOf must be above 0. Two series that are both
                // marked or both unmarked compare as 0 even with different text, so a sorted set
                // keeps only one of them; getSeries must be non-null here.
                if (this.getExpDay() > another.getExpDay()) {
                    return 1;
                } else if (this.getExpDay() < another.getExpDay()) {
                    return -1;
                } else {
                    // series marked with "*" sort after unmarked ones on the same date
                    if (this.getSeries().indexOf("*") > 0 && another.getSeries().indexOf("*") > 0)
                        return 0;
                    else if (this.getSeries().indexOf("*") > 0)
                        return 1;
                    else if (another.getSeries().indexOf("*") > 0)
                        return -1;
                    else
                        return 0;
                }
            }
        }
    }
}

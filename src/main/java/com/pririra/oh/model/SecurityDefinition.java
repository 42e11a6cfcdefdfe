/*
 * Carries the descriptive data for one security (symbols, type, option root, expiration, strike,
 * contract figures and its underlyings) as a Java-serializable value with read-only accessors.
 * Only underlyings has a setter. The other private fields have no constructor or setter here, so
 * they are filled only by means that write fields directly, such as deserialization or reflection.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.List;

/**
 * Defines no equals or hashCode, so two definitions are equal only when they are the same object.
 */
public class SecurityDefinition implements Serializable {
    /**
     * Fixed UID keeps a serialized form readable when the field list differs; absent fields read
     * back as 0 or null.
     */
    private static final long serialVersionUID = 1L;
    
    private String securityKey;
    private String sortHint;
    private String symbol;
    private String optionSymbol;
    private String stockSymbol;
    private String securityType;
    private String optionRoot;
    private String expiration;
    /**
     * expiration and strike are kept as text, so any date or number handling is left to the
     * caller.
     */
    private String strike;
    private double spc;
    private String companyName;
    private String descriptionInfo;
    private String symbolModified;
    private String dateCreated;
    private String checksum;
    private String rootType;
    private String exerciseType;
    private double cash;
    private double multiplier;
    private double numUnderlying;
    private double strikeRatio;
    /**
     * Stays null unless deserialization fills it or setUnderlyings is called.
     */
    private List<SecurityDefinitionUnderlying> underlyings;
    
    
    public String getSecurityKey() {
        return securityKey;
    }
    public String getSortHint() {
        return sortHint;
    }
    public String getSymbol() {
        return symbol;
    }
    public String getOptionSymbol() {
        return optionSymbol;
    }
    public String getStockSymbol() {
        return stockSymbol;
    }
    public String getSecurityType() {
        return securityType;
    }
    public String getOptionRoot() {
        return optionRoot;
    }
    public String getExpiration() {
        return expiration;
    }
    public String getStrike() {
        return strike;
    }
    public double getSpc() {
        return spc;
    }
    public String getCompanyName() {
        return companyName;
    }
    public String getDescriptionInfo() {
        return descriptionInfo;
    }
    public String getSymbolModified() {
        return symbolModified;
    }
    public String getDateCreated() {
        return dateCreated;
    }
    public String getChecksum() {
        return checksum;
    }
    public String getRootType() {
        return rootType;
    }
    public String getExerciseType() {
        return exerciseType;
    }
    public double getCash() {
        return cash;
    }
    public double getMultiplier() {
        return multiplier;
    }
    public double getNumUnderlying() {
        return numUnderlying;
    }
    public double getStrikeRatio() {
        return strikeRatio;
    }
    /**
     * Returns the stored list itself, so edits by the caller change this definition.
     */
    public List<SecurityDefinitionUnderlying> getUnderlyings() {
        return underlyings;
    }
    
    /**
     * Includes every field, with underlyings rendered by the list's own toString.
     */
    @Override
    public String toString() {
        return "SecurityDefinition [securityKey=" + securityKey + ", sortHint=" + sortHint + ", symbol=" + symbol
                + ", optionSymbol=" + optionSymbol + ", stockSymbol=" + stockSymbol + ", securityType=" + securityType
                + ", optionRoot=" + optionRoot + ", expiration=" + expiration + ", strike=" + strike + ", spc=" + spc
                + ", companyName=" + companyName + ", descriptionInfo=" + descriptionInfo + ", symbolModified="
                + symbolModified + ", dateCreated=" + dateCreated + ", checksum=" + checksum + ", rootType=" + rootType
                + ", exerciseType=" + exerciseType + ", cash=" + cash + ", multiplier=" + multiplier + ", numUnderlying="
                + numUnderlying + ", strikeRatio=" + strikeRatio + ", underlyings=" + underlyings + "]";
    }
    
    /**
     * Stores the reference given, replacing any earlier list.
     */
    public void setUnderlyings(List<SecurityDefinitionUnderlying> underlyings) {
        this.underlyings = underlyings;
    }

    
}

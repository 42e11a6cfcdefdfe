package com.pririra.oh.model;

import java.io.Serializable;

/**
 * One deliverable of an option: the underlying symbol and the shares per contract.
 */
public class SecurityDefinitionUnderlying implements Serializable {
    private static final long serialVersionUID = 1L;
    private String symbol;
    private double spc;

    public String getSymbol() { return symbol; }
    public double getSpc() { return spc; }

    @Override
    public String toString() {
        return "SecurityDefinitionUnderlying [symbol=" + symbol + ", spc=" + spc + "]";
    }
}

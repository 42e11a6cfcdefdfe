/*
 * Holds a symbol's netDelta and positionValue as a read-only serializable pair; having no setters
 * or constructor, it is filled only by deserialization or reflection.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class SymbolNetDelta implements Serializable {
    private static final long serialVersionUID = 1L;
    private double netDelta;
    private double positionValue;

    public double getNetDelta() {
        return netDelta;
    }
    public double getPositionValue() {
        return positionValue;
    }

    @Override
    public String toString() {
        return "SymbolNetDelta [netDelta=" + netDelta + ", positionValue=" + positionValue + "]";
    }
}

/*
 * Holds one item of a series: its strikeId and the putAtMoney and callAtMoney values, which stay
 * -1 until their setters run.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class SeriesInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String strikeId;
    /**
     * -1 is the unset default for both ints, and toString prints it as is.
     */
    private int   putAtMoney  = -1;
    private int   callAtMoney = -1;
    
    public String getStrikeId() {
        return strikeId;
    }

    public int getPutAtMoney() {
        return putAtMoney;
    }

    public int getCallAtMoney() {
        return callAtMoney;
    }

    public void setStrikeId(String strikeId) {
        this.strikeId = strikeId;
    }

    public void setPutAtMoney(int putAtMoney) {
        this.putAtMoney = putAtMoney;
    }

    public void setCallAtMoney(int callAtMoney) {
        this.callAtMoney = callAtMoney;
    }

    @Override
    public String toString() {
        return "SeriesInfoItem [strikeId=" + strikeId + ", putAtMoney=" + putAtMoney + ", callAtMoney=" + callAtMoney + "]";
    }
    
}

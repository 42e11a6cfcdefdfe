/*
 * Event that carries the net delta computed for one symbol. The symbol string lets a listener
 * ignore updates for instruments it does not show.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.SymbolNetDelta;

public class SymbolNetDeltaEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private String symbol;
    SymbolNetDelta delta;
    
    public SymbolNetDeltaEvent(Object source, String symbol, SymbolNetDelta delta) {
        super(source);
        this.symbol = symbol;
        this.delta = delta;
    }
    
    public String getSymbol() {
        return symbol;
    }
    
    public SymbolNetDelta getDelta() {
        return delta;
    }
}

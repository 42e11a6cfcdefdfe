/*
 * Event that carries one OptionChain, stored as given and returned by getOptionChain.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.OptionChain;

public class OptionChainsEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    OptionChain optionChain;
    
    public OptionChainsEvent(Object source, OptionChain optionChain) {
        super(source);
        this.optionChain = optionChain;
    }
    
    public OptionChain getOptionChain() {
        return optionChain;
    }
}

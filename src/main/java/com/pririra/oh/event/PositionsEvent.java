/*
 * Event that carries a list of positions. The list reference is kept as passed, so listeners see
 * any later changes made to that same list.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Position;

import java.util.List;

public class PositionsEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private List<Position> positions;
    public PositionsEvent(Object source, List<Position> positions) {
        super(source);
        this.positions = positions;
    }
    public List<Position> getPositions() {
        return positions;
    }

}

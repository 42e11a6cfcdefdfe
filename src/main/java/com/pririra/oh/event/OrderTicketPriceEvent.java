/*
 * Event that signals a change to an order ticket's price and carries only the request. Its nested
 * Action enum is not stored on the event.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.OrderCreateRequest;

public class OrderTicketPriceEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private OrderCreateRequest request;

    public static enum Action {
        ADDED, REMOVED, UPDATED, CLEARED
    }

    public OrderTicketPriceEvent(Object source, OrderCreateRequest request) {
        super(source);
        this.request = request;
    }

    public OrderCreateRequest getOrderCreateRequest() {
        return request;
    }

}

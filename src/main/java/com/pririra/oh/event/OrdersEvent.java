/*
 * Carries the fetched order list; the list is stored as given, not copied, so listeners share it
 * with whoever built the event.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Order;

import java.util.List;

/**
 * Orders of the current account were fetched.
 */
public class OrdersEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private List<Order> orders;
    public OrdersEvent(Object source, List<Order> orders) {
        super(source);
        this.orders = orders;
    }
    public List<Order> getOrders() {
        return orders;
    }

}

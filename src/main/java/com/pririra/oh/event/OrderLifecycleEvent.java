/*
 * Event that reports a stage in an order's life: a free-form status string, the create request
 * that started the order, and the resulting Order. The constructor stores all three without
 * checks, so any of them may be null.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCreateRequest;

public class OrderLifecycleEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private String status;
    private OrderCreateRequest request;
    private Order order;

    public OrderLifecycleEvent(Object source, String status, OrderCreateRequest request, Order order) {
        super(source);
        this.status = status;
        this.request = request;
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public OrderCreateRequest getRequest() {
        return request;
    }

    public Order getOrder() {
        return order;
    }
}

/*
 * Event that describes a change to an order ticket. The action says whether a leg was added,
 * removed or updated, or whether the ticket was cleared. It also carries the ticket's request and
 * the leg affected.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;

public class OrderTicketEvent extends BaseEvent {
	
	private static final long serialVersionUID = 1L;
	
	public static enum Action {
		ADDED, REMOVED, UPDATED, CLEARED
	}

	private OrderCreateRequest request;
	private OrderCreateLeg leg;
	private Action action;

	public OrderTicketEvent(Object source, Action action,
			OrderCreateRequest request, OrderCreateLeg leg) {
		super(source);
		this.action = action;
		this.request = request;
		this.leg = leg;
	}

	public Action getAction() {
		return action;
	}

	public OrderCreateRequest getOrderCreateRequest() {
		return request;
	}

	public OrderCreateLeg getOrderCreateLeg() {
		return leg;
	}

	@Override
	public String toString() {
		return "OrderTicketEvent [request=" + request + ", action=" + action
				+ "]";
	}

}

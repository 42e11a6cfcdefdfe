/*
 * Builds order service requests as single-quoted JSON-like strings and turns the replies into
 * order model objects. Create and modify requests go through request() from
 * BaseOrderRequestParser; the other requests are assembled here with String.format. Replies are
 * read by the project's JsonParser, which maps named elements to model classes. The history and
 * details parsers then filter and combine the objects it returns.
 */
package com.pririra.oh.json;

import android.util.Log;

import com.pririra.oh.model.Account;
import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCancelResponse;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.OrderCreateResponse;
import com.pririra.oh.model.OrderHistory;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.model.OrderLeg;
import com.pririra.oh.service.ServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderParser extends BaseOrderRequestParser {

	
	public static String orderCreateRequestJson(Account account, OrderCreateRequest request) {
		// An orderId of 0 marks a new order; any other id sends a modify for that order.
		String orderCreateAction = (request.getOrderId() == 0) ? "order.create.json" : "order.modify.json";
		return request(account, request, orderCreateAction);
	}
	
	public static OrderCreateResponse parseOrderCreateResponseJson(String rsp) throws IOException, JSONException {
		JsonParser parser = new JsonParser(rsp);
		return (OrderCreateResponse)parser.parseObject(OrderCreateResponse.class, "data");
	}

	public static String orderDetailsRequestJson(Account account, Order order) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}
		StringBuilder json = new StringBuilder();
		// Batches two messages under EZList, order.details and order.history, both keyed by the
		// order's master id.
		json.append("{'EZList': [");
		json.append(String.format("{'EZMessage':{'action':'order.details','data':{'interface':'ANDROID', 'authToken':'%s','account_id':'%s', 'order_details' : { 'master_order_id':'%d', 'timestamp': '2010-01-15 11:05:10', 'master_order_view' : 'current'}}}},", account.getAuthToken(),account.getAccountId(),order.getMaster_order_id()));
		json.append(String.format("{'EZMessage':{'action':'order.history','data':{'authToken':'%s',", account.getAuthToken()));
		json.append(String.format("'account_id':'%s','order_history':{'master_order_id':'%s', 'master_order_view':'current','sort_key':'activity_date', 'sort_direction':'desc', 'timestamp':'2010-01-01 00:00:00'}}}}", account.getAccountId(), order.getMaster_order_id()));
		json.append("]}");
		return json.toString();
	}

	public static String orderHistoryRequestJson(OrderHistoryRequest request) {
		StringBuilder json = new StringBuilder();
		json.append("{'EZMessage':{'action':'master.account.orders','data':{");
		json.append(String.format("'authToken':'%s',", request.getAuthToken()));
		// Pages are fixed at 50 records, and the page number comes from the request.
		json.append(String.format("'account_id':'%d','master_order':{'page':%d,'page_size':50,'master_order_view':'current','filter':{", request.getAccount(), request.getPage()));
		json.append(String.format("'sDate':'01/01/2007','eDate':'12/31/2015','range':'%s',", request.getdRange()));
		json.append(String.format("'status':[],'underlying_symbol':'','order_category':[]},'response_type':'json','sort_key':'%s','sort_direction':'DESC'", request.getSort()));
		// When present, the timestamp lands inside master_order. The four closing braces below
		// then end master_order, data, EZMessage and the outer object.
		if (request.getTimestamp() != null && request.getTimestamp().length() > 0) {
			json.append(String.format(", 'timestamp':'%s'", request.getTimestamp()));
		}
		json.append("}}}}");
		return json.toString();
	}
			
	/**
	 * Records without a master_order_id are logged and dropped. The last OrderHistoryResponse in
	 * the list receives the orders; a reply without one gives an empty response.
	 */
	public static OrderHistoryResponse parseOrderHistoryResponseJson(String rsp) throws IOException, JSONException {
		JsonParser parser = new JsonParser(rsp);
		Map<String, Class<?>> elementNames = new HashMap<String, Class<?>>();
		elementNames.put("data", OrderHistoryResponse.class);
		elementNames.put("records", Order.class);
		
		List<?> list = parser.parseList(elementNames, null);
		List<Order> orders = new ArrayList<>();
		OrderHistoryResponse retval = new OrderHistoryResponse();
		// Only the last OrderHistoryResponse element replaces the default response, and all kept
		// orders from every position in the list go onto it.
		for (Object element : list) {
			if (element instanceof Order) {
				Order o = (Order)element;
				if (o.getMaster_order_id() != null) {
					orders.add(o);
				} else {
					Log.i("OrderParser", "############# skipping order " + o);
				}
			}
			else if (element instanceof OrderHistoryResponse) {
				retval = (OrderHistoryResponse)element;
			}
		}
		Log.i("OrderParser", "#############Found " + orders.size() + " orders");
		retval.setOrders(orders);
		return retval;
	}

	public static String orderEventHistoryRequestJson(Account account, Order order) {
		StringBuilder json = new StringBuilder();
		json.append("{'EZMessage':{'action':'order.history','data':{");
		json.append(String.format("'authToken':'%s',", account.getAuthToken()));
		// Account id and master order id are formatted with %d, so both must be integral values or
		// String.format throws; orderDetailsRequestJson sends the account id with %s.
		json.append(String.format("'account_id':'%d','order_history':{'master_order_id':'%d', 'master_order_view':'current','sort_key':'activity_date', 'sort_direction':'desc', 'timestamp':'2010-01-01 00:00:00'}}}}", account.getAccountId(), order.getMaster_order_id()));
		return json.toString();
	}

	public static List<OrderHistory> parseOrderEventHistoryResponseJson(String rsp) throws IOException, JSONException {
		JsonParser parser = new JsonParser(rsp);
		return (List<OrderHistory>)parser.parseList(OrderHistory.class, "data", "activity_date");
	}

	public static String orderCancelRequestJson(Account account, Order order) {
		StringBuilder json = new StringBuilder();
		json.append("{'EZMessage':{'action':'order.cancel.json','data':{");
		json.append(String.format("'authToken':'%s',", account.getAuthToken()));
		// The cancel names the order by its master order id, sent as order_id.
		json.append(String.format("'account':'%d','order_id':'%d'}}}", account.getAccountId(), order.getMaster_order_id()));
		return json.toString();
	}

	public static OrderCancelResponse parseOrderCancelResponseJson(String rsp) throws IOException, JSONException {
		JsonParser parser = new JsonParser(rsp);
		return (OrderCancelResponse)parser.parseObject(OrderCancelResponse.class, "data");
	}
	
	/**
	 * Keeps legs that have a position_type and history rows that have an underlying symbol. The
	 * Order kept is the last one with a non-zero order_id; without one the reply is an error.
	 */
	public static Order parseOrderDetailsResponseJson(String rsp) throws IOException, JSONException {
		JsonParser parser = new JsonParser(rsp);

		Map<String, Class<?>> elementNames = new HashMap<String, Class<?>>();
		elementNames.put("EZList", Order.class);
		elementNames.put("legs", OrderLeg.class);
		elementNames.put("order_history", OrderHistory.class);
		List<?> list = parser.parseList(elementNames, null);
		List<OrderLeg> legs = new ArrayList<OrderLeg>();
		List<OrderHistory> history = new ArrayList<OrderHistory>();
		Order retval = null;
		
        Log.i("OrderParser", "#############GOT " + list);
		for (Object element : list) {
			if (element instanceof OrderLeg) {
				OrderLeg o = (OrderLeg)element;
				if (o.getPosition_type() != null) {
					legs.add(o);
				}
			}
			else if (element instanceof OrderHistory) {
				OrderHistory o = (OrderHistory)element;
				if (o.getUnderlying_stock_symbol() != null) {
					history.add(o);
				}
			}
			else if (element instanceof Order) {
				Order o = (Order)element;
				if (o.getOrder_id() != 0) {
					retval = o;
				}
			}
		}
		if (retval == null) {
			throw new ServiceException("Order not found", 500);
		}

		//NOTE: a leg's filled price is taken from the history entry with the
		//same description, IF (and only IF) the leg's filled price is zero.
		double priceFilled = 0d;
		// Each leg counts once per history row, not only for its matching row: priceFilled sums
		// leg price times row quantity over every pair. In orders with several legs, stock legs
		// count at a hundredth of their price. Example: an option leg at 2.0 and a stock leg at
		// 50.0, with two rows of quantity 1, give 2+2 plus 0.5+0.5, so 5.0.
		for (final OrderLeg l : legs) {
			for (final OrderHistory h : history) {
				if(l.getPrice_filled() == 0d && l.getLeg_description().equals(h.getDescription())) {
					l.setPrice_filled(h.getPrice());
				}

				int noOfLegs = legs.size();
				final double legPriceFilled;
				if(noOfLegs > 1 && "stock".equalsIgnoreCase(l.getSecurity_type())) {
					legPriceFilled = l.getPrice_filled()/100;
				} else {
					legPriceFilled = l.getPrice_filled();
				}

				priceFilled += legPriceFilled * h.getQuantity();
			}

		}

		// A total of zero leaves the order's own filled price unchanged.
		if(priceFilled != 0d) {
			retval.setPrice_filled(priceFilled);
		}

		Log.i("OrderParser", "#############Found " + legs.size() + " legs, " + history.size() + " history");
		Log.i("OrderParser", "#############Found " + legs + " legs, " + history + " history");
		// Legs are sorted by OrderLeg's natural ordering before they are attached.
		Collections.sort(legs);
		retval.setLegs(legs);
		return retval;
	}

}

/*
 * Holds one trading order as a Serializable bean and maps it to and from a row of a SQLite orders
 * table. Callers fill it through setters or through copy, which merges another order into this
 * one. Identity rests on master_order_id alone, and canBeCancelled, canBeReplicated and
 * canBeModified derive permissions from the stored flags, status and price_type. toValues writes a
 * row, ORDERS_CREATE defines the table, and newOrder reads a row back by column position. That
 * position must follow COLUMNS, so ORDERS_CREATE, COLUMNS, toValues and newOrder have to change
 * together.
 */
package com.pririra.oh.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an order succeeds only when the lists in legs and events, and every
 * element in them, are serializable as well.
 */
public class Order implements Serializable {
	/**
	 * transaction and txn hold one value under two names: each setter writes both, and each getter
	 * fills its own field from the other when its own is null.
	 */
	private String transaction;
	private String status;
	private boolean allOrNone;
	private String time_in_force;
	private String time_in_force_desc;
	private String short_description;
	private String underlying_stock_symbol;
	private long now;
	private long raw;
	private String activityDateStr;
	private String order_type;
	private String state;
	private int quantity;
	private String security_keys;
	private String message;
	private String durationType;
	private String date_created;
	private String reason;
	private String price_type;
	private double stop_price;
	private double price;
	private double price_filled;
	private String account;
	private long accountId;
	private long order_id;
	private int fill_quantity;
	private String long_description;
	private long date_created_ms;
	private String last_updated;
	private boolean trigger_order;
	private boolean trailing_stop_order;
	private boolean complex_order;
	private boolean modifiable;
	private long root_order_id;
	private boolean is_spread_order;
	private boolean is_mutual_fund_order;
	private String timestamp;
	private boolean has_expired_keys;
	private long last_updated_ms;
	private String order_subtype;
	private String fix_symbol;
	private String preferred_destination;
	/**
	 * Not stored in the database; copy reads only its size, to decide whether price_filled is
	 * divided by quantity.
	 */
	private List<OrderLeg> legs;
	private List<Object> events;
	/**
	 * Boxed so it can be null; equals and hashCode depend on it alone, and a null value leaves an
	 * order equal only to itself.
	 */
	private Long master_order_id;
	
	/**
	 * This is the name written to and read from the txn column; transaction has no column of its
	 * own.
	 */
	private String txn;
	
	private String org;
	private String mpid;
	private String name;
	private String order_creator_id;
	private String trigger_underlying;
	private String trigger_security_key;
	private String trigger_type;

	private double trigger_price_amount;
	
	/**
	 * month, year and day exist only in memory and in Java serialization: toValues, newOrder and
	 * copy all leave them untouched.
	 */
	private  int month;
	private  int year;
	private  int day;
	
	private  String master_order_view;
	
	private  String trailing_stop_security_key;
	private  double trailing_stop_condition_amount;
	private  String trailing_stop_condition_logic;
	private  String trigger_condition_type;
	
	private String trigger_price_condition;
	
	/**
	 * Row key from the autoincrement _id column. newOrder sets it from column 0, while toValues
	 * never writes it, so an insert lets SQLite assign a new key.
	 */
	private long _id;
	/**
	 * Returns null only when both transaction and txn are null. Otherwise the first call copies
	 * txn into transaction, and later calls return the cached value.
	 */
	public String getTransaction() {
		if (transaction == null) {
			transaction = txn;
		}
		return transaction;
	}
	
	/**
	 * Mirror of getTransaction: a null txn is filled from transaction before it is returned.
	 */
	public String getTxn() {
		if (txn == null) {
			txn = transaction;
		}
		return txn;
	}
	
    public String getStatus() {
		return status;
	}
	
	public boolean getAllOrNone() {
		return allOrNone;
	}


	public String getTime_in_force() {
		return time_in_force;
	}


	public String getShort_description() {
		return short_description;
	}


	public String getUnderlying_stock_symbol() {
		return underlying_stock_symbol;
	}


	public long getNow() {
		return now;
	}


	public String getActivityDateStr() {
		return activityDateStr;
	}


	public String getOrder_type() {
		return order_type;
	}


	public String getState() {
		return state;
	}


	public int getQuantity() {
		return quantity;
	}


	public String getSecurity_keys() {
		return security_keys;
	}


	public String getMessage() {
		return message;
	}

	public String getMaster_order_view() {
		return master_order_view;
	}

	public void setMaster_order_view(String master_order_view) {
		this.master_order_view = master_order_view;
	}

	public String getTrailing_stop_security_key() {
		return trailing_stop_security_key;
	}

	public void setTrailing_stop_security_key(String trailing_stop_security_key) {
		this.trailing_stop_security_key = trailing_stop_security_key;
	}

	public double getTrailing_stop_condition_amount() {
		return trailing_stop_condition_amount;
	}

	public void setTrailing_stop_condition_amount(
			double trailing_stop_condition_amount) {
		this.trailing_stop_condition_amount = trailing_stop_condition_amount;
	}

	public String getTrailing_stop_condition_logic() {
		return trailing_stop_condition_logic;
	}

	public void setTrailing_stop_condition_logic(
			String trailing_stop_condition_logic) {
		this.trailing_stop_condition_logic = trailing_stop_condition_logic;
	}

	public String getTrigger_condition_type() {
		return trigger_condition_type;
	}

	public void setTrigger_condition_type(String trigger_condition_type) {
		this.trigger_condition_type = trigger_condition_type;
	}

	public String getDurationType() {
		return durationType;
	}


	public String getDate_created() {
		return date_created;
	}


	public String getReason() {
		return reason;
	}


	public String getPrice_type() {
		return price_type;
	}


	public double getStop_price() {
		return stop_price;
	}


	public double getPrice() {
		return price;
	}


	public double getPrice_filled() {
		return price_filled;
	}

	public long getAccountId() {
		return accountId;
	}


	/**
	 * Returns the same order_id value as getOrder_id.
	 */
	public long isOrder_id() {
		return order_id;
	}


	/**
	 * Returns the same fill_quantity value as getFill_quantity.
	 */
	public int isFill_quantity() {
		return fill_quantity;
	}


	public String getLong_description() {
		return long_description;
	}


	public long getDate_created_ms() {
		return date_created_ms;
	}


	public String getLast_updated() {
		return last_updated;
	}

    /**
     * May return null; a caller that unboxes the result into a long throws NullPointerException
     * for an order without a master id.
     */
    public Long getMaster_order_id() {
		return master_order_id;
	}


	public boolean getTrigger_order() {
		return trigger_order;
	}


	public boolean getTrailing_stop_order() {
		return trailing_stop_order;
	}


	public boolean getComplex_order() {
		return complex_order;
	}


	public boolean getModifiable() {
		return modifiable;
	}


	public long getRoot_order_id() {
		return root_order_id;
	}


	public String getTimestamp() {
		return timestamp;
	}


	public String getOrder_subtype() {
		return order_subtype;
	}


	public String getFix_symbol() {
		return fix_symbol;
	}


	public List<OrderLeg> getLegs() {
		return legs;
	}


	public List<Object> getEvents() {
		return events;
	}


	public long getOrder_id() {
		return order_id;
	}


	public void setOrder_id(long order_id) {
		this.order_id = order_id;
	}


	public int getFill_quantity() {
		return fill_quantity;
	}


	public void setFill_quantity(int fill_quantity) {
		this.fill_quantity = fill_quantity;
	}


	public boolean getIs_spread_order() {
		return is_spread_order;
	}


	public void setIs_spread_order(boolean is_spread_order) {
		this.is_spread_order = is_spread_order;
	}


	public boolean getIs_mutual_fund_order() {
		return is_mutual_fund_order;
	}


	public void setIs_mutual_fund_order(boolean is_mutual_fund_order) {
		this.is_mutual_fund_order = is_mutual_fund_order;
	}


	public boolean getHas_expired_keys() {
		return has_expired_keys;
	}


	public void setHas_expired_keys(boolean has_expired_keys) {
		this.has_expired_keys = has_expired_keys;
	}


	/**
	 * Writes both names, so getTxn returns this value too; a later setTxn likewise overwrites
	 * both.
	 */
	public void setTransaction(String transaction) {
		this.transaction = transaction;
		txn = transaction;
	}
	
	public void setTxn(String txn) {
		this.transaction = txn;
		this.txn = txn;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public void setAllOrNone(boolean allOrNone) {
		this.allOrNone = allOrNone;
	}


	public void setTime_in_force(String time_in_force) {
		this.time_in_force = time_in_force;
	}


	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}


	public void setUnderlying_stock_symbol(String underlying_stock_symbol) {
		this.underlying_stock_symbol = underlying_stock_symbol;
	}


	public void setNow(long now) {
		this.now = now;
	}


	public void setActivityDateStr(String activityDateStr) {
		this.activityDateStr = activityDateStr;
	}


	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}


	public void setState(String state) {
		this.state = state;
	}


	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}


	public void setSecurity_keys(String security_keys) {
		this.security_keys = security_keys;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public void setDurationType(String durationType) {
		this.durationType = durationType;
	}


	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}


	public void setReason(String reason) {
		this.reason = reason;
	}


	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}


	public void setStop_price(double stop_price) {
		this.stop_price = stop_price;
	}


	public void setPrice(double price) {
		this.price = price;
	}


	public void setPrice_filled(double price_filled) {
		this.price_filled = price_filled;
	}


	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}


	public void setLong_description(String long_description) {
		this.long_description = long_description;
	}


	public void setDate_created_ms(long date_created_ms) {
		this.date_created_ms = date_created_ms;
	}


	public void setLast_updated(String last_updated) {
		this.last_updated = last_updated;
	}


	public void setMaster_order_id(Long master_order_id) {
		this.master_order_id = master_order_id;
	}


	public void setTrigger_order(boolean trigger_order) {
		this.trigger_order = trigger_order;
	}


	public void setTrailing_stop_order(boolean trailing_stop_order) {
		this.trailing_stop_order = trailing_stop_order;
	}


	public void setComplex_order(boolean complex_order) {
		this.complex_order = complex_order;
	}


	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}


	public void setRoot_order_id(long root_order_id) {
		this.root_order_id = root_order_id;
	}


	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}


	public void setOrder_subtype(String order_subtype) {
		this.order_subtype = order_subtype;
	}


	public void setFix_symbol(String fix_symbol) {
		this.fix_symbol = fix_symbol;
	}


	public void setLegs(List<OrderLeg> legs) {
		this.legs = legs;
	}


	public void setEvents(List<Object> events) {
		this.events = events;
	}


	@Override
	public int hashCode() {
		// intValue keeps only the low 32 bits of the id, so 4294967297 and 1 share hash code 1.
		// That causes a collision only, never false equality. Equal orders always share a non-null
		// id and therefore a hash code, and an order without an id falls back to its identity
		// hash.
		return master_order_id == null ? super.hashCode() : master_order_id.intValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is compared rather than instanceof, so an instance of a subclass never equals a
		// plain Order, even with the same master_order_id.
		if (getClass() != obj.getClass())
			return false;
		Order other = (Order) obj;
		// Equality depends only on master_order_id; every other field is ignored. Without a
		// master_order_id an order equals only itself, as its identity hash code says.
		return master_order_id != null && master_order_id.equals(other.master_order_id);
	}

	/**
	 * Fixed at 1; changing it makes previously serialized orders fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	/**
	 * Not stored in the database and not touched by copy.
	 */
	private String pretty;

	public String getPretty() {
		return pretty;
	}
	public void setPretty(String pretty) {
		this.pretty = pretty;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getMpid() {
		return mpid;
	}

	public void setMpid(String mpid) {
		this.mpid = mpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder_creator_id() {
		return order_creator_id;
	}

	public void setOrder_creator_id(String order_creator_id) {
		this.order_creator_id = order_creator_id;
	}


	public String getTrigger_underlying() {
		return trigger_underlying;
	}

	public void setTrigger_underlying(String trigger_underlying) {
		this.trigger_underlying = trigger_underlying;
	}

	public String getTrigger_security_key() {
		return trigger_security_key;
	}

	public void setTrigger_security_key(String trigger_security_key) {
		this.trigger_security_key = trigger_security_key;
	}

	public String getTrigger_type() {
		return trigger_type;
	}

	public void setTrigger_type(String trigger_type) {
		this.trigger_type = trigger_type;
	}

	public double getTrigger_price_amount() {
		return trigger_price_amount;
	}

	public void setTrigger_price_amount(double trigger_price_amount) {
		this.trigger_price_amount = trigger_price_amount;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTrigger_price_condition() {
		return trigger_price_condition;
	}

	public void setTrigger_price_condition(String trigger_price_condition) {
		this.trigger_price_condition = trigger_price_condition;
	}

	@Override
	public String toString() {
		// Prints fields by name for logging; legs and events appear through the toString of each
		// list and its elements.
		return "Order [_id=" + _id + ", master_order_id=" + master_order_id
				+ ", pretty=" + pretty + ", org=" + org + ", mpid=" + mpid
				+ ", name=" + name + ", order_creator_id=" + order_creator_id
				+ ", trigger_underlying=" + trigger_underlying
				+ ", trigger_security_key=" + trigger_security_key
				+ ", trigger_type=" + trigger_type + ", trigger_price_amount="
				+ trigger_price_amount + ", month=" + month + ", year=" + year
				+ ", day=" + day + ", master_order_view=" + master_order_view
				+ ", trailing_stop_security_key=" + trailing_stop_security_key
				+ ", trailing_stop_condition_amount="
				+ trailing_stop_condition_amount + ", trailing_stop_condition_logic="
				+ trailing_stop_condition_logic + ", trigger_condition_type="
				+ trigger_condition_type + ", trigger_price_condition="
				+ trigger_price_condition + ", txn=" + txn + ", transaction="
				+ transaction + ", status=" + status + ", allOrNone="
				+ allOrNone + ", time_in_force=" + time_in_force
				+ ", time_in_force_desc=" + time_in_force_desc
				+ ", short_description=" + short_description
				+ ", underlying_stock_symbol=" + underlying_stock_symbol
				+ ", now=" + now + ", raw=" + raw + ", activityDateStr="
				+ activityDateStr + ", order_type=" + order_type + ", state="
				+ state + ", quantity=" + quantity + ", security_keys="
				+ security_keys + ", message=" + message + ", durationType="
				+ durationType + ", date_created=" + date_created + ", reason="
				+ reason + ", price_type=" + price_type + ", stop_price="
				+ stop_price + ", price=" + price + ", price_filled="
				+ price_filled + ", account=" + account + ", accountId="
				+ accountId + ", order_id=" + order_id + ", fill_quantity="
				+ fill_quantity + ", long_description=" + long_description
				+ ", date_created_ms=" + date_created_ms + ", last_updated="
				+ last_updated + ", trigger_order=" + trigger_order
				+ ", trailing_stop_order=" + trailing_stop_order
				+ ", complex_order=" + complex_order + ", modifiable="
				+ modifiable + ", root_order_id=" + root_order_id
				+ ", is_spread_order=" + is_spread_order
				+ ", is_mutual_fund_order=" + is_mutual_fund_order
				+ ", timestamp=" + timestamp + ", has_expired_keys="
				+ has_expired_keys + ", last_updated_ms=" + last_updated_ms
				+ ", order_subtype=" + order_subtype + ", fix_symbol="
				+ fix_symbol + ", preferred_destination="
				+ preferred_destination + ", legs=" + legs + ", events="
				+ events + "]";
	}


	//The fields order_creator_id,trigger_xxx,org,name,mpid are not saved in db
	
	public boolean canBeCancelled() {
		// Depends on modifiable alone; unlike canBeModified, it ignores expired keys, the order
		// kind flags and price_type.
		return modifiable;
	}
	
	//can not be a complex, trigger or trailing stop order, nor open, pending or a fund order
	public boolean canBeReplicated() {
		// Expired keys also block replication. Status and price_type are compared without regard
		// to case, so "OPEN" blocks just as "open" does, while a null status or price_type passes
		// because equalsIgnoreCase(null) returns false. modifiable is not consulted.
		return !has_expired_keys && !complex_order && !trigger_order && !trailing_stop_order && !"open".equalsIgnoreCase(status) && !"pending".equalsIgnoreCase(status) && !"fund".equalsIgnoreCase(price_type);
	}
	
	//must be modifiable, and can not be a complex, trigger, trailing stop, fund or exercise order
	public boolean canBeModified() {
		// Every condition must hold. For example, modifiable true with price_type "Exercise" gives
		// false, and status is never checked. A null price_type passes both price_type tests.
		return modifiable && !has_expired_keys && !complex_order && !trigger_order && !trailing_stop_order && !"fund".equalsIgnoreCase(price_type) && !"exercise".equalsIgnoreCase(price_type);
	}

	public long getLast_updated_ms() {
		return last_updated_ms;
	}
	
	public String getTime_in_force_desc() {
		return time_in_force_desc;
	}

	public void setTime_in_force_desc(String time_in_force_desc) {
		this.time_in_force_desc = time_in_force_desc;
	}

	public long getRaw() {
		return raw;
	}

	public void setRaw(long raw) {
		this.raw = raw;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPreferred_destination() {
		return preferred_destination;
	}

	public void setPreferred_destination(String preferred_destination) {
		this.preferred_destination = preferred_destination;
	}

	
	public void setLast_updated_ms(long last_updated_ms) {
		this.last_updated_ms = last_updated_ms;
	}


	/**
	 * o must not be null. Most fields are overwritten with o's values, nulls included, but
	 * quantity and fill_quantity keep their own values when o's are 0, or 0 or less. price_filled
	 * is never taken from o, only rescaled. allOrNone, raw, time_in_force_desc, account,
	 * order_subtype, fix_symbol, preferred_destination, legs, events, _id and pretty are left as
	 * they were. Because master_order_id is replaced, hashCode and equals can change, so do not
	 * copy into an order that is held in a hash-based set or used as a map key.
	 */
	public void copy(Order o) {
		// getTransaction falls back to o's txn, and setTransaction writes both names, so both end
		// up holding o's value.
		setTransaction(o.getTransaction());
		setStatus(o.getStatus());
		setTime_in_force(o.getTime_in_force());
		setShort_description(o.getShort_description());
		setUnderlying_stock_symbol(o.getUnderlying_stock_symbol());
		setNow(o.getNow());
		setActivityDateStr(o.getActivityDateStr());
		setOrder_type(o.getOrder_type());
		setState(o.getState());
		// A quantity of 0 in o counts as absent and keeps this order's quantity. The price_filled
		// step below depends on the result.
		if (o.getQuantity() != 0) {
			setQuantity(o.getQuantity());
		}
		if (getPrice_filled() != 0) {
			// This reads this order's own price_filled and quantity, not o's, and it runs after
			// quantity may already have been taken from o, so moving the quantity step below it
			// changes the result. With more than one leg the stored value is divided by quantity:
			// 500.0 over a quantity of 10 gives 50.0. With one leg the value stays as it is, and a
			// quantity of 0 resets it to 0. An order without legs counts as one leg.
			setPrice_filled((getQuantity() == 0 ? 0 : getLegs() != null && getLegs().size() > 1 ? (getPrice_filled() / getQuantity()) : getPrice_filled()));  // avg price: adjust by size.
		}
		setSecurity_keys(o.getSecurity_keys());
		setMessage(o.getMessage());
		setDurationType(o.getDurationType());
		setDate_created(o.getDate_created());
		setReason(o.getReason());
		setPrice_type(o.getPrice_type());
		setStop_price(o.getStop_price());
		setPrice(o.getPrice());
		setAccountId(o.getAccountId());
		setOrder_id(o.getOrder_id());
		// fill_quantity is replaced only when o's value is positive; 0 or a negative value keeps
		// the current one.
		if (o.getFill_quantity() > 0) {
			setFill_quantity(o.getFill_quantity());
		}
		setLong_description(o.getLong_description());
		setDate_created(o.getDate_created());
		setDate_created_ms(o.getDate_created_ms());
		setLast_updated(o.getLast_updated());
		setLast_updated_ms(o.getLast_updated_ms());
		// Copied even when null, which leaves this order equal only to itself afterwards.
		setMaster_order_id(o.getMaster_order_id());
		setTrigger_order(o.getTrigger_order());
		setTrailing_stop_order(o.getTrailing_stop_order());
		setComplex_order(o.getComplex_order());
		setModifiable(o.getModifiable());
		setRoot_order_id(o.getRoot_order_id());
		setIs_spread_order(o.getIs_spread_order());
		setIs_mutual_fund_order(o.getIs_mutual_fund_order());
		setTimestamp(o.getTimestamp());
		setHas_expired_keys(o.getHas_expired_keys());
	}


	//Database
	
public ContentValues toValues() {
		
		// Keys match the column names in ORDERS_CREATE except _id, which is left out so an insert
		// assigns it. A null master_order_id or a null string goes into the row as NULL.
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("master_order_id", master_order_id);
		// Reads the txn field directly rather than through getTxn, so the column receives whatever
		// txn currently holds.
		initialValues.put("txn", txn);
		initialValues.put("status", status);
		// Booleans are written as booleans here; newOrder turns any non-zero integer read back
		// into true.
		initialValues.put("allOrNone", allOrNone);
		initialValues.put("time_in_force", time_in_force);
		initialValues.put("time_in_force_desc", time_in_force_desc);
		initialValues.put("short_description", short_description);
		initialValues.put("underlying_stock_symbol", underlying_stock_symbol);
		initialValues.put("now", now);
		initialValues.put("raw", raw);
		initialValues.put("activityDateStr", activityDateStr);
		initialValues.put("order_type", order_type);
		initialValues.put("state", state);
		initialValues.put("quantity", quantity);
		initialValues.put("security_keys", security_keys);
		initialValues.put("message", message);
		initialValues.put("durationType", durationType);
		initialValues.put("date_created", date_created);
		initialValues.put("reason", reason);
		initialValues.put("price_type", price_type);
		initialValues.put("stop_price", stop_price);
		initialValues.put("price", price);
		initialValues.put("price_filled", price_filled);
		initialValues.put("account", account);
		initialValues.put("accountId", accountId);
		initialValues.put("order_id", order_id);
		initialValues.put("fill_quantity", fill_quantity);
		initialValues.put("long_description", long_description);
		initialValues.put("date_created_ms", date_created_ms);
		initialValues.put("last_updated", last_updated);
		initialValues.put("trigger_order", trigger_order);
		initialValues.put("trailing_stop_order", trailing_stop_order);
		initialValues.put("complex_order", complex_order);
		initialValues.put("modifiable", modifiable);
		initialValues.put("root_order_id", root_order_id);
		initialValues.put("is_spread_order", is_spread_order);
		initialValues.put("is_mutual_fund_order", is_mutual_fund_order);
		initialValues.put("timestamp", timestamp);
		initialValues.put("has_expired_keys", has_expired_keys);
		initialValues.put("last_updated_ms", last_updated_ms);
		initialValues.put("order_subtype", order_subtype);
		initialValues.put("fix_symbol", fix_symbol);
		initialValues.put("preferred_destination", preferred_destination);
		
		return initialValues;
	}
	
	
/**
 * Declares the 44 columns in the same order as COLUMNS; a column added here also needs an entry in
 * COLUMNS, toValues and newOrder at the matching position.
 */
public static final String ORDERS_CREATE = "CREATE TABLE orders ( "
			                              + "_id integer primary key autoincrement, "
				                              + "master_order_id INTEGER, "
				                              + "txn TEXT, "
				                              + "status TEXT, "
				                              + "allOrNone INTEGER, "
				                              + "time_in_force TEXT,"
				                              + "time_in_force_desc TEXT, "
				                              + "short_description TEXT, "
				                              + "underlying_stock_symbol TEXT, "
				                              + "now INTEGER, "
				                              + "raw INTEGER, "
				                              + "activityDateStr TEXT, "
				                              + "order_type TEXT, "
				                              + "state TEXT, "
				                              + "quantity INTEGER, "
				                              + "security_keys TEXT, "
				                              + "message TEXT, "
				                              + "durationType TEXT, "
				                              + "date_created INTEGER, "
				                              + "reason TEXT, "
				                              + "price_type TEXT, "
				                              + "stop_price REAL, "
				                              + "price REAL, "
				                              + "price_filled REAL, "
				                              + "account TEXT, "
				                              + "accountId INTEGER, "
				                              + "order_id INTEGER, "
				                              + "fill_quantity INTEGER, "
				                              + "long_description TEXT, "
				                              + "date_created_ms INTEGER, "
				                              + "last_updated INTEGER, "
				                              + "trigger_order INTEGER, "
				                              + "trailing_stop_order INTEGER, "
				                              + "complex_order INTEGER, "
				                              + "modifiable INTEGER, "
				                              + "root_order_id INTEGER, "
				                              + "is_spread_order INTEGER, "
				                              + "is_mutual_fund_order INTEGER, "
				                              + "timestamp INTEGER, "
				                              + "has_expired_keys INTEGER, "
				                              + "last_updated_ms INTEGER, "
				                              + "order_subtype TEXT, "
				                              + "fix_symbol TEXT, "
	                                          + "preferred_destination TEXT);";
	
	/**
	 * Intended as the query projection for newOrder: index 0 is _id and index 43 is
	 * preferred_destination, and newOrder reads by these positions, not by name.
	 */
	public static final String[] COLUMNS = new String[] {
		                                                     "_id",
                                                             "master_order_id",
                                                             "txn",
                                                             "status",
                                                             "allOrNone",
                                                             "time_in_force",
                                                             "time_in_force_desc",
                                                             "short_description",
                                                             "underlying_stock_symbol",
                                                             "now",
                                                             "raw",
                                                             "activityDateStr",
                                                             "order_type",
                                                             "state",
                                                             "quantity",
                                                             "security_keys",
                                                             "message",
                                                             "durationType",
                                                             "date_created",
                                                             "reason",
                                                             "price_type",
                                                             "stop_price",
                                                             "price",
                                                             "price_filled",
                                                             "account",
                                                             "accountId",
                                                             "order_id",
                                                             "fill_quantity",
                                                             "long_description",
                                                             "date_created_ms",
                                                             "last_updated",
                                                             "trigger_order",
                                                             "trailing_stop_order",
                                                             "complex_order",
                                                             "modifiable",
                                                             "root_order_id",
                                                             "is_spread_order",
                                                             "is_mutual_fund_order",
                                                             "timestamp",
                                                             "has_expired_keys",
                                                             "last_updated_ms",
                                                             "order_subtype",
                                                             "fix_symbol",
                                                             "preferred_destination"
	};

	/**
	 * The cursor must already sit on a row and project the columns in COLUMNS order. Fields
	 * without a column, such as transaction, legs, events, pretty, org and the trigger and
	 * trailing-stop fields, keep their defaults of null, 0 or false.
	 */
	public static Order newOrder(Cursor c) {
		Order o = new Order();
		
		// colnum moves forward by one after each read, so the statements below must keep exactly
		// the order of COLUMNS: 0 through 43.
		int colnum = 0;
		o._id = c.getLong(colnum++);
		// getLong returns a primitive that is boxed here, so an order loaded from the database
		// always has a non-null master_order_id and takes part in id-based equality.
		o.master_order_id = c.getLong(colnum++);
		// Only txn is filled; transaction stays null until getTransaction copies txn into it.
		o.txn = c.getString(colnum++);
		o.status = c.getString(colnum++);
		// Integer flag columns become booleans: 0 gives false and any other value gives true.
		o.allOrNone = (c.getInt(colnum++) != 0);
		o.time_in_force = c.getString(colnum++);
		o.time_in_force_desc = c.getString(colnum++);
		o.short_description = c.getString(colnum++);
		o.underlying_stock_symbol = c.getString(colnum++);
		o.now = c.getLong(colnum++);
		o.raw = c.getLong(colnum++);
		o.activityDateStr = c.getString(colnum++);
		o.order_type = c.getString(colnum++);
		o.state = c.getString(colnum++);
		o.quantity = c.getInt(colnum++);
		o.security_keys = c.getString(colnum++);
		o.message = c.getString(colnum++);
		o.durationType = c.getString(colnum++);
		o.date_created = c.getString(colnum++);
		o.reason = c.getString(colnum++);
		o.price_type = c.getString(colnum++);
		o.stop_price = c.getDouble(colnum++);
		o.price = c.getDouble(colnum++);
		o.price_filled = c.getDouble(colnum++);
		o.account = c.getString(colnum++);
	    o.accountId = c.getLong(colnum++);
		o.order_id = c.getLong(colnum++);
		o.fill_quantity = c.getInt(colnum++);
		o.long_description = c.getString(colnum++);
		o.date_created_ms = c.getLong(colnum++);
		o.last_updated = c.getString(colnum++);
		o.trigger_order = (c.getInt(colnum++) != 0);
		o.trailing_stop_order = (c.getInt(colnum++) != 0);
		o.complex_order = (c.getInt(colnum++) != 0);
		o.modifiable = (c.getInt(colnum++) != 0);
		o.root_order_id = c.getLong(colnum++);
		o.is_spread_order = (c.getInt(colnum++) != 0);
		o.is_mutual_fund_order = (c.getInt(colnum++) != 0);
		o.timestamp = c.getString(colnum++);
		o.has_expired_keys = (c.getInt(colnum++) != 0);
		o.last_updated_ms = c.getLong(colnum++);
		o.order_subtype = c.getString(colnum++);
		o.fix_symbol = c.getString(colnum++);
		o.preferred_destination = c.getString(colnum++);
		
		return o;
	}

	/**
	 * Same _id as get_id; setId and set_id also write the same field.
	 */
	public long getId() {
		return _id;
	}

	public void setId(long _id) {
		this._id = _id;
	}
}

/*
 * Holds one account position with market and cost-basis figures and maps it to and from a SQLite
 * table named positions. POSITIONS_CREATE defines the table, toValues builds the row for an insert
 * or update, and newPosition rebuilds an object from a cursor row by column position, so the
 * column order in the schema, in COLUMNS and in newPosition must stay the same. Equality covers
 * the fields that say which holding it is, not prices, and ordering groups by underlying with the
 * newest timestamp first.
 */
package com.pririra.oh.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Position implements Serializable, Comparable<Position> {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id assigned by the table's autoincrement; 0 until setId or newPosition sets it, and
	 * never written by toValues.
	 */
	long _id;
	/**
	 * Kept as a String although the column is declared INTEGER; SQLite type affinity converts the
	 * value on insert where it looks numeric.
	 */
	String accountId;
	String strikeString;
	double ask;
	String underlying;
	double spc;
	String description;
	String stock;
	boolean canExercise;
	double shareCostBasis;
	/**
	 * A double in Java while the constructor and setQty accept int and the column is INTEGER;
	 * newPosition reads it back with getDouble.
	 */
	double qty;
	double costBasis;
	double dailyChange;
	String securityKey;
	String expString;
	String sortHint;
	double multiplier;
	double gain;
	double price;
	double posValChange;
	double bid;
	long timeStamp;
	boolean isCustomCostBasis;
	double defaultCostBasis;
	double mktVal;
	boolean positionNewToday;

	/**
	 * Column order here matches COLUMNS and the index order newPosition reads; the boolean fields
	 * use INTEGER columns that newPosition reads as nonzero meaning true.
	 */
	public static final String POSITIONS_CREATE = "CREATE TABLE positions ( "
			+ "_id integer primary key autoincrement, "
			+ "accountId INTEGER, "
			+ "strikeString TEXT, "
			+ "ask REAL, "
			+ "underlying TEXT, "
			+ "spc REAL, "
			+ "description TEXT, "
			+ "stock TEXT, "
			+ "canExercise INTEGER, "
			+ "shareCostBasis REAL, "
			+ "qty INTEGER, "
			+ "costBasis REAL, "
			+ "dailyChange REAL, "
			+ "securityKey TEXT, "
			+ "expString TEXT, "
			+ "sortHint TEXT, "
			+ "multiplier REAL, "
			+ "gain REAL, "
			+ "price REAL, "
			+ "posValChange REAL, "
			+ "bid REAL, "
			+ "timeStamp INTEGER, "
			+ "isCustomCostBasis INTEGER, "
			+ "defaultCostBasis REAL, "
			+ "mktVal REAL, " + "positionNewToday INTEGER);";

	/**
	 * Projection of all 26 columns in table order; querying with it yields the layout newPosition
	 * expects, starting with _id at index 0.
	 */
	public static final String[] COLUMNS = { "_id", "accountId",
			"strikeString", "ask", "underlying", "spc", "description",
			"stock", "canExercise", "shareCostBasis", "qty", "costBasis",
			"dailyChange", "securityKey", "expString", "sortHint", "multiplier",
			"gain", "price", "posValChange", "bid", "timeStamp",
			"isCustomCostBasis", "defaultCostBasis", "mktVal",
			"positionNewToday" };

	/**
	 * Leaves every field at its default; newPosition uses it and then assigns the fields directly,
	 * which works because they are package-private.
	 */
	public Position() {
	}

	/**
	 * Sets every field except _id, which stays 0 until setId; qty arrives as int and widens to
	 * double.
	 */
	public Position(String accountID, String strikeStringInfo, double askInfo,
			String underlyingInfo, double spcInfo, String descriptionInfo,
			String stockInfo, boolean canExerciseInfo,
			double shareCostBasisInfo, int qty, double costBasisInfo,
			double dailyChangeInfo, String securityKeyInfo,
			String expStringInfo, String sortHintInfo, double multiplierInfo,
			double gainInfo, double priceInfo, double posValChangeInfo,
			double bidInfo, long timeStampInfo, boolean isCustomCostBasisInfo,
			double defaultCostBasisInfo, double mktValInfo,
			boolean positionNewTodayInfo) {
		super();
		accountId = accountID;
		strikeString = strikeStringInfo;
		ask = askInfo;
		underlying = underlyingInfo;
		spc = spcInfo;
		description = descriptionInfo;
		stock = stockInfo;
		canExercise = canExerciseInfo;
		shareCostBasis = shareCostBasisInfo;
		this.qty = qty;
		costBasis = costBasisInfo;
		dailyChange = dailyChangeInfo;
		securityKey = securityKeyInfo;
		expString = expStringInfo;
		sortHint = sortHintInfo;
		multiplier = multiplierInfo;
		gain = gainInfo;
		price = priceInfo;
		posValChange = posValChangeInfo;
		bid = bidInfo;
		timeStamp = timeStampInfo;
		isCustomCostBasis = isCustomCostBasisInfo;
		defaultCostBasis = defaultCostBasisInfo;
		mktVal = mktValInfo;
		positionNewToday = positionNewTodayInfo;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getStrikeString() {
		return strikeString;
	}

	public double getAsk() {
		return ask;
	}

	public String getUnderlying() {
		return underlying;
	}

	public double getSpc() {
		return spc;
	}

	public String getDescription() {
		return description;
	}

	public String getStock() {
		return stock;
	}

	public boolean getCanExercise() {
		return canExercise;
	}

	public double getShareCostBasis() {
		return shareCostBasis;
	}

	public double getQty() {
		return qty;
	}

	/**
	 * Same value as getQty.
	 */
	public double getQuantity() {
		return qty;
	}

	public double getCostBasis() {
		return costBasis;
	}

	public double getDailyChange() {
		return dailyChange;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public String getExpString() {
		return expString;
	}

	public String getSortHint() {
		return sortHint;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public double getGain() {
		return gain;
	}

	public double getPrice() {
		return price;
	}

	public double getPosValChange() {
		return posValChange;
	}

	public double getBid() {
		return bid;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean getIsCustomCostBasis() {
		return isCustomCostBasis;
	}

	public double getDefaultCostBasis() {
		return defaultCostBasis;
	}

	public double getMktVal() {
		return mktVal;
	}

	public boolean getPositionNewToday() {
		return positionNewToday;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setStrikeString(String strikeString) {
		this.strikeString = strikeString;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}

	public void setSpc(double spc) {
		this.spc = spc;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setCanExercise(boolean canExercise) {
		this.canExercise = canExercise;
	}

	public void setShareCostBasis(double shareCostBasis) {
		this.shareCostBasis = shareCostBasis;
	}

	/**
	 * Accepts only whole numbers even though qty holds a double.
	 */
	public void setQty(int qty) {
		this.qty = qty;
	}

	public void setCostBasis(double costBasis) {
		this.costBasis = costBasis;
	}

	public void setDailyChange(double dailyChange) {
		this.dailyChange = dailyChange;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public void setExpString(String expString) {
		this.expString = expString;
	}

	public void setSortHint(String sortHint) {
		this.sortHint = sortHint;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public void setGain(double gain) {
		this.gain = gain;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPosValChange(double posValChange) {
		this.posValChange = posValChange;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setIsCustomCostBasis(boolean isCustomCostBasis) {
		this.isCustomCostBasis = isCustomCostBasis;
	}

	public void setDefaultCostBasis(double defaultCostBasis) {
		this.defaultCostBasis = defaultCostBasis;
	}

	public void setMktVal(double mktVal) {
		this.mktVal = mktVal;
	}

	public void setPositionNewToday(boolean positionNewToday) {
		this.positionNewToday = positionNewToday;
	}

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	/**
	 * Mixes the same ten fields equals compares, so equal positions hash alike; _id, prices,
	 * gains, timestamp and flags are left out, so a row refreshed with new quotes keeps its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accountId == null) ? 0 : accountId.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((expString == null) ? 0 : expString.hashCode());
		// The cast drops the fraction, so qty 2.0 and 2.7 both add 2; equals still separates them.
		result = prime * result + (int) qty;
		result = prime * result
				+ ((securityKey == null) ? 0 : securityKey.hashCode());
		result = prime * result
				+ ((sortHint == null) ? 0 : sortHint.hashCode());
		long temp;
		// Folds the 64-bit pattern into 32 bits by XOR of its halves; using the bit pattern
		// matches equals, which also compares doubleToLongBits.
		temp = Double.doubleToLongBits(spc);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((stock == null) ? 0 : stock.hashCode());
		result = prime * result
				+ ((strikeString == null) ? 0 : strikeString.hashCode());
		result = prime * result
				+ ((underlying == null) ? 0 : underlying.hashCode());
		return result;
	}

	/**
	 * Compares accountId, description, expString, qty, securityKey, sortHint, spc, stock,
	 * strikeString and underlying, each null-aware, so two nulls count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Position other = (Position) obj;
		if (accountId == null) {
			if (other.accountId != null)
				return false;
		} else if (!accountId.equals(other.accountId))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (expString == null) {
			if (other.expString != null)
				return false;
		} else if (!expString.equals(other.expString))
			return false;
		// Plain double comparison, so a NaN qty makes two distinct objects unequal, while spc
		// below treats NaN as equal to NaN.
		if (qty != other.qty)
			return false;
		if (securityKey == null) {
			if (other.securityKey != null)
				return false;
		} else if (!securityKey.equals(other.securityKey))
			return false;
		if (sortHint == null) {
			if (other.sortHint != null)
				return false;
		} else if (!sortHint.equals(other.sortHint))
			return false;
		// Bit comparison makes NaN equal NaN but 0.0 differ from -0.0.
		if (Double.doubleToLongBits(spc) != Double.doubleToLongBits(other.spc))
			return false;
		if (stock == null) {
			if (other.stock != null)
				return false;
		} else if (!stock.equals(other.stock))
			return false;
		if (strikeString == null) {
			if (other.strikeString != null)
				return false;
		} else if (!strikeString.equals(other.strikeString))
			return false;
		if (underlying == null) {
			if (other.underlying != null)
				return false;
		} else if (!underlying.equals(other.underlying))
			return false;
		return true;
	}

	/**
	 * Prints every field but _id, with description under the label descriptionInfo.
	 */
	@Override
	public String toString() {
		return "Position [accountId=" + accountId + ", strikeString="
				+ strikeString + ", ask=" + ask + ", underlying=" + underlying
				+ ", spc=" + spc + ", descriptionInfo=" + description
				+ ", stock=" + stock + ", canExercise=" + canExercise
				+ ", shareCostBasis=" + shareCostBasis + ", qty=" + qty
				+ ", costBasis=" + costBasis + ", dailyChange=" + dailyChange
				+ ", securityKey=" + securityKey + ", expString=" + expString
				+ ", sortHint=" + sortHint + ", multiplier=" + multiplier
				+ ", gain=" + gain + ", price=" + price + ", posValChange="
				+ posValChange + ", bid=" + bid + ", timeStamp=" + timeStamp
				+ ", isCustomCostBasis=" + isCustomCostBasis
				+ ", defaultCostBasis=" + defaultCostBasis + ", mktVal="
				+ mktVal + ", positionNewToday=" + positionNewToday + "]";
	}

	/**
	 * Sorts by underlying ascending, then by timeStamp with the newest first; underlying must be
	 * non-null on this object, and String.compareTo throws NullPointerException if the other's is
	 * null.
	 */
	@Override
	public int compareTo(Position other) {
		int retval = underlying.compareTo(other.underlying);
		if (retval == 0) {
			// The reversed comparison gives descending order: with this at 200 and other at 100,
			// other is smaller, so the result is -1 and this sorts first.
			retval = (other.timeStamp > timeStamp ? 1
					: (other.timeStamp < timeStamp ? -1 : 0));
		}
		return retval;
	}

	/**
	 * Builds a row keyed by column name for every column except _id, so an insert lets the table
	 * assign the id; the object itself is not changed.
	 */
	public ContentValues toValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("accountId", accountId);
		initialValues.put("strikeString", strikeString);
		initialValues.put("ask", ask);
		initialValues.put("underlying", underlying);
		initialValues.put("spc", spc);
		initialValues.put("description", description);
		initialValues.put("stock", stock);
		initialValues.put("canExercise", canExercise);
		initialValues.put("shareCostBasis", shareCostBasis);
		// qty goes in as a double; under the column's INTEGER affinity a whole value such as 3.0
		// is stored as 3 and a fractional one keeps its REAL form.
		initialValues.put("qty", qty);
		initialValues.put("costBasis", costBasis);
		initialValues.put("dailyChange", dailyChange);
		initialValues.put("securityKey", securityKey);
		initialValues.put("expString", expString);
		initialValues.put("sortHint", sortHint);
		initialValues.put("multiplier", multiplier);
		initialValues.put("gain", gain);
		initialValues.put("price", price);
		initialValues.put("posValChange", posValChange);
		initialValues.put("bid", bid);
		initialValues.put("timeStamp", timeStamp);
		initialValues.put("isCustomCostBasis", isCustomCostBasis);
		initialValues.put("defaultCostBasis", defaultCostBasis);
		initialValues.put("mktVal", mktVal);
		initialValues.put("positionNewToday", positionNewToday);
		return initialValues;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position the cursor
	 * first, and the row must carry the columns in COLUMNS order since each is read by index.
	 */
	public static Position newPosition(Cursor c) {
		Position newPos = new Position();
		// The index advances after each read, so every later read depends on the ones before it:
		// inserting or removing a read shifts all following columns.
		int colnum = 0;
		newPos._id = c.getLong(colnum++);
		newPos.accountId = c.getString(colnum++);
		newPos.strikeString = c.getString(colnum++);
		newPos.ask = c.getDouble(colnum++);
		newPos.underlying = c.getString(colnum++);
		newPos.spc = c.getDouble(colnum++);
		newPos.description = c.getString(colnum++);
		newPos.stock = c.getString(colnum++);
		// Flag columns are read with getInt; 0 is false and any other value true.
		newPos.canExercise = c.getInt(colnum++) != 0;
		newPos.shareCostBasis = c.getDouble(colnum++);
		// Read as double, so a fractional value stored in the column survives.
		newPos.qty = c.getDouble(colnum++);
		newPos.costBasis = c.getDouble(colnum++);
		newPos.dailyChange = c.getDouble(colnum++);
		newPos.securityKey = c.getString(colnum++);
		newPos.expString = c.getString(colnum++);
		newPos.sortHint = c.getString(colnum++);
		newPos.multiplier = c.getDouble(colnum++);
		newPos.gain = c.getDouble(colnum++);
		newPos.price = c.getDouble(colnum++);
		newPos.posValChange = c.getDouble(colnum++);
		newPos.bid = c.getDouble(colnum++);
		// getLong keeps the full 64-bit timeStamp that toValues wrote.
		newPos.timeStamp = c.getLong(colnum++);
		newPos.isCustomCostBasis = c.getInt(colnum++) != 0;
		newPos.defaultCostBasis = c.getDouble(colnum++);
		newPos.mktVal = c.getDouble(colnum++);
		// Last of the 26 reads, at index 25; a cursor with fewer columns fails here or earlier.
		newPos.positionNewToday = c.getInt(colnum++) != 0;
		return newPos;
	}
}

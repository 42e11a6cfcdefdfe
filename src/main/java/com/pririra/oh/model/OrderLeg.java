/*
 * Describes one leg of a master order: quantities, side, security and order types, fill price and
 * update times. Only the fill price can be changed after creation through setPrice_filled; every
 * other field is read through getters alone.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Equality and hashing use master_order_id and index, which together name one leg. Ordering uses
 * security_type, then master_order_id and index.
 */
public class OrderLeg implements Serializable, Comparable<OrderLeg>  {

	private static final long serialVersionUID = 1L;

	private int quantity;
	private int quantity_filled;
	private String leg_description;
	private String position_type;
	private long master_order_id;
	private String key;
	private String security_type;
	private String side;
	private String transaction;
	private String last_updated;
	private Date updated_at;
	private double price_filled;
	private int index;
	private int ratio_quantity;
	private int multiplier;	
	private String order_type;
	private String order_subtype;

	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this leg.
	 */
	public Date getUpdated_at() {
		return updated_at;
	}
	public int getQuantity() {
		return quantity;
	}
	public int getQuantity_filled() {
		return quantity_filled;
	}
	public String getLeg_description() {
		return leg_description;
	}
	public String getPosition_type() {
		return position_type;
	}
	public long getMaster_order_id() {
		return master_order_id;
	}
	public String getKey() {
		return key;
	}
	public String getSecurity_type() {
		return security_type;
	}
	public String getSide() {
		return side;
	}
	public String getTransaction() {
		return transaction;
	}
	
	public String getLast_updated() {
		return last_updated;
	}
	
	public double getPrice_filled() {
		return price_filled;
	}
	
	public void setPrice_filled(double price) {
		this.price_filled = price;
	}
	
	/**
	 * Static accessor for the serialization version constant, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getRatio_quantity() {
		return ratio_quantity;
	}
	
	public int getMultiplier() {
		return multiplier;
	}
	
	public String getOrder_type() {
		return order_type;
	}

	public String getOrder_subtype() {
		return order_subtype;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The cast keeps only the low 32 bits of the id, so ids 1 and 4294967297 hash alike;
		// equals still tells them apart.
		result = prime * result + (int) (master_order_id);
		result = prime * result + index;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrderLeg other = (OrderLeg) obj;
		// Legs of the same master order at the same index are equal whatever their other fields.
		return master_order_id == other.master_order_id && index == other.index;
	}
	
	@Override
	public String toString() {
		// Omits index, ratio_quantity, multiplier, order_type and order_subtype.
		return "OrderLeg [updated_at=" + updated_at + ", quantity=" + quantity + ", quantity_filled=" + quantity_filled
				+ ", leg_description=" + leg_description + ", position_type=" + position_type + ", master_order_id="
				+ master_order_id + ", key=" + key + ", security_type=" + security_type + ", side=" + side
				+ ", transaction=" + transaction + ", last_updated=" + last_updated + ", price_filled=" + price_filled
				+ "]";
	}
	/**
	 * Because security_type is compared first, two legs that equals treats as equal can still
	 * compare nonzero when their security_type differs.
	 */
	@Override
	public int compareTo(OrderLeg o) {
		// The operands are reversed, so sorting is descending by security_type; a leg without one
		// comes last. Legs of one security_type keep master_order_id and index order.
		int c = security_type == null ? (o.security_type == null ? 0 : 1) : o.security_type == null ? -1 : o.security_type.compareTo(security_type);
		if (c == 0) {
			// Ids are compared rather than subtracted, so a large gap between two longs cannot
			// overflow; for the same id the index difference decides, e.g. index 2 against index 0
			// gives 2 and places it after.
			c = master_order_id != o.master_order_id ? (master_order_id < o.master_order_id ? -1 : 1) : index - o.index;
		}
		return c;
	}

	
}

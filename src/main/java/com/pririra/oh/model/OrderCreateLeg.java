/*
 * Holds one leg of an order being built: the security, its quantity, side and trade type, plus the
 * quotes shown for it. Fields are package-private, and OrderCreateRequest reads tradeType,
 * quantity and securityKey directly. Equality and hashing depend only on security key, security
 * type and side, while sorting depends only on security type.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class OrderCreateLeg implements Comparable<OrderCreateLeg>, Serializable {

   private static final long serialVersionUID = 1L;
   int index;
   double multiplier;
   String posType;
   String securityType;
   String securityKey;
   int quantity;
   String side;
   TradeType tradeType;
   OptionChainQuote optionChainQuote;
   Quote quote;
   public String getPosType(){
      return posType;
   }
   /**
    * Returns the same value as getIndex, and isMultiplier likewise returns the same value as
    * getMultiplier.
    */
   public int isIndex() {
      return index;
   }
   public String getSecurityType() {
      return securityType;
   }
   public String getSecurityKey() {
      return securityKey;
   }
   public double isMultiplier() {
      return multiplier;
   }
   public int getQuantity() {
      return quantity;
   }
   public String getSide() {
      return side;
   }
   public TradeType getTradeType() {
      return tradeType;
   }
   public OptionChainQuote getOptionChainQuote() {
      return optionChainQuote;
   }
   public Quote getQuote() {
      return quote;
   }
   public int getIndex() {
      return index;
   }
   public void setIndex(int index) {
      this.index = index;
   }
   public double getMultiplier() {
      return multiplier;
   }
   public void setMultiplier(double multiplier) {
      this.multiplier = multiplier;
   }
   public void setPosType(String posType){
      this.posType = posType;
   }
   public void setSecurityType(String securityType) {
      this.securityType = securityType;
   }
   public void setSecurityKey(String securityKey) {
      this.securityKey = securityKey;
   }
   public void setQuantity(int quantity) {
      this.quantity = quantity;
   }
   public void setSide(String side) {
      this.side = side;
   }
   public void setTradeType(TradeType tradeType) {
      this.tradeType = tradeType;
   }
   public void setOptionChainQuote(OptionChainQuote optionChainQuote) {
      this.optionChainQuote = optionChainQuote;
   }
   public void setQuote(Quote quote) {
      this.quote = quote;
   }
   
   @Override
   public String toString() {
      // Begins with Object's default form, the class name and the overridden hashCode in hex,
      // before the field list.
      return super.toString() + "OrderCreateLeg [posType=" + posType + ", index=" + index + ", securityType=" + securityType
         + ", securityKey=" + securityKey + ", multiplier=" + multiplier + ", quantity=" + quantity + ", side=" + side
         + ", tradeType=" + tradeType + ", optionChainQuote=" + optionChainQuote
         + ", quote=" + quote + "]";
   }
   
   @Override
   public int hashCode() {
      // Hashes the same three fields that equals compares, so legs equal by security key, type and
      // side share a hash whatever their quantity, index or quotes.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((securityKey == null) ? 0 : securityKey.hashCode());
      result = prime * result + ((securityType == null) ? 0 : securityType.hashCode());
      result = prime * result + ((side == null) ? 0 : side.hashCode());
      return result;
   }
   
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      OrderCreateLeg other = (OrderCreateLeg) obj;
      if (securityKey == null) {
         if (other.securityKey != null)
            return false;
      } else if (!securityKey.equals(other.securityKey))
         return false;
      if (securityType == null) {
         if (other.securityType != null)
            return false;
      } else if (!securityType.equals(other.securityType))
         return false;
      if (side == null) {
         if (other.side != null)
            return false;
      } else if (!side.equals(other.side))
         return false;
      return true;
   }
   
   @Override
   public int compareTo(OrderCreateLeg leg) {
      return leg.securityType.compareTo(securityType);
   }
}

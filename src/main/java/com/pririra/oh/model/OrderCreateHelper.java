/*
 * Translates between the display labels of an order-entry screen and the lowercase values stored
 * on one OrderCreateRequest, and steps the request's exchange, price type and duration back and
 * forth through fixed lists. Most methods first classify the request by its legs. More than one
 * leg with both stock and option legs uses the covered tables, other multi-leg requests use the
 * spread tables, and zero or one leg uses the single-leg tables. Stepping methods read the current
 * label with a getter, find it in the list for the current shape, then write the neighbouring
 * label back through a setter, so each label list and its map must hold the same keys.
 */
package com.pririra.oh.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderCreateHelper {
   
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> singleLegPriceTypes = new HashMap<String, String>(){{
      put("Market", "market");
      put("Limit", "limit");
      put("Stop", "stop");
      put("Stop Limit", "stop_limit");
      put("LOO", "loo");
      put("LOC", "loc");
      put("MOO", "moo");
      put("MOC", "moc");
   }};
   
   /* Display order of the single-leg price types */
   private final static String [] singleLegPriceTypesKeys = {
      "Limit", 
      "Market", 
      "Stop", 
      "Stop Limit",
      "LOC", 
      "MOC", 
      "LOO", 
      "MOO"
   };
   
   /**
    * Labels for multi-leg requests without a stock-and-option mix. getPriceTypes sorts these keys,
    * giving Market, Net Credit, Net Debit.
    */
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> spreadPriceTypes = new HashMap<String, String>(){{
      put("Market", "market");
      put("Net Debit", "net_debit");
      put("Net Credit", "net_credit");
   }};

   /**
    * Labels for a multi-leg request mixing stock and option legs. Sorting the keys gives Limit
    * $0.00, Limit Buy, Limit Sell, Market, because '$' sorts before letters.
    */
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> coveredPriceTypes = new HashMap<String, String>(){{
      put("Market", "market");
      put("Limit Buy", "net_debit");
      put("Limit Sell", "net_credit");
      put("Limit $0.00", "limit_zero");
   }};
   
   /**
    * Holds every duration label that any of the lists below offers, so setDurationByValue can
    * resolve a label from any request shape with this one map.
    */
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> allDurations = new HashMap<String, String>(){{
      put("Day", "day");
      put("GTC", "good_till_cancel");
      put("IOC", "immediate_or_cancel");
      put("FOK", "fill_or_kill");
   }};
   
   /**
    * This map and the duration maps after it are used only by getDurationValue to turn a stored
    * timeInForce back into a label. The display order comes from the matching Keys arrays.
    */
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> singleLegOptionDurations = new HashMap<String, String>(){{
      put("Day", "day");
      put("GTC", "good_till_cancel");
      put("IOC", "immediate_or_cancel");
      put("FOK", "fill_or_kill");
   }};
   
   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> marketOrStopDurations = new HashMap<String, String>(){{
      put("Day", "day");
      put("GTC", "good_till_cancel");
      put("IOC", "immediate_or_cancel");
   }};

   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> combo2Durations = new HashMap<String, String>(){{
      put("Day", "day");
   }};

   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> combo3Durations = new HashMap<String, String>(){{
      put("Day", "day");
   }};

   @SuppressWarnings({ "serial" })
   private final static HashMap<String, String> spreadDurations = new HashMap<String, String>(){{
      put("Day", "day");
   }};
   
   private final static String [] singleLegOptionDurationsKeys = {
      "Day", 
      "GTC", 
      "IOC", 
      "FOK"
   };

   private final static String [] marketOrStopDurationsKeys = {
      "Day", 
      "GTC", 
      "IOC"
   };

   private final static String [] combo2DurationsKeys = {
      "Day"
   };
   
   private final static String [] combo3DurationsKeys = {
      "Day"
   };

   private final static String [] spreadDurationsKeys = {
      "Day"
   };

   private final static String [] limitDurationsKeys = {
      "Day", 
      "GTC", 
      "IOC"
   };
   
   /**
    * The order of this array is what setPreviousExchange and setNextExchange step through. BEST is
    * also their fallback value.
    */
   public final static String [] EXCHANGES = {
      "BEST", 
      "BATS", 
      "PHLX", 
      "AMEX", 
      "ARCA", 
      "CBOE", 
      "ISE"
   };


   private final OrderCreateRequest request;

   /**
    * Package-private. OrderCreateRequest builds one helper per request, and every read and write
    * here goes straight to that request.
    */
   OrderCreateHelper(OrderCreateRequest request){
      this.request = request;
   }
   
   public List<String> getExchanges() {
      // Returns a fixed-size list view backed by the shared EXCHANGES array.
      return Arrays.asList(EXCHANGES);
   }
   
   /**
    * Moves to the exchange before the current one, without wrapping. From ARCA it sets AMEX. BEST
    * at index 0 is never matched as the current value, so BEST, a null exchange or an unknown one
    * all end up as BEST.
    */
   public void setPreviousExchange() {
      for(int i = 1; i < EXCHANGES.length; i++){
         String pvalue = EXCHANGES[i-1];
         String value = EXCHANGES[i];
         
         if(request.getExchange() != null && request.getExchange().equals(value)){
            request.setExchange(pvalue);
            return;
         }
      }
      request.setExchange("BEST");
   }

   /**
    * Moves to the following exchange, so ARCA becomes CBOE. The last entry, ISE, is never matched
    * as the current value, so it wraps to BEST; null and unknown exchanges also become BEST.
    */
   public void setNextExchange() {
      for(int i = 0; i < EXCHANGES.length - 1; i++){
         String nvalue = EXCHANGES[i+1];
         String value = EXCHANGES[i];
         if(request.getExchange() != null && request.getExchange().equals(value)){
            request.setExchange(nvalue);
            return;
         }
      }
      request.setExchange("BEST");
   }

   /**
    * Returns the labels offered for the current leg shape. Multi-leg labels come from a HashMap
    * key set, whose order is unspecified, so they are sorted alphabetically for a stable order.
    * Single-leg labels keep the array's display order.
    */
   public List<String> getPriceTypes(){
      List<String> keys;
      if(request.getLegs().size() > 1){
         if(request.numOptions() > 0 && request.numStocks() > 0){
            //Covered
            keys = new ArrayList<String>(coveredPriceTypes.keySet());
         } else {
            //Spread
            keys = new ArrayList<String>(spreadPriceTypes.keySet());
         }
         Collections.sort(keys);
      } else {
         //Single-leg
         keys = new ArrayList<String>();
         for(String k : singleLegPriceTypesKeys){
            keys.add(k);
         }
      }
      return keys;
   }

   /**
    * Chooses the duration labels allowed for the current shape and price type. Multi-leg requests
    * allow only Day. A lone option leg gets all four, including FOK, and other single-leg requests
    * get Day, GTC and IOC. The auction types and any unrecognised price type get an empty list.
    */
   public List<String> getDurationForPriceType(){
      if(request.getLegs().size() > 1){
         if(request.numOptions() > 0 && request.numStocks() > 0){
            return Arrays.asList(spreadDurationsKeys);
         } else {
            if(request.numOptions() > 2){
               return Arrays.asList(combo3DurationsKeys);
            } else {
               return Arrays.asList(combo2DurationsKeys);
            }
         }
      } else {
         // Price types are compared ignoring case, and stop limit also accepts its display label,
         // so a raw label stored on the request still resolves.
         if("market".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               return Arrays.asList(singleLegOptionDurationsKeys);
            } else {
               return Arrays.asList(marketOrStopDurationsKeys);
            }
         } else if("limit".equalsIgnoreCase(request.getPriceType())
            || "net_debit".equalsIgnoreCase(request.getPriceType())
            || "net_credit".equalsIgnoreCase(request.getPriceType())
            || "limit_zero".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               return Arrays.asList(singleLegOptionDurationsKeys);
            } else {
               return Arrays.asList(limitDurationsKeys);
            }
         } else if("stop".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               return Arrays.asList(singleLegOptionDurationsKeys);
            } else {
               return Arrays.asList(marketOrStopDurationsKeys);
            }
         } else if("stop_limit".equalsIgnoreCase(request.getPriceType())
                  || "Stop Limit".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               return Arrays.asList(singleLegOptionDurationsKeys);
            } else {
               return Arrays.asList(limitDurationsKeys);
            }
         } else if("loo".equalsIgnoreCase(request.getPriceType())
            || "loc".equalsIgnoreCase(request.getPriceType())
            || "moo".equalsIgnoreCase(request.getPriceType())
            || "moc".equalsIgnoreCase(request.getPriceType())){
            //No durations for LOO, etc.
            return new ArrayList<String>();
         }
      }
      return new ArrayList<String>();
   }

   /**
    * Converts a display label to its stored value using the table for the current leg shape, then
    * writes it to the request. A label from another shape, such as Net Debit on a single-leg
    * request, finds nothing and throws IllegalArgumentException, leaving the price type unchanged.
    */
   public void setPriceTypeByValue(String type){
      String v;
      if(request.getLegs().size() > 1){
         if(request.numOptions() > 0 && request.numStocks() > 0){
            //Covered
            v = coveredPriceTypes.get(type);
         } else {
            //Spread
            v = spreadPriceTypes.get(type);
         }
      } else {
         //Single-leg
         v = singleLegPriceTypes.get(type);
      }
      if(v == null){
         throw new IllegalArgumentException("Failed to set price-type for " + type);
      }
      request.setPriceType(v);
   }

   
   /**
    * Looks the label up in allDurations whatever the leg shape, so it accepts any known label even
    * where the current shape would not offer it. An unknown label throws and leaves timeInForce
    * unchanged.
    */
   public void setDurationByValue(String duration){
      String v = allDurations.get(duration);
      if(v == null){
         throw new IllegalArgumentException("Failed to find duration of type " + duration);
      }
      request.setTimeInForce(v);
   }

   /**
    * Reverse lookup from the stored price type to its label. The comparison is exact and
    * case-sensitive, unlike the checks in getDurationForPriceType.
    */
   public String getPriceTypeValue(){
      Map<String, String> dict;
      if(request.getLegs().size() > 1){
         if(request.numOptions() > 0 && request.numStocks() > 0){
            //Covered
            dict = coveredPriceTypes;
         } else {
            //Spread
            dict = spreadPriceTypes;
         }
      } else {
         //Single-leg
         dict = singleLegPriceTypes;
      }

      String k;
      Iterator<String> iterator = dict.keySet().iterator();
      while (iterator.hasNext()) {
         k = iterator.next();
         
         String value = dict.get(k);
         if(value.equals(request.getPriceType())){
            //Done
            return k;
         }
      }

      // No label matched, so the stored value is replaced with a default and that label is
      // returned; this getter can change the request. Multi-leg requests choose Net Debit or Net
      // Credit from isBuy, which for several legs depends on the market ask cost. Single-leg
      // requests fall back to Limit.
      if (request.getLegs().size() > 1) {
         if (request.isBuy()) {
            k = "Net Debit";
            request.setPriceType("net_debit");
         } else {
            k = "Net Credit";
            request.setPriceType("net_credit");
         }
         
      } else {
         k = "Limit";
         request.setPriceType("limit");
      }
      return k;
   }

   /**
    * Reverse lookup from the stored timeInForce to a duration label, choosing the table by the
    * same shape and price-type rules as getDurationForPriceType.
    */
   public String getDurationValue(){
      Map<String, String> dict = null;
      if(request.getLegs().size() > 1){
         if(request.numOptions() > 0 && request.numStocks() > 0){
            //Covered
            dict = spreadDurations;
         } else {
            if(request.numOptions() > 2){
               dict = combo3Durations;
            } else {
               dict = combo2Durations;
            }
         }
      } else {
         if("market".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               //Single-option
               dict = singleLegOptionDurations;
            } else {
               dict = marketOrStopDurations;
            }
         } else if("limit".equalsIgnoreCase(request.getPriceType())
            || "net_debit".equalsIgnoreCase(request.getPriceType())
            || "net_credit".equalsIgnoreCase(request.getPriceType())
            || "limit_zero".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               //Single-option
               dict = singleLegOptionDurations;
            } else {
               dict = marketOrStopDurations;
            }
         } else if("stop".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               //Single-option
               dict = singleLegOptionDurations;
            } else {
               dict = marketOrStopDurations;
            }
         } else if("stop_limit".equalsIgnoreCase(request.getPriceType())
                 || "Stop Limit".equalsIgnoreCase(request.getPriceType())){
            if(request.getLegs().size() == 1 && request.numOptions() == 1){
               //Single-option
               dict = singleLegOptionDurations;
            } else {
               dict = marketOrStopDurations;
            }
         } else if("loo".equalsIgnoreCase(request.getPriceType())
            || "loc".equalsIgnoreCase(request.getPriceType())
            || "moo".equalsIgnoreCase(request.getPriceType())
            || "moc".equalsIgnoreCase(request.getPriceType())){
            //No durations for LOO, etc.
         }
      }

      // A stored value that is not in the chosen table is reported as Day without changing the
      // request. Null is returned only when no table applies, as for LOO or an unknown price type.
      if(dict != null){
         String k;
         Iterator<String> iterator = dict.keySet().iterator();
         while (iterator.hasNext()) {
            k = iterator.next();
            
            String value = dict.get(k);
            if(value.equals(request.getTimeInForce())){
               //Done
               return k;
            }
         }
         return "Day";
      }
      return null;
   }

   /**
    * Calls getPriceTypeValue first, which may normalise the stored price type, then steps back one
    * place in getPriceTypes. The first entry is never matched by the loop, so it wraps to the last
    * one: in single-leg order, Limit goes to MOO. An unmatched label also lands on the last entry.
    */
   public void setPreviousPriceType(){
      String type = getPriceTypeValue();
      List<String> types = getPriceTypes();
      for(int i = 1; i < types.size(); i++){
         String pvalue = types.get(i-1);
         String value = types.get(i);
         if(value.equals(type)){
            setPriceTypeByValue(pvalue);
            return;
         }
      }
      
      //default
      if(types.size() > 0){
         String value = types.get(types.size() - 1);
         setPriceTypeByValue(value);
      }
   }
   
   /**
    * Steps forward one place. The last entry and any unmatched label wrap to the first, so in
    * spread order Net Debit wraps to Market.
    */
   public void setNextPriceType(){
      String type = getPriceTypeValue();
      List<String> types = getPriceTypes();
      for(int i = 0; i < types.size() - 1; i++){
         String nvalue = types.get(i+1);
         String value = types.get(i);
         if(value.equals(type)){
            setPriceTypeByValue(nvalue);
            return;
         }
      }
      
      //default
      if(types.size() > 0){
         String value = types.get(0);
         setPriceTypeByValue(value);
      }
   }
   
   /**
    * Same stepping for durations. When getDurationValue returns null the list is also empty, so
    * nothing changes. With a one-entry list such as multi-leg Day, the loop never runs and the
    * default reapplies Day.
    */
   public void setPreviousDuration(){
      String type = getDurationValue();
      List<String> types = getDurationForPriceType();
      for(int i = 1; i < types.size(); i++){
         String pvalue = types.get(i-1);
         String value = types.get(i);
         if(value.equals(type)){
            setDurationByValue(pvalue);
            return;
         }
      }
      
      //default
      if(types.size() > 0){
         String value = types.get(types.size() - 1);
         setDurationByValue(value);
      }
   }

   /**
    * Forward counterpart of setPreviousDuration. For a lone option leg, FOK wraps to Day.
    */
   public void setNextDuration(){
      String type = getDurationValue();
      List<String> types = getDurationForPriceType();
      for(int i = 0; i < types.size() - 1; i++){
         String nvalue = types.get(i+1);
         String value = types.get(i);
         if(value.equals(type)){
            setDurationByValue(nvalue);
            return;
         }
      }
      
      //default
      if(types.size() > 0){
         String value = types.get(0);
         setDurationByValue(value);
      }
   }
   
}

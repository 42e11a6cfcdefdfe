/*
 * Describes a request for an option chain: a symbol, a timestamp, six flags and a list of ids. The
 * eight-argument, one-argument and SeriesInfo constructors all delegate to the nine-argument one,
 * and the SeriesInfo forms then fill ids with each item's strike id.
 */
package com.pririra.oh.model;

import java.util.ArrayList;
import java.util.List;

public class ChainRequest {

	public ChainRequest(String symbol,
						long timestamp,
						boolean useNtm,
						boolean nonstandard,
						boolean weeklies,
						boolean quarterlies,
						boolean greeks,
						boolean bs,
						List<String> ids) {
		this.symbol = symbol;
		this.timestamp=timestamp;
		this.useNtm = useNtm;
		this.nonstandard = nonstandard;
		this.weeklies = weeklies;
		this.quarterlies = quarterlies;
		this.greeks = greeks;
		this.bs = bs;
		// A null ids list leaves the list empty; otherwise the elements are appended to this
		// object's own list, so later changes to the caller's list do not show here.
		if (ids != null) {
			this.ids.addAll(ids);
		}
	}
	public ChainRequest(String symbol,
					    long timestamp,
						boolean useNtm,
						boolean nonstandard,
						boolean weeklies,
						boolean quarterlies,
						boolean greeks,
						boolean bs) {
		this(symbol,timestamp,useNtm,nonstandard,weeklies,quarterlies,greeks,bs,null);
	}

	public ChainRequest(String symbol) {
		// Defaults are timestamp 0 and every flag false except greeks and bs, which are true.
		this(symbol, 0,false,false,false,false,true,true,null);
	}
	
	/**
	 * Unlike addAllIds, seriesInfo must not be null here, since getItems is called on it directly.
	 */
	public ChainRequest(String symbol,SeriesInfo seriesInfo) {
		this(symbol, 0,false,false,false,false,true,true,null);
		for(SeriesInfoItem item:seriesInfo.getItems()){
			ids.add(item.getStrikeId());
		}
	}
	
	public void addId(String id){
		ids.add(id);
	}
	
	/**
	 * Returns this so calls can be chained; a null seriesInfo adds nothing, and ids already in the
	 * list are added again.
	 */
	public ChainRequest addAllIds(SeriesInfo seriesInfo){
		if(seriesInfo!=null){
			for(SeriesInfoItem item:seriesInfo.getItems()){
				ids.add(item.getStrikeId());
			}
		}
		return this;
	}
	/**
	 * Field initializers run before constructor bodies, so the list exists when the constructors
	 * append to it; the reference is final but the list stays mutable through addId and addAllIds.
	 */
	public final List<String> ids = new ArrayList<String>();
	
	public final String symbol;
	public final long timestamp;
	/**
	 * Only useNtm and nonstandard can change after construction; the other options are final.
	 */
	public boolean useNtm;
	public boolean nonstandard;
	public final boolean weeklies;
	public final boolean quarterlies;
	public final boolean greeks;
	public final boolean bs;

	public boolean isUseNtm() {
		return useNtm;
	}

	public boolean isNonstandard() {
		return nonstandard;
	}

	public void setUseNtm(boolean useNtm) {
		this.useNtm = useNtm;
	}

	public void setNonstandard(boolean nonstandard) {
		this.nonstandard = nonstandard;
	}
	
}

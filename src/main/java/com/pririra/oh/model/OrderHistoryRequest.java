/*
 * Carries the parameters of one order-history query: auth token and account, paging by size and
 * page, a sort key, a date range with start and end dates as MM/dd/yyyy strings, two type filters
 * and a timestamp. The short constructor fills defaults and a window ending today; the long one
 * stores whatever it is given; setters change single fields afterwards.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderHistoryRequest implements Serializable {

	// Computed in long arithmetic so the value does not overflow int
	public static final long kONE_YEAR_AGO_MILLIS = 365L * 24 * 60 * 60 * 1000;
	
	private static final long serialVersionUID = 1L;

	private String authToken;
	private long account;
	private int size;
	private int page;
	private String sort;
	private String timestamp;
	private String dRange;	
	private String sDate;
	private String eDate;
	private String sTypeSelect;	
	private String oTypeSelect;


	/**
	 * Defaults are 50 per page, page 0, sort by last_updated and every filter set to all;
	 * timestamp is left null.
	 */
	public OrderHistoryRequest(String authToken, long account) {
		this.authToken = authToken;
		this.account = account;
		this.size = 50;
		this.page = 0;
		this.sort = "last_updated";
		this.dRange = "all";
		this.oTypeSelect = "all";
		this.sTypeSelect = "all";
		
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // formats in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // The window is 365 days, not a calendar year: run on 03/01/2024 it starts at 03/02/2023,
        // because that span holds 29 February.
        this.sDate = dateFormat.format(new Date(System.currentTimeMillis()-kONE_YEAR_AGO_MILLIS));
        this.eDate = dateFormat.format(new Date());
	}

	/**
	 * Stores every argument without checks; the parameters put oTypeSelect before sTypeSelect and
	 * timestamp last, which differs from the field order.
	 */
	public OrderHistoryRequest(String authToken, long account, int size, int page, String sort, String dRange,
			String sDate, String eDate, String oTypeSelect, String sTypeSelect,String timestamp) {
		this.authToken = authToken;
		this.account = account;
		this.size = size;
		this.page = page;
		this.sort = sort;
		this.dRange = dRange;
		this.sDate = sDate;
		this.eDate = eDate;
		this.oTypeSelect = oTypeSelect;
		this.sTypeSelect = sTypeSelect;
		this.timestamp = timestamp;
	}

	public String getAuthToken() {
		return authToken;
	}

	public long getAccount() {
		return account;
	}

	public int getSize() {
		return size;
	}

	public int getPage() {
		return page;
	}

	public String getSort() {
		return sort;
	}

	public String getdRange() {
		return dRange;
	}

	public String getsDate() {
		return sDate;
	}

	public String geteDate() {
		return eDate;
	}

	public String getoTypeSelect() {
		return oTypeSelect;
	}

	public String getsTypeSelect() {
		return sTypeSelect;
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String t) {
		this.timestamp = t;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setAccount(long account) {
		this.account = account;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setdRange(String dRange) {
		this.dRange = dRange;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public void seteDate(String eDate) {
		this.eDate = eDate;
	}

	public void setoTypeSelect(String oTypeSelect) {
		this.oTypeSelect = oTypeSelect;
	}

	public void setsTypeSelect(String sTypeSelect) {
		this.sTypeSelect = sTypeSelect;
	}

	/**
	 * Includes authToken in full along with every other field.
	 */
	@Override
	public String toString() {
		return "OrderHistoryRequest [authToken=" + authToken + ", account=" + account + ", size=" + size + ", page="
				+ page + ", sort=" + sort + ", dRange=" + dRange + ", sDate=" + sDate + ", eDate=" + eDate
				+ ", oTypeSelect=" + oTypeSelect + ", sTypeSelect=" + sTypeSelect + ", timestamp=" + timestamp + "]";
	}
	
}

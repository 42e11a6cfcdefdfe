/*
 * Wraps one private SharedPreferences file as a process-wide singleton that screens read and write
 * settings through. The typed getProperty and setProperty overloads do the raw access. Each named
 * setting pairs a key, from a string resource or a literal, with a default from resources or a
 * literal, and some getters also clamp the value or fall back. getInstance(Context) must run once
 * before the no-argument getInstance() is used, since that one throws otherwise. Every write is
 * committed synchronously.
 */
package com.pririra.oh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pririra.oh.R;
import com.pririra.oh.activity.HomeActivity;

public class Configuration {

	/**
	 * Log tag used for constructor failures and for an unresolvable default-screen class name.
	 */
	private static final String TAG = "com.pririra.oh";
	private Context context;
	
	
	/**
	 * Stays null until getInstance(Context) first runs.
	 */
	private static Configuration INSTANCE = null;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Never creates the instance and is not synchronized; ErrorUtils.promptTicketOverride relies
	 * on this, so the Context variant must have been called earlier.
	 */
	public static Configuration getInstance() {
		if (INSTANCE == null)
			throw new RuntimeException("Instance not initialized");
		return INSTANCE;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return
	 * that instance and ignore the Context passed in.
	 */
	public static synchronized Configuration getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new Configuration(context);
		}
		return INSTANCE;
	}
	
	public Configuration(Context c) {
		try {
			context = c;
			// MODE_PRIVATE keeps the file readable only by this app.
			sharedPreferences = context.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

    /**
     * Static, so the file name is available without an instance; it matches TAG.
     */
    public static String getSharedPreferencesName() {
        return "com.pririra.oh";
    }

    public String getProperty(String name, String def) {
        return sharedPreferences.getString(name, def);
    }

    public void setProperty(String name, String value) {
        // commit() writes to storage before returning, so every setter blocks the calling thread
        // until the write finishes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public int getProperty(String name, int def) {
        // getInt throws ClassCastException if the key holds another type, for example a value
        // written through the String overload; only the boolean getter handles a mismatched type.
        return sharedPreferences.getInt(name, def);
    }

    public void setProperty(String name, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public float getProperty(String name, float def) {
        return sharedPreferences.getFloat(name, def);
    }

    public void setProperty(String name, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * Returns def when the key is absent. If the stored value is a String, getBoolean throws
     * ClassCastException and the string is parsed instead: "TRUE" gives true, while "yes" gives
     * false.
     */
    public boolean getProperty(String name, boolean def) {
    	boolean value = def;
    	if (sharedPreferences.contains(name)) {
	        try {
	        	value = sharedPreferences.getBoolean(name, def);
	        }
	        catch (ClassCastException e) {
	        	String valueString = sharedPreferences.getString(name, null);
	        	if (valueString != null) {
	        		value = Boolean.parseBoolean(valueString);
	        	}
	        }
    	}
    	
    	return value;
    }
    
    public void setProperty(String name, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }
    
    public boolean getPasscodeLock() {
    	// The key and the default both come from resources, so this getter shares one definition
    	// with anything else that reads those resources.
    	return getProperty(
    			context.getString(R.string.key_settings_security_passcode_lock), 
    			context.getResources().getBoolean(
    					R.bool.default_settings_security_passcode_lock));
    }
    
    public void setPasscodeLock(boolean value) {
    	setProperty(
    			context.getString(R.string.key_settings_security_passcode_lock), 
    			value);
    }

    public boolean getDefaultWeekliesDisplay() {
        return getProperty(
                context.getString(R.string.key_settings_chain_show_weeklies),
                context.getResources().getBoolean(
                        R.bool.default_settings_chain_show_weeklies));
    }

    public boolean getDefaultQuarterliesDisplay() {
        return getProperty(
                context.getString(R.string.key_settings_chain_show_quarterlies),
                context.getResources().getBoolean(
                        R.bool.default_settings_chain_show_quarterlies));
    }

    public int getDefaultNtm() {
        // "ntm" is stored as text (see setDefaultNtm), so it is read through the String getter.
        // Stored text that is not numeric makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(getProperty("ntm", "3"));
    }

    public boolean getDefaultNonStandardsDisplay() {
        return getProperty(
                context.getString(R.string.key_settings_chain_show_non_standards),
                context.getResources().getBoolean(
                        R.bool.default_settings_chain_show_non_standards));
    }

    public boolean getDefaultStrikesDisplay() {
        return getProperty(
                context.getString(R.string.key_settings_chain_show_strikes),
                context.getResources().getBoolean(
                        R.bool.default_settings_chain_show_strikes));
    }

    public void setDefaultWeekliesDisplay(boolean b) {
        setProperty(
                context.getString(R.string.key_settings_chain_show_weeklies), b);
    }

    public void setDefaultQuarterliesDisplay(boolean b) {
        setProperty(
                context.getString(R.string.key_settings_chain_show_quarterlies), b);
    }

    public void setDefaultNtm(int n) {
        // Written as text to match getDefaultNtm; for example, 3 is stored as "3".
        setProperty("ntm", String.valueOf(n));
    }

    public void setDefaultNonStandardsDisplay(boolean b) {
        setProperty(
                context.getString(R.string.key_settings_chain_show_non_standards), b);
    }

    public void setDefaultStrikesDisplay(boolean b) {
        setProperty(
                context.getString(R.string.key_settings_chain_show_strikes), b);
    }

    public String getLastSymbol() {
    	// Falls back to QQQ both when nothing is stored and when the stored value is only
    	// whitespace, so "  " becomes QQQ.
    	String symbol = getProperty("last.symbol","QQQ");
    	if (symbol.trim().length() == 0) {
    		symbol = "QQQ";
    	}
    	return symbol;
    }
    
    public void setLastSymbol(String s) {
    	setProperty("last.symbol",s);
    }
    
    public String getLastGoodSymbol() {
    	// Uses the same QQQ fallback as getLastSymbol but its own key, so the two values can
    	// differ.
    	String symbol = getProperty("last.good.symbol","QQQ");
    	if (symbol.trim().length() == 0) {
    		symbol = "QQQ";
    	}
    	return symbol;
    }
    
    public void setLastGoodSymbol(String s) {
    	setProperty("last.good.symbol",s);
    }
    
    

	public String getDefaultScreen() {
    	return getProperty(
    			context.getString(R.string.key_settings_user_interface_default_screen), 
    			context.getString(R.string.default_settings_user_interface_default_screen));
    }
    
    public void setDefaultScreen(String value) {
    	setProperty(
    			context.getString(R.string.key_settings_user_interface_default_screen),
    			value);
    }
    
    /**
     * Looks up the class named by the stored default-screen value, which must be a fully qualified
     * class name. If Class.forName finds no such class, it logs the error and returns
     * HomeActivity.
     */
    public Class<?> getDefaultScreenActivityClass() {
    	Class<?> activityClass = HomeActivity.class;
    	try {
			String activityClassName = Configuration.getInstance(context).getDefaultScreen();
			activityClass = Class.forName(activityClassName);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
    	return activityClass;
    }

    public long getLastAccount() {
        // Stored as text with default "0", so an unsaved account reads as 0; text that is not
        // numeric throws NumberFormatException.
        return Long.parseLong(getProperty("last.account","0"));
    }

    public void setLastAccount(long act) {
        setProperty("last.account", String.valueOf(act));
    }

    public String getLastLoginUserName() {
        // Returns null when no name has been saved, unlike the getters that have non-null
        // defaults.
        return getProperty("last.login.username",null);
    }

    public void setLastLoginUserName(String value) {
        setProperty("last.login.username", value);
    }
    
    public void setStreamingOn(boolean yes) {
        setProperty(context.getString(R.string.key_settings_data_streaming),yes);
    }

    public boolean isStreamingOn(){
        return getProperty(
        		context.getString(R.string.key_settings_data_streaming),
        		context.getResources().getBoolean(
        				R.bool.default_settings_data_streaming));
    }

    public void setDefaultAgreementAccepted(boolean yes) {
        // Stored as the string "true" or "false" rather than as a boolean, and read back by
        // parsing that string.
        setProperty("default.agreement", String.valueOf(yes));
    }

    public boolean isDefaultAgreementAccepted() {
        // A missing key reads as "false"; any text other than a case-insensitive "true" also gives
        // false.
        return Boolean.parseBoolean(getProperty("default.agreement", "false"));
    }

    public int getDefaultStockQuantity() {
    	// Reads the saved quantity with a resource default, then checks it against resource
    	// minimum and maximum bounds.
    	int qty = getProperty(
    			context.getString(R.string.key_settings_trading_default_stock_quantity), 
    			context.getResources().getInteger(
    					R.integer.default_settings_trading_default_stock_quantity));
		int min = context.getResources().getInteger(
				R.integer.min_settings_trading_default_stock_quantity);
		int max = context.getResources().getInteger(
				R.integer.max_settings_trading_default_stock_quantity);
		// An out-of-range value becomes 100, not the resource default; for instance, with bounds
		// 1..1000, a stored 0 returns 100.
		if (qty < min || qty > max) qty = 100;
		return qty;
    }
    
    public void setDefaultStockQuantity(int qty) {
    	// no-op
    }
    
    public int getDefaultOptionQuantity() {
    	// Uses the same range check as getDefaultStockQuantity with the option bounds, and
    	// out-of-range values also become 100.
    	int qty = getProperty(
    			context.getString(R.string.key_settings_trading_default_option_quantity), 
    			context.getResources().getInteger(
    					R.integer.default_settings_trading_default_option_quantity));
		int min = context.getResources().getInteger(
				R.integer.min_settings_trading_default_option_quantity);
		int max = context.getResources().getInteger(
				R.integer.max_settings_trading_default_option_quantity);
		if (qty < min || qty > max) qty = 100;
		return qty;
    }
    
    public void setDefaultOptionQuantity(int qty) {
    	// no-op
    }  
    
    public boolean getDefaultCompetingQuotes() {
    	// Read by ErrorUtils.promptTicketOverride to decide whether to ask before running the
    	// ticket action.
    	return getProperty(
    			context.getString(R.string.key_settings_trading_ticket_conflicts), 
    			context.getResources().getBoolean(
    					R.bool.default_settings_trading_ticket_conflicts));
    }
    
	public String getDefaultRequiredPassword() {
    	return getProperty(
    			context.getString(R.string.key_settings_security_require_password), 
    			context.getString(R.string.default_settings_security_require_password));
    }

    public int getQuoteRefreshRateInSecs() {
        // Values outside 1..60 seconds become 5: "0" gives 5, "90" gives 5, and "30" stays 30.
        // Text that is not numeric throws NumberFormatException before the check.
        int secs = Integer.parseInt(getProperty("quote.refresh","5"));
        if (secs <=0 || secs > 60) secs = 5;        
        return secs;
    }

    public void setChartDays(int d) {
        // Days are kept as text, and getChartDays returns that text unparsed with default "1".
        setProperty("chart.days", Integer.toString(d));
    }

    public String getChartDays() {
        return getProperty("chart.days", "1");
    }

    public void setChartType(String s) {
        setProperty("chart.type", s);
    }

    public String getChartType() {
        return getProperty("chart.type", "mountain");
    }

    public void setChartBackground(String s) {
        // The chart appearance setters store these strings as given, with no validation; each
        // getter supplies its own default.
        setProperty("chart.background", s);
    }

    public String getChartBackground()  {
        return getProperty("chart.background", "%23181818");
    }

    public void setMarker(String s) {
        setProperty("chart.marker", s);
    }

    public String getMarker()  {
        return getProperty("chart.marker", "%2329a90f");
    }

    public void setGradientStart(String s) {
        setProperty("chart.gradientstart", s);
    }

    public String getGradientStart()  {
        return getProperty("chart.gradientstart", "%2329a90f");
    }

    public void setGradientEnd(String s) {
        setProperty("chart.gradientend", s);
    }

    public String getGradientEnd() {
        return getProperty("chart.gradientend", "%23aee79d");
    }

    public void setGrid(String s) {
        setProperty("chart.grid", s);
    }

    public String getGrid() {
        return getProperty("chart.grid", "%23666666");
    }

    public void setAxisLabels(String s) {
        setProperty("chart.axislabels", s);
    }
    
    public String getAxisLabels() {
    	return getProperty("chart.axislabels", "%23FFFFFF");
    }

    public void setXAxisBackground(String s) {
        setProperty("chart.xaxisbackground", s);
    }

    public String getXAxisBackground()  {
        return getProperty("chart.xaxisbackground", "%23181818");
    }

    public void setYAxisBackground(String s) {
        setProperty("chart.yaxisbackground", s);
    }

    public String getYAxisBackground()  {
        return getProperty("chart.yaxisbackground", "%23181818");
    }


    public void setPreviousClose(String s) {
        setProperty("chart.previousclose", s);
    }

    public String getPreviousClose()  {
        return getProperty("chart.previousclose", "%23FF9933");
    }

    public void setYearSplit(String s) {
        setProperty("chart.yearsplit", s);
    }
    
    public String getYearSplit() {
        return getProperty("chart.yearsplit", "%23FF9933");
    }

    public int getKeepAliveRefreshInSecs() {
    	// There is no range check here, so stored "0" yields 0; the same holds for
    	// getOrdersRefreshInSecs.
    	return Integer.parseInt(getProperty("keep.alive.refresh.rate","60"));
    }

    public int getOrdersRefreshInSecs() {
    	return Integer.parseInt(getProperty("orders.refresh","60"));
    }
}

/*
 * Holds the app-wide session state: the selected account and account list, the order ticket being
 * built, and the last-viewed chart, watch list, series, margin and alert, all reached through the
 * static getInstance() singleton. Account changes, ticket clears and alerts are announced through
 * EventDispatcher, so screens react to events rather than polling these fields. The order ticket
 * is created lazily by getDefaultOrder(), and the leg-adding and leg-deleting methods all work on
 * that one request. onCreate stores the application context in a static field, which
 * resetDefaultOrder needs for its broadcast.
 */
package com.pririra.oh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.dao.OrdersDao;
import com.pririra.oh.dao.PositionsDao;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.AlertEvent;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.ClearTicketException;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDelegate extends Application {

    private static final String TAG = ApplicationDelegate.class.getSimpleName();
	/**
	 * Created when the class loads, separately from the Application object the platform
	 * constructs; every field below is read and written through this instance via getInstance().
	 */
	private static final ApplicationDelegate INSTANCE = new ApplicationDelegate();

	/**
	 * Static so getAppContext() and resetDefaultOrder() can reach it; it stays null until the
	 * platform calls onCreate().
	 */
	private static Context context;
    private Account currentAccount;
	private Class<?> lastActivity = HomeActivity.class;
	private List<Account> allAccounts = new ArrayList<Account>();
    private OrderCreateRequest orderCreateRequest;
    /**
     * Cleared by setCurrentAccount, so a timestamp stored for the previous account is not reused
     * after a switch.
     */
    private String ordersTimestamp;
	private QuoteChartRequest quoteChartRequest;
    private WatchList lastWatchList;
    private String alert;
	private SeriesInfo currentSeriesInfo;
    private AccountMargin lastAccountMargin;

	public static ApplicationDelegate getInstance() {
		return INSTANCE;
	}

	public static Context getAppContext() {
		return ApplicationDelegate.context;
	}

	public ApplicationDelegate() {
		super();
	}

	@Override
	public void onCreate() {
		ApplicationDelegate.context = getApplicationContext();
	}

	@Override
	public void onTerminate() {
		// Shuts down the service, then closes the orders and positions DAOs.
		OHService.getInstance().shutdown();
		OrdersDao.getInstance().close();
		PositionsDao.getInstance().close();
	}

	public Account getCurrentAccount() {
		return this.currentAccount;
	}

	public void setCurrentAccount(Account act) {
		this.currentAccount = act;
        // The timestamp is cleared even when the same account is set again.
        ordersTimestamp = null;
		if (act != null) {
			// Only a non-null account is persisted; clearing the selection keeps the previously
			// stored id in Configuration.
			Configuration.getInstance().setLastAccount(act.getAccountId());
		}
		// The event fires even for null, so listeners must handle a cleared selection.
		EventDispatcher.getInstance().fireEvent(AccountSelectionEvent.class.getSimpleName(), new AccountSelectionEvent(this,act));
	}
	
	public void setAllAccounts(List<Account> list)
	{
		this.allAccounts.clear();
		if ( list != null )
			this.allAccounts.addAll(list);
		// Membership uses Account.equals; e.g. current account A with a new list [B, C] clears the
		// selection and fires an AccountSelectionEvent carrying null.
		if ( currentAccount != null && allAccounts.contains(currentAccount) == false )
		{
			setCurrentAccount(null);
		}
	}

    public List<Account> getAllAccounts() {
		return this.allAccounts;
	}

	public void acceptedTerms() {
		Configuration.getInstance().setDefaultAgreementAccepted(true);
		// Re-announces the current account so listeners waiting on the agreement can continue with
		// the same selection.
		EventDispatcher.getInstance().fireEvent(AccountSelectionEvent.class.getSimpleName(), new AccountSelectionEvent(this,getCurrentAccount()));
	}

    public OrderCreateRequest getDefaultOrder() {
        // Lazily creates the ticket; with a remembered last symbol it starts on that symbol with
        // an underlying price of 0.0, otherwise it starts empty.
        if ( orderCreateRequest == null )
        {
            String symbol = Configuration.getInstance().getLastSymbol();
            if ( symbol == null )
                orderCreateRequest = new OrderCreateRequest();
            else
                orderCreateRequest = new OrderCreateRequest(symbol, 0.0);
        }
        return orderCreateRequest;
    }

	public OrderCreateRequest buildDefaultOrderWithSymbol(String symbol, double underlyingPx) {
        Log.i(TAG, "##################### buildDefaultOrderWithSymbol " + symbol + "/" + underlyingPx);
		// Fires the CLEARED event and broadcast for an empty request, which the next line then
		// replaces, so listeners that kept that request no longer hold the default ticket.
		resetDefaultOrder();
        orderCreateRequest = new OrderCreateRequest(symbol, underlyingPx);
        return orderCreateRequest;
	}

    public void resetDefaultOrder() {
        orderCreateRequest = new OrderCreateRequest();
		EventDispatcher.getInstance().fireEvent(OrderTicketEvent.class.getSimpleName(), new OrderTicketEvent(this, OrderTicketEvent.Action.CLEARED, orderCreateRequest, null));
		// Screens behind the one in front close on this broadcast when the ticket is empty.
		context.sendBroadcast(new Intent(OrderTicketEvent.class.getSimpleName()));
    }

	/**
	 * Picks the quantity by trade type: the two stock types use the default stock quantity, every
	 * option type uses the default option quantity.
	 */
	public int addLegToDefaultOrderWithTradeType(final Activity activity, final TradeType tradeType, final Quote quote, final OptionChainQuote optionQuote, final Runnable callback) {
		switch (tradeType) {
		  case BUY_STOCK:
		  case SELL_STOCK:
			  return addLegToDefaultOrderWithTradeType(activity, tradeType, quote, optionQuote, Configuration.getInstance().getDefaultStockQuantity(), callback);
		  default:
			  return addLegToDefaultOrderWithTradeType(activity, tradeType, quote, optionQuote, Configuration.getInstance().getDefaultOptionQuantity(), callback);
        }
	}

	public int addLegToDefaultOrderWithTradeType(final Activity activity, final TradeType tradeType, final Quote quote, final OptionChainQuote optionQuote, final int qty, final Runnable callback) {
		OrderCreateRequest orderTicket = getDefaultOrder();
		OrderCreateLeg leg = null;
		try {
			switch (tradeType) {
			case BUY_STOCK:
				// Quantity is passed as Math.abs(qty); buy or sell comes only from the trade type,
				// so a quantity of -5 still adds 5.
				leg = orderTicket.builder.buyStock(Math.abs(qty), quote);
				break;
			case SELL_STOCK:
				leg = orderTicket.builder.sellStock(Math.abs(qty), quote);
				break;
			case BUY_PUT:
				// Option legs dereference optionQuote, so it must be non-null for the put and call
				// types; a null fails here and goes to handleChainErrors.
				leg = orderTicket.builder.buyPutOption(optionQuote.getPutKey(), Math.abs(qty), quote, optionQuote);
				break;
			case SELL_PUT:
				leg = orderTicket.builder.sellPutOption(optionQuote.getPutKey(), Math.abs(qty), quote, optionQuote);
				break;
			case BUY_CALL:
				leg = orderTicket.builder.buyCallOption(optionQuote.getCallKey(), Math.abs(qty), quote, optionQuote);
				break;
			case SELL_CALL:
				leg = orderTicket.builder.sellCallOption(optionQuote.getCallKey(), Math.abs(qty), quote, optionQuote);
				break;
			}
            // The callback runs only when the builder accepted the leg without throwing.
            if ( callback != null )
    			callback.run();
		}
		catch( ClearTicketException e )
		{
			// If the user accepts the override, the retry empties the ticket and re-adds this same
			// leg with the same quantity and callback.
			ErrorUtils.promptTicketOverride(activity, e, new Runnable() {
				@Override
				public void run() {
					ApplicationDelegate.this.resetDefaultOrder();
					ApplicationDelegate.this.addLegToDefaultOrderWithTradeType(activity, tradeType, quote, optionQuote, qty, callback);
				}} );
		}
		catch( Exception e )
		{
			ErrorUtils.handleChainErrors(activity, e);
		}
        // Re-read because the ticket may have been replaced by resetDefaultOrder during error
        // handling, so the returned count reflects whatever ticket is current now.
        orderTicket = getDefaultOrder();

        Log.i(TAG, "****************************** Added leg " + leg + "\n\n to " + orderTicket);
        return orderTicket.getLegs().size();

	}

	/**
	 * The context parameter is not used; the runner is called only when at least one leg remains
	 * after the deletion.
	 */
	public void deleteLeg(OrderCreateLeg leg, Context context, final Runnable runner ) {
		OrderCreateRequest orderTicket = getDefaultOrder();
		orderTicket.builder.deleteLeg(leg);

		if ( orderTicket.getLegs().size() != 0 ) {
			if (runner != null) {
				runner.run();
			}
		}
	}

	public void setLastActivity(Class<?> lastActivity) {
		this.lastActivity = lastActivity;
	}

	public Class<?> getLastActivity() {
		return lastActivity;
	}

    public void setOrdersTimestamp(String ordersTimestamp) {
        this.ordersTimestamp = ordersTimestamp;
    }

    public String getOrdersTimestamp() {
        return ordersTimestamp;
    }

	public void setQuoteChartRequest(QuoteChartRequest quoteChartRequest) {
		this.quoteChartRequest = quoteChartRequest;
	}

	public QuoteChartRequest getQuoteChartRequest() {
		return quoteChartRequest;
	}

    public void setLastWatchList(WatchList lastWatchList) {
        this.lastWatchList = lastWatchList;
    }

    public WatchList getLastWatchList() {
        return lastWatchList;
    }

    public void setAlert(String alert) {
        // Null or empty alerts are ignored, keeping the previous alert and firing no event.
        if (alert != null && alert.length() > 0) {
            this.alert = alert;
            EventDispatcher.getInstance().fireEvent(AlertEvent.class.getSimpleName(), new AlertEvent(this, alert));
        }
    }

    public String getAlert() {
        return alert;
    }

	public void setCurrentSeriesInfo(SeriesInfo seriesInfo) {
		this.currentSeriesInfo = seriesInfo;
	}

	public SeriesInfo getCurrentSeriesInfo() {
		return currentSeriesInfo;
	}

    public AccountMargin getLastAccountMargin() {
        return lastAccountMargin;
    }

    public void setLastAccountMargin(AccountMargin lastAccountMargin) {
        this.lastAccountMargin = lastAccountMargin;
    }
}

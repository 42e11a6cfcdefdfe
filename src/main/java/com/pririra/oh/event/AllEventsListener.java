/*
 * Declares one callback per event type, so a single object can receive every kind of event through
 * one implementation. It also has callbacks that take the base event, the dispatcher and the
 * listener interfaces themselves. The EventDispatcher shown here delivers only through
 * EventListener.eventReceived, so these methods run only when a caller invokes them directly.
 */
package com.pririra.oh.event;

/**
 * 
 * Useful for model objects that want to listen for everything and not register individual callbacks
 * 
 */
public interface AllEventsListener {
    void onSymbolNetDeltaEvent(SymbolNetDeltaEvent e);

    /**
     * Receives a plain BaseEvent, which has a source but no type-specific payload.
     */
    void onBaseEvent(BaseEvent e);

    void onQuotesEvent(QuotesEvent e);

    void onPositionsEvent(PositionsEvent e);

    void onAccountsEvent(AccountsEvent e);

    void onAccountCashEvent(AccountCashEvent e);

    void onErrorEvent(ErrorEvent e);

    void onOrdersEvent(OrdersEvent e);

    void onOrderTicketEvent(OrderTicketEvent e);

    void onEventDispatcher(EventDispatcher e);

    void onOrderTicketPriceEvent(OrderTicketPriceEvent e);

    void onEventListener(EventListener e);

    void onOrderLifecycleEvent(OrderLifecycleEvent e);

    void onLogoutEvent(LogoutEvent e);

    void onLoginEvent(LoginEvent e);

    void onChartEvent(ChartEvent e);

    void onAllEventsListener(AllEventsListener e);

    void onAccountSelectionEvent(AccountSelectionEvent e);

    void onWatchListEvent(WatchListEvent e);

    void onWatchListSymbolEvent(WatchListSymbolEvent e);

    void onWatchListsEvent(WatchListsEvent e);

    void onOptionChainsEvent(OptionChainsEvent e);

    void onAlertEvent(AlertEvent e);
}

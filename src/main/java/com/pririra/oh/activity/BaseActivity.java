package com.pririra.oh.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.AccountCashEvent;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.AlertEvent;
import com.pririra.oh.event.ChartEvent;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.EventListener;
import com.pririra.oh.event.LogoutEvent;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.event.OrderTicketPriceEvent;
import com.pririra.oh.event.OrdersEvent;
import com.pririra.oh.event.PositionsEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.event.WatchListEvent;
import com.pririra.oh.event.WatchListSymbolEvent;
import com.pririra.oh.service.LongStreamingHandler;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ShortStreamingHandler;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.views.QuoteBarView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of every screen. It routes each event kind it listens for to the public method
 * "on" + kind, returns to the login screen on logout, shows the wait indicator and errors, and
 * hands the platform menu to the support-menu overloads that the screens override.
 */
public abstract class BaseActivity extends FragmentActivity implements EventListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private static final int[] TICKET_ICONS = { R.drawable.ab_order_ticket_0, R.drawable.ab_order_ticket_1,
            R.drawable.ab_order_ticket_2, R.drawable.ab_order_ticket_3, R.drawable.ab_order_ticket_4 };

    /** The kinds this screen listens for; the streaming handlers poll for them while it shows. */
    private final Set<String> events = new HashSet<String>();
    private ProgressBar waitIndicator;
    private boolean destroyed;
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Configuration.getInstance(getApplicationContext());
        // Their static Handlers bind to the thread that loads the class: load them here, on the
        // main thread, before a pool thread does.
        EventDispatcher.getInstance();
        OHService.getInstance();
        new ErrorUtils();
        super.onCreate(savedInstanceState);
        registerForLogout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The ticket may have changed while another screen showed: redraw its button.
        invalidateOptionsMenu();
        Class<?> screen = getClass();
        // Login reopens the last screen without extras, so a screen that needs its caller's
        // extras is not recorded.
        if (screen != LoginActivity.class && screen != AgreementActivity.class
                && screen != ExchangeAgreementsActivity.class && screen != SearchActivity.class
                && getIntent().getExtras() == null) {
            ApplicationDelegate.getInstance().setLastActivity(screen);
        }
        // Only the screen in front shows server alerts.
        EventDispatcher.getInstance().registerListener(AlertEvent.class.getSimpleName(), this);
        if (Configuration.getInstance().isStreamingOn()) {
            ShortStreamingHandler.getInstance().setEvents(events);
            ShortStreamingHandler.getInstance().setSuspend(false);
            LongStreamingHandler.getInstance().setEvents(events);
            LongStreamingHandler.getInstance().setSuspend(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        EventDispatcher.getInstance().unregisterListener(AlertEvent.class.getSimpleName(), this);
        if (Configuration.getInstance().isStreamingOn()) {
            ShortStreamingHandler.getInstance().setSuspend(true);
            LongStreamingHandler.getInstance().setSuspend(true);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        unregisterForLogout();
        EventDispatcher.getInstance().unregisterListenerFromAll(this);
        super.onDestroy();
    }

    void registerForLogout() {
        listenForEvents(LogoutEvent.class.getSimpleName());
    }

    protected void unregisterForLogout() {
        EventDispatcher.getInstance().unregisterListener(LogoutEvent.class.getSimpleName(), this);
    }

    /** Adds these kinds to the ones this screen receives. */
    protected void listenForEvents(String... kinds) {
        for (String kind : kinds) {
            events.add(kind);
            EventDispatcher.getInstance().registerListener(kind, this);
        }
    }

    @Override
    public void eventReceived(String kind, Object event) {
        // A closing screen reloads nothing: after logout its reload would be denied, and the
        // denial would log out again.
        if (isFinishingOrDestroying()) {
            return;
        }
        try {
            getClass().getMethod("on" + kind, event.getClass()).invoke(this, event);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "No handler for " + kind, e);
        }
    }

    public void onLogoutEvent(LogoutEvent e) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onAccountSelectionEvent(AccountSelectionEvent e) {
    }

    /** Shows the quote in the quote bar, where the screen has one. */
    public void onQuotesEvent(QuotesEvent e) {
        QuoteBarView bar = (QuoteBarView) getSupportFragmentManager().findFragmentById(R.id.quoteBarFragment);
        if (bar != null && bar.getView() != null && e.getQuote() != null) {
            bar.configure(e.getQuote());
        }
    }

    public void onOptionChainsEvent(OptionChainsEvent e) {
    }

    /** The ticket changed: the ticket button shows its new leg count. */
    public void onOrderTicketEvent(OrderTicketEvent e) {
        invalidateOptionsMenu();
    }

    public void onOrderTicketPriceEvent(OrderTicketPriceEvent e) {
    }

    public void onAccountCashEvent(AccountCashEvent e) {
    }

    public void onOrdersEvent(OrdersEvent e) {
    }

    public void onPositionsEvent(PositionsEvent e) {
    }

    public void onChartEvent(ChartEvent e) {
    }

    public void onWatchListEvent(WatchListEvent e) {
    }

    public void onWatchListSymbolEvent(WatchListSymbolEvent e) {
    }

    public void onAlertEvent(AlertEvent e) {
        ErrorUtils.showMessage(this, e.getAlert());
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(bridge(Menu.class, menu));
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(bridge(MenuItem.class, item)) || super.onOptionsItemSelected(item);
    }

    /** Adds the search and order ticket buttons; the ticket button shows the ticket's leg count. */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        View buttons = menu.getItem(menu.size() - 1).getActionView();
        buttons.findViewById(R.id.searchActionB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });
        ImageButton ticket = (ImageButton) buttons.findViewById(R.id.ticketActionB);
        int legs = ApplicationDelegate.getInstance().getDefaultOrder().getLegs().size();
        ticket.setImageResource(TICKET_ICONS[Math.min(legs, TICKET_ICONS.length - 1)]);
        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, OrderTicketActivity.class));
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** The support menu types add nothing to the platform ones: a proxy hands each call on. */
    @SuppressWarnings("unchecked")
    private static <T> T bridge(Class<T> type, final Object target) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    public boolean onQueryTextChange(String s) {
        return false;
    }

    public void showWait() {
        if (waitIndicator == null) {
            waitIndicator = new ProgressBar(this);
            addContentView(waitIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        waitIndicator.setVisibility(View.VISIBLE);
    }

    public void hideWait() {
        if (waitIndicator != null) {
            waitIndicator.setVisibility(View.GONE);
        }
    }

    protected void showWaitAndHideKeyboard(EditText field, boolean force) {
        showWait();
        hideKeyboard(field, force);
    }

    /** Hides the keyboard; without force only when it was not opened explicitly by the user. */
    public void hideKeyboard(EditText field, boolean force) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), force ? 0 : InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void handleError(Exception e) {
        ErrorUtils.handleError(this, e.getMessage(), e);
    }

    /** Gives way to the screen cls; a screen behind the one in front only closes. */
    protected void forwardActivity(Class<?> cls) {
        if (resumed) {
            startActivity(new Intent(this, cls));
        }
        finish();
    }

    public boolean isFinishingOrDestroying() {
        return isFinishing() || destroyed;
    }
}

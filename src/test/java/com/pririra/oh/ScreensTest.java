/*
 * Opens every activity that the package manager lists for the app, one after another, each with a
 * copy of one shared intent whose extras hold real service replies. A screen fails the test if its
 * content view is missing or if its setup throws. The replies are fetched once, up front, through
 * await on the service. The ticket is refilled before any screen that finds it empty.
 */
package com.pririra.oh;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pririra.oh.activity.AccountActivity;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCreateResponse;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;

import java.util.List;

/** Every activity in the manifest opens, with the extras that its callers put, without a missing resource. */
public class ScreensTest extends BrokerTest {

    @Test
    public void everyActivityOpens() throws Exception {
        // The account screen is also the context for every intent below.
        AccountActivity account = openFromHome("alice", "alice123", 0, AccountActivity.class);
        OHService service = OHService.getInstance();
        Quote quote = await(block -> service.quote("QQQ", block));
        // Adds a buy-stock leg for the fetched quote to the default order. It runs once here and
        // again whenever a screen has emptied the ticket.
        Runnable fillTicket = () -> ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(
                account, TradeType.BUY_STOCK, quote, null, null);
        fillTicket.run();
        String securityKey = ApplicationDelegate.getInstance().getDefaultOrder().getLegs().get(0).getSecurityKey();
        Account current = ApplicationDelegate.getInstance().getCurrentAccount();
        // The first order in the history is used to fetch the details placed in the order extra.
        Order order = this.<OrderHistoryResponse>await(block -> service.ordersHistory(
                new OrderHistoryRequest(current.getAuthToken(), current.getAccountId()), block)).getOrders().get(0);
        // One intent carries every extra that any screen reads. Each screen gets a copy with its
        // own class set.
        Intent extras = new Intent()
                .putExtra("position", this.<List<Position>>await(block -> service.positions(block)).get(0))
                .putExtra("quote", quote)
                .putExtra("order", this.<Order>await(block -> service.ordersDetails(order, block)))
                .putExtra("margin", this.<AccountMargin>await(block -> service.accountMargin(block)))
                .putExtra("response", this.<OrderCreateResponse>await(block -> service.createOrder(block)))
                .putExtra("securityKey", securityKey);
        // The activity list comes from the manifest, so a newly declared screen is covered without
        // changing this test.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.pririra.oh", PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // Placing an order empties the ticket, and so does the confirmation screen.
            if (!ApplicationDelegate.getInstance().getDefaultOrder().hasLegs()) {
                fillTicket.run();
            }
            Activity opened = Robolectric.buildActivity(screen, new Intent(extras).setClass(account, screen)).setup().get();
            assertNotNull(info.name, opened.findViewById(android.R.id.content));
            // Lets the main looper run the work posted during setup before the next screen opens.
            idleUntil(() -> true);
        }
    }
}

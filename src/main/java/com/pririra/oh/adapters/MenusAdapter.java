/*
 * Backs the home menu with a fixed array of seven entries, each pairing a label, an icon and an
 * explicit intent for one activity, drawn as menu_item rows; selected launches the intent of the
 * entry at a position.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.activity.AccountActivity;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OrdersActivity;
import com.pririra.oh.activity.PositionsActivity;
import com.pririra.oh.activity.QuoteActivity;
import com.pririra.oh.activity.SettingsActivity;
import com.pririra.oh.activity.WatchlistActivity;

public class MenusAdapter extends BaseAdapter {

    private static final String TAG = MenusAdapter.class.getSimpleName();
    private Activity activity;
    private MenuItem[] menus;

    /**
     * Menu entry, distinct from Android's MenuItem; its icon drawable and intent are built once,
     * when the adapter is constructed.
     */
    class MenuItem {

        public final String name;
        public final Drawable image;
        public final Intent intent;

        MenuItem(Activity activity, String name, int image, Class<?> intent) {
            this.name = name;
            Resources res = activity.getResources();
            this.image = res.getDrawable(image);
            // An explicit intent that names the target activity's class within this app's package.
            this.intent = new Intent().setClassName(activity, intent.getName());
        }
    }

    public MenusAdapter(Activity activity) {
        this.activity = activity;
        // Array order is row order, so position 0 is Account and position 6 is Settings.
        menus = new MenuItem[] { new MenuItem(activity, "Account", R.drawable.home_icon_account, AccountActivity.class),
                new MenuItem(activity, "Positions", R.drawable.home_icon_positions, PositionsActivity.class),
                new MenuItem(activity, "Chain", R.drawable.home_icon_chain, OptionChainActivity.class),
                new MenuItem(activity, "Quote", R.drawable.home_icon_quote, QuoteActivity.class),
                new MenuItem(activity, "Watchlist", R.drawable.home_icon_watchlist, WatchlistActivity.class),
                new MenuItem(activity, "Orders", R.drawable.home_icon_orders, OrdersActivity.class),
                new MenuItem(activity, "Settings", R.drawable.home_icon_settings, SettingsActivity.class) };
    }

    @Override
    public int getCount() {
        return menus.length;
    }

    @Override
    public Object getItem(int position) {
        return menus[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int at, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // A recycled row is reused, and only its label and image are reset.
            rowView = (View)activity.getLayoutInflater().inflate(R.layout.menu_item, null, true);
        }
        MenuItem menu = menus[at];
        TextView label = (TextView)rowView.findViewById(R.id.menuLabel);
        ImageView image = (ImageView)rowView.findViewById(R.id.menuImage);
        label.setText(menu.name);
        image.setImageDrawable(menu.image);
        return rowView;
    }

    public void selected(int at) {
        MenuItem menu = menus[at];
        // CLEAR_TOP brings an existing instance of the target to the top and finishes the
        // activities above it in the task; the flag is set on the shared intent each time,
        // replacing any earlier flags.
        menu.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(menu.intent);
    }
}

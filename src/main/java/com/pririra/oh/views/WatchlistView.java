/*
 * Wraps the activity's watch list spinner with a string ArrayAdapter; setSpinnerData replaces the
 * entries and configure reattaches the same adapter.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pririra.oh.R;

import java.util.ArrayList;

public class WatchlistView {

    private static final String TAG = WatchlistView.class.getSimpleName();
    private Spinner watchlistSP;

    private ArrayAdapter<String> watchlistAdapter;

    /**
     * The activity's layout must already contain R.id.watchlistSP, since the spinner is used right
     * after lookup without a null check.
     */
    public WatchlistView(Activity ctx) {
        watchlistSP = (Spinner) ctx.findViewById(R.id.watchlistSP);
        Log.d(TAG, "*****OTHER SPINNER " + watchlistSP);
        watchlistAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, new ArrayList<String>());
        watchlistAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        watchlistSP.setAdapter(watchlistAdapter);
    }


    public void configure() {
        watchlistSP.setAdapter(watchlistAdapter);
    }

    /**
     * Clears and refills the one adapter, then sets it again on the spinner; an empty array leaves
     * the spinner empty and a null array throws.
     */
    public void setSpinnerData(String[] data) {
        watchlistAdapter.clear();
        for (String d : data) {
            watchlistAdapter.add(d);
        }
        watchlistSP.setAdapter(watchlistAdapter);
    }


    public Spinner getWatchlistSPINNER() {
        return watchlistSP;
    }


    /**
     * A replacement spinner has no adapter until configure or setSpinnerData is called.
     */
    public void setWatchlistSPINNER(Spinner watchlistSPINNER) {
        this.watchlistSP = watchlistSPINNER;
    }

}

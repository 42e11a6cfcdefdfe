/*
 * Drives two galleries in an option-series fragment: an expiration gallery backed by
 * SeriesInfoAdapter and a heading gallery that cycles endlessly through six column-heading pairs.
 * Both selection callbacks post a message to one Handler with a 500 ms delay, dropping any pending
 * message of the same kind, so rapid scrolling yields only the last position. An expiration pick
 * hands the chosen SeriesInfo to the fragment; a heading pick maps the virtual position back to a
 * ChainRotateStatus and tells the fragment, with the signed step from the previous position.
 * setChainRotateStatus and rotateChainStatus move the heading gallery the other way, from status
 * to position.
 */
package com.pririra.oh.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.activity.OptionChainActivity;
import com.pririra.oh.activity.OptionChainActivity.ChainRotateStatus;
import com.pririra.oh.adapters.SeriesInfoAdapter;
import com.pririra.oh.model.SeriesInfo;

import java.util.HashMap;
import java.util.List;

public class SeriesInfoView implements AdapterView.OnItemSelectedListener {
    /**
     * Separate codes let removeMessages cancel a pending pick for one gallery without touching the
     * other.
     */
    private static final int MSG_ON_SERIES_EXPIRATION_SELECTED = 1;
    private static final int MSG_ON_SERIES_HEADING_SELECTED = 2;

    public static interface OnSeriesInfoListener {
        public void onSeriesInfoSelected(SeriesInfo seriesInfo);
    }

    /**
     * One pair of heading string ids per status; its size is the modulus for all heading position
     * math, and HeadingAdapter needs an entry for every status.
     */
    private static final HashMap<ChainRotateStatus, int[]> CHAIN_ROTATE_HEADING_IDS = new HashMap<ChainRotateStatus, int[]>();
    static {
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.BID_ASK,
                new int[] { R.string.label_chain_heading_bid, R.string.label_chain_heading_ask});
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.POS_CHG,
                new int[] { R.string.label_chain_heading_pos, R.string.label_chain_heading_chg});
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.OPEN_INT_VOL,
                new int[] { R.string.label_chain_heading_ol, R.string.label_chain_heading_vol});
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.LAST_IMP_VOL,
                new int[] { R.string.label_chain_heading_mark, R.string.label_chain_heading_imp_vol});
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.DELTA_GAMMA,
                new int[] { R.string.label_chain_heading_delta, R.string.label_chain_heading_gamma});
        CHAIN_ROTATE_HEADING_IDS.put(ChainRotateStatus.THETA_VEGA,
                new int[] { R.string.label_chain_heading_theta, R.string.label_chain_heading_vega});
    }

    private final Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ON_SERIES_EXPIRATION_SELECTED:
                    if(seriesInfoListener != null) {
                        // arg1 is the expiration gallery position.
                        SeriesInfo seriesInfo = getAdapter().getItem(msg.arg1);
                        seriesInfoListener.onSeriesInfoSelected(seriesInfo);
                    }
                    break;

                case MSG_ON_SERIES_HEADING_SELECTED:
                    // arg1 is the heading gallery's absolute position; moving from 1073741820 to
                    // 1073741821 selects ordinal 1 and passes a delta of -1.
                    chainRotateStatus = ChainRotateStatus.fromOrdinal(calcRealHeadingPosition(msg.arg1));
                    activityFragment.setChainRotateStatus(chainRotateStatus, previousHeadingPosition - msg.arg1);
                    previousHeadingPosition = msg.arg1;
                    break;
            }
        }
    };

    /**
     * Also cast to OnSeriesInfoListener; both casts throw ClassCastException if the fragment is
     * not of both types.
     */
    private final OptionChainActivity.OptionSeriesFragment activityFragment;

    private final SeriesInfoAdapter seriesInfoAdapter;
    private final Gallery expiration;
    private final HeadingAdapter headingAdapter;
    private final Gallery heading;
    private final OnSeriesInfoListener seriesInfoListener;
    private ChainRotateStatus chainRotateStatus;
    
    private final TextView symbolTextView;
    
    //used to determine which direction the user is scrolling the heading
    private int previousHeadingPosition;

    public TextView getSymbolTextView()
    {
    	return symbolTextView;
    }
    
    public SeriesInfoView(Fragment fragment, View view) {
        this.activityFragment = (OptionChainActivity.OptionSeriesFragment) fragment;
        this.seriesInfoListener = (OnSeriesInfoListener) fragment;
        // Starts at BID_ASK, which matches selectHeading(0) below when BID_ASK is ordinal 0.
        this.chainRotateStatus = ChainRotateStatus.BID_ASK;

        expiration = (Gallery)view.findViewById(R.id.gallery);
        this.seriesInfoAdapter = new SeriesInfoAdapter(fragment.getActivity());
        expiration.setAdapter(seriesInfoAdapter);
        expiration.setOnItemSelectedListener(this);

        this.heading = (Gallery)view.findViewById(R.id.heading);
        headingAdapter = new HeadingAdapter(fragment.getActivity());
        heading.setAdapter(headingAdapter);
        // Selected before the listener is attached; the returned middle position becomes the
        // baseline for the first delta.
        previousHeadingPosition = selectHeading(0);
        heading.setOnItemSelectedListener(this);
        
        this.symbolTextView = (TextView) view.findViewById(R.id.chain_option_symbol);
        
    }

    public boolean isEmpty() {
        return this.seriesInfoAdapter.isEmpty();
    }

    public SeriesInfoAdapter getAdapter() {
        return this.seriesInfoAdapter;
    }

    /**
     * seriesInfoList must be non-null since indexOf is called on it; a current series not in the
     * list gives -1, which is passed to setSelection unchanged.
     */
    public void setSeriesInfoList(List<SeriesInfo> seriesInfoList) {
        this.seriesInfoAdapter.setSeriesInfoList(seriesInfoList);
        SeriesInfo currentSeriesInfo = ApplicationDelegate.getInstance().getCurrentSeriesInfo();
        expiration.setSelection(seriesInfoList.indexOf(currentSeriesInfo));
    }

    public void setSymbol(String symbol) {
    	if( symbolTextView != null )
    	{
    		// Upper-cases in the default locale.
    		symbolTextView.setText( symbol.toUpperCase() );    		
    	}
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int message = 0;

        // Galleries with any other id leave message at 0 and are ignored.
        if (adapterView.getId() == R.id.gallery) {
            message = MSG_ON_SERIES_EXPIRATION_SELECTED;
        }
        else if(adapterView.getId() == R.id.heading) {
            message = MSG_ON_SERIES_HEADING_SELECTED;
        }

        if(message != 0) {
            m_handler.removeMessages(message);
            Message msg = m_handler.obtainMessage(message, position, 0, null);
            m_handler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // nothing to do here
    }

    /**
     * Re-selects the heading only when the status actually changes.
     */
    public void setChainRotateStatus(ChainRotateStatus newChainRotateStatus) {
        if (this.chainRotateStatus != newChainRotateStatus) {
            this.chainRotateStatus = newChainRotateStatus;
            selectHeading(this.chainRotateStatus.ordinal());
        }
    }

    /**
     * Always jumps to the status's slot in the middle block of positions, not relative to the
     * current gallery position.
     */
    public void rotateChainStatus(int rotation) {
        this.chainRotateStatus = this.chainRotateStatus.rotate(rotation);
        selectHeading(this.chainRotateStatus.ordinal());
    }

    /**
     * Maps an ordinal into the middle of the huge virtual range: MAX_VALUE/2 is 1073741823, minus
     * its remainder 3 mod 6 gives 1073741820, so position 2 becomes 1073741822, which still maps
     * back to ordinal 2.
     */
    private int selectHeading(int position) {
        int middle = Integer.MAX_VALUE/2;
        middle -= middle % CHAIN_ROTATE_HEADING_IDS.size();
        position += middle;
        this.heading.setSelection(position, true);
        return position;
    }

    /**
     * The first id labels both bid columns and the second both ask columns; a null pair leaves the
     * views' text as it was.
     */
    private void updateChainHeading(View view, int[] headingIdPair) {
        TextView callBidTextView = (TextView) view.findViewById(R.id.chain_heading_call_bid);
        TextView callAskTextView = (TextView) view.findViewById(R.id.chain_heading_call_ask);
        TextView putBidTextView = (TextView) view.findViewById(R.id.chain_heading_put_bid);
        TextView putAskTextView = (TextView) view.findViewById(R.id.chain_heading_put_ask);
        if (headingIdPair != null) {
            String strBid = this.activityFragment.getString(headingIdPair[0]);
            String strAsk = this.activityFragment.getString(headingIdPair[1]);
            callBidTextView.setText(strBid);
            putBidTextView.setText(strBid);
            callAskTextView.setText(strAsk);
            putAskTextView.setText(strAsk);
        }
    }

    /**
     * return a position that is 0..CHAIN_ROTATE_HEADING_IDS.size() - 1
     */
    protected static int calcRealHeadingPosition(int position) {
        // Java's remainder keeps the dividend's sign, so -1 gives -1 here and is shifted up to 5.
        position = position % CHAIN_ROTATE_HEADING_IDS.size();
        if (position < 0) {
            position += CHAIN_ROTATE_HEADING_IDS.size();
        }
        return position;
    }

    /**
     * Reports Integer.MAX_VALUE items and wraps every position modulo the map size, so the heading
     * gallery seems endless in both directions.
     */
    private class HeadingAdapter extends BaseAdapter {
        private final int[][] headingIdPairs;

        public HeadingAdapter(Activity context) {
            this.headingIdPairs = new int[CHAIN_ROTATE_HEADING_IDS.size()][];

            int i = 0;
            // values() returns declaration order, so index i holds the pair of the status whose
            // ordinal is i.
            for (final ChainRotateStatus status : ChainRotateStatus.values()) {
                int[] pair = CHAIN_ROTATE_HEADING_IDS.get(status);
                this.headingIdPairs[i++] = pair;
            }
        }

        @Override
        public int[] getItem(int position) {
            // headingIdPairs is always set in the constructor, so the count is never zero and this
            // only returns null for a status missing from the map.
            return isEmpty() ? null : this.headingIdPairs[calcRealHeadingPosition(position)];
        }

        @Override
        public int getCount() {
            return this.headingIdPairs == null ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public long getItemId(int position) {
            // Ids repeat every six positions, equal to the status ordinal.
            return calcRealHeadingPosition(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the fragment's Activity as context; a recycled convertView is
                // reused.
                convertView = LayoutInflater.from(SeriesInfoView.this.activityFragment.getActivity()).inflate(R.layout.chain_series_heading_item, null, true);
            }

            int[] headingIdPair = getItem(position);

            updateChainHeading(convertView, headingIdPair);

            return convertView;
        }
    }

}

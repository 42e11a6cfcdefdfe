/*
 * Lists the series of each SeriesInfo, upper-cased, one text row per item, and shows nothing until
 * setSeriesInfoList supplies a list.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.SeriesInfo;

import java.util.List;

/**
 * Adapter that shows the series name of each SeriesInfo.
 */
public class SeriesInfoAdapter extends BaseAdapter {

    private List<SeriesInfo> seriesInfoList;
    private Activity activity;

    public SeriesInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSeriesInfoList(List<SeriesInfo> seriesInfoList) {
        this.seriesInfoList = seriesInfoList;
        notifyDataSetChanged();
    }

    public SeriesInfo getItem(int position) {
        // Returns null while no list is set or the list is empty; otherwise the index goes
        // straight to the list, so an out-of-range index still throws.
        return isEmpty() ? null : seriesInfoList.get(position);
    }

    public int getCount() {
        return seriesInfoList == null ? 0 : seriesInfoList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Recycled views are reused without a check, since every row uses the same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.chain_series_gallery_item, null, true);
        }
        SeriesInfo seriesInfo = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        // toUpperCase with no argument uses the device's default locale.
        textView.setText(seriesInfo.getSeries().toUpperCase());
        return convertView;
    }
}

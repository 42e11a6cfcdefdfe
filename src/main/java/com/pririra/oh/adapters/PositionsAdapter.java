/*
 * Groups a list of positions into sections by underlying symbol and shows them as one list, with a
 * header row before each section's position rows. setPositions sorts the list, sums each
 * underlying's value change into gains, then cuts the sorted list into runs of equal underlying,
 * each wrapped in its own ArrayAdapter. The flat row index is mapped onto a section the same way
 * in getCount, getItemViewType, getItem and getView: each section takes one header row plus its
 * adapter's rows, and the index is reduced by that size until it lands inside a section. A
 * parallel flat list, indexes, gives getPosition the same rows without walking the sections.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.pririra.oh.R;
import com.pririra.oh.model.Position;
import com.pririra.oh.views.PositionListHeaderView;
import com.pririra.oh.views.PositionListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionsAdapter extends BaseAdapter {
    private static final String TAG = PositionsAdapter.class.getSimpleName();

    /**
     * One run of rows sharing an underlying symbol; its adapter supplies the position rows, and
     * the outer adapter puts one header row before them.
     */
    class Section {
        String symbol;
        Adapter adapter;

        Section(String symbol, Adapter adapter) {
            this.symbol = symbol;
            this.adapter = adapter;
        }

        /**
         * Used in log messages, showing the symbol and the row count, e.g. "Section(AAPL/2)".
         */
        public String toString() {
            return "Section(" + symbol + "/" + adapter.getCount() + ")";
        }
    }

    /**
     * Summed value change per underlying, rebuilt by calcGains on each setPositions and read by
     * getHeaderView for the header row.
     */
    private Map<String, Double> gains = new HashMap<String, Double>();
    private List<Section> sections = new ArrayList<Section>();

    private static int TYPE_SECTION_HEADER = 0;

    private Activity activity;
    /**
     * Flat copy of the row order for getPosition: a null for each header, then that section's
     * positions. Positions AAPL, AAPL, MSFT give [null, AAPL, AAPL, null, MSFT], five entries,
     * matching getCount's (2+1) + (1+1).
     */
    List<Position> indexes = new ArrayList<Position>();

    public PositionsAdapter(Activity activity, List<Position> positions) {
        this.activity = activity;
        setPositions(positions);
    }

    private void addSection(String symbol, Adapter adapter) {
        sections.add(new Section(symbol, adapter));
    }

    /**
     * Adds every position's value change into its underlying's total; the first one for a symbol
     * starts the sum. Two AAPL positions with changes 10.0 and -4.0 give gains["AAPL"] = 6.0.
     */
    private void calcGains(List<Position> positions) {
        gains.clear();
        for (Position p : positions) {
            Double gain = gains.get(p.getUnderlying());
            if (gain == null) {
                gain = p.getPosValChange();
            } else {
                gain = gain + p.getPosValChange();
            }
            gains.put(p.getUnderlying(), gain);
        }
    }

    @Override
    public int getItemViewType(int at) {
        // Header rows use type 0, and every section's position rows share the types after it, as
        // they all use the same row layout: with sections of three and two positions, row 5 is
        // the first row of the second section and gets type 1 + 0 = 1.
        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here
        for (Section section : sections) {
            if (at == 0) return TYPE_SECTION_HEADER;
            int size = section.adapter.getCount() + 1;
            if (at < size) return typeOffset + section.adapter.getItemViewType(at - 1);

            // otherwise jump into next section
            at -= size;
        }
        // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, reached only when the index is past the last
        // section.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, and stay the same while the adapter is attached: one
        // header type plus the position rows' one.
        return 2;
    }

    public boolean areAllItemsSelectable() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Section section : this.sections)
            total += section.adapter.getCount() + 1;
        return total;
    }

    @Override
    public Object getItem(int at) {
        // Header rows return the Section object, not a Position, so callers must check the type.
        // With sections of two and one positions, row 4 becomes 4 - 3 = 1 in the second section,
        // which is its first position.
        for (Section section : this.sections) {
            // check if position inside this section
            if (at == 0) return section;
            int size = section.adapter.getCount() + 1;
            if (at < size) return section.adapter.getItem(at - 1);

            // otherwise jump into next section
            at -= size;
        }
        return null;
    }

    /**
     * Reads the flat indexes list instead of walking sections; an index out of range returns null,
     * as a header row does.
     */
    public Position getPosition(int at) {
        // header rows are stored as null entries
        if (at >= 0 && at < indexes.size()) {
            Log.i(TAG, "**************** Returning #" + at + ": " + String.valueOf(indexes.get(at)));
            return indexes.get(at);
        }
        return null;
    }

    @Override
    public long getItemId(int at) {
        // The row index serves as the id, so ids follow rows, not positions, when the list is
        // rebuilt.
        return at;
    }

    @Override
    public View getView(int at, View convertView, ViewGroup parent) {
        View rowView;
        int sectionnum = 0;
        for (Section section : this.sections) {
            // check if position inside this section
            if (at == 0) return getHeaderView(section.symbol, sectionnum, convertView, parent);
            int size = section.adapter.getCount() + 1;
            if (at < size) {
                try {
                    // A failure in a row view is logged, and that row shows an empty view instead
                    // of propagating the exception.
                    rowView = section.adapter.getView(at - 1, convertView, parent);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get view for " + (at - 1) + ", section " + section, e);
                    rowView = new View(activity);
                }
                return rowView;
            }
            // otherwise jump into next section
            at -= size;
            sectionnum++;
        }
        return null;
    }

    public synchronized void setPositions(List<Position> list) {
        // Sorts the caller's list in place. updateSections only merges consecutive positions with
        // the same underlying, so one section per symbol depends on this order placing them
        // together; two runs of the same symbol would both show that symbol's full total from
        // gains.
        Collections.sort(list);

        calcGains(list);
        updateSections(list);

        // Called only after gains, sections and indexes are rebuilt, so the list re-reads
        // consistent counts.
        notifyDataSetChanged();
        Log.d(TAG, "############################Created " + sections.size() + " sections for " + list.size() + " positions, section " + sections);
    }

    List<List<Position>> positionsList = new ArrayList<List<Position>>();

    /**
     * Walks the sorted list and, at each change of underlying, closes the previous run as a
     * section and opens a new one, adding a null to indexes for the new header row.
     */
    private void updateSections(List<Position> list) {
        positionsList.clear();
        indexes.clear();
        sections.clear();

        String prevSymbol = null;
        List<Position> tempList = null;
        for (Position p : list) {
            if (prevSymbol == null || !prevSymbol.equals(p.getUnderlying())) {
                // new symbol
                if (tempList != null) {
                    addSection(prevSymbol, arrayAdapterForRow(tempList));
                }

                prevSymbol = p.getUnderlying();
                tempList = new ArrayList<Position>();
                indexes.add(null);
            }
            tempList.add(p);
            indexes.add(p);
        }

        // The last run never meets a change of symbol, so it is added here; an empty list adds no
        // section and getCount returns 0.
        if (prevSymbol != null && tempList != null) {
            addSection(prevSymbol, arrayAdapterForRow(tempList));
        }
    }

    private ArrayAdapter<Position> arrayAdapterForRow(List<Position> list) {
        // The simple_list_item_1 layout given to ArrayAdapter is not used for rows, as this
        // getView inflates position_row itself.
        return new ArrayAdapter<Position>(activity, android.R.layout.simple_list_item_1, list) {
            public View getView(int at, View convertView, ViewGroup parent) {
                View rowView = convertView;
                // reuse views
                PositionListItemView holder;
                // A recycled view may be a header row, whose tag is a PositionListHeaderView, so
                // anything not tagged as a position row is inflated anew.
                if (rowView == null || !(rowView.getTag() instanceof PositionListItemView)) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    rowView = inflater.inflate(R.layout.position_row, null, true);
                    // configure view holder
                    holder = new PositionListItemView(rowView);
                    rowView.setTag(holder);
                } else {
                    holder = (PositionListItemView) rowView.getTag();
                }

                Position position = getItem(at);
                holder.configure(position);
                return rowView;
            }
        };
    }

    private View getHeaderView(String symbol, int index, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PositionListHeaderView holder;
        if (rowView == null || !(rowView.getTag() instanceof PositionListHeaderView)) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.position_header_row, null, true);

            // configure view holder
            holder = new PositionListHeaderView(rowView);
            rowView.setTag(holder);
        } else {
            holder = (PositionListHeaderView) rowView.getTag();
        }
        Double gain = gains.get(symbol);
        // A symbol with no gains entry shows a gain of 0.
        if (gain == null) gain = new Double(0D);

        holder.configure(symbol, gain);

        return rowView;
    }
}

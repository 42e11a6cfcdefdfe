/*
 * Shows positions in a list whose first row is a titled copy of the position row layout, and on a
 * tap fetches a quote for the position's underlying before opening PositionDetailsActivity with
 * both. onActivityCreated adds the header, creates the PositionsAdapter on an empty list and hands
 * it to the hosting PositionsActivity. The click path uses that activity's wait indicator and
 * error handling, hiding the indicator on success, on failure and when starting the request
 * throws.
 */
package com.pririra.oh.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pririra.oh.R;
import com.pririra.oh.activity.PositionDetailsActivity;
import com.pririra.oh.activity.PositionsActivity;
import com.pririra.oh.adapters.PositionsAdapter;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.Quote;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.ColorUtils;

import java.util.ArrayList;

public class PositionsFragment extends ListFragment {

	private PositionsAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setupHeader();
		
		// The adapter starts with no positions; this fragment never adds any itself.
		adapter = new PositionsAdapter(getActivity(), new ArrayList<Position>());
		
		setListAdapter(adapter);
		
		final ColorDrawable sage = new ColorDrawable(ColorUtils.getTableLineColor());
		getListView().setDivider(sage);
		getListView().setDividerHeight(2);
		getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
		getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
		
		final PositionsActivity posActivity = (PositionsActivity) getActivity();
		posActivity.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setupHeader() {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.position_row, null, true);
		// Reusing position_row and PositionListItemView puts the header's titles in the same views
		// as the data rows' values.
		final PositionListItemView header = new PositionListItemView(view);
		header.configureHeader();
		getListView().addHeaderView(view);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int at, long id) {
        // at counts the header row, so the adapter index is at-1 and a tap on the header asks for
        // -1; only a non-null result goes on to the quote request.
        final Position position = adapter.getPosition(at-1);
        if(position != null) {
        	
        	final PositionsActivity posActivity = (PositionsActivity) getActivity();
        	try {
        		posActivity.showWait();
        		
				OHService.getInstance().quote(position.getUnderlying(), new ServiceBlock<Quote>() {
					@Override public void succeeded(Quote quote) {
						posActivity.hideWait();
		    			Intent intent = new Intent(v.getContext(), PositionDetailsActivity.class);
		    			final Bundle bundle = new Bundle();
		    			// Both objects travel as Serializable extras under the keys "position" and
		    			// "quote", which the details screen has to read by the same keys.
		    			bundle.putSerializable("position", position);
		    			bundle.putSerializable("quote", quote);
		    			intent.putExtras(bundle);
		    			// This is the fragment's startActivity, which needs the fragment attached:
		    			// after back or a rotation the late quote opens nothing.
		    			if(isAdded()) startActivity(intent);
					}
					
					@Override public void failed(Exception e) {
						posActivity.hideWait();
						posActivity.handleError(e);
					}
				});
			} catch (Exception e) {
				posActivity.hideWait();
    			posActivity.handleError(e);
			}
        }

    }
}

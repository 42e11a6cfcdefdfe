/*
 * Shows one item of a list at a time in a fragment, with left and right arrows that step through
 * the list and wrap at either end. newInstance fills the fields and also copies the list and
 * heading into the fragment arguments, which onCreateView reads back before inflating the layout.
 * initialize then wires the views and reports the starting item to the listener. Each arrow press
 * goes through selectItemAndNotify, which updates the shared index and label and then passes the
 * item and its position to the listener.
 */
package com.pririra.oh.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pririra.oh.R;
import com.pririra.oh.model.HorizontalSpinnerListener;

import java.io.Serializable;
import java.util.List;

public class HorizontalSpinnerView extends Fragment {
	private TextView spinnerHeaderTV;
	private ImageButton leftArrowB;
	private ImageButton rightArrowB;
	private TextView spinnerLabelTV;
	
	private CharSequence heading;
	private List<?> items;
	/**
	 * This is the position of the shown item. Every items.get(index) call relies on it staying
	 * within 0..size-1.
	 */
	private int index;
	private HorizontalSpinnerListener horizontalSpinnerListener;

    public static HorizontalSpinnerView newInstance(String heading, List<?>items, int selected, HorizontalSpinnerListener horizontalSpinnerListener) {
        HorizontalSpinnerView f = new HorizontalSpinnerView();
        f.heading = heading;
        f.items = items;
        f.horizontalSpinnerListener = horizontalSpinnerListener;
        Bundle b = new Bundle();
        // The list must really be Serializable, or this cast throws ClassCastException. Only items
        // and heading go into the arguments; the listener and index exist only in fields.
        b.putSerializable("items", (Serializable) items);
        b.putCharSequence("heading", heading);
        f.setArguments(b);
        f.index = selected;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	Bundle args = getArguments();
    	if(args != null){
    		// Arguments take precedence over the fields set by newInstance, so the list used from
    		// here on is the one read back from the bundle.
    		items = (List<?>) args.getSerializable("items");
    		heading = args.getCharSequence("heading");
    	}
  	
        // v is the returned view
        View v = inflater.inflate(R.layout.horizontal_spinner, container, false);
        initialize(inflater, v);
        return v;
    }

	public void initialize(final LayoutInflater inflater, final View v) {
		spinnerHeaderTV = (TextView)v.findViewById(R.id.spinnerHeaderTV);
		leftArrowB = (ImageButton)v.findViewById(R.id.leftArrowB);
		spinnerLabelTV = (TextView)v.findViewById(R.id.spinnerLabelTV);
		rightArrowB = (ImageButton)v.findViewById(R.id.rightArrowB);
		
	    // The listener is notified here even though nothing was pressed, so it learns the starting
	    // selection when the view is built.
	    if(items != null && items.size()>0){
	    	spinnerLabelTV.setText((items.get(index).toString()));
	    	// call notify on the selected object
	    	if (horizontalSpinnerListener != null )	{
		    	// The initial selection and arrow presses notify with the item itself.
		    	horizontalSpinnerListener.selectedSpinnerObject(items.get(index), index);
	    	}
	    }
	    if(heading != null)spinnerHeaderTV.setText(heading);
	    
	    leftArrowB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(items != null && items.size()>0){
	    			// Stepping left from the first item wraps to the last. With three items, index
	    			// 0 becomes 2.
	    			if(index > 0)
	    				index--;
	    			else
	    			{
	    				index = items.size() - 1;
	    			}
	    			
	    			if(index < items.size())selectItemAndNotify(index);
	    		}
				
			}});
		
		
		
		rightArrowB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(items != null && items.size()>0){
					// Stepping right from the last item wraps to the first. With three items,
					// index 2 becomes 0.
					if(index < items.size()-1)
						index++;
	    			else
	    			{
	    				index = 0;
	    			}
				
	    			if(index < items.size())selectItemAndNotify(index);
				}	
			}

			
		});
		
		// An empty or missing list leaves the label blank; otherwise index must be below its size.
		if(items != null && items.size()>0) selectItemAt(index);
		
	}
	
	/**
	 * n must lie in 0..items.size()-1, and initialize must already have run, because the label
	 * view is written before the listener is called.
	 */
	public void selectItemAndNotify(final int n){
		selectItemAt(n);
		if (horizontalSpinnerListener != null)
			horizontalSpinnerListener.selectedSpinnerObject(items.get(n), n);
	}
	
	
	/**
	 * This updates index as well as the label, so later arrow presses step from n.
	 */
	private String selectItemAt(final int n){
		index = n;
		String text = items.get(index).toString();
		spinnerLabelTV.setText(text);
		return text;
	}
	
	
	/**
	 * Nothing of its own is added to the saved state; the selected index is held only in the
	 * field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	}

}

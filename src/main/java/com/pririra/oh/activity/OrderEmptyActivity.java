/*
 * Screen with two buttons that forward to the quote screen or the option chain screen; it also
 * subscribes to quote events.
 */
package com.pririra.oh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pririra.oh.R;
import com.pririra.oh.event.QuotesEvent;

public class OrderEmptyActivity extends BaseActivity {

	private Button quoteB;
	private Button chainB;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_empty);
		
		quoteB = (Button)findViewById(R.id.quoteB);
		chainB = (Button)findViewById(R.id.chainB);
		quoteB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forwardActivity(QuoteActivity.class);
			}
		});
		
		chainB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forwardActivity(OptionChainActivity.class);
			}
		});
		
		listenForEvents(QuotesEvent.class.getSimpleName());
	}

	protected synchronized void onPause() {
		super.onPause();
	}
	
}

/*
 * Shown after an order is created. It reads the OrderCreateResponse from the "response" extra,
 * shows its order id and offers three buttons that open the orders, quote and option chain
 * screens. It resets the application's default order on every creation.
 */
package com.pririra.oh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.model.OrderCreateResponse;

public class OrderConfirmationActvity extends BaseActivity {
	
	private TextView orderMessageTV;
	private OrderCreateResponse response;
	private Button goOrdersB;
	private Button goQuoteB;
	private Button goChainB;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.order_confirm);
        
        // Requires the launching intent to carry extras with a serialized response under
        // "response".
        response = (OrderCreateResponse)getIntent().getExtras().getSerializable("response");
        orderMessageTV = (TextView) findViewById(R.id.orderMessageTV);
        String orderId;
        // Uses getNewId() only when getId() is null.
        if(response.getId() == null) orderId = response.getNewId();
        else orderId = response.getId();
        orderMessageTV.setText("Your order ID is "+orderId);
        goOrdersB = (Button) findViewById(R.id.goOrdersB);
        goQuoteB = (Button) findViewById(R.id.goQuoteB);
        goChainB = (Button) findViewById(R.id.goChainB);
        goOrdersB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the orders screen
				Intent intent = new Intent(OrderConfirmationActvity.this, OrdersActivity.class);
				// This screen is not finished, so it stays on the back stack behind the opened
				// screen.
				OrderConfirmationActvity.this.startActivity(intent);
			}
		});
        
        goQuoteB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the quote screen
				Intent intent = new Intent(OrderConfirmationActvity.this, QuoteActivity.class);
				OrderConfirmationActvity.this.startActivity(intent);
			}
		});
        
        goChainB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the option chain screen
				Intent intent = new Intent(OrderConfirmationActvity.this, OptionChainActivity.class);
				OrderConfirmationActvity.this.startActivity(intent);
			}
		});
        
        // Runs on every creation, whichever button is pressed later.
        ApplicationDelegate.getInstance().resetDefaultOrder();
    }
	
}

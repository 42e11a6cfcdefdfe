/*
 * Lists the current account's order history, fetched page by page from the service, and narrows
 * the list through the adapter's filter by a typed symbol or by a status chosen in a dialog.
 * onCreate starts a refreshing fetch that chains further pages under a page cap and an order-count
 * cap, while the refresh menu item and account switches reload page 0 without chaining. Text
 * edits, order events and every successful fetch reapply the current filter text. The adapter
 * comes from outside through setAdapter, and filtering does nothing until it is set.
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.OrdersAdapter;
import com.pririra.oh.dao.OrdersDao;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.OrdersEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.ColorUtils;

/**
 * Activity for displaying order status
 *
 */
public class OrdersActivity extends BaseActivity {
	protected static final String TAG = OrdersActivity.class.getSimpleName();
	
	private static final int FILTER_MENU_ID = 601;
	
	private Button clearB;
	private AlertDialog optionsDialog;

	private EditText orderFilterF;

	private OrdersAdapter ordersAdapter;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, FILTER_MENU_ID, 0, R.string.filter).setIcon(R.drawable.ic_menu_sort_by_size);
		// Id 150 is the refresh entry that onOptionsItemSelected matches.
		menu.add(1, 150, 0, R.string.refresh).setIcon(R.drawable.ic_menu_chain_refresh);
		return true;
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;
		if(item.getItemId() == FILTER_MENU_ID) {   
			showFilterOptions();
			handled = true;
		} else if(item.getItemId() == 150) {
			// Menu refresh loads only page 0; because refresh is false, no further pages are
			// chained.
			fetchOrders(0,false);
			handled = true;
		} else {
			// Other items are only logged and reported as unhandled.
			Log.i(TAG, "##################" + item + "/" + item.getTitle());
		}
		return handled;
	}
	
	/**
	 * Builds a single-choice dialog from the orderFilterOptions array, preselecting the entry that
	 * matches the adapter's current status ignoring case, or the first entry when no status is set
	 * or nothing matches. Choosing an entry applies it through setFilterStatus, which also closes
	 * the dialog.
	 */
	private void showFilterOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Filter Orders");		
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.orderFilterOptions, android.R.layout.simple_spinner_item);
		int selected = 0;
		if(adapter != null) {
			String filterStatus = ordersAdapter.getFilterStatus();
			if(filterStatus != null) {
				for(int i = 0; i < adapter.getCount(); i++) {
					String value = (String) adapter.getItem(i);
					if(filterStatus.equalsIgnoreCase(value)) {
						selected = i;
						break;
					}
				}
			}
		}
		// The choice index maps onto the same array the ArrayAdapter was built from, so
		// adapter.getItem(item) yields the label that was tapped.
		builder.setSingleChoiceItems(R.array.orderFilterOptions,selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						String value = (String) adapter.getItem(item);
						setFilterStatus(value);
					}
		});
		
		// Kept in a field so that setFilterStatus can dismiss it.
		optionsDialog = builder.create();
		optionsDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders);	
        
		orderFilterF = (EditText)findViewById(R.id.orderFilterF);
		orderFilterF.setHintTextColor(ColorUtils.getInputFieldColor());
		clearB = (Button)findViewById(R.id.clearB);

        orderFilterF.setInputType(
	            InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE |
	            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
		setupFilterListener();
		// refresh is true here, so this first load keeps chaining pages.
		fetchOrders(0,true);
		listenForEvents(OrdersEvent.class.getSimpleName(), QuotesEvent.class.getSimpleName(), AccountSelectionEvent.class.getSimpleName());
		
		clearB.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				// Emptying the field fires afterTextChanged, which reapplies the filter with an
				// empty value.
				orderFilterF.setText("");
				InputMethodManager inputManager = (InputMethodManager) 
	                 getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}
	
	@Override
	public void onAccountSelectionEvent(AccountSelectionEvent event) {
		super.onAccountSelectionEvent(event);
		fetchOrders(0,false);
	}
	
	/**
	 * Requests one page of history for the current account and, when refresh is set, requests the
	 * next page from the success callback. Example: starting at page 0 with refresh true, the page
	 * check passes for pages 0 to 9, so at most pages 0 through 10 load, and chaining stops
	 * earlier once the stored count for the account reaches 500. Nothing happens while no account
	 * is selected.
	 */
	private void fetchOrders(final int page, final boolean refresh) {
		final Account account = ApplicationDelegate.getInstance().getCurrentAccount();
		
		if(account == null) {
			return ;
		}
		
		// The blocking wait indicator appears only for page 0 while the local store has no orders
		// for this account; otherwise the fetch runs behind the visible list and only the keyboard
		// is hidden.
		final boolean waiting  = page == 0 && (OrdersDao.getInstance().count(account.getAccountId()) == 0);	
		try {
			if(waiting) {
				// First time and user is most likely just waiting
				showWaitAndHideKeyboard(orderFilterF, true);
			} else {
				hideKeyboard(orderFilterF, true);
			}
			OrderHistoryRequest orderHistoryRequest = new OrderHistoryRequest(ApplicationDelegate.getInstance().getCurrentAccount().getAuthToken(), 
					ApplicationDelegate.getInstance().getCurrentAccount().getAccountId());
			
			
			// fetch page by page
			orderHistoryRequest.setPage(page);
			if(page == 0) {
				// Clear the latest timestamp, we are truly refreshing
				ApplicationDelegate.getInstance().setOrdersTimestamp(null);	
			}

			OHService.getInstance().ordersHistory(orderHistoryRequest, new ActivityServiceBlock<OrderHistoryResponse>(OrdersActivity.this) {		
				@Override
				public void onFailed(Exception e) {
					// The indicator is hidden only when this call showed it.
					if(waiting) {
						hideWait();
					}
					handleError(e);	
				}
				@Override
				public void onSucceeded(final OrderHistoryResponse rsp) {
					if(waiting) {    				
						hideWait();
					}
					// New results are filtered with the current field text, so the list matches
					// what the user has typed.
					updateOrders(orderFilterF.getText()); 

					// Fetch the next page while refreshing, up to 10 pages
					if(refresh && page < 10) {
						// we aren't downloading a ton of data (i.e. more than 500 orders), keep on rolling
						long orderCount = OrdersDao.getInstance().count(account.getAccountId());
						// The count is read from OrdersDao for the account when each page
						// succeeds.
						if(orderCount < 500) {
							fetchOrders(page+1,refresh);						
						}
					}									
				}
			});	
		} catch (Exception e) {
			if(waiting) {
				hideWait();
			}
			handleError(e);
		}
	}


	@Override
	public void onOrdersEvent(OrdersEvent event) {	
		// Order events reapply the filter and then dismiss the soft keyboard.
		updateOrders(orderFilterF.getText()); 
		InputMethodManager inputManager = (InputMethodManager) 
                getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	public OrdersAdapter getAdapter() {
		return ordersAdapter;
	}

	public void setAdapter(OrdersAdapter adapter) {
		this.ordersAdapter = adapter;
	}

	/**
	 * Refilters on every edit. Enter hides the keyboard and space is consumed; both return true,
	 * so neither reaches the field.
	 */
	private void setupFilterListener() {
	    orderFilterF.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable editable) {
	        	updateOrders(editable);
	        }
	        @Override    
	        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence cs, int start, int count, int after) {
	        }
	    });
	    
	    orderFilterF.setOnKeyListener(new View.OnKeyListener() {		
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputManager = (InputMethodManager) 
			                 getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				} else if(keyCode == KeyEvent.KEYCODE_SPACE) {
					handled = true;
				}				
				return handled;
			}
		});	    
	}
	
	private void updateOrders(Editable s) {
		// Reads the field itself, trimmed and upper-cased, so " aapl " filters as "AAPL".
		String value = orderFilterF.getText().toString().trim().toUpperCase();
		updateOrders(value);
	}
	
	
	/**
	 * Stores the symbol on the adapter, then runs its filter with the same value; does nothing
	 * before setAdapter.
	 */
	private void updateOrders(String value) {
		if(ordersAdapter != null) {
			ordersAdapter.setSymbol(value);
			ordersAdapter.getFilter().filter(value);
		}		
	}

	/**
	 * Closes and forgets the filter dialog, stores the status, then runs the filter with it;
	 * without an adapter nothing happens, including the dismissal.
	 */
	public void setFilterStatus(String filterStatus) {
		if(ordersAdapter != null) {
			if(optionsDialog != null) {
				optionsDialog.dismiss();
				optionsDialog = null;
			}
			ordersAdapter.setFilterStatus(filterStatus);
			ordersAdapter.getFilter().filter(filterStatus);			
		}
	}
}

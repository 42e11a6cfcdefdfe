/*
 * Shows the current account's positions, narrowed by a symbol filter typed into a text field.
 * Creation starts an asynchronous fetch from the service, and every later trigger ends in
 * updatePositions: fetch success, a positions event, a filter edit, or the refresh menu and
 * account selection (both of which fetch again). updatePositions reads from the local DAO using
 * the account id and the upper-cased filter, then hands the list to the adapter. The adapter comes
 * in from outside through setAdapter; until it is set, query results are dropped. With no current
 * account the screen closes itself.
 */
package com.pririra.oh.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.PositionsAdapter;
import com.pririra.oh.dao.PositionsDao;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.PositionsEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.Account;
import com.pririra.oh.model.Position;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.ColorUtils;

import java.util.List;

public class PositionsActivity extends BaseActivity {
    private static final String TAG = PositionsActivity.class.getSimpleName();

    /**
     * Null until setAdapter is called; while null, updatePositions still queries the DAO but
     * discards the result.
     */
    private PositionsAdapter adapter;
    private EditText positionFilterF;
    private Button clearB;


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Item id 150 is matched in onOptionsItemSelected to fetch positions again.
        menu.add(1, 150, 0, R.string.refresh).setIcon(R.drawable.ic_menu_chain_refresh);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The base class result is not used; only id 150 is reported as handled here, so every
        // other item returns false.
        super.onOptionsItemSelected(item);
        boolean didHandle = false;

        switch(item.getItemId()){
            case 150:
                fetchPositions();
                didHandle = true;
            break;
        }

        return didHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.positions);
        positionFilterF = (EditText) findViewById(R.id.positionFilterF);
        positionFilterF.setHintTextColor(ColorUtils.getInputFieldColor());
                
        clearB = (Button) findViewById(R.id.clearB);
        setupFilterListener();
        fetchPositions();
        // Subscribes by simple class name; positions and account-selection events are overridden
        // below, quote events are left to the base class.
        listenForEvents(
                PositionsEvent.class.getSimpleName(),
                QuotesEvent.class.getSimpleName(),
                AccountSelectionEvent.class.getSimpleName());

        clearB.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                positionFilterF.setText("");

                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard of the window the field is in, even when nothing has focus.
                // Clearing the text also fires afterTextChanged, which re-queries with an empty
                // filter.
                inputManager.hideSoftInputFromWindow(positionFilterF.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }


    @Override
    public void onPositionsEvent(PositionsEvent event){
        // Reapplies the current filter text so the list reflects what the DAO holds after the
        // change.
        updatePositions(positionFilterF.getText());
    }

    /**
     * Shows the wait indicator with the keyboard hidden, then requests positions asynchronously.
     * Success and failure both hide the wait indicator. The returned list is only logged; the
     * visible list is re-read from the DAO with the current filter. The catch covers exceptions
     * thrown while issuing the request itself.
     */
    private void fetchPositions(){
        try {
            showWaitAndHideKeyboard(positionFilterF, true);

            OHService.getInstance().positions(new ActivityServiceBlock<List<Position>>(this) {
                @Override
                public void onSucceeded(List<Position> positions) {
                    hideWait();
                    Log.i(TAG, "Got positions " + positions);
                    updatePositions(positionFilterF.getText());
                }
                @Override
                public void onFailed(Exception e) {
                    hideWait();
                    handleError(e);
                }
            });
        }
        catch(Exception e){
            hideWait();
            handleError(e);
        }
    }

    public PositionsAdapter getAdapter(){
        return adapter;
    }

    public void setAdapter(PositionsAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onAccountSelectionEvent(AccountSelectionEvent event){
        super.onAccountSelectionEvent(event);
        // After the base handling, fetches again so the list belongs to the newly selected
        // account.
        fetchPositions();
    }

    private void setupFilterListener(){
        positionFilterF.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event){
                boolean didHandle;

                // Enter hides the keyboard and is consumed. A space key event is consumed as well,
                // so it never reaches the field. All other keys return false and pass through to
                // the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    didHandle = true;
                }
                else {
                    didHandle = keyCode == KeyEvent.KEYCODE_SPACE;
                }

                return didHandle;
            }
        });

        // Runs on every edit, so filtering is live per keystroke, including the clearing done by
        // the clear button.
        positionFilterF.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updatePositions(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count){}
        });
    }

    /**
     * Example: field text " aapl " is trimmed and upper-cased to "AAPL" before findBySymbol; an
     * empty field passes an empty string.
     */
    private void updatePositions(Editable s){
        Account act = ApplicationDelegate.getInstance().getCurrentAccount();
        if (act == null) {
            // Without a selected account there is nothing to show, so the activity closes and the
            // adapter is left untouched.
            finish();
            return;
        }
        List<Position> positions = PositionsDao.getInstance().findBySymbol(act.getAccountId(),
                                                                           s.toString().trim().toUpperCase());
        if (adapter != null) {
            adapter.setPositions(positions);
        }
    }
}

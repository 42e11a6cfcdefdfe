/*
 * Lets the user change the quantity of one leg of the shared default order, or delete it. onCreate
 * finds the leg by the "securityKey" extra in the order held by ApplicationDelegate, then wires
 * the delete button, the save button and, for non-spread orders only, a quantity field. Typed
 * values are kept in the quantity field and written to the leg only on save. Saving and deleting
 * both start the next screen and finish this one. The nested fragment lists that same leg as a
 * single row.
 */
package com.pririra.oh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.TicketLegsAdapter;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.utils.NumberUtils;

import java.util.Arrays;

/**
 * Displays an activity that allows the user to delete a leg from the ticket
 */
public class EditTicketLegActivity extends BaseActivity {
    private Button deleteB;
    private Button saveB;
    private OrderCreateLeg leg;
    /**
     * Pending quantity typed by the user. It is written to the leg only when save is clicked.
     */
    private int quantity;
    private static final String TAG = EditTicketLegActivity.class.getSimpleName();
    private ViewGroup editSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_ticket_leg);
        // The activity must be started with extras holding "securityKey". Without them, or without
        // a matching leg, onCreate throws and the screen never opens.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new RuntimeException("Bundle not specified");
        }
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // The extra is cast to String, so a value of any other serializable type fails here with a
        // ClassCastException.
        String key = (String) bundle.getSerializable("securityKey");
        leg = request.findLegBySecurityKey(key);
        if (leg == null) {
            throw new RuntimeException("leg not specified");
        }
        // Seeded from the leg so that clicking save with no edits finds the values equal and skips
        // repricing.
        quantity = leg.getQuantity();

        editSection = (ViewGroup) findViewById(R.id.editSection);
        final LayoutInflater inflater = getLayoutInflater();
        deleteB = (Button) findViewById(R.id.deleteB);
        saveB = (Button) findViewById(R.id.saveB);
        // The buttons must be looked up before these calls. Each setup method dereferences
        // deleteB, saveB or editSection.
        setupDeleteListener(request);
        setupSaveListener(request);
        setupQuantityListenter(request, inflater);
        listenForEvents(QuotesEvent.class.getSimpleName(), OptionChainsEvent.class.getSimpleName());
    }

    private void setupQuantityListenter(OrderCreateRequest request, LayoutInflater inflater) {
        // Spread orders get no quantity field, so quantity keeps the leg's value and save applies
        // nothing.
        if (!request.isSpread()) {
            // Inflated with attachToRoot false so the row takes editSection's layout params, then
            // it is added explicitly at the end of this method.
            ViewGroup group = (ViewGroup) inflater.inflate(R.layout.edit_field, editSection, false);
            final TextView label  = (TextView) group.findViewById(R.id.label);
            final EditText field = (EditText) group.findViewById(R.id.field);
            field.setText(String.valueOf(leg.getQuantity()));
            label.setText("Quantity:");
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Re-reads the whole field on each change. When typing 1000000 digit by digit,
                    // "100000" stores 100000. The next 0 gives 1000000, which shows the message
                    // and leaves quantity at 100000 while the field still displays 1000000.
                    int q = NumberUtils.parseInt(field.getText().toString());
                    if (q > 999999) {
                        ErrorUtils.showMessage(EditTicketLegActivity.this, "You cannot order a quantity larger than 999,999");
                    }
                    else {
                        // Any value up to 999999 is accepted here, including zero. The save
                        // listener's positive check filters those.
                        quantity = q;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            editSection.addView(group);
        }
    }

    private void setupSaveListener(final OrderCreateRequest request) {
        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive, changed quantity is written back and repriced. Zero or an
                // unchanged value skips that, and the user returns to the ticket either way; this
                // screen leaves the back stack, as after a delete.
                if (quantity > 0 && quantity != leg.getQuantity()) {
                    leg.setQuantity(quantity);
                    // need to update the price
                    request.costHelper.doThePrice(true);
                    Log.i(TAG, "######################### Updated leg to "+leg+" and price "+ request.getPrice()+"\n"+request);
                }
                final Intent intent = new Intent(v.getContext(),OrderTicketActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void setupDeleteListener(final OrderCreateRequest request) {
        deleteB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(EditTicketLegActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Attention")
                        .setMessage("Delete this leg?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the leg through the request's builder before deciding
                                // where to go, so the size check below sees the remaining legs.
                                request.builder.deleteLeg(leg);
                                // getParent is non-null only when this activity is embedded in a
                                // hosting activity. The host is finished too, so it does not stay
                                // behind this screen.
                                Activity parent = EditTicketLegActivity.this.getParent();
                                if (parent != null) {
                                    parent.finish();
                                }
                                // Removing the last leg resets the default order and shows the
                                // empty-order screen. Otherwise the user returns to the ticket.
                                if (request.getLegs().size()==0) {
                                    ApplicationDelegate.getInstance().resetDefaultOrder();
                                    final Intent intent = new Intent(v.getContext(),OrderEmptyActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    final Intent intent = new Intent(v.getContext(),OrderTicketActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

    }

    /** This displays the list of legs on the order */
    public static class EditTicketLegFragment extends ListFragment {
        private TicketLegsAdapter adapter;
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Reads the same "securityKey" extra from the hosting activity's intent as onCreate
            // does, so it shows the leg being edited.
            Bundle bundle = getActivity().getIntent().getExtras();
            OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
            String key = (String) bundle.getSerializable("securityKey");
            OrderCreateLeg leg = request.findLegBySecurityKey(key);
            // Arrays.asList wraps the single leg in a fixed-size one-element list for the adapter.
            adapter =  new TicketLegsAdapter(getActivity(), Arrays.asList(leg), true);
            setListAdapter(adapter);
        }


        /**
         * Row clicks are ignored. The list only displays the leg.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }

    }

}

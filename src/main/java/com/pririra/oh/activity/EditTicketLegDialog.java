/*
 * Dialog form of the leg editor, opened over an activity for a leg passed in. The constructor
 * fills the title and quantity field from the leg. For spread orders it hides quantity editing and
 * relabels save as Cancel, then wires the delete, save and input listeners. Typed values are held
 * in quantity and applied on save. Save reprices and fires OrderTicketPriceEvent when the quantity
 * changed, and it always fires OrderTicketEvent UPDATED before dismissing. Delete asks for
 * confirmation and hands the leg to ApplicationDelegate.
 */
package com.pririra.oh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.event.OrderTicketPriceEvent;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.utils.NumberUtils;
import com.pririra.oh.views.TicketPreviewLegView;

public class EditTicketLegDialog extends Dialog {
    private Button deleteB;
    private Button saveB;
    private RelativeLayout editLegLayout;
    private OrderCreateLeg leg;
    private int quantity;
    private static final String TAG = EditTicketLegActivity.class.getSimpleName();
    /**
     * Kept for building the confirmation dialog and cast to BaseActivity when Enter is pressed.
     * Passing any other Activity fails with a ClassCastException on that key.
     */
    private Activity activity;
    private TextView legQuantityLabel;
    private EditText legQuantity;

    public EditTicketLegDialog(Activity ctx, final OrderCreateLeg leg) {
        super(ctx);
        this.activity = ctx;

        this.leg = leg;

        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.edit_ticket_leg_dialog);
        setTitle(TicketPreviewLegView.getLegInfo(leg, false, false));
        setCancelable(true);
        quantity = leg.getQuantity();

        legQuantity = (EditText) findViewById(R.id.legQuantity);
        legQuantityLabel = (TextView) findViewById(R.id.legQuantityLabel);

        legQuantity.setText(String.valueOf(quantity));

        deleteB = (Button) findViewById(R.id.deleteB);
        saveB = (Button) findViewById(R.id.saveB);


        editLegLayout = (RelativeLayout) findViewById(R.id.editLegLayout);

        // Fetched once and captured by the listeners, so they act on the order that was current
        // when the dialog was built.
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();

        legQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        setupDeleteListener(request);

        // For spreads the edit layout is detached from its parent, and the label and field are
        // hidden but still take space. Save then only fires the UPDATED event, since quantity
        // never changes.
        if (request.isSpread()) {
            ViewGroup layoutParent = (ViewGroup) editLegLayout.getParent();
                                   if(layoutParent != null) {
                layoutParent.removeView(editLegLayout);
            }
            legQuantityLabel.setVisibility(View.INVISIBLE);
            legQuantity.setVisibility(View.INVISIBLE);

            saveB.setText("Cancel");
        }

        setupSaveListener(request);
        setupQuantityListenter(request);
    }


    private void setupQuantityListenter(OrderCreateRequest request) {
        legQuantity.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retval = false;

                // Enter hides the keyboard and is consumed. Space is consumed so it never reaches
                // the numeric field. Other keys return false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((BaseActivity) activity).hideKeyboard(legQuantity, true);
                    retval = true;
                } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    retval = true;
                }

                return retval;
            }
        });

        legQuantity.setGravity(Gravity.RIGHT);
        // Moves the cursor after the prefilled digits so typing appends.
        if (legQuantity.getText().length() > 0) {
            legQuantity.setSelection(legQuantity.getText().length());
        }

        legQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the activity, an over-limit value is rolled back. After "100000", typing
                // another 0 resets the text to "100000". That setText triggers this method again
                // with 100000, which is under the limit and is stored again, so it does not loop.
                int q = NumberUtils.parseInt(legQuantity.getText().toString());
                if (q > 999999) {
                    legQuantity.setText(String.valueOf(quantity));
                    ErrorUtils.showMessage(activity, "You cannot order a quantity larger than 999,999");
                } else {
                    quantity = q;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // apply the new quantity, notify listeners and dismiss the dialog
    private void setupSaveListener(final OrderCreateRequest request) {
        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero or an unchanged quantity skips both the repricing and the price event.
                if (quantity > 0 && quantity != leg.getQuantity()) {
                    leg.setQuantity(quantity);
                    // need to update the price
                    request.costHelper.doThePrice(true);
                    // The event source passed is the click listener object, not the dialog.
                    EventDispatcher.getInstance().fireEvent(OrderTicketPriceEvent.class.getSimpleName(), new OrderTicketPriceEvent(this, request));
                }

                // Fired on every save click, including Cancel for spreads and clicks that changed
                // nothing.
                EventDispatcher.getInstance().fireEvent(OrderTicketEvent.class.getSimpleName(), new OrderTicketEvent(this, OrderTicketEvent.Action.UPDATED, request, leg));
                EditTicketLegDialog.this.dismiss();
            }
        });
    }

    // display a confirmation dialog and delete the leg
    private void setupDeleteListener(OrderCreateRequest request) {
        deleteB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(EditTicketLegDialog.this.activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Attention")
                        .setMessage("Delete this leg?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The leg is handed to ApplicationDelegate with a no-op callback,
                                // so nothing runs here after deletion. The dialog is dismissed
                                // right after the call returns.
                                ApplicationDelegate.getInstance().deleteLeg(leg, v.getContext(), new Runnable() { @Override public void run() { }});

                                EditTicketLegDialog.this.dismiss();

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }
}

/*
 * Forces acceptance of the terms before the app can be used. The agree button opens a confirmation
 * dialog, and only its positive button stores the acceptance and swaps this screen for
 * HomeActivity. Back logs the user out instead of leaving the screen open.
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pririra.oh.R;
import com.pririra.oh.utils.Configuration;

public class AgreementActivity extends AuthenticatedActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        // The action bar is hidden, so the account switch and log-out menu inherited from
        // AuthenticatedActivity is not reachable here.
        getSupportActionBar().hide();
        View agreeButton = this.findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
    	// Logs out instead of finishing, so the terms cannot be skipped by going back.
    	super.doLogOut();
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	// The cancel button reaches this listener too and only closes the dialog, leaving the user
    	// on the agreement screen.
    	if (DialogInterface.BUTTON_POSITIVE == which) {
            Configuration.getInstance(this).setDefaultAgreementAccepted(true);
    		final Intent intent = new Intent(this, HomeActivity.class);
    		// finish() comes first, so this screen is not left on the back stack under
    		// HomeActivity.
    		finish();
    		startActivity(intent);
    	}
	}
    
    @Override
	public void onClick(View v) {
    	if( v.getId() == R.id.agreeButton ) {
    		onConfirmAgreement();
    	}
	}

	private void onConfirmAgreement() {
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
    	// This activity is the dialog's click listener, so both buttons go to
    	// onClick(DialogInterface, int).
    	dlgBuilder.setTitle(R.string.label_terms_and_conditions)
    			  .setIcon(android.R.drawable.ic_menu_more)
    			  .setPositiveButton(R.string.label_agree, this)
    			  .setNegativeButton(android.R.string.cancel, this)
    			  .setMessage(R.string.message_terms_and_conditions_confirmation);
    	Dialog dialog = dlgBuilder.create(); 
    	dialog.show();
    }
}

/*
 * Shows errors, messages and ticket confirmations to the user from an Activity. handleError and
 * showMessage post their UI work through a shared Handler, so the toast or dialog appears on that
 * Handler's thread rather than the caller's. The ticket prompts build dialogs directly and run a
 * caller-supplied Runnable only when the user confirms. promptTicketOverride reads a setting
 * through Configuration.getInstance(), so that singleton must already be initialized.
 */
package com.pririra.oh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pririra.oh.R;
import com.pririra.oh.model.ClearTicketException;

public class ErrorUtils {

    public static void handleChainErrors(Activity activity, Exception e) {
        // The exception's own message becomes the text shown.
        handleError(activity,e.getMessage(),e);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first initializes
     * this class. Every posted runnable runs on that thread, and that thread must have a Looper.
     */
    private static Handler handler = new Handler();

    public static void handleError(final Activity activity, final String message, Exception e) {
        // Logs at once on the calling thread, tagged with the activity's class name; only the
        // toast is deferred.
        Log.e(activity.getClass().getSimpleName(),message,e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(activity);
                // The toast is anchored at the top, with a 215-pixel vertical offset and a custom
                // layout whose text view carries the message.
                toast.setGravity(Gravity.TOP,0,215);
                toast.setDuration(Toast.LENGTH_LONG);
                LayoutInflater inflater = activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.chain_toast_layout, (ViewGroup)activity.findViewById(R.id.chain_toast_layout));

                TextView text = (TextView)layout.findViewById(R.id.chain_toast_text);
                text.setText(message);

                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). OK has no listener
     * and only closes the dialog.
     */
    public static Dialog errorDialog(Activity activity, String message, Exception e){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        return
                builder.setMessage(message)
                        .setPositiveButton("OK", null)
                        .create();
    }

    public static void showMessage(final Activity activity,final  String msg){
        handler.post(new Runnable() {
            @Override
            public void run() {
		        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        builder.setMessage(msg).setPositiveButton("OK", null).show();
            }
        });
    }

    public static void promptTicketOverride(final Activity activity, final ClearTicketException cte, final Runnable code) {
        
    	// With the setting off, code runs at once on the calling thread and no dialog appears.
    	if (Configuration.getInstance().getDefaultCompetingQuotes()) {
    		
    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Only the positive button runs code; Cancel falls through to the dismiss.
    				switch (which){
    				case DialogInterface.BUTTON_POSITIVE:
    					code.run();
    					break;
    				}
    				dialog.dismiss();
    			}
    		};
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		// A null cte shows a default overwrite question; otherwise the exception's message is
    		// shown.
    		builder.setMessage(cte == null ? "You already have an order in your ticket. Overwrite Ticket?"
    				: cte.getMessage()).setPositiveButton("Overwrite Ticket",
    						dialogClickListener).setNegativeButton("Cancel",
    								dialogClickListener).show();
    		
    	} else {
    		code.run();
    	}
    	
    }

	/**
	 * Always asks before acting; only Clear Ticket runs code, and Cancel just closes the dialog.
	 */
	public static void promptTicketClear(final Activity activity, final Runnable code) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					code.run();
					break;
				}
			}
		};

		new AlertDialog.Builder(activity).setMessage("Clear your order ticket?")
			.setPositiveButton("Clear Ticket",
					dialogClickListener)
					.setNegativeButton("Cancel",
							dialogClickListener).show();
	}

}

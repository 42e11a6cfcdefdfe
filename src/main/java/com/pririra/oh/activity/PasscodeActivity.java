/*
 * Shows the passcode preference layout and adds nothing beyond what BaseActivity already provides.
 */
package com.pririra.oh.activity;

import android.os.Bundle;

import com.pririra.oh.R;

public class PasscodeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_preference);		
	}
}

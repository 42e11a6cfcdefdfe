/*
 * Checks under Robolectric that the launcher intent for this package resolves to LoginActivity,
 * and that a freshly set-up LoginActivity has its username field, password field and login button.
 */
package com.pririra.oh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pririra.oh.activity.LoginActivity;

/** The launcher named in the manifest starts and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.pririra.oh");
        // Only the first match is taken, so the assertion below fails if another activity comes
        // first for MAIN plus LAUNCHER in this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before the views are looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.usernameF));
        assertNotNull((EditText) login.findViewById(R.id.passwordF));
        assertNotNull((Button) login.findViewById(R.id.loginB));
    }
}

/*
 * Keeps the server session alive: task calls OHService alive whenever an account is current and
 * reposts itself every keep-alive interval. The no-argument Handler constructor binds it to the
 * looper of the creating thread, so runs happen there.
 */
package com.pririra.oh.service;

import android.os.Handler;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.utils.Configuration;

import java.util.Date;

public class SessionExtenderHandler extends Handler {

	private static final String	TAG			= LongStreamingHandler.class.getSimpleName();
	private boolean	suspend;

	public SessionExtenderHandler() {
		stopTask();
		// The first run waits one full keep-alive interval; for example, 60 seconds gives 60000
		// ms.
		postDelayed(task, Configuration.getInstance().getKeepAliveRefreshInSecs() * 1000);
	}

	final Runnable task = new Runnable() {
		                    @Override
		                    public void run() {
			                    try {
				                    // A suspended run logs and returns, but the finally block
				                    // still reschedules it, so clearing suspend resumes
				                    // keep-alives without reposting.
				                    if (suspend) {
					                    Log.i(TAG, "#########SessionExtenderHandler skipping " + new Date());
					                    return;
				                    }
				                    Log.i(TAG, "#########SessionExtenderHandler running " + new Date());
				                    if (ApplicationDelegate.getInstance()
						                    .getCurrentAccount() != null) {
					                    // Its return value is ignored; nothing here waits on the
					                    // call.
					                    OHService.getInstance()
							                    .alive(null);
				                    }

			                    } catch (Exception e) {
				                    Log.e(TAG, "Failed to keep session alive", e);
			                    } finally {
				                    postDelayed(this, Configuration.getInstance()
						                    .getKeepAliveRefreshInSecs() * 1000);
			                    }
		                    }
	                    };

	public void stopTask() {
		removeCallbacks(task);
	}

	public void setSuspend(boolean b) {
		this.suspend = b;
	}
}

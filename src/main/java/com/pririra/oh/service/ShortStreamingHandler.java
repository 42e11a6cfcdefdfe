/*
 * Polls quotes, option chains and the last watch list through OHService on its own looper thread,
 * for whichever event class names are in shortStreamingEvents. getInstance creates the single
 * instance on a new thread, and task first runs there 200 ms later, then every configured quote
 * refresh interval. A run needs streaming on, no suspension, a current account and a non-empty
 * last symbol. Each fetch blocks that thread until its Future completes or 60 seconds pass, and
 * any failure ends the run early but still reschedules it.
 */
package com.pririra.oh.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.event.WatchListEvent;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.SeriesInfo;
import com.pririra.oh.model.WatchList;
import com.pririra.oh.utils.Configuration;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ShortStreamingHandler extends Handler {

	private static final String						TAG						=
																					LongStreamingHandler.class
																							.getSimpleName();
	private static volatile ShortStreamingHandler	INSTANCE;

	private Set<String>								shortStreamingEvents	= new HashSet<String>();
	/**
	 * Volatile so a change made from another thread is seen by the next run on the looper thread.
	 */
	private volatile boolean						suspend;

	// Starts a looper thread for the handler and waits until it is created.
	public static synchronized ShortStreamingHandler getInstance() {
		if (INSTANCE == null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					INSTANCE = new ShortStreamingHandler();
					Looper.loop();
				}
			};
			thread.start();
			// Interruptions are swallowed and the 20 ms polling goes on until the looper thread
			// has assigned INSTANCE.
			while (INSTANCE == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
		return INSTANCE;
	}

	private ShortStreamingHandler() {
		stopTask();
		// Removes any queued run before posting the first one, so only one chain is scheduled.
		postDelayed(task, 200);
	}

	public void setEvents(Set<String> sevents) {
		// Keeps the caller's set without copying it.
		this.shortStreamingEvents = sevents;
	}

	final Runnable	task	= new Runnable() {
								@Override
								public void run() {
									try {

										if (suspend
												|| !Configuration.getInstance()
														.isStreamingOn() || null == shortStreamingEvents
												|| shortStreamingEvents.size() == 0) {
											return;
										}
										// Read once per run; the chain request below uses this
										// symbol.
										String symbol = Configuration
												.getInstance()
												.getLastSymbol();
										Log.i(TAG,
												"#########ShortStreamingHandler running "
														+ new Date());
										// Suspension is checked again here, since another thread
										// may set it after the first check.
										if (!suspend
												&& ApplicationDelegate
														.getInstance()
														.getCurrentAccount() != null
												&& null != symbol
												&& symbol.length() > 0) {
											if (shortStreamingEvents
													.contains(QuotesEvent.class
															.getSimpleName())) {
												Future<String> task = OHService
														.getInstance().quote(
																null, null);
												// A timeout or failure throws, is logged below, and
												// skips the later fetches in this run.
												task.get(60000,
														TimeUnit.MILLISECONDS);
											}
											if (shortStreamingEvents
													.contains(OptionChainsEvent.class
															.getSimpleName())) {
												SeriesInfo seriesInfo = ApplicationDelegate
														.getInstance()
														.getCurrentSeriesInfo();
												// No chain request is sent until a current series is
												// known; its ids are added to the request.
												if (null != seriesInfo) {
													Future<String> task = OHService
															.getInstance()
															.chain(new ChainRequest(
																	symbol,
																	0L,
																	Configuration
																			.getInstance()
																			.getDefaultStrikesDisplay(),
																	Configuration
																			.getInstance()
																			.getDefaultNonStandardsDisplay(),
																	Configuration
																			.getInstance()
																			.getDefaultWeekliesDisplay(),
																	Configuration
																			.getInstance()
																			.getDefaultQuarterliesDisplay(),
																	true, true)
																	.addAllIds(seriesInfo),
																	null);
													task.get(60000,
															TimeUnit.MILLISECONDS);
												}
											}
											if (shortStreamingEvents
													.contains(WatchListEvent.class
															.getSimpleName())) {
												WatchList lastWatchlist = ApplicationDelegate
														.getInstance()
														.getLastWatchList();
												// Skipped when no watch list has been recorded yet.
												if (null != lastWatchlist) {
													Future<String> task = OHService
															.getInstance()
															.quoteForWatchlist(
																	lastWatchlist,
																	null);
													task.get(60000,
															TimeUnit.MILLISECONDS);
												}
											}
										}

									} catch (Exception e) {
										Log.e(TAG,
												"Failed to stream quote/options",
												e);
									} finally {
										// Posts this runnable again; for example, a 5 second rate
										// queues the next run 5000 ms later.
										postDelayed(
												this,
												Configuration.getInstance()
														.getQuoteRefreshRateInSecs() * 1000);
									}
								}
							};

	public void quit() {
		// Stops this handler's looper, ending the thread started in getInstance; runnables still
		// queued do not run after that.
		this.getLooper().quit();
	}

	public void stopTask() {
		removeCallbacks(task);
	}

	public boolean isSuspend() {
		return suspend;
	}

	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}

}

/*
 * Periodically refreshes account data on a dedicated looper thread. Each run of task checks the
 * suspend flag, the streaming setting and the event set, then fetches chart, order history,
 * positions and cash through OHService for whichever event class names are in the set. Each fetch
 * blocks that thread until its Future completes or 60 seconds pass. getInstance builds the single
 * instance by starting that thread, and every run reschedules itself after the configured orders
 * refresh interval, including runs that return early or fail.
 */
package com.pririra.oh.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.event.AccountCashEvent;
import com.pririra.oh.event.ChartEvent;
import com.pririra.oh.event.OrdersEvent;
import com.pririra.oh.event.PositionsEvent;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.QuoteChartRequest;
import com.pririra.oh.utils.Configuration;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LongStreamingHandler extends Handler {

	private static final String					TAG						=
																				LongStreamingHandler.class
																						.getSimpleName();

	/**
	 * Holds simple class names of event types; a name present here enables the matching fetch in
	 * task.
	 */
	private Set<String>								longStreamingEvents		= new HashSet<String>();
	private static volatile LongStreamingHandler	INSTANCE;
	/**
	 * Read by task on the looper thread; while true, runs return at once but still reschedule.
	 */
	private boolean									suspend;

	// Starts a looper thread for the handler and waits until it is created.
	public static synchronized LongStreamingHandler getInstance() {
		if (INSTANCE == null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					INSTANCE = new LongStreamingHandler();
					Looper.loop();
				}
			};
			thread.start();
			// Polls every 20 ms until the new thread has prepared its looper and assigned
			// INSTANCE, so the returned handler is bound to that thread; interrupts are ignored
			// and polling continues.
			while (INSTANCE == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
		return INSTANCE;
	}

	private LongStreamingHandler() {
		// Clears any queued run so only one chain of task posts exists; the first run comes 2
		// seconds after construction.
		stopTask();
		postDelayed(task, 2000);
	}

	public void setEvents(Set<String> events) {
		// Stores the caller's set itself, so later changes to that set are seen by the next run.
		this.longStreamingEvents = events;
	}

	final Runnable	task	= new Runnable() {
								@Override
								public void run() {
									try {
										if (suspend
												|| !Configuration.getInstance()
														.isStreamingOn() || null == longStreamingEvents
												|| longStreamingEvents.size() == 0) {
											// Returning here still runs the finally block, so
											// polling resumes once the flags allow it.
											return;
										}
										Log.i(TAG,
												"#########LongStreamingHandler running "
														+ new Date());
										if (!suspend
												&& ApplicationDelegate
														.getInstance()
														.getCurrentAccount() != null) {
											if (longStreamingEvents
													.contains(ChartEvent.class
															.getSimpleName())) {
												QuoteChartRequest request = ApplicationDelegate
														.getInstance()
														.getQuoteChartRequest();
												if (null != request) {
													Future<String> task = OHService
															.getInstance()
															.chart(request,
																	null);
													// Waits for the chart result so requests run one
													// after another; a timeout throws, is logged below,
													// and skips the remaining fetches for this run.
													task.get(60000,
															TimeUnit.MILLISECONDS);
												}
											}
											// Snapshot of the orders timestamp taken before the
											// order history fetch, used afterwards to tell whether
											// that fetch replaced it.
											String ts = ApplicationDelegate
													.getInstance()
													.getOrdersTimestamp();
											if (longStreamingEvents
													.contains(OrdersEvent.class
															.getSimpleName())) {
												OrderHistoryRequest request = new OrderHistoryRequest(
														ApplicationDelegate
																.getInstance()
																.getCurrentAccount()
																.getAuthToken(),
														ApplicationDelegate
																.getInstance()
																.getCurrentAccount()
																.getAccountId());
												Future<String> task = OHService
														.getInstance()
														.ordersHistory(request,
																null);
												task.get(60000,
														TimeUnit.MILLISECONDS);
											}
											// Positions are fetched only when the timestamp is
											// null or is no longer the same String reference as ts
											// after the orders step, compared with ==.
											if (longStreamingEvents
													.contains(PositionsEvent.class
															.getSimpleName())
													&& (ApplicationDelegate
															.getInstance()
															.getOrdersTimestamp() == null || !(ApplicationDelegate
															.getInstance()
															.getOrdersTimestamp() == ts))) {
												Future<String> task = OHService
														.getInstance()
														.positions(null);
												task.get(60000,
														TimeUnit.MILLISECONDS);
											}
											if (longStreamingEvents
													.contains(AccountCashEvent.class
															.getSimpleName())) {
												Future<String> task = OHService
														.getInstance().cash(
																null);
												task.get(60000,
														TimeUnit.MILLISECONDS);
											}

										}

									} catch (Exception e) {
										Log.e(TAG,
												"Failed to stream orders/positions/chart",
												e);
									} finally {
										// Here task is the outer field, since the local Future
										// variables are out of scope; with a 30 second setting the
										// next run is queued 30000 ms later.
										postDelayed(
												task,
												Configuration.getInstance()
														.getOrdersRefreshInSecs() * 1000);
									}
								}
							};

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

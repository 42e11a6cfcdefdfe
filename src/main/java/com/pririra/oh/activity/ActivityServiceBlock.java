/*
 * Wraps a ServiceBlock so that service results reaching a screen that is finishing or being
 * destroyed are dropped, and onSucceeded or onFailed runs only while the activity is live.
 * succeeded and failed are final, so subclasses cannot skip that check.
 */
package com.pririra.oh.activity;

import com.pririra.oh.service.ServiceBlock;

public abstract class ActivityServiceBlock<T> implements ServiceBlock<T>
{
	protected final BaseActivity activity;
	
	public ActivityServiceBlock(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void succeeded(final T result) {
		if ( activity.isFinishingOrDestroying() == false )
		{
			onSucceeded(result);
		}
	}
	@Override
	public final void failed(final java.lang.Exception e)
	{
		if ( activity.isFinishingOrDestroying() == false )
		{
			onFailed(e);
		}
	}
	abstract public void onFailed(final java.lang.Exception e);	
	abstract public void onSucceeded(final T result);
}

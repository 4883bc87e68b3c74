/*
 * Click listener that forwards to onMultiClick only when at least 1000 ms have passed since the
 * last forwarded click. Ignored taps do not reset that timer.
 */
package com.galdevex.imp;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener
{
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick( View v )
	{
		long currentTime = System.currentTimeMillis();
		if( currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME )
		{
			lastClickTime = currentTime;
			onMultiClick( v );
		}
	}

	public abstract void onMultiClick( View v );
}

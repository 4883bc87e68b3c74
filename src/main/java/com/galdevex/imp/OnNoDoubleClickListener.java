package com.galdevex.imp;

import android.view.View;

public abstract class OnNoDoubleClickListener extends OnMultiClickListener{

	@Override
	public void onMultiClick(View v) {
		onClick(v);
	}

	/**
	 * A subclass's onClick replaces the timed onClick of OnMultiClickListener, and onMultiClick
	 * forwards to it.
	 */
	@Override
	public abstract void onClick(View v);

}

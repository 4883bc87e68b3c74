package com.galdevex.imp;

import android.view.View;

public abstract class OnNoDoubleClickListener extends OnMultiClickListener{

	@Override
	public void onMultiClick(View v) {
		onNoDoubleClick(v);
	}

	/**
	 * Subclasses implement this, not onClick: the timed onClick of OnMultiClickListener drops a
	 * second tap within 1000 ms and forwards the others here.
	 */
	public abstract void onNoDoubleClick(View v);

}

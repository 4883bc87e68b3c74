/*
 * Single-method callback that hands a Bundle of results to its implementer.
 */
package com.galdevex.imp;

import android.os.Bundle;

public interface CallBack {

	public void completeAccess(Bundle bunde);
}

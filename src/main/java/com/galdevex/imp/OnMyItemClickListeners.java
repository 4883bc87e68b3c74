/*
 * Item callback that passes the position together with a Bundle of extras.
 */
package com.galdevex.imp;

import android.os.Bundle;

public interface OnMyItemClickListeners {
	void onMyItemClick(int position,Bundle bundle);
}

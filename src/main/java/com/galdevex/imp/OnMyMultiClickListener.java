/*
 * Confirm-or-cancel callback: confirmation carries a Bundle and cancellation carries nothing.
 */
package com.galdevex.imp;

import android.os.Bundle;

public interface OnMyMultiClickListener {
	void onMySureClick(Bundle bundle);

	void onMyCancelClick();
}

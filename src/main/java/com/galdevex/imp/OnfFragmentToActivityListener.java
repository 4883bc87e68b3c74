/*
 * Same tag-plus-Bundle callback shape as OnfActivityToFragmentListener, under a separate type.
 */
package com.galdevex.imp;

import android.os.Bundle;

public interface OnfFragmentToActivityListener {
	void onFragmentToActivity(String tag,Bundle bundle);
}

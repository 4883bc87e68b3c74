/*
 * Message callback receiving a string tag with an accompanying Bundle payload.
 */
package com.galdevex.imp;

import android.os.Bundle;

public interface OnfActivityToFragmentListener {
	void onActivityToFragment(String tag,Bundle bundle);
}

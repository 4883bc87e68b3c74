/*
 * Callback reporting a selected item by its position alone.
 */
package com.galdevex.imp;

public interface OnMyItemClickListener {
	void onMyItemClick(int position);
}

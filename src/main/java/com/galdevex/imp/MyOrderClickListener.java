/*
 * Callback offering two distinct item actions, each given the item position.
 */
package com.galdevex.imp;

public interface MyOrderClickListener {
	void onMyItemClick1(int position);
	void onMyItemClick2(int position);

}

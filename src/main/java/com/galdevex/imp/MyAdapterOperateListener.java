/*
 * Callback reporting an operation on an adapter item by its position.
 */
package com.galdevex.imp;

public interface MyAdapterOperateListener {
	void onAdapterOperate(int position);

}

/*
 * Callback receiving a chosen category as an id and name string pair.
 */
package com.galdevex.imp;

public interface MyCateClickListener {
	void OnCateClick(String cateId, String cateName);
}

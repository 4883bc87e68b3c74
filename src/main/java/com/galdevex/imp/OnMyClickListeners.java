/*
 * Callback taking a string plus an isUp flag, returning a boxed Boolean.
 */
package com.galdevex.imp;

public interface OnMyClickListeners {
	Boolean onMyClick(String str,boolean isUp);
}

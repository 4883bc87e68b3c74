/*
 * Callback taking a string and returning a boxed Boolean, which may be null.
 */
package com.galdevex.imp;

public interface OnMyClickListener {
	Boolean onMyClick(String str);
}

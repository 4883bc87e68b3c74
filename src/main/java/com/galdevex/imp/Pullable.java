/*
 * Two boolean queries saying whether pulling down, and pulling up, is currently allowed.
 */
package com.galdevex.imp;

public interface Pullable
{
	boolean canPullDown();

	boolean canPullUp();
}

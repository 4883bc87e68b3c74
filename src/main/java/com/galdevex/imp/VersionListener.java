/*
 * No-argument callback, notUpdate, signalling an outcome that carries no data.
 */
package com.galdevex.imp;

public interface VersionListener {
	void notUpdate();
}

/*
 * Two no-argument commands, show and hide, acting on an implementer's visible state.
 */
package com.galdevex.imp;

public interface ViewBaseAction {
	void show();
	void hide();
}

/*
 * Callback contract through which an implementer receives the selected BaseBackHandledFragment.
 */
package com.galdevex.imp;

import com.galdevex.ui.BaseBackHandledFragment;

public interface BackHandledInterface
{
	public abstract void setSelectedFragment(BaseBackHandledFragment selectedFragment);
}

package com.galdevex.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.galdevex.imp.BackHandledInterface;
import com.galdevex.imp.OnfFragmentToActivityListener;

/**
 * 可处理返回键的 Fragment：显示时把自己登记为宿主 Activity 当前的 Fragment，
 * 宿主按返回键时先问 onBackPressed()。ftaListener 是宿主 Activity，用来向它发消息。
 */
public abstract class BaseBackHandledFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;
	protected OnfFragmentToActivityListener ftaListener;

	/**
	 * 返回 true 表示宿主按返回处理（退到后台或弹出回退栈），false 表示回到首页 tab
	 */
	protected abstract boolean onBackPressed();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is CUMain, which implements both interfaces. Another host leaves them null.
		if (activity instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) activity;
		}
		if (activity instanceof OnfFragmentToActivityListener) {
			ftaListener = (OnfFragmentToActivityListener) activity;
		}
	}

	/**
	 * Runs on every tab switch to this fragment, because the tab host attaches it again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}
}

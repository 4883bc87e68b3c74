/*
 * Builds a centred loading dialog in its constructor: it inflates start_loading_dialog, attaches
 * loading_anim to the icon and starts it, then sets the window's gravity, dim and alpha, so the
 * dialog is ready for show().
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galdevex.ui.R;

/**
 * 
 * 点击事件loading框
 */
public class StartLoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;

	public StartLoadingDialog(Context context) {
		super(context, R.style.start_loadDialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.start_loading_dialog, null);
		setContentView(layout);
		ImageView spaceshipImage = (ImageView) layout
				.findViewById(R.id.start_loading_icon);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_anim);
		// 使用ImageView显示动画
		spaceshipImage.setAnimation(hyperspaceJumpAnimation);

		// The cast works only while loading_anim has a set as its root; a single animation there
		// would make it throw.
		AnimationSet animationSet = (AnimationSet) hyperspaceJumpAnimation;
		animationSet.start();
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dim of zero leaves the screen behind undarkened, while alpha 1 keeps the dialog itself
		// fully opaque.
		lp.dimAmount = 0.0f; // 设置黑暗度
		lp.alpha = 1.0f; // 透明度
		getWindow().setAttributes(lp);
	}
}

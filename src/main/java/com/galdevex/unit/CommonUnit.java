/*
 * Static helpers for logging out, reading the version name, measuring and clearing the cache, and
 * showing an image in a full-screen dialog. Measuring and clearing both walk two places
 * recursively: the app folder from FileUnit.getFolder("") and the app cache directory.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.galdevex.bean.AccountMsg;
import com.galdevex.db.DBOperation;
import com.galdevex.ui.CULoginActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.net.BitmapManager;
import com.igexin.sdk.PushManager;

import java.io.File;

/**
 * 公用操作
 * 
 */
public class CommonUnit {

	/**
	 * 打开登录界面
	 */
	public static void loginAccount(Context context) {
		context.startActivity(new Intent(context, CULoginActivity.class));
	}

	/**
	 * 注销：停止推送，清掉保存的密码（下次启动不再自动登录）与用户信息，结束所有界面并打开登录界面
	 */
	public static void exitAccount(Activity activity) {
		PushManager.getInstance().stopService(activity);
		AccountMsg accountMsg = DBOperation.getAccount(activity);
		// With no saved account row, the password step is skipped and only the user info is
		// deleted.
		if (accountMsg != null) {
			DBOperation.updateAccountPwd(activity, accountMsg.getAccount(), "");
		}
		DBOperation.deleteUserInfo(activity);
		MyApplication.LOGINTYPE = false;
		ManagerActivity.getAppManager().finishAllActivity();
		loginAccount(activity);
	}

	/**
	 * 当前版本名，取不到时为""
	 */
	public static String getCurrentVersion(Context context) {
		return StringUnit.getVersionCN(context)[0];
	}

	/**
	 * 缓存大小（<外部存储>/cunion/ 与应用缓存目录），如 "1.25MB"
	 */
	public static String CountAllSize(Context context) {
		long size = getSize(FileUnit.getFolder("")) + getSize(context.getCacheDir());
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 bytes gives "1.50KB" and 3145728 bytes gives "3.00MB".
			return String.format("%.2fKB", size / 1024f);
		}
		return String.format("%.2fMB", size / 1024f / 1024f);
	}

	/**
	 * 清空缓存（<外部存储>/cunion/ 与应用缓存目录下的文件）
	 */
	public static void deleteAll(Context context) {
		delete(FileUnit.getFolder(""));
		delete(context.getCacheDir());
	}

	/**
	 * 全屏显示图片，点击关闭
	 */
	public static void showImageZoomDialog(Context context, String url) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The nopic drawable is decoded on each call and handed to BitmapManager, which is given
		// the URL and the target view.
		new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic))
				.loadPic(context, url, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		dialog.show();
	}

	private static long getSize(File file) {
		long size = 0;
		// A null folder, which getFolder returns when storage is unavailable, or an unreadable one
		// counts as 0 bytes. Directories add the sizes of their contents, not their own length.
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 删除目录下的内容（目录本身保留）
	 */
	private static void delete(File file) {
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Contents are deleted before the entry itself, since File.delete cannot remove a
				// directory that still has files.
				delete(f);
				f.delete();
			}
		}
	}
}

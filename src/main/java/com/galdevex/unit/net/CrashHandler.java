/*
 * Installs itself as the process-wide default uncaught exception handler and turns a crash into a
 * report upload followed by process exit. uncaughtException builds a report with getErrorInfo,
 * made of the stack trace, package name, version, current time and Build fields. It appends the
 * report to an "error" text file. If that file exists, a new thread shows a toast and starts
 * postReport, which uploads the file, deletes it on success and kills the process. The crashing
 * thread meanwhile waits two seconds and kills the process itself. init must be called with a
 * Context before any crash.
 */
package com.galdevex.unit.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galdevex.bean.DataInfo;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.LogFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;// 程序的Context对象
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
	private File file;
	private boolean fileIsSend = false;

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 * 
	 * @return
	 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Must run before any crash, because getErrorInfo and the upload both use mContext.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		fileIsSend = false;
		LogFile.logPrint("程序异常，自动退出 原因 : " + ex);
		Log.e(TAG, "程序异常，自动退出 原因 : ", ex);
		boolean canExit = true;// 是否结束程序
		// The upload runs on other threads. This thread sleeps two seconds and then kills the
		// process, so the upload has only that window unless postReport exits first.
		handleException(ex);
		if (canExit) {
			Log.d(TAG, "killProcess-uncaughtException-init");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			Log.d(TAG, "killProcess-uncaughtException-start");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 
	 * 处理崩溃时自定义的处理方式
	 * 
	 * @param ex
	 * @return 是否已开始发送错误报告
	 */
	private boolean handleException(Throwable ex) {
		boolean isSend = false;
		String msg = getErrorInfo(ex);
		saveCrashInfoToFile(msg);
		if (file != null && file.exists()) {
			new Thread() {
				public void run() {
					// A Toast needs a Looper on the thread that shows it, so this thread prepares
					// one and then loops so the toast gets processed.
					Looper.prepare();
					Toast.makeText(mContext, "很抱歉！系统出现错误，已报告管理员，程序即将退出。",
							Toast.LENGTH_LONG).show();
					postReport();
					Looper.loop();
				};

			}.start();
			isSend = true;
		}
		return isSend;
	}

	/**
	 * APP崩溃，发送Bug给服务器
	 */
	public void postReport() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataInfo dataInfo = RequestUrl.upLogFileLocalhost(mContext,
						file, false);
				Log.d(TAG, "SendErrorFile : " + dataInfo.getMessage());
				// Only a state of 1 deletes the file. Otherwise the report stays, later crashes
				// append to it, and the whole file is sent again.
				if (dataInfo.getState() == 1) {
					System.out.println("删除已发送的报告");
					file.delete();
					Log.d(TAG, "ErrorFileDeleteOver");
				}
				fileIsSend = true;
				Log.d(TAG, "killProcess");
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).start();
	}

	/**
	 * 保存BUG 信息到文件
	 * 
	 * @param msg
	 */
	private void saveCrashInfoToFile(String msg) {
		String fileName = "error";
		file = FileUnit.getTxtFilePath(mContext, fileName);
		FileWriter fileWriter;
		try {
			// Append mode keeps earlier unsent reports in the same file ahead of this one.
			fileWriter = new FileWriter(file, true);
			fileWriter.write(msg);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取错误信息
	 * 
	 * @param throwable
	 * @return
	 */
	private String getErrorInfo(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		String result = writer.toString();

		String versionCode = "";
		String versionName = "";

		PackageManager pm = mContext.getPackageManager();
		try {
			// A missing package leaves both version strings empty in the report.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = "versionCode " + pi.versionCode;
			versionName = "versionName " + pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();
		sb.append("*******************************").append("\n");
		sb.append("---------------------------");
		sb.append(mContext.getPackageName()).append("\n");
		sb.append("---------------------------");
		sb.append(versionName).append("\n");
		sb.append("---------------------------");
		sb.append(versionCode).append("\n");
		sb.append("---------------------------");
		sb.append(DateUnit.getCurrtentTime(DateUnit.FULLFORMAT)).append("\n");
		sb.append(result).append("\n");
		// 硬件信息获取
		try {
			Field[] fields = Build.class.getDeclaredFields();
			sb.append("---------------------------硬件信息").append("\n");
			// Reads every declared field of Build with a null receiver. A field holding null makes
			// toString throw, which ends the loop and leaves the later fields out of the report.
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = field.get(null).toString();
				sb.append(name + "\t\t= " + value).append("\n");
			}

		} catch (Exception e) {
			Log.e(TAG, "异常时获取手机的硬件信息失败", e);
		}

		
		return sb.toString();
	}

}

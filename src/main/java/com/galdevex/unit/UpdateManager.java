/*
 * Checks a server for a newer build of the app, then downloads the package to external storage and
 * hands it to the system installer. checkAppUpdate stores the caller's activity, text view, toast
 * and listener in the shared singleton and reads the installed version. It then queries the server
 * on a background thread and posts the answer to a handler on the calling thread. From there
 * showNoticeDialog, showDownloadDialog and the download runnable follow in turn; the runnable
 * reports through mHandler, which moves the progress bar or calls installApk. installApk starts
 * the installer only when the downloaded file's package name and signatures match the installed
 * app, and declines, failures and rejected packages are reported through the listener's notUpdate.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.VersionMsg;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.imp.VersionListener;
import com.galdevex.ui.R;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyProgress;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App更新工具
 */
public class UpdateManager {
    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /* sdcard错误 */
    private static final int DOWN_NOSDCARD = 0;
    /* 下载失败 */
    private static final int DOWN_ERROR = 3;

    /**
     * Single shared instance, so each new check overwrites the activity, views, listener and
     * version data left by the previous one.
     */
    private static UpdateManager updateManager;
    private Thread downLoadThread;
    private Activity mContext;
    private MyProgress downloadDialog;
    /**
     * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
     */
    private int progress;
    private ProgressBar mProgress;
    private TextView tv;
    private Toast toast;
    /**
     * Volatile because the cancel callback sets it on the UI thread while the download loop reads
     * it on its own thread.
     */
    private volatile boolean interceptFlag = false;// 是否停止下载
    private VersionListener versionListener;
    // 更新内容
    private String updateMsg = "有新版本需要更新吗";
    /**
     * The host part comes from the galdevex.host system property, with a built-in default; the
     * same address is fetched whatever version the server reports.
     */
    private String apkUrl = System.getProperty("galdevex.host", "http://downloads.example") + "/app_Download/galdevex.apk";
    /**
     * Target file of the download, recomputed from the server's version name both when the check
     * answer arrives and when the download starts; empty means storage is not mounted.
     */
    private String apkFilePath = "";
    /**
     * Filled by getCurrentVersion; the check later strips the dots from this name in place.
     */
    private String curVersionName;
    private int curVersionCode;
    /**
     * Server answer from the latest check, read later by the notice dialog and the download
     * runnable.
     */
    private VersionMsg versionMsg;

    /**
     * Builds "<external storage>/cunion/Update/galdevex<versionName>.apk", e.g. "2.1.0" gives
     * ".../galdevex2.1.0.apk", and creates the folder if needed. Returns "" when storage is not
     * mounted, which callers read as no sdcard.
     */
    private String GetNewApkPathNames(String versionName) {
        String apkName = "galdevex" + versionName + ".apk";
        String apkPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/cunion/Update/";
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
            apkPath = path + apkName;
        }
        if (apkPath == null || apkPath.equals(""))
            apkPath = "";
        return apkPath;
    }

    // 单例模式
    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * 检查软件更新
     *
     * @param isShowMsg
     *            是否显示提示消息
     */
    public void checkAppUpdate(final Activity context, TextView text,
                               final Toast toast, final boolean isShowMsg,
                               final VersionListener versionListener) {
        // With checkName false, only a higher version code counts as an update.
        checkAppUpdate(context, text, toast, isShowMsg, versionListener, false);
    }

    /**
     * 检查软件更新
     *
     * @param isShowMsg
     *            是否显示提示消息
     */
    public void checkAppUpdate(final Activity context, TextView text,
                               final Toast toast, final boolean isShowMsg,
                               final VersionListener versionListener,
                               final boolean checkName) {

        // Kept in fields because the handlers, dialogs and download thread below run later and
        // read them from there.
        tv = text;
        this.toast = toast;
        mContext = context;
        this.versionListener = versionListener;

        queryTime.stepEventTime("检查App更新-开始");
        // Must come after mContext is set, because it reads the package info through the activity.
        getCurrentVersion();

        // Created on the calling thread, so handleMessage runs there and may touch views; what ==
        // 1 is the request state for success.
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    VersionMsg data = (VersionMsg) msg.obj;
                    versionMsg = data;
                    if (versionMsg != null) {
                        String getName = versionMsg.getVersionName();
                        // Example: installed code 12 and server code 13 give true; equal codes
                        // give false.
                        boolean hasNewApp = curVersionCode < versionMsg
                                .getVersionCode();// 有更高的版本号？
                        boolean hasNameNew = false;

                        // Computed before the dots are stripped, so the file name keeps the dotted
                        // form, such as galdevex2.1.0.apk.
                        apkFilePath = GetNewApkPathNames(versionMsg
                                .getVersionName());

                        queryTime.stepEventTime("检查App更新-当前" + curVersionCode
                                + ":" + curVersionName + "->网上"
                                + versionMsg.getVersionCode() + ":" + getName);

                        // Example: server "2.1.0" becomes "210" and installed "2.0.9" becomes
                        // "209", so 209 < 210 marks a newer name. A name that is not all digits
                        // after stripping leaves hasNameNew false.
                        getName = getName.replace(".", "");
                        curVersionName = curVersionName.replace(".", "");

                        if (StringUnit.isNumeric(getName)
                                && StringUnit.isNumeric(curVersionName)) {
                            hasNameNew = Integer.parseInt(curVersionName) < Integer
                                    .parseInt(getName);
                        }

                        // When checkName is true, a newer name counts as an update even if the
                        // version code is equal or lower.
                        if (!hasNewApp && checkName) {
                            hasNewApp = hasNameNew;
                        }

                        if (hasNewApp) {
                            queryTime.stepEventTime("检查App更新-用户选择提示");
                            showNoticeDialog();// 有新的版本更新
                        } else {
                            // The code is not newer but the name is: a package already downloaded
                            // for that version is installed; otherwise this falls through to the
                            // no-update report.
                            if (hasNameNew) {
                                // 判断文件是否存在
                                File apkfile = new File(apkFilePath);
                                if (apkfile.exists()) {
                                    installApk();
                                    return;
                                }
                            } else {
                                // 删除更新目录中旧的安装包
                                int slash = apkFilePath.lastIndexOf("/");
                                // Parent folder of the package path; it is empty when storage is
                                // not mounted, and the cleanup is then skipped.
                                String apkUpdatePath = slash < 0 ? ""
                                        : apkFilePath.substring(0, slash);
                                if (!apkUpdatePath.equals("")) {
                                    try {
                                        File apkpath = new File(apkUpdatePath);
                                        if (apkpath.exists()) {
                                            // Keeps entries whose lower-cased name contains
                                            // galdevex and either equals galdevex exactly or
                                            // matches the pattern below; among them only plain
                                            // files are deleted.
                                            File[] fileList = apkpath
                                                    .listFiles(new FileFilter() {
                                                        @Override
                                                        public boolean accept(
                                                                File pathname) {
                                                            String filename = pathname
                                                                    .getName()
                                                                    .toLowerCase();
                                                            boolean flag = false;
                                                            if (filename
                                                                    .contains("galdevex")) {
                                                                if (filename.equals("galdevex")) {
                                                                    flag = true;
                                                                } else {
                                                                    Pattern p = Pattern
                                                                            .compile("^(cunionhelp)(\\d)(.*)");
                                                                    Matcher m = p.matcher(filename);
                                                                    flag = m.matches();
                                                                }
                                                            }
                                                            return flag;
                                                        }
                                                    });
                                            for (int i = 0; i < fileList.length; i++) {
                                                if (!fileList[i].isDirectory()) {
                                                    fileList[i].delete();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // The "already latest" message is shown only for checks the user asked
                            // for.
                            if (isShowMsg) {
                                tv.setText(mContext
                                        .getString(R.string.new_versioned));
                                toast.show();
                            }

                            versionListener.notUpdate();
                        }
                    } else {
                        versionListener.notUpdate();
                    }
                } else {// 获取服务器版本失败就不比较了
                    // Any request state other than 1 counts as a failed request, and no versions
                    // are compared.
                    if (isShowMsg) {
                        tv.setText(R.string.get_version_error);
                        toast.show();
                    }

                    if (versionListener != null) {
                        versionListener.notUpdate();
                    }
                }
            }
        };
        // The network call runs off the main thread, and the state and the parsed answer travel
        // back together in one Message.
        new Thread() {
            public void run() {
                Message msg = new Message();
                DataInfo data = RequestUrl.common(mContext, "getversion",
                        new String[] { "package", "galdevex" });
                queryTime.stepEventTime("检查App更新-读WEB完成");
                VersionMsg versionMsg = JsonData.getVersionMsg(data.getData());

                // The request state becomes the message code that the handler above tests against
                // 1.
                msg.what = data.getState();
                msg.obj = versionMsg;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Reads the installed code and name. On lookup failure the listener is told there is no
     * update, but the fields keep their previous values and the check goes on.
     */
    private void getCurrentVersion() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            curVersionCode = info.versionCode;
            curVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionListener.notUpdate();
            // 客户端未安装
        }
    }

    /**
     * 显示更新对话框
     */
    private void showNoticeDialog() {
        // 判断文件是否存在
        File apkfile = new File(apkFilePath);
        // A package left by an earlier download of this version is installed without asking again.
        if (apkfile.exists()) {
            installApk(); // 直接安装
        } else {
            // 有新的版本更新
            if (!StringUnit.isEmpty(versionMsg.getUpdateLog())) {
                // The server's update log replaces the default prompt, and it stays in the
                // singleton for later checks.
                updateMsg = versionMsg.getUpdateLog();
            }
            // When the log contains the marker 自动升级 and the app's recorded network type equals
            // TYPE_WIFI, the download starts without a confirm dialog.
            if (updateMsg.contains("自动升级")
                    && MyApplication.netWorkType == ConnectivityManager.TYPE_WIFI) {
                showDownloadDialog();
            } else {
                new MyDialogConfirm(mContext, mContext
                        .getString(R.string.update_version), updateMsg,
                        new OnMyMultiClickListener() {
                            @Override
                            public void onMySureClick(Bundle bundle) {
                                showDownloadDialog();
                            }

                            @Override
                            public void onMyCancelClick() {
                                // Declining the update is reported to the caller as no update.
                                versionListener.notUpdate();
                            }
                        }, true).show();
            }
        }
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {

        // Cancelling the dialog sets interceptFlag, and the download loop stops after its current
        // chunk and removes the unfinished package.
        interceptFlag = false;
        // Cancelling the progress dialog raises interceptFlag and reports no update; the download
        // thread cleans up on its own.
        downloadDialog = new MyProgress(mContext, new VersionListener() {
            @Override
            public void notUpdate() {
                interceptFlag = true;
                versionListener.notUpdate();
            }
        });
        downloadDialog.show();
        // Kept so that mHandler can move this bar on each DOWN_UPDATE.
        mProgress = downloadDialog.getProgressBar();
        downloadApk();
    }

    /**
     * Runs on the download thread and reports only through mHandler messages, because views may be
     * touched only on the handler's thread.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // An empty path means storage is not mounted, which is reported as DOWN_NOSDCARD.
                apkFilePath = GetNewApkPathNames(versionMsg.getVersionName());
                if (apkFilePath.equals("")) {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                } else {
                    File ApkFile = new File(apkFilePath);
                    // If the file already exists, the download is skipped and DOWN_OVER goes
                    // straight to the install.
                    if (!ApkFile.exists()) {
                        FileOutputStream fos = new FileOutputStream(ApkFile);
                        URL url = new URL(apkUrl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        int count = 0;
                        byte buf[] = new byte[1024];
                        do {
                            int numread = is.read(buf);
                            count += numread;
                            // Example: 512000 of 1024000 bytes read gives 50.
                            progress = (int) (((float) count / length) * 100);
                            mHandler.sendEmptyMessage(DOWN_UPDATE);
                            // A read of zero or fewer bytes marks the end of the stream, and
                            // DOWN_OVER then dismisses the dialog and installs.
                            if (numread <= 0) {
                                mHandler.sendEmptyMessage(DOWN_OVER);
                                break;
                            }

                            fos.write(buf, 0, numread);
                        } while (!interceptFlag);// 点击取消停止下载
                        fos.close();
                        is.close();
                        // A cancelled download removes its partial file and sends no message,
                        // because the cancel callback has already told the listener.
                        if (interceptFlag)
                            ApkFile.delete();
                    } else {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                    }
                }
            } catch (MalformedURLException e) {
                // Both failures become DOWN_ERROR, whose handler deletes the partial file and
                // reports no update.
                mHandler.sendEmptyMessage(DOWN_ERROR);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    };

    /**
     * 下载apk
     *
     */

    private void downloadApk() {
        // Each download gets a new thread running the shared runnable.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 安装apk
     *
     */
    private void installApk() {
        // Works on whatever apkFilePath holds at the moment, set either by the check answer or by
        // the download runnable.
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }
        // A package whose name or signatures differ from the installed app is deleted and never
        // opened.
        if (!hasMatchingSignature(apkfile)) {
            apkfile.delete();
            if (versionListener != null) {
                versionListener.notUpdate();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type opens the system installer for this file.
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        // Closes the calling activity once the installer has been launched.
        mContext.finish(); // 关闭当前界面
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasMatchingSignature(File apkfile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // Reads the archive's package name and signatures from the file without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(
                    apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be read, has no signatures or declares a different
            // package name.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compared as sets, so order and repeats are ignored, but both sides must hold exactly
            // the same signatures.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            // Any exception during the check counts as a mismatch.
            return false;
        }
    }

    /**
     * Created together with the instance, so its messages are handled on the thread that first
     * called getUpdateManager.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Shows the last percentage that the download thread stored in progress.
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    tv.setText(R.string.sdcard_error);
                    toast.show();
                    versionListener.notUpdate();
                    break;
                case DOWN_ERROR:
                    downloadDialog.dismiss();
                    // Removes the partial file so that a later check does not mistake it for a
                    // finished download and install it.
                    new File(apkFilePath).delete();// 删除未下载完的安装包
                    versionListener.notUpdate();
                    break;
                default:
                    break;
            }
        }
    };
}

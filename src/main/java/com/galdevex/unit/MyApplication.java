/*
 * Application subclass that keeps app-wide static state (service flags, login fields, location and
 * city ids) and runs per-process setup in onCreate. The process name picks the setup: the main
 * process creates the province map and initializes the Baidu map SDK, the message process may
 * create the chat Client, and any other named process returns early. Processes that pass this
 * point install the crash handler, register network and SD card receivers, and load the Wi-Fi-only
 * image setting. DestroyServer later resets the service flags and closes the client.
 */
package com.galdevex.unit;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.galdevex.bean.Province;
import com.galdevex.socket.Client;
import com.galdevex.ui.AutoBootSD;
import com.galdevex.ui.AutoWIFI;
import com.galdevex.unit.net.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    public static boolean outLog = false; //是否输出日志信息
    public static boolean isDebug = false; //是否测试

    public static boolean messageServerOpen = false;//是否开启聊天服务器

    public CrashHandler crashHandler; // 异常处理
    public static final String packName = "galdevex";
    public static final String SERVER_NAME = "galdevex";
    public static final String SERVER_IP = "";
    /**
     * Integer.getInteger reads a system property and falls back to 11001 when it is unset or not a
     * valid integer.
     */
    public static final int SERVER_PORT = Integer.getInteger("galdevex.chat.port", 11001);//服务端口
    /**
     * Both host values come from system properties, with the literal used as the fallback.
     */
    public static final String SERVER_DoMain = System.getProperty("galdevex.chat.host", "www.appserver.example");
    public static final String SERVER_HOST = System.getProperty("galdevex.host", "http://www.appserver.example");
    public static final String folderName = "cunion";

    /**
     * Evaluated once, when the class loads, from the running device's SDK level.
     */
    public static final boolean isMaxKitKat =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);//是否为安卓4.4及以上
    public static final String processClientName = "com.galdevex.ui:message";
    public static final String processCityName = "com.galdevex.ui";
    private Client client;
    private boolean isClientStart;//是否已启动聊天服务
    public static int netWorkType = 1;

    public static boolean onlyWifiDownloadImg = false; //仅wifi下下载图片


    private int newMsgNum = 0;//处理过的新消息
    public boolean ISSEE=false;//是否在详情页面

    public static boolean serverRun = false;
    public static boolean serverRuning = false;
    public static boolean autoWifiRun = false;
    public static boolean ISSOCKETOpen = false;
    public static boolean isSucSocketSend = false;
    public static boolean isSucSocketLogin = false;

    /**
     * Read once, at class initialization, so a later storage change does not update it.
     */
    public static String locSDCardPath = Environment.getExternalStorageDirectory().getPath();

    public static int badge_count = 0; //桌面角标
    public static int NotificationID = 0;//通知数量

    public static String appAttr="";
    public HashMap<String, ArrayList<Province>> provinces;//省市列表


    //定位配置
    public static double lat=30.67;
    public static double lng=104.06;
    public float radius;//精度,m
    public static String address="";
    public float derect;

    public static int cityID = 0; //定位城市ID
    public static int userCityID = 0;   //用户城市ID
    public static boolean reReadCity=true;  //重读当前、获取服务城市ID
    public static int serviceCityID = 0; //当前正在服务城市ID
    public static String serviceCityName = "";//当前正在服务城市名称

    ////////////////////////////登陆注册信息 begin///////////////////////////////////////
    public static String province, city, district, street;
    public static boolean LOGINTYPE = false;
    public static String account = "", pwd = "", pwdMD5 = "", wxOpenID = "", wxTokenID = "",wxUnionid="", qqOpenID = "", qqTokenID = "", userId = "";
    public static int uid = 0;
    /**
     * Set when the class loads, not when a login happens.
     */
    public static Long time = System.currentTimeMillis();
    public static String qqautopwd = "<QQ_AUTO_PASSWORD>";
    /////////////////////////////登陆注册信息 end//////////////////////////////////////

    public static boolean OpenServices = true;//是否开启服务轮询

    /**
     * Runs before onCreate in each process, so serverRun shows only that process's static value at
     * startup.
     */
    public MyApplication() {
        if (outLog)
            LogFile.LogServer(MyApplication.this,"MyApplication: 应用程序启动！ serverRun=" + serverRun);
        else
        	System.out.println("MyApplication: 应用程序启动！ serverRun=" + serverRun);
    }

    @Override
    public void onCreate() {
        String[] info = StringUnit.getVersionCN(this);
        // The process name for this pid decides below which setup, if any, this process performs.
        String procName = StringUnit.getProcessName(this, android.os.Process.myPid());
        Log.e("message","myPid : " + android.os.Process.myPid());
        if (outLog){
            LogFile.LogServer(MyApplication.this,"MyApplication: MyApplication.onCreate! serverRun=" + serverRun + " name:" + procName);
            LogFile.LogServer(MyApplication.this,"MyApplication ::  Process myPid:" + android.os.Process.myPid());
            LogFile.LogServer(MyApplication.this,"MyApplication ::  Thread getId:" + Thread.currentThread().getId());
        }

        // Reads info[0] to info[2], so getVersionCN must return at least three elements.
        Log.e("galdevex", "MyApplication.onCreate name:" + procName + " info:" + info[0] + info[1] + "," + info[2]);

        // A null process name skips the branch and goes on to the full common setup below.
        if (procName != null) {

            if (procName.equals(processCityName)) {//城市列表
                if (provinces == null)
                    provinces = new HashMap<String, ArrayList<Province>>();

                //初始化百度地图service
                SDKInitializer.initialize(getApplicationContext());
            } else if (procName.equals(processClientName)) {//启动长连接
                // The client is built only when messageServerOpen is true; otherwise getClient
                // returns null in this process too.
                if (messageServerOpen)
                    client = new Client("", SERVER_DoMain, SERVER_PORT, this);
            } else {
                // 其它进程不做初始化
                return;
            }
        }


        if (outLog)
            LogFile.LogServer(MyApplication.this,"MyApplication: MyApplication.onCreate! serverRun=" + serverRun + " name:" + procName);
        else
        	System.out.println("MyApplication: MyApplication.onCreate! serverRun=" + serverRun + " name:" + procName);

        //初始化异常处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        //注册网络广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so the receiver lives as long as the process;
        // each process that reaches this line registers its own.
        getApplicationContext().registerReceiver(new AutoWIFI(), filter);

        //注册sd卡拔出监听
        IntentFilter sndfilter = new IntentFilter();
        sndfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sndfilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount and unmount broadcasts carry a file: data URI, and a filter that declares no
        // data scheme would not match them.
        sndfilter.addDataScheme("file");
        getApplicationContext().registerReceiver(new AutoBootSD(), sndfilter);

        // The stored value defaults to 0, so Wi-Fi-only image loading is on only when 1 has been
        // saved.
        int wifiSwidth = SharedPreferUnit.getPrefer(this, "wifiSwidth", "", 0);
        onlyWifiDownloadImg = wifiSwidth == 1 ? true : false;


        super.onCreate();
    }

    /**
     * May return null, either in a process that is not the message process or when
     * messageServerOpen is false.
     */
    public Client getClient() {
        return client;
    }

    public boolean isClientStart() {
        return isClientStart;
    }

    public void setClientStart(boolean clientStart) {
        isClientStart = clientStart;
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    /**
     * Clears the socket and service flags along with this instance's client state; the static
     * flags are per process, so this reaches only the process it runs in.
     */
    public void DestroyServer() {
        if (outLog)
            LogFile.LogServer(MyApplication.this,"MyApplication: DestroyServer 关闭服务时设置变量！");
        serverRun = false;
        serverRuning = false;
        autoWifiRun = false;
        ISSOCKETOpen = false;
        isSucSocketSend = false;
        isSucSocketLogin = false;

        isClientStart=false;
        ISSEE=false;

        // The null check covers every process where no Client was created.
        if (client != null)
            client.close();

    }
}

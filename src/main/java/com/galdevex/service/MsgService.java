/*
 * Keeps a socket session with a chat server alive in the background, logs in over it, and turns
 * incoming frames into stored chat messages, contact updates, in-app broadcasts and status-bar
 * notifications. Each start command loads the city list if it is missing, prepares the
 * notification template, replaces the receive/login thread and restarts a 100-second heartbeat
 * timer. Both the thread and the timer call loginSocket and getSocket, which install listeners on
 * the Client's send and accept threads. Connection state is shared through static MyApplication
 * flags (isSucSocketLogin, isSucSocketSend, serverRun) and this service's isStart and
 * lastInfoDate, which the thread, the timer and the listener callbacks all read and write. Work
 * that touches the UI, such as notifications and the other-login dialog, is posted to the
 * main-thread handler.
 */
package com.galdevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.ChatMessage;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.UserInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.socket.Client;
import com.galdevex.socket.ClientAcceptThread;
import com.galdevex.socket.ClientSendThread;
import com.galdevex.socket.MessageAcceptListener;
import com.galdevex.socket.MessageListener;
import com.galdevex.ui.CULoginActivity;
import com.galdevex.ui.CUMain;
import com.galdevex.ui.ChatLsitActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.queryTime;
import com.galdevex.widget.BadgeUtil;
import com.galdevex.widget.MyDialogConfirm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started service only: onBind returns null, so all work begins in onStartCommand. A repeated
 * start command tears down the previous receive thread and heartbeat before it creates new ones.
 */
public class MsgService extends Service {

    /**
     * Maps a sender's numeric account to the notification ID used for that sender, so later
     * messages from the same sender replace one status-bar entry. Because it is static, it
     * survives a recreation of the service inside the same process.
     */
    public static Map<Integer,Integer> msgmap=new HashMap<Integer,Integer>();

    /**
     * Time of the last non-empty batch from the server. The heartbeat uses it both for the
     * 100-second idle check and for the 210-second dead-link check. Only received data moves it
     * forward; sending does not.
     */
    private static Date lastInfoDate = DateUnit.getCurrtentTimes();// 上一次服务器传过来信息的时间
    private MyApplication application;

    private UserInfo info;

    private DataInfo dataInfo;

    /**
     * Current receive/login loop. onStartCommand replaces it, and onDestroy only clears its
     * isRunning flag.
     */
    private SocketThread socketGet=null;

    private Client client;

    /**
     * Heartbeat timer. keepAcitive recreates it on every start, and onDestroy or the no-network
     * branch cancels it.
     */
    private Timer keeptime = null;

    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    // 通知栏消息
    private int messageNotificationID = 1000;// 通知栏标识
    /**
     * ID used by the next setNotification call. Handler case 1 sets it from msgmap just before it
     * builds the notification, so it only holds the right value on the main thread during that
     * case.
     */
    private int senderNotificationID=messageNotificationID;
    private Notification messageNotification = null;
    private NotificationManager messageNotificatioManager = null;
    private RemoteViews contentView = null;

    /**
     * Result of the last client.start() call. It is written by SocketThread and the heartbeat, and
     * cleared by the heartbeat when no data has arrived for 210 seconds. It gates checkConnect,
     * login attempts from the timer, and the socket close in onDestroy.
     */
    private boolean isStart = false;

    // 登录发送失败次数
    private int failNum = 0;

    /**
     * Counts loginSocket calls skipped because the login flag was already set. Calls one to five
     * increment it. The sixth call finds it at 5, sends the login frame anyway and resets it to 0.
     */
    private int reLoginNum = 0; // 重复登录次数

    /**
     * When true, onStartCommand first promotes the service to the foreground through
     * ForegroundNotification.
     */
    private boolean setForeground = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers drive the service only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (MyApplication.outLog) {
            LogFile.LogServer(this, "Service: onCreate 服务开始运行！");
        }
        // serverRun is set here and again in onStartCommand, in the receive listener and in
        // SocketThread. onDestroy clears it only when the socket had started.
        MyApplication.serverRun = true;

        queryTime.stepEventTime("Service: onCreate 服务开始运行！");
        // The cast requires the application object to be a MyApplication; otherwise onCreate
        // throws ClassCastException.
        application = (MyApplication) getApplicationContext();

        // 获取用户信息
        info = DBOperation.getUserInfo(this);
        // When OpenServices is false, client is not fetched and stays null.
        if (MyApplication.OpenServices) {
            // 初始化Socket
            client = application.getClient();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The province cache lives on the application object, so the XML is parsed once per
        // process rather than once per start command.
        if (application.provinces == null) {
            application.provinces = new HashMap<>();
        }

        // Reparses city.xml from the class path when the entry is absent or empty. An empty result
        // is therefore parsed again on the next start.
        if (application.provinces.get("provinces") == null
                || application.provinces.get("provinces").size() == 0) {
            InputStream is = getClass().getClassLoader().getResourceAsStream(
                    "city.xml");
            application.provinces.put("provinces", PullCitys.getAllCity(is));
        }

        // With the message server switched off, only the city data step runs. No thread or timer
        // is started, and START_STICKY_COMPATIBILITY is returned instead of START_STICKY.
        if (!MyApplication.messageServerOpen)
            return START_STICKY_COMPATIBILITY;
        MyApplication.serverRun = true;
        if (MyApplication.outLog) {
            LogFile.LogServer(this, "Service: onStartCommand");
        }
        if (setForeground) {
            ForegroundNotification();
        }
        // Must run before any handler message 1 is processed, because setNotification writes into
        // contentView and posts through messageNotificatioManager, both of which are created here.
        setNotiView();

        // 启动消息获取数据的线程
        if (socketGet != null) {
            // Clearing the flag first lets the old loop leave at its next isRunning check. Any
            // exception from stop is swallowed by the empty catch, so ending the thread relies on
            // the flag.
            socketGet.isRunning = false;
            try {
                if (MyApplication.outLog) {
                    LogFile.LogServer(this, "Service: socketGet.stop 信息服务关闭");
                }
                socketGet.stop();
            } catch (Exception e) {
            }
        }
        // The old thread may still be inside one of its sleeps, so it can briefly overlap with
        // this new one until it rechecks isRunning.
        socketGet = new SocketThread();
        socketGet.isRunning = true;
        socketGet.start();

        // 通讯保存链接
        keepAcitive();

        // serverRuning is cleared here and again whenever a non-empty batch arrives in the receive
        // listener.
        MyApplication.serverRuning = false;
        // START_STICKY asks the system to recreate a killed service and call onStartCommand again,
        // which reruns the whole setup above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MyApplication.outLog) {
            LogFile.LogServer(this, "Service: onDestroy 下线");
        }
        // 停止信息获取线程和心跳，否则服务停止后它们还会重连、重登录
        if (socketGet != null) {
            // Only the flag is cleared; the loop ends at its next check after any sleep in
            // progress.
            socketGet.isRunning = false;
        }
        // Cancelling stops future heartbeat runs, so the timer cannot reconnect or log in after
        // the service is gone.
        if (keeptime != null) {
            keeptime.cancel();
        }
        // Every exception in this block is swallowed. A failure in one step therefore skips the
        // remaining steps, including DestroyServer.
        try {
            // 取消所有通知
            if (messageNotificatioManager != null) {
                messageNotificatioManager.cancelAll();
            }

            // Flags are reset and the socket is closed only when the last client.start()
            // succeeded. Otherwise only DestroyServer runs.
            if (isStart) {
                application.setClientStart(false);
                MyApplication.isSucSocketLogin = false;
                MyApplication.isSucSocketSend = false;
                MyApplication.serverRun = false;
                MyApplication.serverRuning = false;
                if (client != null) {
                    client.close();
                }
            }

            application.DestroyServer();
        } catch (Exception e) {
        }
    }

    /**
     * 登录Socket
     */
    private void loginSocket() {
        // When the static flag already says logged in, the call is only counted, up to five times.
        // Otherwise a login frame is built and queued, or, if credentials are missing, they are
        // loaded without sending anything.
        if (MyApplication.isSucSocketLogin && reLoginNum < 5) {
            reLoginNum++;
            if (MyApplication.outLog) {
                LogFile.LogServer(
                        this,
                        "isSucSocketLogin Service: 进入登录！但已是登录状态 reLoginNum="
                                + reLoginNum);
            }
        } else {
            reLoginNum = 0;
            // Template with three placeholders filled in order with userId, account and pwd inside
            // the <^> … <$> delimiters. keepConnect and ContactInsOrDel build frames of the same
            // outer shape.
            String msg = "<^>4|TO:|%s-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-%s-%s<$>";
            String frame = String.format(msg, MyApplication.userId,
                    MyApplication.account, MyApplication.pwd);
            // 日志中不写入密码
            String logFrame = String.format(msg, MyApplication.userId,
                    MyApplication.account, "******");
            // Only logFrame, with the password replaced by asterisks, is written to the log.
            if (MyApplication.outLog) {
                LogFile.LogServer(this, "Service：进入登录 登录 url=" + logFrame
                        + " reLoginNum=" + reLoginNum);
            }
            // With missing credentials, this call copies the last saved account into the statics
            // but sends nothing. The next call from SocketThread or the heartbeat then sends with
            // them. logFrame was built before the reload, so it shows the old values.
            if (StringUnit.isNullOrEmpty(MyApplication.account)
                    || StringUnit.isNullOrEmpty(MyApplication.pwd)) {
                AccountMsg msgs = DBOperation.getAccount(this, true);
                if (msgs != null) {
                    MyApplication.account = msgs.getAccount();
                    MyApplication.pwd = msgs.getPwd();
                    if (MyApplication.outLog) {
                        LogFile.LogServer(this, "Service: 查询到上次的登录成功的用户名："
                                + MyApplication.account);
                    }
                    // This second check only logs; no frame is sent in either case.
                    if (StringUnit.isNullOrEmpty(MyApplication.account)
                            || StringUnit.isNullOrEmpty(MyApplication.pwd)) {
                        if (MyApplication.outLog) {
                            LogFile.LogServer(this, "Service: 无用户，不登录 " + logFrame);
                        }
                    }
                } else {
                    if (MyApplication.outLog) {
                        LogFile.LogServer(this, "Service: 无有效登录名， 不自动启动;"
                                + logFrame);
                    }
                }
            } else {
                // If the client has no output thread, nothing is sent and all flags keep their
                // values.
                ClientSendThread out = client.getClientOutputThread();
                if (out != null) {
                    // An empty string means the frame was written: isSucSocketSend is set and
                    // failNum resets, which stops SocketThread's reconnect count. Any other text
                    // is treated as an error. isSucSocketLogin is not set here; only the server's
                    // userlogin reply in getSocket sets it.
                    out.setMessageListener(new MessageListener() {
                        @Override
                        public void Message(String msg) {
                            if (StringUnit.isEmpty(msg)) {
                                MyApplication.isSucSocketSend = true;
                                failNum = 0;
                                if (MyApplication.outLog) {
                                    LogFile
                                            .LogServer(
                                                    MsgService.this,
                                                    "isSucSocketLogin Service: 登录发送成功！");
                                }
                            } else {
                                MyApplication.isSucSocketSend = false;
                                if (MyApplication.outLog) {
                                    LogFile.LogServer(
                                                    MsgService.this,
                                                    "isSucSocketLogin Service: 登录发送失败！"
                                                            + msg);
                                }
                            }
                        }
                    });

                    // Hands the filled frame to the send thread, which reports the result through
                    // the listener installed above.
                    out.setMsg(frame, null);
                }
            }
        }
    }

    /**
     * 获取Socket
     */
    private void getSocket() {
        // Installs the receive listener on the client's accept thread. It is called on every
        // SocketThread pass and on timer login attempts, so the listener is set again each time.
        // Nothing happens if the client or its input thread is null.
        if (client != null) {
            ClientAcceptThread in = client.getClientInputThread();
            if (in != null) {
                in.setClient(client);
                in.setMessageListener(new MessageAcceptListener() {
                    @Override
                    public void Message(ArrayList<ChatMessage> list) {
                        // Any callback, even an empty one, sets serverRun. Only a non-empty batch
                        // updates lastInfoDate, so empty deliveries do not postpone the heartbeat.
                        MyApplication.serverRun = true;
                        if (list == null || list.size() <= 0) {

                        } else {
                            // Moving lastInfoDate forward restarts both heartbeat windows: the
                            // 100-second idle check and the 210-second dead-link check.
                            lastInfoDate = DateUnit.getCurrtentTimes();
                            MyApplication.ISSOCKETOpen = true;

                            MyApplication.serverRuning = false;

                            for (int i = 0; i < list.size(); i++) {
                                MyApplication.serverRun = true;
                                ChatMessage message = list.get(i);

                                if (MyApplication.outLog) {
                                    LogFile
                                            .LogServer(MsgService.this,
                                                    "getSocket MyApplication.serverRun= "
                                                            + MyApplication.serverRun);
                                }
                                // Types: 2 is a send acknowledgement and is only logged, 3 is
                                // ignored, 0 is chat text that is saved when non-empty, and 1 is a
                                // system message routed by keyword. Any other type is dropped.
                                int MsgHead = message.getMsgType();

                                if (MsgHead == 2) {// 发送消息成功，更新发送状态
                                    if (MyApplication.outLog) {
                                        LogFile.LogServer(MsgService.this, "服务器收到用户发出的信息， 更新发出状态");
                                    }
                                } else if (MsgHead == 3) {
                                } else if (MsgHead == 0) {// 接受消息
                                    if (!StringUnit.isEmpty(message
                                            .getContent())) {

                                        saveChatMsg(message);
                                    }
                                } else if (MsgHead == 1) {// 系统消息
                                    String content = message.getContent();
                                    // Keywords are matched as substrings in this order. Content
                                    // containing both "contactjson" and "userlogin" therefore
                                    // takes only the contact branch.
                                    if (content.contains("contactjson")) {// 收到联系人消息

                                        if (MyApplication.outLog) {
                                            LogFile.LogServer(MsgService.this,
                                                    "getSocket contactselect 收到联系人信息");
                                        }

                                        // 删除所有联系人
                                        DBOperation
                                                .deleteAllContact(MsgService.this);

                                        // All local contacts are deleted before the payload is
                                        // checked. The JSON is then cut from the first '{' to the
                                        // last '}'. For example, "contactjson-{\"a\":1}" gives
                                        // substring(12, 19), which is {"a":1}.
                                        if (!StringUnit.isEmpty(message
                                                .getContent())) {
                                            String msg = message.getContent()
                                                    .substring(
                                                            message.getContent()
                                                                    .indexOf(
                                                                            "{",
                                                                            0),
                                                            message.getContent()
                                                                    .lastIndexOf(
                                                                            "}") + 1);
                                            if (MyApplication.outLog) {

                                                LogFile.LogServer(MsgService.this,
                                                        "getSocket contactjson"
                                                                + msg);
                                            }

                                            JsonData.getScoketContact(MsgService.this,
                                                    msg);
                                        }
                                    } else if (content.contains("userlogin")) {

                                        // Field 1 of the dash-split reply decides the login state.
                                        // For example, "userlogin-1-x" gives "1" and sets the
                                        // flag, while "userlogin-0" clears it.
                                        String[] arrays = content.split("-");
                                        if (arrays[1].equals("1")) {
                                            MyApplication.isSucSocketLogin = true;

                                            if (MyApplication.outLog) {
                                                LogFile.LogServer(
                                                                MsgService.this,
                                                                "isSucSocketLogin Service: 收到登录信息！ 登录成功！");
                                            }
                                        } else {
                                            MyApplication.isSucSocketLogin = false;
                                            if (MyApplication.outLog) {
                                                LogFile.LogServer(
                                                                MsgService.this,
                                                                "isSucSocketLogin Service: 收到登录信息！ 登录失败！"
                                                                        + content);
                                            }
                                        }
                                    } else if (content
                                            .contains("contactselect")) {
                                        if (MyApplication.outLog) {
                                            LogFile.LogServer(MsgService.this,
                                                    "getSocket contactselect 收到联系人查询结果");
                                        }

                                        // Takes the second dash-separated field and trims it to
                                        // its outermost braces. For example, "contactselect-{…}"
                                        // yields "{…}". setPackage limits the com.hammer.contacts
                                        // broadcast to this app's own receivers.
                                        String[] arrays = content.split("\\-");
                                        String msg = arrays[1].substring(
                                                arrays[1].indexOf("{", 0),
                                                arrays[1].lastIndexOf("}") + 1);

                                        Intent broadCast = new Intent();
                                        broadCast.setAction("com.hammer.contacts");
                                        broadCast.setPackage(getPackageName());
                                        broadCast.putExtra("message", msg);
                                        MsgService.this.sendBroadcast(broadCast);
                                    } else if (content
                                            .contains("contactInsdel")) {
                                        if (MyApplication.outLog) {
                                            LogFile.LogServer(MsgService.this,
                                                    "getSocket contactselect 收到增加删除联系人");
                                        }
                                    } else if (content
                                            .contains("otherLoginCurrentExit")) {
                                        if (MyApplication.outLog) {
                                            LogFile.LogServer(MsgService.this,
                                                    "getSocket contactselect 收到其它方式登录");
                                        }
                                        // The dialog is built in the handler, so it runs on the
                                        // main looper the handler was bound to when the service
                                        // was constructed.
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        if (MyApplication.outLog) {
                                            LogFile.LogServer(MsgService.this,
                                                    "getSocket contactselect 收到系统发送的普通信息");
                                        }
                                        // Any other system text is stored like a chat message,
                                        // without the empty-content check used for type 0.
                                        saveChatMsg(message);
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Created during service construction on the main thread, so it uses the main looper. what 1
     * posts a notification for a stored message; what 2 handles a login from another device.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {

                    ChatMessage message = (ChatMessage) msg.obj;
                    if (message != null) {
                        // The launcher badge count is raised once for every message that reaches
                        // this notification path.
                        MyApplication.badge_count++;

                        BadgeUtil.setBadgeCount(
                                getApplicationContext(),
                                MyApplication.badge_count);


                        messageIntent = new Intent(MsgService.this,
                                ChatLsitActivity.class);
                        String account = message.getFrom();
                        // Display name order: account "0" gets the fixed system sender name, then
                        // a stored contact name, otherwise the stranger label.
                        String name = "陌生人";
                        if (account.equals("0"))
                            name = "幸福快邦";
                        else if (!StringUnit.isEmpty(DBOperation.getContactName(MsgService.this,
                                account))) {
                            name = DBOperation.getContactName(MsgService.this, account);
                        }
                        messageIntent.putExtra("name", name);
                        messageIntent.putExtra("account", account);
                        messageIntent.putExtra("type", 1);

                        // The sender's account must parse as an int. The first message from a
                        // sender raises NotificationID and adds 1000: with NotificationID 0,
                        // sender 57 gets 1001. Another message from 57 reuses 1001, and a new
                        // sender 88 gets 1002.
                        int _account = Integer.parseInt(account);
                        if(msgmap.containsKey(_account)){
                            senderNotificationID=msgmap.get(_account);
                        }else{
                            MyApplication.NotificationID++;
                            senderNotificationID=MyApplication.NotificationID+1000;
                            msgmap.put(_account,senderNotificationID);
                        }

                        // Format 1 messages show a fixed image label instead of their content.
                        if (message.getFormat() == 1) {
                            setNotification(name, "图片");
                        } else {
                            setNotification(name, message.getContent());
                        }
                    }
                }
                break;
                case 2: {

                    MyApplication.ISSOCKETOpen = true;

                    // Clearing client-start, send and login flags means SocketThread and the
                    // heartbeat treat the session as logged out while the dialog is shown.
                    application.setClientStart(false);

                    MyApplication.isSucSocketSend = false;
                    MyApplication.isSucSocketLogin = false;
                    if (MyApplication.outLog) {
                        LogFile
                                .LogServer(MsgService.this,
                                        "isSucSocketLogin Service: 其它设备登录 关闭登录！");
                    }

                    String s = "该账号已经在另外一处登录聊天软件，"
                            + "不能在进行聊天，可以操作其他功能，如果不是本人操作，是否重新登录";
                    // Shown from a service context, so the window type is set to
                    // TYPE_SYSTEM_ALERT, which needs the system-alert-window permission. Both
                    // buttons open an activity in a new task and then stop the service: confirm
                    // goes to the login screen, cancel to the main screen.
                    MyDialogConfirm dialog = new MyDialogConfirm(
                            MsgService.this,
                            getString(R.string.prompt),
                            s,
                            new OnMyMultiClickListener() {

                                @Override
                                public void onMySureClick(Bundle bundle) {
                                    Intent intent = new Intent(MsgService.this,
                                            CULoginActivity.class);
                                    // A new task is required because the activity is started from
                                    // a Service, not from an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    stopSelf();
                                }

                                @Override
                                public void onMyCancelClick() {
                                    Intent intent = new Intent(MsgService.this,
                                            CUMain.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    stopSelf();
                                }
                            });
                    dialog.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialog.show();
                }
                break;
            }
        }

        ;
    };

    /**
     * 信息获取线程
     *
     */
    class SocketThread extends Thread {
        /**
         * volatile so a write from the main thread in onStartCommand or onDestroy is seen by this
         * thread's loop checks.
         */
        public volatile boolean isRunning = false;

        @Override
        public void run() {
            // onStartCommand sets the flag before start(). If it is already cleared when run
            // begins, the thread ends immediately.
            if (isRunning) {
                // A false result ends the thread after the two initial waits, leaving recovery to
                // the heartbeat timer.
                isStart = client.start();
                application.setClientStart(isStart);
                MyApplication.serverRun = true;

                if (MyApplication.outLog) {
                    LogFile.LogServer(
                            MsgService.this,
                            "SocketThread: 进入socket信息获取， 等待10秒开始 getId:"
                                    + Thread.currentThread().getId());
                }
                try {
                    // Two 5-second waits, 10 seconds in total as the log text says, come before
                    // the loop. The listener is installed between them only when the socket
                    // started.
                    Thread.sleep(5000);
                    if (isStart) {
                        getSocket();
                    }
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (MyApplication.outLog) {
                    LogFile.LogServer(MsgService.this,
                            "SocketThread: 从服务器端获取消息 开始运行 isStart=" + isStart);
                }

                if (isStart) {
                    while (isRunning) {
                        getSocket();
                        // 登录状态正常 不进行登录
                        if (!MyApplication.isSucSocketLogin) {

                            // Counts passes without a successful login. A successful send resets
                            // it through loginSocket's listener. On the fifth consecutive pass it
                            // reaches 5, the client is restarted and the count returns to 0 before
                            // the login is sent.
                            failNum++;

                            if (MyApplication.outLog) {
                                LogFile.LogServer(
                                        MsgService.this,
                                        "isSucSocketLogin Service: 未登录 启动SocketThread loginSocket failNum="
                                                + failNum + " getId:"
                                                + Thread.currentThread().getId());
                            }

                            if (failNum >= 5) {
                                if (MyApplication.outLog) {
                                    LogFile.LogServer(MsgService.this,
                                            "isSucSocketLogin Service: 未登录超过5次，重连");
                                }
                                // Restarts the client and stores the new result in isStart, so the
                                // heartbeat sees the new state.
                                application.DestroyServer();
                                isStart = client.start();
                                application.setClientStart(isStart);
                                failNum = 0;
                            }

                            loginSocket();

                            try {
                                // Waits 28 seconds between login attempts.
                                Thread.sleep(28 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Deduplicates by message key, so a repeated delivery is neither stored nor notified. For an
     * unknown sender it asks the server to add the contact, stores the message, then either
     * broadcasts to the open chat with that sender or posts a notification.
     */
    private void saveChatMsg(ChatMessage message) {

        boolean isInsert = DBOperation.isChatMsg(MsgService.this,
                message.getKey());
        if (!isInsert) {

            String msgUserID = message.getFrom();

            if (StringUnit.isEmpty(DBOperation
                    .getContactName(this, msgUserID))) {

                // The insert request goes to the server before the message is stored; the local
                // contact name is still empty at this point.
                ContactInsOrDel(msgUserID, true);

            }

            DBOperation.saveChatMsg(MsgService.this, message.getMsgType(),
                    msgUserID, message.getTo(),
                    message.getKey(), message.getFormat(),
                    message.getDeviceType(), message.getContent(),
                    message.getFromWhere());

            // The message is broadcast only when the chat screen is marked visible and its static
            // account equals the sender. Every other message becomes a status-bar notification.
            if (application.ISSEE
                    && ChatLsitActivity.account.equals(msgUserID)) {

                Intent broadCast = new Intent();
                broadCast.setAction("com.hammer.message");
                broadCast.setPackage(getPackageName());
                broadCast.putExtra("message", message);
                sendBroadcast(broadCast);
            } else {
                // obtainMessage takes a pooled Message; the handler then runs the notification
                // code on the main thread.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = message;
                handler.sendMessage(msg);

            }
        }
    }

    /**
     * 保持连接
     */
    private void keepAcitive() {
        // 判断线程是否在运行，此线程用于发送心跳包
        if (keeptime != null) {
            // Cancelling the previous timer keeps only one heartbeat running after repeated start
            // commands.
            keeptime.cancel();
        }
        keeptime = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // MyApplication.time is the last heartbeat send time set below. With the timer
                // firing every 100 seconds, data at t=0 and a heartbeat at t=0, the run at t=100 s
                // skips because 100000 is not greater than 100000. The run at t=200 s proceeds.
                long lastTime = lastInfoDate.getTime();
                long thisTime = System.currentTimeMillis();
                long lastSendTime = MyApplication.time;
                // 获取ConnectivityManager对象对应的NetworkInfo对象
                ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo net = conn.getActiveNetworkInfo();
                // With no connected active network, the final branch clears the flags, cancels the
                // timer, destroys the client and stops the service.
                if (net != null && net.isConnected()) {
                    // 距上次接收超过100秒，且距上次发送超过60秒
                    if ((thisTime - lastTime) > (100 * 1000)
                            && (thisTime - lastSendTime) > (60 * 1000)) {

                        // If the second network check fails, flags are cleared but the service and
                        // timer keep running, unlike the no-network branch below.
                        if (NetWork.haveNetworkConnection(getApplicationContext())) {
                            Date thisDate = DateUnit.getCurrtentTimes();
                            Calendar ca = Calendar.getInstance();

                            // Declares the link dead when no data has arrived for 210 seconds.
                            // With data at t=0, a run at t=200 s keeps the link, while a run at
                            // t=300 s clears the login flags and isStart so this same run
                            // reconnects.
                            ca.setTime(lastInfoDate);
                            ca.add(Calendar.SECOND, 210);// 3.5分钟
                            Date lid = ca.getTime();

                            if (lid.before(thisDate)) {

                                MyApplication.isSucSocketLogin = false;

                                MyApplication.isSucSocketSend = false;

                                isStart = false;

                                if (MyApplication.outLog) {
                                    LogFile.LogServer(
                                            MsgService.this,
                                            "isSucSocketLogin Service: 心跳包keepAcitive 超3.5分钟未读到数据,需重连 ");
                                }
                            }

                            // 建立连接
                            if (isStart) {
                                // checkConnect may close the socket and clear the login flags but
                                // leaves isStart set, so the next branch tries a login on the same
                                // client.
                                checkConnect();
                            }

                            if (isStart == true) {

                                if (!MyApplication.isSucSocketLogin) {
                                    if (MyApplication.outLog) {
                                        LogFile.LogServer(
                                                MsgService.this,
                                                "isSucSocketLogin Service: 心跳包keepAcitive未登录 loginSocket "
                                                        + MyApplication.isSucSocketLogin);
                                    }

                                    // The receive listener is installed first, so the server's
                                    // userlogin reply is handled.
                                    getSocket();
                                    loginSocket();
                                } else {

                                    if (MyApplication.outLog) {
                                        LogFile.LogServer(MsgService.this,
                                                "MsgService: 发送心跳包");
                                    }
                                    // A heartbeat is sent only while logged in. Recording the send
                                    // time means the next run waits at least 60 seconds before
                                    // sending again.
                                    keepConnect();
                                    MyApplication.time = thisTime;
                                }
                            } else {
                                // 初始化线程
                                application.DestroyServer();
                                // After a restart, login happens on a later timer run, or in
                                // SocketThread if that loop is still running.
                                isStart = client.start();
                                application.setClientStart(isStart);
                            }
                        } else {

                            application.setClientStart(false);
                            MyApplication.isSucSocketLogin = false;
                            MyApplication.isSucSocketSend = false;
                            if (MyApplication.outLog) {
                                LogFile.LogServer(MsgService.this,
                                        "isSucSocketLogin Service:登录状态已关闭 无网络关闭登录!");
                            }

                        }
                    } else {
                        if (MyApplication.outLog) {
                            LogFile
                                    .LogServer(
                                            MsgService.this,
                                            "心跳包 Service:最后接收时间小于100秒或最后发送时间小于60秒,不执行!");
                        }
                    }
                } else {
                    application.setClientStart(false);
                    MyApplication.isSucSocketLogin = false;
                    MyApplication.isSucSocketSend = false;
                    // Cancelling from inside the task stops future runs; this run still finishes
                    // the lines below.
                    keeptime.cancel();
                    application.DestroyServer();

                    // stopSelf leads to onDestroy, which also clears socketGet's flag and tears
                    // down the client.
                    stopSelf();

                    if (MyApplication.outLog) {
                        LogFile
                                .LogServer(
                                        MsgService.this,
                                        "isSucSocketLogin Service："
                                                + "登录状态已关闭 无网络关闭登录！ 关闭服务！");
                    }
                }
            }
        };
        // Runs first after 1 second, then every 100 seconds measured from the previous run (fixed
        // delay).
        keeptime.schedule(task, 1000, 1000 * 100);
    }

    /**
     * 发送心跳包
     */
    private void keepConnect() {
        // Single placeholder filled with the user id from the locally stored UserInfo, not
        // MyApplication.userId as in the login frame.
        String msg = "<^>3|TO:|%s|FORMAT:|0|DEVICE|3|BODY:|<$>";
        String frame = String.format(msg, info.getUserId());

        ClientSendThread out = client.getClientOutputThread();
        if (out != null) {
            // The result is ignored, so a heartbeat does not change isSucSocketSend or failNum.
            out.setMessageListener(new MessageListener() {
                @Override
                public void Message(String msg) {
                    if (!StringUnit.isEmpty(msg)) {
                    }
                }
            });
            out.setMsg(frame, null);
        }
    }

    /***
     * 客户端向服务器端 添加或者删除联系人
     */
    private void ContactInsOrDel(String userID, boolean isInsert) {
        // A null or empty id sends nothing.
        if (!StringUnit.isNullOrEmpty(userID)) {
            // For an insert of user 42 the body is "contactInsdel-insert-42". It is wrapped with
            // the stored user id and 0 in the TO field, so it reads "TO:|<id>-0-|".
            String value = String.format("contactInsdel-%s-%s",
                    isInsert ? "insert" : "delete", userID);
            String msg = "<^>4|TO:|%s-%s-|FORMAT:|0|DEVICE|3|BODY:|%s<$>";
            String frame = String.format(msg, info.getUserId(), 0, value);

            ClientSendThread out = client.getClientOutputThread();
            if (out != null) {
                out.setMessageListener(new MessageListener() {
                    @Override
                    public void Message(String msg) {
                        if (!StringUnit.isEmpty(msg)) {
                        }
                    }
                });
                out.setMsg(frame, null);
            }
        }
    }

    /**
     * 检测连接
     */
    private void checkConnect() {
        // Closes the client and clears the send and login flags when isConnected reports false.
        // isStart is left unchanged.
        boolean isConnect = false;

        if (client != null)
            isConnect = client.isConnected();

        if (!isConnect) {
            client.close();
            MyApplication.isSucSocketLogin = false;
            MyApplication.isSucSocketSend = false;
            if (MyApplication.outLog) {
                LogFile
                        .LogServer(this,
                                "checkConnect Service: Socket链接已断开！ 登录状态已关闭！");
            }
        }

    }

    /**
     * 测试当前ip是否可用
     *
     * @param ip
     * @return
     */
    private boolean startPing(String ip) {
        // Runs the system ping once (-c 1) with a 0.2-second interval and a 1-second reply
        // timeout. Exit status 0 means a reply came back; every exception returns false.
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(
                    "ping -c 1 -i 0.2 -W 1 " + ip);
            int status = p.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        } catch (Exception ec) {
            return false;
        } finally {
            p.destroy();
        }
    }

    /**
     * 前台显示
     */
    private void ForegroundNotification() {
        // Builds an ongoing, non-clearable notification with the legacy Notification fields and
        // setLatestEventInfo, then makes the service foreground under ID 10010. Tapping it opens
        // the main screen and clears activities above it.
        String msg = "保留状态以便于系统及时将订单的最新信息通知到您";

        Intent runIntent = new Intent(this, CUMain.class);
        runIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent runPendingI = PendingIntent.getActivity(this, 0,
                runIntent, 0);

        Notification myNotify = new Notification();
        myNotify.icon = R.drawable.logo_icon;// 图标
        myNotify.tickerText = "幸福快邦正在运行";// 弹出的提示语
        myNotify.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        myNotify.flags |= Notification.FLAG_ONGOING_EVENT;
        myNotify.flags |= Notification.FLAG_NO_CLEAR;
        myNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
        myNotify.setLatestEventInfo(this, "幸福快邦正在运行", msg, runPendingI);
        startForeground(10010, myNotify);
    }

    /**
     * 设置通知栏
     */
    private void setNotiView() {
        // Builds one shared Notification reused for every incoming message. setNotification only
        // swaps the texts and the content intent before posting it.
        messageNotification = new Notification();
        messageNotification.icon = R.drawable.logo_icon;

        messageNotification.tickerText = getString(R.string.app_name);

        //发送的通知的提示音
        messageNotification.sound = Uri.parse("android.resource://"
                + this.getPackageName() + "/" + R.raw.msg);
        // 点击通知后会自动消失
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 振动
        messageNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // Custom layout holding the icon, title and text views that setNotification fills.
        contentView = new RemoteViews(getPackageName(), R.layout.message_view);
        contentView.setImageViewResource(R.id.message_view_img,
                R.drawable.logo_icon);
        messageNotification.contentView = contentView;

        // The manager must exist before handler message 1 runs, because setNotification posts
        // through it.
        messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 通知栏消息
     *
     * @param title 标题
     * @param text  内容
     */
    private void setNotification(String title, String text) {
        // Writes into the shared template, so this requires setNotiView to have run in this
        // service instance.
        contentView.setTextViewText(R.id.message_view_title, title);
        contentView.setTextViewText(R.id.message_view_text, text);

        // Using the notification ID as the request code gives each sender its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest messageIntent, so the
        // notification opens the right chat.
        messagePendingIntent = PendingIntent.getActivity(this, senderNotificationID, messageIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        messageNotification.contentIntent = messagePendingIntent;

        // Posting under the sender's ID replaces that sender's previous notification instead of
        // adding a new one.
        messageNotificatioManager.notify(senderNotificationID, messageNotification);
    }

}

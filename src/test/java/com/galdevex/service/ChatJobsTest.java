/*
 * Drives chat end to end under Robolectric. A user logged in with chat switched on talks through
 * the app's screens and MsgService to a second user, Peer, who holds a raw socket on the chat port
 * of the server AppRunner starts. The last two tests put the app's Client against a local
 * ServerSocket to check record framing, receipts and the send thread's listeners. loginWithChat
 * sets up the app side, and the sockets and screens lists let chatOffAgain close everything and
 * reset MyApplication's static flags and saved account after each test. Records take the form
 * <^>type|TO:|from-to-key|FORMAT:|f|DEVICE|d|BODY:|text<$>.
 */
package com.galdevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdevex.JobCase;
import com.galdevex.bean.ChatMessage;
import com.galdevex.db.DBOperation;
import com.galdevex.socket.Client;
import com.galdevex.socket.ClientSendThread;
import com.galdevex.stub.AppRunner;
import com.galdevex.ui.ChatActivity;
import com.galdevex.ui.ChatLsitActivity;
import com.galdevex.ui.ContactActivity;
import com.galdevex.ui.R;
import com.galdevex.ui.RotaPictureActivity;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.ImageLocalDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * J38 chat and J39 the message service on the stand-in chat server, the app running in its
 * ":message" process with chat switched on; and the chat records they rest on.
 */
public class ChatJobsTest extends JobCase {

	/**
	 * Every record on the chat line is GBK in both directions, where a Chinese character takes two
	 * bytes, so the byte counts in the framing tests depend on this charset.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Set only by loginWithChat; it stays null in tests that never call it, which chatOffAgain
	 * checks.
	 */
	private MyApplication app;
	/**
	 * Built in loginWithChat from the start request the login left; null otherwise.
	 */
	private ServiceController<MsgService> service;
	/**
	 * Every socket a test opens, Peer's and the accepted server lines alike, so chatOffAgain can
	 * close them all.
	 */
	private final List<Socket> sockets = new ArrayList<>();
	/**
	 * Screens opened through open(), torn down in chatOffAgain so their timers and contacts do not
	 * outlive the test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Captured when the test instance is built, before loginWithChat or afterARestart overwrite
	 * the statics, so chatOffAgain can put them back.
	 */
	private final String account = MyApplication.account, pwdMD5 = MyApplication.pwdMD5;

	/** A second chat user on a raw socket, speaking the chat server's records in GBK. */
	private class Peer {
		/**
		 * Connecting happens as the field is initialised, before the constructor body runs, so the
		 * socket joins sockets only once the connection has succeeded.
		 */
		final Socket socket = new Socket("127.0.0.1", AppRunner.server.getChatPort());
		/**
		 * A StringBuffer because the reader thread appends while the test thread searches it.
		 */
		final StringBuffer received = new StringBuffer();
		/**
		 * The chat id the server gave this user, read from the login answer rather than the phone
		 * number.
		 */
		final String id;

		Peer(String tel) throws Exception {
			sockets.add(socket);
			// Appends each chunk until the stream ends or the socket is closed; any read error
			// just ends the thread quietly.
			Thread reader = new Thread(() -> {
				byte[] b = new byte[8192];
				try {
					InputStream in = socket.getInputStream();
					for (int n; (n = in.read(b)) > 0;)
						received.append(new String(b, 0, n, GBK));
				} catch (Exception e) {
				}
			});
			// Daemon, so a reader blocked on a socket that stays open cannot keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
			// Type 4 is the login record: TO is 0-0-0 because no id is known yet, and the body
			// carries the phone and password.
			send("<^>4|TO:|0-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-" + tel + "-123456<$>");
			String ok = "BODY:|userlogin-1<$>";
			// The server's answer to a successful login ends with this body.
			waitFor(() -> received.indexOf(ok) >= 0);
			// Everything received before the success body; its last "|TO:|0-" starts the login
			// answer's TO field.
			String login = received.substring(0, received.indexOf(ok));
			// Adding 7 skips the seven characters of "|TO:|0-": for "...|TO:|0-42-ab|FORMAT:..."
			// the rest is "42-ab|FORMAT:...", and splitting on '-' gives 42.
			id = login.substring(login.lastIndexOf("|TO:|0-") + 7).split("-")[0];// 0-{my id}-{key}
		}

		void send(String record) throws Exception {
			send(record.getBytes(GBK));
		}

		/**
		 * Raw bytes, so a picture record can mix its GBK header with binary image data; flushed so
		 * the server sees it at once.
		 */
		void send(byte[] record) throws Exception {
			socket.getOutputStream().write(record);
			socket.getOutputStream().flush();
		}

		/**
		 * Searches everything received so far, so a match from any earlier record counts too.
		 */
		boolean got(String text) {
			return received.indexOf(text) >= 0;
		}
	}

	/** Registers a fresh user through the server's actions, as the register screen sends them. */
	public static String newUser(String name) {
		// An 11-digit 139 number; %08d pads the random part, so 4521 gives 13900004521.
		String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
		Context context = RuntimeEnvironment.getApplication();
		// State 1 is the success answer each action must give.
		assertEquals(1, RequestUrl.common(context, "sendregistersms", new String[] { "tel", tel }).getState());
		// The code comes from the server's own record of the SMS it just sent to tel.
		assertEquals(1, RequestUrl.common(context, "registration", new String[] { "userName", tel, "userPwd", "123456",
				"Code", AppRunner.server.smsCode(tel), "Tname", name, "nname", name, "recomID", "" }).getState());
		return tel;
	}

	/**
	 * Logs in, then runs the app's start again as Android runs it in the ":message" process
	 * (MyApplication makes the chat client there), with chat switched on; starts the message
	 * service the login asked for and waits until it is logged in on the chat server (the service
	 * waits 10 s before its login).
	 */
	private void loginWithChat(String tel) {
		login(tel, "123456");
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Switched on before onCreate runs a second time below.
		MyApplication.messageServerOpen = true;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The running-process list then holds a single process, this pid under processClientName,
		// so the repeated onCreate takes the ":message" branch.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
				MyApplication.processClientName, android.os.Process.myPid(), null)));
		// A second onCreate on the same application object, after login already ran the first.
		app.onCreate();

		// The start request must name MsgService; the service is built from this very intent.
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), asked.getComponent().getClassName());
		// One start command with flags 0 and start id 1.
		service = Robolectric.buildService(MsgService.class, asked).create().startCommand(0, 1);
		// MyApplication.isSucSocketLogin is set once the chat login succeeds, which takes the
		// service's delay plus the round trip.
		waitFor(() -> MyApplication.isSucSocketLogin);
	}

	@After
	public void chatOffAgain() throws Exception {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();// ChatActivity's timers stop, ChatLsitActivity lets its contact go
		// Null when the test never called loginWithChat.
		if (service != null)
			service.destroy();
		// The chat client made by the ":message" start holds its own connection.
		if (app != null && app.getClient() != null)
			app.getClient().close();
		for (Socket s : sockets)
			s.close();
		// The static flags return to off and the account and password hash to the captured values,
		// so the next test starts from them.
		MyApplication.messageServerOpen = false;
		MyApplication.isSucSocketLogin = false;
		MyApplication.isSucSocketSend = false;
		MyApplication.serverRun = false;
		MyApplication.serverRuning = false;
		MyApplication.account = account;
		MyApplication.pwdMD5 = pwdMD5;
		MyApplication.ISSOCKETOpen = false;
	}

	@Test
	public void aContactIsAddedAndTextAndPicturesGoBothWays() throws Exception {
		// Two fresh users: the first is logged in through the app, the second talks back as Peer.
		String tel = newUser("张师傅"), other = newUser("赵师傅");
		loginWithChat(tel);
		Peer peer = new Peer(other);

		// 添加联系人: search by phone number, pick the one found
		ChatActivity chat = open(Robolectric.buildActivity(ChatActivity.class));
		// The top bar's confirm button on the chat screen opens the contact search.
		chat.findViewById(R.id.top_layout_sure).performClick();
		Intent add = nextStarted(chat);
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, add).setup().get();
		((EditText) contact.findViewById(R.id.contact_key)).setText(other);
		contact.findViewById(R.id.contact_search).performClick();
		ListView found = contact.findViewById(R.id.contact_list);
		// The search answer arrives asynchronously, so the test waits for an adapter holding
		// exactly the one user found.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		waitForToast("联系人已添加！");
		// Result code 1 is what the contact screen sets after adding, and the same code is handed
		// back to the chat screen next.
		assertEquals(1, shadowOf(contact).getResultCode());
		shadowOf(chat).receiveResult(add, 1, null);// getContact
		ListView contacts = chat.findViewById(R.id.chat_contact);
		waitFor(() -> contacts.getAdapter().getCount() == 1);

		contacts.performItemClick(null, 0, 0);
		Intent talkTo = nextStarted(chat);
		// The contact's chat account is the peer's server id, not its phone number.
		assertEquals(peer.id, talkTo.getStringExtra("account"));
		assertEquals("赵师傅", talkTo.getStringExtra("name"));
		ChatLsitActivity talk = open(Robolectric.buildActivity(ChatLsitActivity.class, talkTo));
		ListView rows = talk.findViewById(R.id.chat_listview);

		// text, sent and answered; the screen logs in on the chat socket first, its text kept and shown once
		MyApplication.isSucSocketSend = false;
		((EditText) talk.findViewById(R.id.chat_editmessage)).setText("明天上午来安装");
		talk.findViewById(R.id.chat_send).performClick();
		// The server forwards the record with TO naming this user's id, then the peer's id, then a
		// key.
		waitFor(() -> peer.got("|TO:|" + MyApplication.userId + "-" + peer.id + "-") && peer.got("BODY:|明天上午来安装<$>"));
		waitFor(() -> MyApplication.isSucSocketSend && rows.getAdapter().getCount() == 1);
		// The sent text is stored once on this side.
		assertEquals(1, DBOperation.getChatMsg(app, peer.id, MyApplication.userId).size());
		// Type 0 with key (0), as the app itself sends texts.
		peer.send("<^>0|TO:|" + peer.id + "-" + MyApplication.userId + "-(0)|FORMAT:|0|DEVICE|3|BODY:|好的，等您<$>");
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("好的，等您", ((ChatMessage) rows.getAdapter().getItem(1)).getContent());

		// a picture from the gallery, turned and sent; tapped, it opens from the phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a phone with its storage in place
		talk.findViewById(R.id.chat_take_picture).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview)).performItemClick(null, 1, 1);
		Intent gallery = shadowOf(talk).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real decodable JPEG, so the rotation and viewer screens can load it.
		File picked = picture(new File(app.getFilesDir(), "picked.jpg"));
		// The gallery answers with the picked file's URI.
		shadowOf(talk).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent rotate = nextStarted(talk);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotate).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		// Confirming on the rotation screen saves the turned picture and finishes it.
		waitFor(rota::isFinishing);
		// Cleared again so the wait below sees the picture's own send.
		MyApplication.isSucSocketSend = false;
		// The rotation result makes the chat screen send the picture.
		shadowOf(talk).receiveResult(rotate, Activity.RESULT_OK, null);
		waitFor(() -> peer.got("|FORMAT:|1|DEVICE|3|BODY:|http://"));// the server keeps it and passes its address on
		waitFor(() -> MyApplication.isSucSocketSend && rows.getAdapter().getCount() == 3);
		// Three stored rows: the two texts and this picture.
		assertEquals(3, DBOperation.getChatMsg(app, peer.id, MyApplication.userId).size());
		// Row 2 is the sent picture, drawn on the right; tapping its image opens the viewer.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.chat_right_img).performClick();
		Intent show = nextStarted(talk);
		// The viewer gets the rotated file's path from the rotation intent's newPath extra.
		assertEquals(rotate.getStringExtra("newPath"), show.getStringExtra("filePath"));
		ImageLocalDialog local = Robolectric.buildActivity(ImageLocalDialog.class, show).setup().get();
		// A BitmapDrawable shows that the file was actually read and decoded.
		assertTrue(((ImageView) local.findViewById(R.id.image_local_img)).getDrawable() instanceof BitmapDrawable);

		// a picture back
		byte[] bytes = Files.readAllBytes(picked.toPath());
		// An incoming picture record has a body of the byte count, then "-_-", then the raw JPEG
		// bytes, then <$>; only the text parts go through GBK.
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(("<^>0|TO:|" + peer.id + "-" + MyApplication.userId + "-(0)|FORMAT:|1|DEVICE|3|BODY:|" + bytes.length
				+ "-_-").getBytes(GBK));
		record.write(bytes);
		record.write("<$>".getBytes(GBK));
		peer.send(record.toByteArray());
		waitFor(() -> rows.getAdapter().getCount() == 4);
		ChatMessage back = (ChatMessage) rows.getAdapter().getItem(3);
		assertEquals(1, back.getFormat());
		// The received picture is shown through an address under the HTTP host's /upfiles/, not a
		// local path.
		assertTrue(back.getContent(), back.getContent().startsWith(System.getProperty("galdevex.host") + "/upfiles/"));
	}

	/**
	 * Keeps the controller so chatOffAgain can tear the screen down; setup drives it to resumed
	 * and visible.
	 */
	private <T extends Activity> T open(ActivityController<T> screen) {
		screens.add(screen);
		return screen.setup().get();
	}

	/** A real JPEG picture. */
	private static File picture(File file) throws Exception {
		// A 40x30 blue bitmap at JPEG quality 90 is small but decodes properly.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void theServiceLogsInStoresAMessageOnceAndNotifiesWithItsSound() throws Exception {
		String tel = newUser("张师傅"), other = newUser("赵师傅");
		loginWithChat(tel);
		Peer peer = new Peer(other);
		String me = MyApplication.userId;

		peer.send("<^>0|TO:|" + peer.id + "-" + me + "-(0)|FORMAT:|0|DEVICE|3|BODY:|师傅您好<$>");
		// A one-slot array lets the lambda keep the last list it read, for the checks after the
		// wait.
		List<ChatMessage>[] rows = new List[1];
		waitFor(() -> (rows[0] = DBOperation.getChatMsg(app, peer.id, me)).size() == 1);
		ChatMessage stored = rows[0].get(0);
		assertEquals("师傅您好", stored.getContent());
		// fromWhere 1 is the value received records carry throughout these tests.
		assertEquals(1, stored.getFromWhere());
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notices).getAllNotifications().size() == 1);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		// The sound is the app's raw msg resource, addressed by an android.resource URI.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.msg, notice.sound.toString());
		// Kept so the test can later check that it still opens the first sender's chat.
		PendingIntent open = notice.contentIntent;

		// the same record again (its receipt lost): dropped by its key; a system text is kept from 0
		String again = "<^>0|TO:|" + peer.id + "-" + me + "-" + stored.getKey() + "|FORMAT:|0|DEVICE|3|BODY:|师傅您好<$>";
		assertTrue(AppRunner.server.push(tel, again));
		// Type 1 from id 0, a system text, stored under sender "0".
		assertTrue(AppRunner.server.push(tel, "<^>1|TO:|0-" + me + "-900001|FORMAT:|0|DEVICE|3|BODY:|系统维护通知<$>"));
		waitFor(() -> DBOperation.getChatMsg(app, "0", me).size() == 1);
		// Still one row for the peer: the repeat was not stored.
		assertEquals(1, DBOperation.getChatMsg(app, peer.id, me).size());
		// Two notifications: the first sender's and the system text's.
		waitFor(() -> shadowOf(notices).getAllNotifications().size() == 2);
		// the first sender's notification still opens his chat
		assertFalse(shadowOf(open).isCanceled());
		assertEquals(peer.id, shadowOf(open).getSavedIntent().getStringExtra("account"));

		// his chat opened from it again before the earlier one is gone: the earlier one, destroyed, leaves it his messages
		ActivityController<ChatLsitActivity> earlier = Robolectric.buildActivity(ChatLsitActivity.class, shadowOf(open).getSavedIntent()).setup();
		ChatLsitActivity talk = open(Robolectric.buildActivity(ChatLsitActivity.class, shadowOf(open).getSavedIntent()));
		// The earlier screen is destroyed only after the second is set up.
		earlier.pause().stop().destroy();
		peer.send("<^>0|TO:|" + peer.id + "-" + me + "-(0)|FORMAT:|0|DEVICE|3|BODY:|到了吗<$>");
		ListView shown = talk.findViewById(R.id.chat_listview);
		// Two rows: the first message plus the new one.
		waitFor(() -> shown.getAdapter().getCount() == 2);
		assertEquals("到了吗", ((ChatMessage) shown.getAdapter().getItem(1)).getContent());
	}

	@Test
	public void theBootReceiverStartsTheServiceForTheSavedAccount() {
		Context context = RuntimeEnvironment.getApplication();
		// The account is cleared as in a fresh process.
		afterARestart();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the main looper delivers the broadcast to the receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());// nobody has logged in here

		String tel = newUser("张师傅");
		login(tel, "123456");
		// Drops the start request the login made, so only the boot's request can show up below.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		afterARestart();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
		// The boot handling restores the saved account into the static field.
		assertEquals(tel, MyApplication.account);// the last account that logged in
	}

	@Test
	public void aBootSdCardOrNetworkEventWithNoSavedAccountLetsALaterNetworkChangeStartTheService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		afterARestart();
		// A connected Wi-Fi broadcast, sent twice in this test.
		Intent wifiOn = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		context.sendBroadcast(wifiOn);
		shadowOf(Looper.getMainLooper()).idle();
		// With no account saved, none of the three events starts the service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// an account is saved, as the login screen saves it
		DBOperation.saveAccount(context, "13800000000", "123456", 1, 1, "e10adc3949ba59abbe56e057f20f883e");
		Thread.sleep(5100);// the network receiver looks at most once in 5 s
		context.sendBroadcast(wifiOn);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
	}

	/** What a new process holds: no account in memory, no service running. */
	private static void afterARestart() {
		// Empty account and password hash, and no service or Wi-Fi watch marked as running.
		MyApplication.account = "";
		MyApplication.pwdMD5 = "";
		MyApplication.serverRun = false;
		MyApplication.serverRuning = false;
		MyApplication.autoWifiRun = false;
	}

	@Test
	public void onlyWholeRecordsOfNineFieldsAndFromToKeyAreTakenEachWithAReceipt() throws Exception {
		// Backlog 1 on loopback at a free port; the app's Client connects here as if to the chat
		// server.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Client client = new Client("", "127.0.0.1", server.getLocalPort(), (MyApplication) RuntimeEnvironment.getApplication());
		try {
			assertTrue(client.start());
			Socket line = server.accept();
			sockets.add(line);
			// Reads fail after 5 s instead of hanging the test.
			line.setSoTimeout(5000);
			// Synchronised because the listener runs on the client's thread; each batch is copied
			// as it arrives.
			List<List<ChatMessage>> batches = Collections.synchronizedList(new ArrayList<>());
			client.getClientInputThread().setMessageListener(list -> batches.add(new ArrayList<>(list)));
			// a send of the user's under way: its listener set, its text set after the message below came
			List<String> sent = Collections.synchronizedList(new ArrayList<>());
			client.getClientOutputThread().setMessageListener(sent::add);

			// One whole record from 12 to 34 with key 567.
			line.getOutputStream().write("<^>0|TO:|12-34-567|FORMAT:|1|DEVICE|2|BODY:|你好<$>".getBytes(GBK));
			waitFor(() -> batches.size() == 1);
			ChatMessage m = batches.get(0).get(0);
			assertEquals(1, batches.get(0).size());
			// TO 12-34-567 splits into from 12, to 34 and key 567; FORMAT 1, DEVICE 2 and the body
			// map across, and fromWhere is 1.
			assertEquals("12|34|567|1|2|你好|1", m.getFrom() + "|" + m.getTo() + "|" + m.getKey() + "|" + m.getFormat() + "|"
					+ m.getDeviceType() + "|" + m.getContent() + "|" + m.getFromWhere());
			// The receipt is type 2; its TO is the receiver 34 followed by 0-0, and its body is
			// the key 567.
			String receipt = "<^>2|TO:|34-0-0|FORMAT:|0|DEVICE|3|BODY:|567<$>";
			// The string length works as a byte count only because the receipt is all ASCII.
			byte[] got = new byte[receipt.length()];
			new DataInputStream(line.getInputStream()).readFully(got);
			assertEquals(receipt, new String(got, GBK));
			String text = "<^>0|TO:|34-12-(0)|FORMAT:|0|DEVICE|3|BODY:|收到<$>";
			client.getClientOutputThread().setMsg(text, null);
			// The text holds Chinese, so the count comes from its GBK bytes.
			got = new byte[text.getBytes(GBK).length];
			new DataInputStream(line.getInputStream()).readFully(got);
			assertEquals(text, new String(got, GBK));
			waitFor(() -> sent.size() == 1);// its success reaches its own listener

			// One write with three records: the first TO lacks a key, and the second, lacking
			// BODY, splits into 7 fields instead of 9; only the third is whole, so it is the only
			// one taken.
			line.getOutputStream().write(("<^>0|TO:|12-34|FORMAT:|0|DEVICE|3|BODY:|无编号<$>"
					+ "<^>0|TO:|12-34-568|FORMAT:|0|DEVICE|3<$>"
					+ "<^>1|TO:|0-34-569|FORMAT:|0|DEVICE|3|BODY:|userlogin-1<$>").getBytes(GBK));
			waitFor(() -> batches.size() == 2);
			assertEquals(1, batches.get(1).size());
			assertEquals("userlogin-1", batches.get(1).get(0).getContent());
			// The key comes from TO even for a type 1 record sent from id 0.
			assertEquals("569", batches.get(1).get(0).getKey());

			// a record that comes in two reads, split inside a character, is taken whole
			byte[] split = "<^>0|TO:|12-34-570|FORMAT:|0|DEVICE|3|BODY:|明天见<$>".getBytes(GBK);
			// The record ends with 见 (two bytes) and <$> (three bytes), so cutting at length minus
			// 4 leaves the first byte of 见 in the first write.
			int half = split.length - 4;// inside 见
			line.getOutputStream().write(split, 0, half);
			line.getOutputStream().flush();
			// The pause lets the client read the first part on its own before the rest arrives.
			Thread.sleep(300);
			line.getOutputStream().write(split, half, split.length - half);
			waitFor(() -> batches.size() == 3);
			assertEquals("明天见", batches.get(2).get(0).getContent());
		} finally {
			client.close();
			server.close();
		}
	}

	@Test
	public void messagesSetWhileTheLastIsWrittenAllGoOutEachWithItsListener() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Client client = new Client("", "127.0.0.1", server.getLocalPort(), (MyApplication) RuntimeEnvironment.getApplication());
		try {
			assertTrue(client.start());
			Socket line = server.accept();
			sockets.add(line);
			line.setSoTimeout(5000);
			ClientSendThread out = client.getClientOutputThread();
			// A type 3 record whose TO is just the id 7.
			String beat = "<^>3|TO:|7|FORMAT:|0|DEVICE|3|BODY:|<$>";
			String login = "<^>4|TO:|7-0-0|FORMAT:|0|DEVICE|3|BODY:|userlogin-13800000000-123456<$>";
			String text = "<^>0|TO:|7-8-(0)|FORMAT:|0|DEVICE|3|BODY:|在吗<$>";
			List<String> done = Collections.synchronizedList(new ArrayList<>());
			// as the chat screen sends before its chat login, just as the last message has been written
			out.setMessageListener(msg -> {
				out.setMessageListener(m -> done.add("login" + m));
				out.setMsg(login, null);
				out.setMessageListener(m -> done.add("text" + m));
				out.setMsg(text, null);
			});
			out.setMsg(beat, null);
			// All three must arrive in order: beat, login, text.
			byte[] got = new byte[(beat + login + text).getBytes(GBK).length];
			new DataInputStream(line.getInputStream()).readFully(got);
			assertEquals(beat + login + text, new String(got, GBK));
			waitFor(() -> done.size() == 2);
			// Each new listener fires once, for its own message, in order.
			assertEquals("[login, text]", done.toString());

			// told to stop while it waits for the next message, it ends and closes the line
			out.setStart(false);
			assertEquals(-1, line.getInputStream().read());
		} finally {
			client.close();
			server.close();
		}
	}
}

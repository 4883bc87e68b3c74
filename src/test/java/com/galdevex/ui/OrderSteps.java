package com.galdevex.ui;

import static com.galdevex.JobCase.login;
import static com.galdevex.JobCase.nextStarted;
import static com.galdevex.JobCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.bean.OrderInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** What the main-tab and order job tests share: a fresh master, his orders, dialogs and a picture. */
final class OrderSteps {

	private OrderSteps() {
	}

	/**
	 * The framework's own TabHost (Robolectric's stand-in TabHost hangs the tab indicators on the
	 * host instead of its TabWidget, where CUMain looks for the red dots): for @Config(shadows).
	 */
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The framework's own TabSpec, which the real TabHost needs. */
	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static final List<ActivityController<CUMain>> mains = new ArrayList<ActivityController<CUMain>>();

	/** CUMain as the app opens it; closeMains ends it (its red-dot timer) after the test. */
	static CUMain main(Intent intent) {
		new Instrumentation().setInTouchMode(true); // a phone used with a finger (lists start at their top)
		ActivityController<CUMain> controller = Robolectric.buildActivity(CUMain.class, intent);
		mains.add(controller);
		return controller.setup().get();
	}

	static void closeMains() {
		for (ActivityController<CUMain> controller : mains) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				if (controller.get().timer != null)
					controller.get().timer.cancel();
			}
		}
		mains.clear();
	}

	/** Registers a fresh master through the actions the register screen sends, and logs him in. */
	static String newMaster(String name) {
		String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
		assertEquals(1, RequestUrl.common(app(), "sendregistersms", new String[] { "tel", tel }).getState());
		assertEquals(1, RequestUrl.common(app(), "registration", new String[] { "userName", tel, "userPwd", "123456",
				"Code", AppRunner.server.smsCode(tel), "Tname", name, "nname", name, "recomID", "" }).getState());
		login(tel, "123456");
		return tel;
	}

	/**
	 * Posts an order on the stand-in server: status 1 open, 4 taken, 5 in service, 8 done; with a
	 * master's phone the order is his (an open one then waits for his confirmation, status 2).
	 * Returns its id.
	 */
	static int order(String title, int price, int status, String master) {
		return AppRunner.server.addOrder(title + "|1|BA服务|10101|北京市东城区|东华门大街1号|张先生|13900000001|" + price
				+ "|0|0|" + status + "|" + master + "|" + title + "，请尽快上门");
	}

	/** A logistics order taken by the master; its goods 0 not shipped, 1 on the way, 2 at the hub. */
	static int hubOrder(String title, int goods, String master) {
		return AppRunner.server.addOrder(title + "|1|BD服务|10103|北京市朝阳区|建国路3号|陈先生|13900000003|200|1|" + goods
				+ "|4|" + master + "|货物经物流点送达");
	}

	/** The master's row of one of his orders (orderlist type 0, as the order tab reads it). */
	static OrderModel mine(int orderId) {
		String data = RequestUrl.common(app(), RequestUrl.headServer, "orderlist",
				new String[] { "pageIndex", "1", "pageSize", "100", "type", "0", "orderNo", "" }, 0).getData();
		for (OrderModel model : JsonData.getOrderSingleInfos(app(), data)) {
			if (model.getOrderID() == orderId)
				return model;
		}
		throw new AssertionError("order " + orderId + " not in the master's list");
	}

	/** Sends an order action as the app sends it (MasterSetOrderStatus); returns the server's message. */
	static String orderAction(OrderModel model, String... values) {
		String[] all = new String[values.length + 4];
		all[0] = "id";
		all[1] = "" + model.getOrderID();
		all[2] = "aid";
		all[3] = "" + model.getId();
		System.arraycopy(values, 0, all, 4, values.length);
		return RequestUrl.common(app(), RequestUrl.headHssOrder, "MasterSetOrderStatus", all, 0).getMessage();
	}

	/** Taps an item of the latest single-choice dialog (MyDialogSelect). */
	static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		list.performItemClick(null, position, position);
	}

	/** The latest confirm/alert dialog (MyDialogConfirm, MyDialogAlert) on screen, or null. */
	static Dialog messageDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.dialog_content) != null)
				return shown.get(i);
		}
		return null;
	}

	/** The text of the latest confirm/alert dialog, after waiting for it to be shown. */
	static String dialogText() {
		waitFor(() -> messageDialog() != null);
		return ((TextView) messageDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	/** Presses OK on the latest confirm/alert dialog. */
	static void confirm() {
		waitFor(() -> messageDialog() != null);
		messageDialog().findViewById(R.id.dialog_ok).performClick();
	}

	/**
	 * The row of a list as its adapter builds it, for the item with this order id (OrderInfo id,
	 * OrderModel orderID); with a null id the first row. Null while there is no such row.
	 */
	static View row(ListView list, Integer orderId) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			int id = item instanceof OrderInfo ? ((OrderInfo) item).getId()
					: item instanceof OrderModel ? ((OrderModel) item).getOrderID() : 0;
			if (orderId == null || id == orderId)
				return adapter.getView(i, null, list);
		}
		return null;
	}

	/**
	 * Adds a photo on a screen with an up_file_layout button as a user does: 从相册选择, the gallery
	 * hands back a file Uri, RotaPictureActivity saves it (确定), and the screen uploads it.
	 */
	static void addPhoto(Activity screen, String name) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		screen.findViewById(R.id.up_file_layout).performClick();
		pick(1);
		Intent gallery = nextStarted(screen);
		assertTrue(gallery.getType().startsWith("image/"));
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(name))));
		Intent rotaIntent = nextStarted(screen);
		assertEquals(RotaPictureActivity.class.getName(), rotaIntent.getComponent().getClassName());
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotaIntent).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		waitFor(() -> rota.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rota).getResultCode());
		assertTrue(new File(rotaIntent.getStringExtra("newPath")).length() > 0);
		shadowOf(screen).receiveResult(rotaIntent, Activity.RESULT_OK, null);
	}

	/**
	 * Taps a field that opens a single-choice dialog once its choices have come from the server
	 * (a tap before that fetches them again), until the dialog is shown.
	 */
	static void openChoices(View field) {
		Dialog before = ShadowDialog.getLatestDialog();
		for (int tries = 0; tries < 40 && (ShadowDialog.getLatestDialog() == before
				|| ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview) == null); tries++) {
			field.performClick();
			long end = System.currentTimeMillis() + 300;
			waitFor(() -> System.currentTimeMillis() > end);
		}
	}

	/** A small real JPEG in the app's files folder, as a photo from the gallery would be. */
	static File photo(String name) {
		try {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++) {
				for (int y = 0; y < 30; y++)
					img.setRGB(x, y, x < 20 ? 0x3366cc : 0xffcc00);
			}
			File file = new File(app().getFilesDir(), name + ".jpg");
			ImageIO.write(img, "jpg", file);
			return file;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

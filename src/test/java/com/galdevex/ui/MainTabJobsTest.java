/*
 * Drives CUMain's four-tab screen under Robolectric and checks the tab screens, the red dots on
 * the tabs, the home tab's counts and buttons, the service-city wheel dialog and the edition
 * switch. OrderSteps creates masters and orders and opens main screens. The helpers tab, dot and
 * text find a tab's widget child by the tag's position in TABS, so TABS has to list the tags in
 * the same order as the tab widget's children. Main screens opened through OrderSteps and the push
 * service are closed after every test by the @After method, so each test starts without them.
 */
package com.galdevex.ui;

import static com.galdevex.ui.OrderSteps.app;
import static com.galdevex.ui.OrderSteps.newMaster;
import static com.galdevex.ui.OrderSteps.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.City;
import com.galdevex.bean.County;
import com.galdevex.bean.Province;
import com.galdevex.imp.MyCityClickListener;
import com.galdevex.service.pullService;
import com.galdevex.service.pushService;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.wheel.widget.WheelView;
import com.galdevex.widget.MyDialogCity;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** J10 and J11: CUMain's tabs with their red dots, and the home tab. */
@Config(shadows = { OrderSteps.RealTabHost.class, OrderSteps.RealTabSpec.class })
public class MainTabJobsTest extends JobCase {

	// Tab tags in the order of the tab widget's children, so a tag's index here is its child
	// index: 订单 is index 1. A tag not listed gives index -1, getChildAt returns null, and the
	// caller fails with a NullPointerException.
	private static final String[] TABS = { "首页", "订单", "信息", "我的" };

	/** Taps a tab and waits until its fragment has its view. */
	static Fragment tab(CUMain main, String tag) {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildAt(Arrays.asList(TABS).indexOf(tag)).performClick();
		// A one-element array lets the lambda pass the found fragment out, because a lambda may
		// only capture effectively final locals.
		Fragment[] fragment = new Fragment[1];
		// The fragment is looked up again on every check because it only exists once the click has
		// been handled. Requiring a view and the resumed state keeps callers from reading the
		// views of a fragment that is still being set up.
		waitFor(() -> (fragment[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& fragment[0].getView() != null && fragment[0].isResumed());
		return fragment[0];
	}

	// The red dot is the view_msg view inside the tab's indicator, found by the same TABS index
	// that tab uses. Reading a dot does not switch tabs.
	static View dot(CUMain main, String tag) {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		return host.getTabWidget().getChildAt(Arrays.asList(TABS).indexOf(tag)).findViewById(R.id.view_msg);
	}

	// Reads a TextView inside the fragment's view. This fails if the fragment has no view yet, so
	// callers get the fragment through tab first.
	static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	// Runs after each test and closes the main screens that OrderSteps opened. It also stops the
	// push service that the home test started.
	@After
	public void closeTheMainScreensAndThePush() {
		OrderSteps.closeMains();
		PushManager.getInstance().stopService(app());
	}

	@Test
	public void theFourTabsShowTheirScreensAndTheRedDotsFollowTheCounts() {
		// With nobody logged in, the first screen this CUMain starts is StartActivity.
		CUMain noUser = OrderSteps.main(new Intent());
		assertEquals(StartActivity.class.getName(), nextStarted(noUser).getComponent().getClassName());

		// One master with one order gives the 订单 tab something to count, so its dot has to show
		// while the 信息 dot stays hidden.
		String tel = newMaster("孙师傅");
		order("红点订单", 150, 4, tel);
		CUMain main = OrderSteps.main(new Intent());
		// Waiting for the home fragment makes sure the tabs are built before any dot is read.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("首页") instanceof CUIndexNew);
		waitFor(() -> dot(main, "订单").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dot(main, "信息").getVisibility());

		assertTrue(tab(main, "我的") instanceof CUUserCenter); // counts the unread welcome message
		// The unread count is stored in handler_message under all_message. Back on 首页 the 信息 dot
		// then shows, and the 订单 dot stays.
		waitFor(() -> SharedPreferUnit.getPrefer(main, "handler_message", "all_message", 0) == 1);
		tab(main, "首页");
		waitFor(() -> dot(main, "信息").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, dot(main, "订单").getVisibility());

		assertTrue(tab(main, "信息") instanceof CUMessage); // reading the notices clears the dot
		waitFor(() -> dot(main, "信息").getVisibility() == View.GONE);
		// Opening 订单 leaves its dot showing, unlike 信息, because the order still counts.
		assertTrue(tab(main, "订单") instanceof CUOrder);
		assertEquals(View.VISIBLE, dot(main, "订单").getVisibility());
	}

	@Test
	public void homeShowsTheCountsSavesTheServiceCityAndThePushId() {
		String tel = newMaster("钱师傅");
		// The order id is kept to check the extra passed to the detail screen that opens from the
		// home tab.
		int id = order("待预约订单", 120, 4, tel);
		// push switched on (as Settings does): the push service hands over the client id
		PushManager.getInstance().initialize(app(), pullService.class);
		// The intent service is registered after initialize. The wait below holds until a clientid
		// is stored in pushRegister.
		PushManager.getInstance().registerPushIntentService(app(), pushService.class);
		waitFor(() -> !SharedPreferUnit.getPrefer(app(), "pushRegister", "clientid").isEmpty());

		CUMain main = OrderSteps.main(new Intent());
		Fragment home = tab(main, "首页");
		// One order waits to be arranged, so the home tab shows 1 with its two lines of text.
		waitFor(() -> "1".equals(text(home, R.id.countNumber)));
		assertEquals("条订单需立即联系用户", text(home, R.id.countInfo));
		assertEquals("查看订单并与客户联系", text(home, R.id.toOrder));
		waitFor(() -> SharedPreferUnit.getPrefer(app(), "pushRegister", "swith", 0) == 1); // setpushid accepted

		// toOrder opens that order's detail with the order id under orderID. Each of the following
		// buttons starts its own screen.
		home.getView().findViewById(R.id.toOrder).performClick();
		Intent detail = nextStarted(main);
		assertEquals(CUOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("orderID", 0));
		home.getView().findViewById(R.id.operation).performClick();
		assertEquals(CUIndex.class.getName(), nextStarted(main).getComponent().getClassName());
		home.getView().findViewById(R.id.btn_set).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		home.getView().findViewById(R.id.btn_about).performClick();
		assertEquals(AboutAppActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// service city: 四川省 成都市 from city.xml
		home.getView().findViewById(R.id.CityBox).performClick();
		// The province wheel of the city dialog. One row down selects the next province, which
		// together with the city and OK gives 成都市.
		WheelView province = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_state);
		spinOneDown(province);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		assertEquals("成都市", text(home, R.id.serviceCity));
		// After the pick, the server's stored serviceInfo.cityID is expected to become 201. The
		// check is repeated until it does.
		waitFor(() -> serviceCityOnServer() == 201);
	}

	@Test
	public void theCityPickerReportsNoCountyItDoesNotShow() {
		// Parses city.xml from the test classpath into provinces, each with its cities and
		// counties.
		ArrayList<Province> provinces = PullCitys.getAllCity(PullCitys.class.getClassLoader().getResourceAsStream("city.xml"));
		// Holds the province, city and county of the last OnCityClick call. The listener
		// overwrites all three on every OK.
		String[] picked = new String[3];
		MyCityClickListener listener = new MyCityClickListener() {
			public void OnCityClick(String province, String city, String county, int provinceID, int cityID, int countyID) {
				picked[0] = province;
				picked[1] = city;
				picked[2] = county;
			}

			public void OnCityCancel() {
			}
		};
		// A bare activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the service city picker has no county wheel
		new MyDialogCity(activity, provinces, listener, 2, "北京市.北京市", 0).show();
		spinOneDown((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_state));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		// The dialog has no county wheel, so the county comes back null.
		assertEquals("[四川省, 成都市, null]", Arrays.toString(picked));

		// a province without cities and a city without counties
		Province noCities = new Province();
		noCities.setName("新省");
		noCities.setCitys(new ArrayList<City>());
		// Inserted at index 1 so that one spin down from the first province lands on it.
		provinces.add(1, noCities);
		City noCounties = new City();
		noCounties.setName("新区");
		noCounties.setCountys(new ArrayList<County>());
		// The county-less city is appended to the first province's cities.
		provinces.get(0).getCitys().add(noCounties);
		new MyDialogCity(activity, provinces, listener).show();
		spinOneDown((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_state));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		// A province without cities reports null for both the city and the county.
		assertEquals("[新省, null, null]", Arrays.toString(picked));
		new MyDialogCity(activity, provinces, listener).show();
		// Spinning the city wheel one row moves the county wheel to the county-less city, which
		// leaves that wheel nothing to move to.
		spinOneDown((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_acity));
		WheelView county = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_area);
		spinOneDown(county);
		assertEquals(0, county.getCurrentItem()); // nothing to spin
	}

	@Test
	public void switchingEditionInstallsNoPackageThatFailsThePackageCheck() throws Exception {
		newMaster("李师傅");
		// Mounted external storage makes the download path writable under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CUMain main = OrderSteps.main(new Intent());
		Fragment home = tab(main, "首页");
		// a file left at the download path, then the package from the host: neither is signed as this app
		File left = new File(Environment.getExternalStorageDirectory(), "cunion/Update/cunionhelpuserall2.1.0.apk");
		left.getParentFile().mkdirs();
		// Any bytes that are not a signed package will do.
		Files.write(left.toPath(), "left over".getBytes());
		// Two passes: the first meets the file left behind, the second the package fetched from
		// the host. Each pass has to end on the download page and leave no file at the path.
		for (int i = 0; i < 2; i++) {
			home.getView().findViewById(R.id.versionInfo).performClick();
			// OrderSteps.pick(0) takes the first option of the dialog that the versionInfo tap
			// shows.
			OrderSteps.pick(0);
			Intent next = nextStarted(main);
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals("http://www.app.example/appuser.html", String.valueOf(next.getData())); // the download page
			assertFalse(left.exists());
		}
	}

	/** Drags the wheel up by one row, as a finger does, so the next item becomes current. */
	private static void spinOneDown(WheelView wheel) {
		// A press at y=200, five moves in 10-pixel steps up to y=150, then a release there. This
		// is a 50-pixel upward drag, which the tests expect to advance the wheel by exactly one
		// item.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int y = 190; y >= 150; y -= 10)
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 150, 0));
	}

	private static int serviceCityOnServer() {
		try {
			// Asks getuserinfo for the logged-in user and reads serviceInfo.cityID. A failed
			// request or a missing key becomes an unchecked exception, so the waitFor lambda does
			// not have to handle checked ones.
			String data = RequestUrl.common(app(), "getuserinfo", null).getData();
			return new JSONObject(data).getJSONObject("serviceInfo").getInt("cityID");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

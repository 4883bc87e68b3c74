/*
 * Runs the map pick and map show screens, the address book, and the picture screens (rotate, view,
 * upload) under Robolectric, reading each screen's result through shadowOf. When one screen starts
 * another, the test takes the next started intent and builds the target activity from it. Where
 * the caller acts on the answer, the test hands the result back with receiveResult. The address
 * book reads the PhoneContacts provider, which is registered under the contacts authority. The
 * picture helper writes small solid JPEGs to mounted external storage for the picture screens to
 * load.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.galdevex.JobCase;
import com.galdevex.map.MapActivity;
import com.galdevex.map.MapShowActivity;
import com.galdevex.unit.FileUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** J34-J36: the map pick and map show, the address book, pictures. */
public class MapPictureJobsTest extends JobCase {

	@Test
	public void mapPickReturnsTheAddressAndCoordinatesToTheCaller() {
		// as the profile screen opens it for a user without a stored location
		Intent intent = new Intent().putExtra("title", "服务地址").putExtra("type", "this");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		EditText address = (EditText) map.findViewById(R.id.map_layout_address);
		// The address field fills itself with no input, from the place the screen starts at.
		waitFor(() -> "四川省成都市青羊区人民中路一段".equals(address.getText().toString()));

		// a tap moves the map to the point under the finger
		View mapView = map.findViewById(R.id.bmapView);
		BaiduMap baiduMap = ((MapView) mapView).getMap();
		double before = baiduMap.getMapStatus().target.latitude;
		// Gives the map view a 400x400 size so that a touch at (200, 0) lands inside it. That
		// point is at the top middle, north of the centre, so the new centre's latitude is higher
		// than before.
		mapView.layout(0, 0, 400, 400);
		// Only an ACTION_UP is sent, and the map is expected to move toward that point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 0, 0));
		waitFor(() -> baiduMap.getMapStatus().target.latitude > before);

		address.setText("春熙路");
		map.findViewById(R.id.map_layout_search_btn).performClick();
		// The search replaces the typed 春熙路 with the full address it found.
		waitFor(() -> "四川省成都市锦江区春熙路".equals(address.getText().toString()));
		// OK finishes the screen with result code 1 and the address, lat and lng extras.
		map.findViewById(R.id.top_layout_sure).performClick();

		assertTrue(map.isFinishing());
		assertEquals(1, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("四川省成都市锦江区春熙路", result.getStringExtra("address"));
		// The coordinates are compared within 1e-6.
		assertEquals(30.657, result.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(104.081, result.getDoubleExtra("lng", 0), 1e-6);
	}

	@Test
	public void mapPickForAUserWithoutAWorkPlaceStartsAtTheAppLocationAndClosingReleasesTheShownMap() {
		Intent intent = new Intent().putExtra("title", "服务地址").putExtra("type", "user");
		// The controller is kept so the activity can be taken through pause, stop and destroy.
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		EditText address = (EditText) controller.get().findViewById(R.id.map_layout_address);
		waitFor(() -> "四川省成都市青羊区人民中路一段".equals(address.getText().toString()));

		View mapView = controller.get().findViewById(R.id.bmapView);
		BaiduMap baiduMap = ((MapView) mapView).getMap();
		// After destroy, the map view is still held here to check that it no longer reacts.
		controller.pause().stop().destroy();
		double before = baiduMap.getMapStatus().target.latitude;
		mapView.layout(0, 0, 400, 400);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 0, 0));
		// Queued main-looper work is run first, so any move the tap could cause has already
		// happened. The latitude then has to equal the earlier value exactly.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, baiduMap.getMapStatus().target.latitude, 0);
	}

	@Test
	public void mapShowMarksThePlaceAndClosesWithoutCoordinates() {
		// lat and lng are passed as strings here, not as doubles.
		Intent intent = new Intent().putExtra("address", "四川省成都市锦江区春熙路").putExtra("lat", "30.657")
				.putExtra("lng", "104.081");
		MapShowActivity show = Robolectric.buildActivity(MapShowActivity.class, intent).setup().get();
		BaiduMap baiduMap = ((MapView) show.findViewById(R.id.bmapView)).getMap();
		// The map centres on the given point and draws one overlay with an info window.
		waitFor(() -> Math.abs(baiduMap.getMapStatus().target.latitude - 30.657) < 1e-6);
		assertEquals(104.081, baiduMap.getMapStatus().target.longitude, 1e-6);
		assertEquals(1, baiduMap.getOverlays().size());
		assertNotNull(baiduMap.getInfoWindow());

		// With only an address and no coordinates, the screen finishes at once.
		MapShowActivity none = Robolectric.buildActivity(MapShowActivity.class,
				new Intent().putExtra("address", "无坐标")).setup().get();
		assertTrue(none.isFinishing());
	}

	@Test
	public void addressBookReturnsThePickedNumber() {
		// Registers PhoneContacts for the contacts authority so that the screen's queries reach
		// it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.address_book_list_listview);
		waitFor(() -> list.getAdapter() != null);
		// 张三 has two numbers, 李四 none, 王五 one
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is the third row, the only number of the third contact.
		list.performItemClick(null, 2, 2);
		// The picked number comes back under phone with result code 1.
		assertEquals(1, shadowOf(book).getResultCode());
		assertEquals("13700000003", shadowOf(book).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void aRotatedPictureIsSavedAndShownFullSize() throws IOException {
		// A 40x20 picture, wider than it is tall, so a quarter turn shows up as swapped sides.
		File picture = picture("wide.jpg", 40, 20);
		File rotated = new File(picture.getParent(), "rotated.jpg");
		Intent intent = new Intent().putExtra("path", picture.getPath()).putExtra("newPath", rotated.getPath())
				.putExtra("type", 2);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, intent).setup().get();
		// One turn right, then OK writes the rotated picture to newPath and finishes with
		// RESULT_OK.
		rota.findViewById(R.id.rota_right).performClick();
		rota.findViewById(R.id.top_layout_sure).performClick();
		waitFor(rota::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(rota).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(rotated.getPath());
		// Width and height are swapped: 40x20 became 20x40.
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());

		// Both files are passed, and the viewer opens at index 1.
		Intent view = new Intent().putStringArrayListExtra("urlList",
				new ArrayList<String>(Arrays.asList(picture.getPath(), rotated.getPath()))).putExtra("index", 1);
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, view).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.photos_viewpager);
		assertEquals(1, pager.getCurrentItem());
		// the page shown first is the second picture, which loads from its file
		View[] page = new View[1];
		// The pager may hold several page views. The one whose counter reads 2/2 is the second
		// picture, and it is looked for until it exists.
		waitFor(() -> (page[0] = pageShowing(pager, "2/2")) != null);
		ImageView shown = (ImageView) page[0].findViewById(R.id.photos_item_img);
		waitFor(() -> shown.getDrawable() != null);
		// A width of 20 shows the rotated file was loaded, not the 40-wide original.
		assertEquals(20, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// the zoom helper is attached: it draws the picture through its matrix
		assertEquals(ImageView.ScaleType.MATRIX, shown.getScaleType());

		// CUShowImage takes a drawable resource id and shows it in imgobj. The shadow tells which
		// resource the drawable was created from.
		CUShowImage example = Robolectric.buildActivity(CUShowImage.class,
				new Intent().putExtra("drawable", R.drawable.auditphoto)).setup().get();
		assertEquals(R.drawable.auditphoto,
				shadowOf(((ImageView) example.findViewById(R.id.imgobj)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPictureFromTheGalleryIsRotatedUploadedAndReturned() throws IOException {
		// Logs in before the upload, which goes to the server under this user.
		login("13800000001", "123456");
		// Opens the upload screen in mode 1 with an empty url, so there is no picture yet.
		Intent intent = new Intent().putExtra("mode", 1).putExtra("url", "");
		UpPictureActivity up = Robolectric.buildActivity(UpPictureActivity.class, intent).setup().get();
		up.findViewById(R.id.up_picture_btn).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview))
				.performItemClick(null, 1, 1); // 相册
		Intent gallery = nextStarted(up);
		// The gallery is asked through ACTION_GET_CONTENT. Its answer is the file URI of a new
		// 30x30 picture.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = picture("gallery.jpg", 30, 30);
		shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent rotate = nextStarted(up);
		// The picked file's path is passed on to the rotate screen.
		assertEquals(picture.getPath(), rotate.getStringExtra("path"));
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotate).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		waitFor(rota::isFinishing);
		// Only the rotate screen's result code is handed back; the intent is null.
		shadowOf(up).receiveResult(rotate, shadowOf(rota).getResultCode(), null);

		GridView grid = (GridView) up.findViewById(R.id.up_order_gridview);
		// After the rotation, the grid holds exactly one picture.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		up.findViewById(R.id.top_layout_sure).performClick();
		assertEquals(1, shadowOf(up).getResultCode());
		String images = shadowOf(up).getResultIntent().getStringExtra("taskimages");
		assertTrue(images, images.startsWith("http://127.0.0.1:") && images.endsWith(".jpg"));
	}

	/** The pager's page whose counter shows the text, or null. */
	private static View pageShowing(ViewPager pager, String counter) {
		// Checks only the pager's current child views. A page not yet created is not found and
		// gives null, so the caller keeps asking.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.photos_item_txt);
			if (text != null && counter.equals(text.getText().toString()))
				return pager.getChildAt(i);
		}
		return null;
	}

	/** A picture file in the app's picture folder on the phone's (mounted) storage. */
	private static File picture(String name, int width, int height) throws IOException {
		// Storage is marked mounted before the path is taken, so the file can be written on
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = FileUnit.getImgFilePath(null, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The bitmap is filled with one solid colour. JPEG keeps the width and height, which the
		// rotation test reads back.
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The device's contacts: 张三 with two numbers, 李四 without one, 王五 with one. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// The contacts list has id, name and a has-number flag, with three rows. The second
			// contact's flag is 0.
			if (uri.equals(Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(
						new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
				cursor.addRow(new Object[] { 1, "张三", 1 });
				cursor.addRow(new Object[] { 2, "李四", 0 });
				cursor.addRow(new Object[] { 3, "王五", 1 });
				return cursor;
			}
			// Any other URI, or a phone query for another contact, gets an empty cursor with the
			// phone columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			// Matches only the exact selection string CONTACT_ID=1. A query that uses selection
			// arguments or other spacing gets no rows.
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=1").equals(selection)) {
				cursor.addRow(new Object[] { 1, "13700000001" });
				cursor.addRow(new Object[] { 1, "13700000002" });
			} else if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=3").equals(selection)) {
				cursor.addRow(new Object[] { 3, "13700000003" });
			}
			return cursor;
		}

		/**
		 * The remaining operations do nothing: getType and insert return null, and delete and
		 * update report 0 rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

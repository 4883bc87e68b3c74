/*
 * Runs RequestUrl, NetWork and BitmapManager against the server held by AppRunner. The tests cover
 * a login with the wrong and then the right password, an upload whose returned URL serves back the
 * same bytes, and two pictures loaded into one ImageView. The image case checks that a download
 * finishing after the view was reused for a cached picture does not replace that picture.
 */
package com.galdevex.unit.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galdevex.JobCase;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** NetWork and RequestUrl against the stand-in server. */
public class NetWorkTest extends JobCase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneStoresTheUserAndTheSession() {
		// A refused login writes nothing, so the database has no user afterwards, and the server's
		// message is passed through.
		DataInfo refused = RequestUrl.login(context, "13800000000", "654321", 1);
		assertEquals(0, refused.getState());
		assertEquals("密码错误，请重新输入！", refused.getMessage());
		assertNull(DBOperation.getUserInfo(context));

		DataInfo login = RequestUrl.login(context, "13800000000", "123456", 1);
		assertEquals(1, login.getState());
		assertEquals("13800000000", DBOperation.getUserInfo(context).getTel());
		// Only the right login leaves the session cookie sid in NetWork's static cookie map.
		assertTrue(NetWork.CookieContiner.containsKey("sid"));
	}

	private static void writeJpeg(File file, int side) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap is enough here, because the test only tells the pictures apart by
			// their width.
			Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void anImageViewReusedForAnotherPictureKeepsItWhenTheEarlierDownloadArrives() throws Exception {
		assertEquals(1, RequestUrl.login(context, "13800000001", "123456", 1).getState());
		File picture = new File(context.getCacheDir(), "five.jpg");
		writeJpeg(picture, 5);
		String first = RequestUrl.upPicture(context, picture, "onlyupfile", true, MyApplication.uid).getData();
		// The second URL differs from the first only by a query. Its cache file is written before
		// loading and is 7 px wide against 5 px for the upload, so the width tells which picture
		// the view ended up with.
		String second = first + "?second";
		writeJpeg(FileUnit.getImgNetPath(context, StringUnit.changeImgName(second)), 7);

		ImageView view = new ImageView(context);
		BitmapManager manager = new BitmapManager(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// The first load has no cache file and starts a download. The second finds its file at
		// once and sets the 7 px picture.
		manager.loadPic(context, first, view); // not in the cache: downloaded
		manager.loadPic(context, second, view); // the view's next row, from the cache
		waitFor(FileUnit.getImgNetPath(context, StringUnit.changeImgName(first))::exists);
		// Once the first download's file exists, the view must still show width 7, not the 5 px
		// download.
		assertEquals(7, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anUploadedPictureIsServedBackByTheReturnedUrl() throws Exception {
		assertEquals(1, RequestUrl.login(context, "13800000001", "123456", 1).getState());
		// The bytes include CR LF, a "--" sequence and a byte above 0x7F. The round trip therefore
		// shows the upload sends the file as raw bytes.
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 0, '\r', '\n', '-', '-', 'x', '\r', '\n', (byte) 0x80, 7 };
		File file = new File(context.getCacheDir(), "up.jpg");
		Files.write(file.toPath(), bytes);

		DataInfo up = RequestUrl.upPicture(context, file, "onlyupfile", true, MyApplication.uid);
		// The message is used as the assertion text, so a refused upload reports the server's
		// reason.
		assertEquals(up.getMessage(), 1, up.getState());
		try (InputStream in = new URL(up.getData()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}

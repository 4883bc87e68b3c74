package com.galdevex.unit.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdevex.JobCase;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.MyApplication;

import java.io.File;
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
		DataInfo refused = RequestUrl.login(context, "13800000000", "654321", 1);
		assertEquals(0, refused.getState());
		assertEquals("密码错误，请重新输入！", refused.getMessage());
		assertNull(DBOperation.getUserInfo(context));

		DataInfo login = RequestUrl.login(context, "13800000000", "123456", 1);
		assertEquals(1, login.getState());
		assertEquals("13800000000", DBOperation.getUserInfo(context).getTel());
		assertTrue(NetWork.CookieContiner.containsKey("sid"));
	}

	@Test
	public void anUploadedPictureIsServedBackByTheReturnedUrl() throws Exception {
		assertEquals(1, RequestUrl.login(context, "13800000001", "123456", 1).getState());
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 0, '\r', '\n', '-', '-', 'x', '\r', '\n', (byte) 0x80, 7 };
		File file = new File(context.getCacheDir(), "up.jpg");
		Files.write(file.toPath(), bytes);

		DataInfo up = RequestUrl.upPicture(context, file, "onlyupfile", true, MyApplication.uid);
		assertEquals(up.getMessage(), 1, up.getState());
		try (InputStream in = new URL(up.getData()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}

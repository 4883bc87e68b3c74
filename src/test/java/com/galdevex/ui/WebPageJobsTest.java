/*
 * Opens the web page screen from its settings row and checks the URL it loads, which is built from
 * the galdevex.host system property. It also checks that the bridge method is annotated, that
 * progress events from a popup window without a URL are accepted, and that the clear-cache menu
 * item reloads the same view. With no active network, a fresh screen loads nothing and shows the
 * offline notice instead.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdevex.JobCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J41: the site page (设置 → 资讯中心) in CUWebView. */
public class WebPageJobsTest extends JobCase {

	@Test
	public void thePageComesFromTheHostSettingAndOfflineSaysSo() throws Exception {
		login("13800000000", "123456");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_layout_webinfo).performClick();
		Intent page = nextStarted(settings);
		assertEquals(CUWebView.class.getName(), page.getComponent().getClassName());

		CUWebView web = Robolectric.buildActivity(CUWebView.class, page).setup().get();
		WebView view = web.findViewById(R.id.webview);
		// The host comes from the galdevex.host system property, so the expected page follows
		// whatever server the run points at.
		assertEquals(System.getProperty("galdevex.host") + "/Wap/Set/Show.html?k=masternav", shadowOf(view).getLastLoadedUrl());
		// the page's script reaches the bridge: the platform exposes only annotated methods
		assertTrue(shadowOf(view).getJavascriptInterface("jsInterface").getClass().getMethod("syncookie")
				.isAnnotationPresent(JavascriptInterface.class));
		// a popup window's progress, before it has an address
		shadowOf(view).getWebChromeClient().onProgressChanged(new WebView(web), 70);
		// Both calls pass a new WebView whose URL is still null. The test going on past them shows
		// that neither 70 nor 100 makes the client throw.
		shadowOf(view).getWebChromeClient().onProgressChanged(new WebView(web), 100);

		// 清除缓存 from the menu: the page loads again in the same view
		shadowOf(web).clickMenuItem(R.id.removehistory);
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		// The view is not destroyed, so the reload goes to the same WebView and its last URL is
		// again the page address.
		assertFalse(shadowOf(view).wasDestroyCalled());
		assertEquals(System.getProperty("galdevex.host") + "/Wap/Set/Show.html?k=masternav", shadowOf(view).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how ConnectivityManager reports no connection. The screen built
		// after this must not load the page.
		shadowOf(cm).setActiveNetworkInfo(null);
		CUWebView offline = Robolectric.buildActivity(CUWebView.class, page).setup().get();
		assertEquals(null, shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.webload).getVisibility());
		assertEquals("网络连接未打开！", ((TextView) offline.findViewById(R.id.loadtext)).getText().toString());
	}
}

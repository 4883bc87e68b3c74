/*
 * Sends HTTP requests for an Android app and hands back the response body as one string, plus a
 * connectivity check. POST requests and multipart uploads share one static DefaultHttpClient
 * inside synchronized methods, so only one of them runs at a time. GET uses a fresh client on each
 * call. Every URL first goes through GetUnifyUrl, which adds a host when there is no scheme and
 * appends platform and package query parameters. Response cookies are copied into the static
 * CookieContiner map and later sent back as form fields or text parts. On a non-200 status or an
 * exception the shared client is set to null so the next call builds a new one, and "Error" is
 * returned instead of throwing.
 */
package com.galdevex.unit.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetWork {

	/**
	 * Milliseconds; used as the connection timeout by both POST paths, and as the socket timeout
	 * only by postURL.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Name-to-value copy of response cookies, keyed by cookie name so a later cookie with the same
	 * name overwrites the earlier value; it is a plain HashMap that outlives any one client.
	 */
	public static HashMap<String, String> CookieContiner = new HashMap<String, String>();
	/**
	 * Created lazily on the next request and dropped to null after any failure, so a new client
	 * also starts with an empty cookie store.
	 */
	private static DefaultHttpClient httpclient = null;

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean haveNetworkConnection(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = cm.getActiveNetworkInfo();
		if (network_info != null && network_info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
 
 
	public static String postURL(HashMap<String, Object> hashMap,boolean saveCookie, boolean sendCookie) {
		String url = UrlUitl.getUrl(hashMap);
		
		if(MyApplication.outLog){
			System.out.println("NetWork--->getId:" + Thread.currentThread().getId());
		}
		
				return postURL(url, saveCookie, sendCookie);

	}
	
	/**
	 * Never saves cookies and inverts the flag, e.g. notSendCookie=false becomes postURL(url,
	 * false, true).
	 */
	@Deprecated
	public static String postURL(HashMap<String, Object> hashMap,
			boolean notSendCookie) {
		
		String url = UrlUitl.getUrl(hashMap);
		
		if(MyApplication.outLog){
			System.out.println("NetWork--->getId:" + Thread.currentThread().getId());
		}
		
		return postURL(url, false, !notSendCookie);
	}

	public static String postURL(String url, boolean saveCookie, boolean sendCookie) {
		return postURL(url, saveCookie, sendCookie, null);
	}

	// 共用一个 httpclient（单连接）：同一时间只发一个请求
	public static synchronized String postURL(String url, boolean saveCookie, boolean sendCookie, File file) {
			HttpPost httppost;
			// These params matter only when a new client is built here.
			HttpParams params = new BasicHttpParams();			
			if (httpclient == null) {
				httpclient = new DefaultHttpClient(params);
			}
			// Timeouts are set again on every call because upFile leaves its own socket timeout on
			// the shared client; this restores 20 s.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
			BufferedReader in = null;
			url = GetUnifyUrl(url);
			if(MyApplication.outLog){
				System.out.println("NetWork--->RequestUrl:" + url);
			}

			// Without a colon the URL is split and rebuilt through the multi-argument URI
			// constructor, which quotes illegal characters in path and query and drops any
			// fragment.
			if (url.indexOf(":") != -1) {
				httppost = new HttpPost(url);
			} else {
				URI uri = null;
				try {
					URL url1 = new URL(url);
					uri = new URI(url1.getProtocol(), url1.getHost(), url1.getPath(), url1.getQuery(), null);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				httppost = new HttpPost(uri);
			}

			// Stored cookies travel as UTF-8 form fields in the POST body, not as a Cookie header.
			if (sendCookie) {
				// Set request entity from the stored cookies
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				for (Iterator<Map.Entry<String, String>> it = CookieContiner
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey().toString();
					String val = entry.getValue().toString();
					nvps.add(new BasicNameValuePair(key, val));
				}
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			String line = null;

				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					// Any status other than 200, even another 2xx, counts as failure, and the
					// client is discarded.
					if (statusCode != 200) {
						httpclient = null;
						if(MyApplication.outLog){
							System.out.println("NetWork--->Error: statusCode="+ ""+ statusCode);
						}
						
						return "Error";
					} else {
						CookieStore cookiebox = null;
						// The client's store builds up across calls while the client lives, so
						// every cookie it holds is re-copied with trimmed name and value.
						if (saveCookie) {
							if (httpclient != null) {
								cookiebox = httpclient.getCookieStore();
							}
							if (cookiebox != null) {
								List<Cookie> cookies = cookiebox.getCookies();

								if (!cookies.isEmpty()) {
									for (int i = 0; i < cookies.size(); i++) {
										Cookie cookie = cookies.get(i);

										String cookname = cookie.getName().trim();
										String cookvalue = cookie.getValue().trim();
										CookieContiner.put(cookname, cookvalue);

									}
								}
							}
						}
						HttpEntity r_entity = response.getEntity();
						StringBuffer sb = new StringBuffer();
						in = new BufferedReader(new InputStreamReader(r_entity.getContent(),"UTF-8"));
						// readLine strips line endings, so a multi-line body comes back joined
						// with no newlines.
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
						if (r_entity != null) {
							r_entity.consumeContent();
						}
						// Consuming and aborting after the read frees the single connection for
						// the next request.
						httppost.abort();
						line = sb.toString();
						if(MyApplication.outLog){
							System.out.println("NetWork--->RequestContent:" + line);
						}
						
						return line;
					}
				} catch (Exception e) {
					httpclient = null;
					if(MyApplication.outLog){
						System.out.println("NetWork--->Error: Exception="+ e.toString());
						e.printStackTrace();
					}
					
					// Callers must compare the result with "Error", since no exception escapes; a
					// server body that is literally "Error" looks the same.
					return "Error";
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							httpclient = null;
							if(MyApplication.outLog){
								System.out.println("NetWork--->Error: buffer.close ");
								e.printStackTrace();
							}

							// A return inside finally replaces any value already being returned,
							// so a close failure turns a good body into "Error".
							return "Error";
						}
					}
				}
	}
	
	public static String upFile(File file, HashMap<String, Object> hashMap, boolean saveCookie)
	{
		// Defaults: URL built from the map, no file list, 60 s socket timeout.
		return upFile(file,hashMap,saveCookie,"",null,60);
	}
	
	public static String upFile(ArrayList<File> files, HashMap<String, Object> hashMap, boolean saveCookie)
	{
		return upFile(null,hashMap,saveCookie,"",files,60);
	}
	
	// 共用一个 httpclient（单连接）：同一时间只发一个请求
	public static synchronized String upFile(File file, HashMap<String, Object> hashMap, boolean saveCookie,String toUrl,ArrayList<File> files,int timeoutSeconds) {
		String url = toUrl;
		// A non-empty toUrl takes precedence; null or empty falls back to the map.
		if(StringUnit.isNullOrEmpty(url)){
			url = UrlUitl.getUrl(hashMap);
		}
		url = GetUnifyUrl(url);
		if(MyApplication.outLog){
			System.out.println("NetWork--->RequestUrl:" + url);
		}
		HttpPost httppost;
		HttpParams params = new BasicHttpParams();			
		if (httpclient == null) {
			httpclient = new DefaultHttpClient(params);
		}
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		// Seconds to milliseconds, e.g. 60 becomes 60000; the value stays on the shared client
		// until the next postURL resets it.
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds*1000);
		BufferedReader in = null;

		httppost = new HttpPost(url);
		
		String line = null;

		try {
			MultipartEntity entity = new MultipartEntity();
			// Stored cookies are added as text parts only when saveCookie is false.
			if (!saveCookie) {
				for (Iterator<Map.Entry<String, String>> it = CookieContiner
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey().toString();
					String val = entry.getValue().toString();
					entity.addPart(key, new StringBody(val));

				}
			}
			// A null or nonexistent single file is skipped and the request still goes out.
			if(file != null && file.exists()){
				FileBody bin = new FileBody(file);
					entity.addPart("file", bin);
			}
			// The index only grows for existing files, e.g. [a, missing, b] yields parts file0 and
			// file1.
			if(files != null && files.size() > 0){
				int index = 0;
				for (File file2 : files) {
					if(file2 != null && file2.exists()){
						FileBody bin = new FileBody(file2);
							entity.addPart("file"+index, bin);
							index++;
					}
				}
			}
			httppost.setEntity(entity);
			
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				httpclient = null;
				return "Error";
			} else {
				// Unlike postURL, response cookies are stored here whatever saveCookie says.
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						Cookie cookie = cookies.get(i);
						String cookname = cookie.getName().trim();
						String cookvalue = cookie.getValue().trim();
						CookieContiner.put(cookname, cookvalue);
					}
					
				}
				HttpEntity r_entity = response.getEntity();
				StringBuffer sb = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(r_entity.getContent(),"UTF-8"));
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}

				if (r_entity != null) {
					r_entity.consumeContent();
				}
				httppost.abort();

				line = sb.toString();
				if(MyApplication.outLog){
					System.out.println("NetWork--->RequestContent:" + line);
				}
				
				return line;
			}
		} catch (Exception e) {
			httpclient = null;
			return "Error";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					return "Error";
				}
			}
		}
	}

	/**
	 * Uses its own client with a 30 s connection timeout, no socket timeout and no stored cookies,
	 * and is not synchronized, so it can run alongside the shared-client calls; a non-200 status
	 * or any exception gives null.
	 */
	public static String get(String appUrl) {
		String url = GetUnifyUrl(appUrl);
		String rString = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				rString = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e1) {
		}

		return rString;
	}

	/**
	 * Example: "/api/list?id=3" becomes the host plus
	 * "/api/list?id=3&platform=android&package=galdevex"; null or empty input is returned
	 * unchanged.
	 */
	private static String GetUnifyUrl(String url) {
		if (!StringUnit.isNullOrEmpty(url)) {
			String hostString = System.getProperty("galdevex.host", "http://www.service.example");
			// A substring test, so a scheme anywhere in the string stops the host prefix.
			if (!url.contains("http://")&& !url.contains("https://")) {
				url = hostString + url;
			}
			String pFormString = "platform=android";
			// Any occurrence of "package" in the URL, even inside a path, suppresses the package
			// parameter.
			if (!url.contains("package")) {
				pFormString += "&package=galdevex";
			}

			if (url.contains("?")) {
				url += "&" + pFormString;
			} else {
				url += "?" + pFormString;
			}
		}
		return url;
	}

}

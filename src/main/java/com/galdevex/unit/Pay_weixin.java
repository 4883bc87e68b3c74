/*
 * Builds and sends WeChat app payment requests. Pay reads prepay fields from the sign string
 * supplied at construction and sends the request. It reports a client that is too old, or a parse
 * failure, to the owning activity's CallBack as a Bundle with type 0 and a message. payDemo
 * instead fetches the full parameter set over HTTP and shows toasts for each outcome.
 */
package com.galdevex.unit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galdevex.imp.CallBack;
import com.galdevex.ui.wxapi.WXEntryActivity;
import com.galdevex.unit.net.NetWork;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Pay_weixin {
	private IWXAPI api;
	private String sign = "";
	private Activity mContext;
	private CallBack callBack;
	private Bundle bundle=new Bundle();
	
	/**
	 * The activity must implement CallBack, or the cast throws ClassCastException; the app id is
	 * registered with WeChat before any request is sent.
	 */
	public Pay_weixin(Activity context, String sign) {
		this.sign = sign;
		this.mContext = context;
		this.callBack=(CallBack)context;

		api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, false);
		api.registerApp(WXEntryActivity.APP_ID);
	}

	public void Pay() {
		// 微信客户端支持支付的最低 API 版本
		boolean isPay = api.getWXAppSupportAPI() >= 570425345;
		// When support is too low, the callback gets the failure bundle and nothing is sent.
		if (!isPay) {
			if (callBack!=null){
				// The same bundle field is reused on every call, so a later failure overwrites the
				// earlier keys.
				bundle.putInt("type",0);
				bundle.putString("message","失败！您的微信版本太低，请升级！");
				callBack.completeAccess(bundle);
			}
			return;
		}

		PayReq request = new PayReq();
		request.appId =new PayReq().appId = WXEntryActivity.APP_ID;
		request.partnerId =  "<WX_PARTNER_ID>";
		request.packageValue = "Sign=WXPay";
		request.timeStamp = "1450404845";
		request.extData = "app data"; // optional

		boolean isXML=false;
		boolean hasError=false;
		try {
			if(isXML){
				InputStream is = new ByteArrayInputStream(sign.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(is);

				Element root = dom.getDocumentElement();
				NodeList items = root.getElementsByTagName("sign");// 查找所有sign节点
				if (items.getLength() > 0) {
					Node item = items.item(0);
					request.sign = item.getChildNodes().item(0).getNodeValue();
				}
				items = root.getElementsByTagName("appid");// 查找所有appid节点
				if (items.getLength() > 0) {
					Node item = items.item(0);
					request.appId =item.getChildNodes().item(0).getNodeValue();
				}

				items = root.getElementsByTagName("nonce_str");// 查找所有nonce_str节点
				if (items.getLength() > 0) {
					Node item = items.item(0);
					request.nonceStr =item.getChildNodes().item(0).getNodeValue();
				}
				items = root.getElementsByTagName("prepay_id");
				if (items.getLength() > 0) {
					Node item = items.item(0);
					request.prepayId = item.getChildNodes().item(0).getNodeValue();
				}
			}else{
				// An empty sign leaves prepayId, sign and nonceStr unset. Parse errors in this
				// block are printed and swallowed here, so they do not set hasError, and the
				// request is still sent with whatever fields were read.
				if (!StringUnit.isNullOrEmpty(sign)){
					try {
						JSONObject jsonobj=new JSONObject(sign);
						// Each key is copied only when present, so a missing key leaves that
						// request field unset.
						if (jsonobj.has("prepay_id"))
							request.prepayId =jsonobj.getString("prepay_id");
						if (jsonobj.has("sign"))
							request.sign =jsonobj.getString("sign");
						if (jsonobj.has("nonce_str"))
							request.nonceStr =jsonobj.getString("nonce_str");
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			hasError = true;
		} catch (SAXException e) {
			e.printStackTrace();
			hasError = true;
		} catch (IOException e) {
			e.printStackTrace();
			hasError = true;
		} catch(Exception e){
			e.printStackTrace();
			hasError = true;
		}

		// hasError is set only by the outer catch blocks.
		if (!hasError) {
			api.sendReq(request);
		} else {
			if (callBack!=null){
				bundle.putInt("type",0);
				bundle.putString("message","微信支付参数错误，请使用其它平台支付或与管理联系！");
				callBack.completeAccess(bundle);
			}
		}
	}

	public void payDemo() {
		String url = "https://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
		
		Toast.makeText(mContext, "获取订单中。..", Toast.LENGTH_SHORT).show();
		try{
			String content = NetWork.get(url);
			Log.e("get server pay params:",content);
			JSONObject json = new JSONObject(content);
			// A response holding "retcode" is treated as an error, and its "retmsg" is shown.
			if(json != null && !json.has("retcode")){
				PayReq req = new PayReq();
				// getString throws JSONException when a key is absent; the outer catch turns it
				// into an exception toast, and no request is sent.
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				req.extData			= "app data"; // optional
				Toast.makeText(mContext, "正常调起支付", Toast.LENGTH_SHORT).show();
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
				api.sendReq(req);
			}else{
				Log.d("PAY_GET", "返回错误"+json.getString("retmsg"));
				Toast.makeText(mContext, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Log.e("PAY_GET", "异常："+e.getMessage());
			Toast.makeText(mContext, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	
}

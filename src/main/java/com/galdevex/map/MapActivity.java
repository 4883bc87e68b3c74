/*
 * Lets the user pick a point on a Baidu map and hands the address and coordinates back to the
 * calling activity with result code 1. onCreate reads the intent extras into type, address, lat
 * and lng. It then sets up the map listeners and centres the map either on those coordinates or,
 * for type "address", on a forward-geocode of the passed text. Each time panning ends, the new map
 * centre is reverse-geocoded. Both geocode callbacks overwrite address, currentPt and
 * checkAddress. Confirm returns currentPt when the typed text still equals checkAddress; otherwise
 * it geocodes the text first and waits for the user to confirm again.
 */
package com.galdevex.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galdevex.bean.DataInfo;
import com.galdevex.service.MsgService;
import com.galdevex.ui.BaseActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.widget.LoadingDialog;

/**
 * 地图定位
 * 
 */
public class MapActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private BaiduMap mBaiduMap;// 地图基本操作
	private MapView mMapView = null;// 地图视图
	private GeoCoder mSearch = null;// 搜索模块
	private TextView popupText = null;// 气泡中的文字
	private Button sureBtn;//确认键
	private LinearLayout popup_view;// 气泡视图
	private TextView titleTxt;
	private TextView searchName;// 搜索点名称
	private EditText addressText;//地址信息文本框
	/**
	 * Latest typed or geocoded address; it is sent back as the "address" extra.
	 */
	private String address = "";//地址信息
	/**
	 * title fills the header text; type picks how the start point is found ("user", "lnglat",
	 * "address" or anything else).
	 */
	private String title,type;
	
	/**
	 * The point returned on confirm. Map taps, the end of a pan, setCenter and both geocode
	 * results assign it.
	 */
	private LatLng currentPt;//当前位置
	private View viewCache = null;
	private InfoWindow mInfoWindow;
	/**
	 * setMapView overwrites these defaults with MyApplication's position before the map is first
	 * centred.
	 */
	public double lat =30.67, lng=104.06;//经纬度
	private DataInfo data;
	private SDKReceiver mReceiver;
	/**
	 * Address from the last geocode result. Confirm compares the typed text with it to tell
	 * whether the user edited the box.
	 */
	private String checkAddress="";
	
	/**
	 * Dismisses any loading dialog first. For what 0 it shows data's message. For what 1 it
	 * returns address, lng, lat and data.getData() as "city" with result code 1, then finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(loading != null){
				loading.dismiss();
			}
			switch (msg.what) {
			case 0:
				showText(data.getMessage());
				break;
			case 1:	
				// Callers of type "user" get the result without a toast.
				if(!type.equals("user")){
					showText(data.getMessage());
				}
				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				intent.putExtra("city", data.getData());
				setResult(1,intent);
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		// Order matters: setMapView reads type and creates mBaiduMap, and intaMap uses both.
		setMapView();
		createPaopao();
		intaMap();
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// The actions are plain strings matched by equals in SDKReceiver; the receiver is
		// unregistered in onDestroy.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}
	

	/**
	 * 初始化控件
	 */
	public void setMapView() {
		// The start point depends on type. By default it is the app's last known location, "user"
		// takes the work location when one is stored, and "lnglat" parses string extras. Empty or
		// non-numeric extras keep the app location.
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		address = getIntent().getStringExtra("address");
		lat = MyApplication.lat;
		lng = MyApplication.lng;
		if(type.equals("user") && userLocation.getWorkLat() != null && userLocation.getWorkLng() != null){
			lat = userLocation.getWorkLat();
			lng = userLocation.getWorkLng();
		}else if(type.equals("lnglat")){
			String _lng = getIntent().getStringExtra("lng");
			String _lat = getIntent().getStringExtra("lat");
			if(!StringUnit.isNullOrEmpty(_lng) && StringUnit.isFloatNum(_lng)){
				lng = Float.parseFloat(_lng);
			}
			if(!StringUnit.isNullOrEmpty(_lat) && StringUnit.isFloatNum(_lat)){
				lat = Float.parseFloat(_lat);
			}
		}
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		addressText = (EditText)findViewById(R.id.map_layout_address);
		sureBtn.setBackgroundResource(R.drawable.red_btn);
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);

		searchName = (TextView)findViewById(R.id.searchName);
		String sName = getIntent().getStringExtra("sName");
		if(!StringUnit.isNullOrEmpty(sName)){
			searchName.setText(sName);
		}
		titleTxt.setText(title);
		addressText.setText(address);
		popup_view = (LinearLayout)findViewById(R.id.popup_view);
		popupText = (TextView)findViewById(R.id.popup_text);
		ViewTreeObserver vto = popup_view.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() {
				// Runs once after the first layout and removes itself, so the padding is not added
				// again on each later layout pass.
				popup_view.getViewTreeObserver().
					removeGlobalOnLayoutListener(this);
				int pHeight = popup_view.getMeasuredHeight();
				// Bottom padding equal to the measured height lifts the bubble's content above the
				// centre, e.g. a 90 px tall view gets 90 px of bottom padding.
				popup_view.setPadding(0, 0, 0, pHeight); 
					
			}
		});
	}
	
	/***
	 * 数据初始化
	 * 
	 */
	private void intaMap(){
		// Taps only animate the map to the tapped point. The selection is taken when the pan
		// finishes, below.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				currentPt = poi.getPosition();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
				mBaiduMap.animateMapStatus(u);
				// Returning false leaves the POI tap to the map's default handling.
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				currentPt = point;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
				mBaiduMap.animateMapStatus(u);
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The centre of the visible bounds becomes the selection, so it follows panning
				// rather than the marker.
				currentPt = mBaiduMap.getMapStatus().bound.getCenter();
				getAddForLatLng(currentPt);
			}
		});
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMyLocationEnabled(true);
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		if(type.equals("address")){
			// This dialog is dismissed in onGetGeoCodeResult.
			loading = new LoadingDialog(this);
			loading.show();
			loading.setTitle(R.string.progress_loading);
			// With an empty address the map is centred on lat/lng first. The geocode below is
			// still sent, with address and city left unset.
			if(StringUnit.isEmpty(address))
				setCenter(0);
			// The same text is passed as both address and city.
			getLatLngForAddress(address, address);
		}else{
			setCenter(0);
		}
	}
	
	/**
	 * 设置地图中心点
	 * @param isCurrent 0为使用传入的经纬度，否则为当前定位位置
	 */
	private void setCenter(int isCurrent){
		// Clearing first keeps a single marker on the map after repeated location-button presses.
		mBaiduMap.clear();
		mBaiduMap.hideInfoWindow();
		LatLng ll = null;
		if(isCurrent == 0){
			ll = new LatLng(lat, lng);
		}else{
			ll = new LatLng(MyApplication.lat, MyApplication.lng);
			// An exact match with the same literal as the field default is taken to mean no
			// location fix yet. MsgService is started, and the map still centres on that point.
			if(MyApplication.lat == 30.67 && MyApplication.lng == 104.06){
				showText("抱歉！ 未正确定位到当前位置，您可以关闭网络再重试或重启软件！");
				if(MyApplication.outLog){
					LogFile.LogServer(this, "MapActivity:  没有读到经纬度，有可能是服务没有启动，启动服务！");
				}
				Intent service = new Intent(this,MsgService.class); 
				startService(service);
			}
		}
		currentPt = ll;
		// Two animations run in turn: move to the point, then zoom to level 16.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding)));
		// The reverse-geocode result fills the address box for the new centre.
		getAddForLatLng(currentPt);
	}
	
	/**
	 * 创建泡泡视图
	 * 
	 */
	public void createPaopao() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			address = addressText.getText().toString();
			if(StringUnit.isEmpty(address)){
				showText(R.string.address_null);
			}else{
				// Edited text is geocoded and the activity stays open. The result sets
				// checkAddress, so the next confirm takes the else branch.
				if(!address.equals(checkAddress)){//默认为以输入文字为准搜索地址
					loading = new LoadingDialog(this);
					loading.show();
					loading.setTitle(R.string.progress_loading);
					address = addressText.getText().toString();
					getLatLngForAddress(address, address);
				}else{
					intent = new Intent();
					// With no point picked yet, the start coordinates from setMapView are
					// returned.
					if(currentPt !=null){
						lng = currentPt.longitude;
						lat = currentPt.latitude;
					}
					intent.putExtra("address", address);
					intent.putExtra("lng", lng);
					intent.putExtra("lat", lat);
					setResult(1,intent);
					finish();
				}
				
			}
			break;
		case R.id.map_layout_search_btn://搜索
			loading = new LoadingDialog(this);
			loading.show();
			loading.setTitle(R.string.progress_loading);
			address = addressText.getText().toString();
			if(StringUnit.isEmpty(address)){
				// The dialog was shown before the check, so empty input has to close it here.
				loading.dismiss();
				showText(R.string.key_null);
			}else{
				getLatLngForAddress(address, address);
			}
			break;
		case R.id.map_layout_location_btn:
			// Recentres on MyApplication's current position instead of the start coordinates.
			setCenter(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 is handled. Missing coordinate extras default to
		// 0, 0, and the reverse-geocode may then replace the box text.
		if(requestCode == 0 && resultCode == 1){
			addressText.setText(StringUnit.getAddress(data.getStringExtra("address")));
			double lat1 = data.getDoubleExtra("lat", 0);
			double lng1 = data.getDoubleExtra("lng", 0);
			LatLng ll = new LatLng(lat1, lng1);
			currentPt = ll;
			getAddForLatLng(ll);
		}
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		// mSearch is destroyed only inside this check, alongside the map view.
		if (mMapView != null) {
			mMapView.onDestroy();
			mSearch.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Shows SDK failure messages in the address box so the user sees why no address appears.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Looks the box up again instead of relying on the field having been assigned.
			addressText = (EditText) findViewById(R.id.map_layout_address);
			if (s.equals("permission check error")) {
				addressText.setText("验证出错！百度拒绝服务！请与管理员联系");
			} else if (s.equals("network error")) {
				addressText.setText("百度通信失败！请检查您的网络！");
			}else{
				if(MyApplication.outLog)
					addressText.setText("key_ok");
			}
		}
	}

	/**
	 * 显示泡泡
	 * 
	 */
	@Deprecated
	private void showPop() {
	}

	/**
	 * 地理编码结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {	
		// Closes the dialog opened by the "address" start, by search or by confirm, on success and
		// on failure alike.
		if(loading != null){
			loading.dismiss();
		}
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showText("没有找到相应位置信息，请修改关键词重试");
		}else{
			address = StringUnit.getAddress(result.getAddress());
			// Matching checkAddress to address marks the text as unedited, so a following confirm
			// returns currentPt directly.
			checkAddress = address;
			popupText.setText(address);
			currentPt = result.getLocation();
			// currentPt already holds the found point, so confirming without edits returns it even
			// before the map moves.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPt));
			showPop();
		}
	}

	/**
	 * 反地理编码
	 *
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure address, the text box and currentPt keep their previous values.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

		} else {
			address = StringUnit.getAddress(result.getAddress());
			popupText.setText(address);
			// Overwriting the box with the resolved text replaces whatever the user typed after
			// each pan.
			addressText.setText(address);
			currentPt = result.getLocation();
			checkAddress = address;
			showPop();
		}
	}

	/**
	 * 根据（经纬度）获取地址(逆地理编码)
	 *
	 * @param ll 当前点经纬度
	 */
	private void getAddForLatLng(LatLng ll) {
		// 反Geo搜索
		try{
			// Asynchronous; the answer arrives in onGetReverseGeoCodeResult. Only exceptions
			// thrown while sending the request reach the catch.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}catch(Exception e){
			showText("未能正确搜索，请重试");
		}
	}
	
	/**
	 * 根据地名获取经纬度
	 *
	 * @param address 地址
	 * @param cityStr 城市
	 */
	private void getLatLngForAddress(String address,String cityStr) {
		GeoCodeOption geo = new GeoCodeOption();
		// Options are set only when non-empty, so a null or empty argument leaves that field unset
		// on the request.
		if(!StringUnit.isNullOrEmpty(cityStr))
		geo.city(cityStr);
		if(!StringUnit.isNullOrEmpty(address))
		geo.address(address);
		try{
			mSearch.geocode(geo);
		}catch(Exception e){
			showText("未能正确搜索，请重试");
		}
	}

}

/*
 * Displays one fixed location passed as string "lat" and "lng" extras, with a marker and an info
 * window showing the passed address. setMapView parses the extras and finishes the activity when
 * either value is not positive. Otherwise it sets up the map and calls setCenter, which draws the
 * marker and, through showPop, the window. The location button redraws the same point; the
 * geocoder callbacks only re-show the window with the same address.
 */
package com.galdevex.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galdevex.ui.BaseActivity;
import com.galdevex.ui.R;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.StringUnit;

/**
 * 地图定位
 * 
 */
public class MapShowActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private BaiduMap mBaiduMap;// 地图基本操作
	private MapView mMapView = null;// 地图视图
	private TextView popupText = null;// 气泡中的文字
	private Button sureBtn;//确认键
	private TextView titleTxt;
	private String address = "";//地址信息
	
	private LatLng currentPt;//当前位置
	private View viewCache = null;
	private InfoWindow mInfoWindow;
	/**
	 * Non-numeric extras leave these at 0, which makes setMapView finish the activity.
	 */
	public double lat =0, lng=0;//经纬度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_show_layout);
		setMapView();
	}
	

	/**
	 * 初始化控件
	 * 
	 */
	public void setMapView() {
		String _lat = getIntent().getStringExtra("lat");
		String _lng = getIntent().getStringExtra("lng");
		address = getIntent().getStringExtra("address");
		if(StringUnit.isFloatNum(_lat))
				lat = Double.parseDouble(_lat);
		if(StringUnit.isFloatNum(_lng))
				lng = Double.parseDouble(_lng);
		// For example, lat "30.5" with lng "-1.2" finishes the activity. The early return leaves
		// mMapView null, which is why the lifecycle methods check it.
		if(lat <= 0 || lng <=0){
			finish();
			return;
		}
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText("所在位置");
		// Inflated without a parent and never attached; showPop turns it into the info window
		// image.
		viewCache = getLayoutInflater().inflate(R.layout.popup_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.popup_view_text);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		setCenter();
	}
	
	/**
	 * 设置地图中心点
	 */
	private void setCenter(){
		mBaiduMap.clear();
		mBaiduMap.hideInfoWindow();
		LatLng ll = null;
		ll = new LatLng(lat, lng);
		currentPt = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding)));
		// The text is set before showPop so that the captured image includes it.
		popupText.setText(address);
		showPop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.map_layout_location_btn:
			setCenter();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
	}
	
	@Override
	protected void onPause() {
		if(mMapView != null)
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(mMapView != null)
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 显示信息窗口
	 * 
	 */
	private void showPop() {
		try {
			// The popup view is converted to a bitmap anchored at currentPt with a vertical offset
			// of 0. Its click listener does nothing.
			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromBitmap(ImageUnit.getBitmapFromView(viewCache,null)), currentPt,0, new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
							}
						});
			mBaiduMap.showInfoWindow(mInfoWindow);
		} catch (Exception e) {
			showText(address);
		}
	}

	/**
	 * 地理编码结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {	
		if(loading != null){
			loading.dismiss();
		}
		// The result's location is not used; only the window with the passed address is shown
		// again.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showText("没有找到相应位置信息，请修改关键词重试");
		}else{
			popupText.setText(address);
			showPop();
		}
	}

	/**
	 * 反地理编码
	 *
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A successful result only re-shows the passed address; a failed one is ignored.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

		} else {
			popupText.setText(address);
			showPop();
		}
	}
	
}

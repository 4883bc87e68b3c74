/*
 * Lets the signed-in user edit their profile: name, sex, work address, service city and the
 * counties served in that city. onCreate fills the form from the cached userInfo, userLocation and
 * userAmount records, then requests the server's service detail; the handler then overwrites the
 * area selection with the server's copy. Every network call goes through run(), which picks the
 * request from currType and sends the resulting state to the handler on the UI thread. The saveed
 * flag tracks unsaved edits and decides whether leaving asks for confirmation first.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.MyCityClickListener;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.map.MapActivity;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogCity;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogMultiAll;
import com.galdevex.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改护工界面
 */
public class CUUpdateUserInfo extends BaseActivity {
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private Button btnSave;
	private TextView input_address, input_sex, input_tel, input_email,
			userupemail, input_area, useruptel, userupname, input_serviceCity;
	private TextView input_age;
	private EditText input_userName;
	private LinearLayout layout_address, layout_area, input_sex_layout,
			input_cels_layout,input_master_layout;
	private LinearLayout input_serviceCity_layout;
	private String username = "", address = "", usersex = "", phone = "",
			areaIds = "", areaStr, lat = "", lng = "", searchCityNames = "";
	/**
	 * Holds the result of the most recent request; run() replaces it and the handler reads it, so
	 * only one request should be in flight at a time.
	 */
	private DataInfo data = new DataInfo();
	private int usersexid = 0, cityID = 0;
	/**
	 * True means there are no unsaved edits. Choosing a different sex, service city, area set or
	 * address clears it; a failed request or a successful save sets it again.
	 */
	private boolean saveed = true;
	/**
	 * Chooses which request run() sends and how the handler reads the reply. It starts as
	 * GetServiceInfo for the initial load, and save() switches it to SaveInfo.
	 */
	private int currType = GetServiceInfo;
	private static final int SaveInfo = 1;
	private static final int GetServiceInfo = 2;
	/**
	 * Parallel lists filled by getCityList: the county name at index i in areas has its id at the
	 * same index in areasId.
	 */
	private ArrayList<String> areas = new ArrayList<String>();
	private ArrayList<Integer> areasId = new ArrayList<Integer>();
	/**
	 * Area ids and names as first loaded; a later selection counts as an unsaved change only if
	 * its ids differ from loadedAreaIds.
	 */
	private String loadedAreaStr, loadedAreaIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuupdateuserinfo_layout);
		setView();
		// loadViewData must run after setView, because it writes into the views that setView looks
		// up.
		loadViewData();
		// Starts the GetServiceInfo request. It passes 0 where save passes a progress text
		// resource.
		loadData(0);
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread. msg.what carries
	 * data.getState(), and 0 means failure.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(data.getMessage(), false);
				// After a failed load or save the form is treated as clean, so leaving no longer
				// prompts.
				saveed = true;
			} else {
				if (currType == GetServiceInfo) {
					String jsonStr = data.getData();
					if (!StringUnit.isNullOrEmpty(jsonStr)) {
						try {
							JSONObject jsonobj = new JSONObject(jsonStr);
							String acceptCityID = "";

							if (jsonobj.has("acceptCityID")) {
								acceptCityID = jsonobj.getString("acceptCityID");
							}
							if (!StringUnit.isNullOrEmpty(acceptCityID)) {
								// acceptCityID holds "id|name" pairs. For "3|东城,5|西城", removing
								// digits followed by a pipe gives names "东城,西城", and removing a
								// pipe followed by CJK characters gives ids "3,5".
								areaStr = acceptCityID.replaceAll("\\d*\\|",
										"");
								areaIds = acceptCityID.replaceAll("\\|[\u4e00-\u9fa5]*", "");
								// Stores the server's values as the baseline, so a later area pick
								// counts as a change only if its ids differ from these.
								loadedAreaIds = areaIds;
								loadedAreaStr = areaStr;
								input_area.setText(areaStr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (currType == SaveInfo) {
					showText("修改已成功！", false);
					saveed = true;
					setResult(RESULT_OK);
					finish();
				}

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			if (saveed) {
				finish();
			} else {
				promptDialog();
			}
			break;
		case R.id.input_sex_layout:
			String[] sexes = getResources().getStringArray(R.array.sex);
			new MyDialogSelect(this, "性别", sexes, new OnMyItemClickListener() {
				@Override
				public void onMyItemClick(int id) {
					// Marks the form dirty only when the chosen index differs from the current
					// one. Index 1 shows "女", and any other index shows "男".
					if (usersexid != id) {
						saveed = false;
					}
					usersexid = id;
					usersex = "男";
					if (id == 0) {
						usersex = "男";
					} else if (id == 1)
						usersex = "女";
					input_sex.setText(usersex);
				}
			}).show();
			break;
		case R.id.input_address_layout:
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("title", getString(R.string.service_address));
			// MapActivity receives "this" when no longitude is known, and "user" otherwise.
			// Request code 10 is handled in onActivityResult.
			if (StringUnit.isNullOrEmpty(lng)) {
				intent.putExtra("type", "this");
			} else {
				intent.putExtra("type", "user");
			}
			startActivityForResult(intent, 10);
			break;
		case R.id.input_serviceCity_layout:
			new MyDialogCity(CUUpdateUserInfo.this, application.provinces.get("provinces"),
					new MyCityClickListener() {
						@Override
						public void OnCityClick(String province, String city,
								String county, int provinceID, int cityID,
								int countyID) {
							if (StringUnit.isEmpty(province)
									|| StringUnit.isEmpty(city))
								return;
							// Switching to another city clears the chosen areas, because those ids
							// are counties of the old city.
							if (MyApplication.serviceCityID != cityID) {
								areaIds = "";
								areaStr  = "";
								saveed = false;
								input_area.setText(areaStr);
							}
							// Writes the selection into the global MyApplication fields before any
							// save. getCityList then rebuilds the county list from the new city.
							MyApplication.serviceCityID = cityID;
							MyApplication.serviceCityName = city;

							input_serviceCity.setText(city);
							
							searchCityNames = province + "." + city;
							getCityList();
						}

						@Override
						public void OnCityCancel() {
						}
					}, 2, searchCityNames, 0).show();
			break;
		case R.id.input_area_layout:
			areaDialog();
			break;
		case R.id.setting_layout_change_pwd:
			if (MyApplication.LOGINTYPE) {
				intent = new Intent(this, ChangePwdActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_master_layout:
			intent = new Intent(this, CUMasterData.class);
			startActivity(intent);
			break;
		case R.id.input_cels_layout:
			// This layout is hidden in setView, so this birthday dialog is only reachable if that
			// visibility changes.
			Date date = DateUnit.toDate(userInfo.getBirthday());
			DateUnit.setDateDialog(this, input_age, date);
			break;
		case R.id.info_save_btn:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming discards the edits and finishes the activity; cancelling leaves the user on the
	 * form.
	 */
	private void promptDialog() {
		if (saveed) {
			finish();
		} else {
			new MyDialogConfirm(this, getString(R.string.prompt),
					getString(R.string.issaved_info),
					new OnMyMultiClickListener() {

						@Override
						public void onMySureClick(Bundle data) {
							finish();
						}

						@Override
						public void onMyCancelClick() {
						}
					}).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (saveed) {
			super.onBackPressed();
		} else {
			promptDialog();
		}

	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setBackgroundResource(R.drawable.setting);
		sureBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		titleTxt.setText("修改资料");
		sureBtn.setOnClickListener(this);
		input_age = (TextView) findViewById(R.id.input_cels);
		input_address = (TextView) findViewById(R.id.input_address);
		input_sex = (TextView) findViewById(R.id.input_sex);
		input_userName = (EditText) findViewById(R.id.input_userName);
		input_tel = (TextView) findViewById(R.id.input_tel);
		input_email = (TextView) findViewById(R.id.input_email);
		userupemail = (TextView) findViewById(R.id.userupemail);
		useruptel = (TextView) findViewById(R.id.useruptel);
		userupname = (TextView) findViewById(R.id.userupname);
		input_area = (TextView) findViewById(R.id.input_area);
		btnSave = (Button) findViewById(R.id.info_save_btn);
		btnSave.setOnClickListener(this);
		input_cels_layout = (LinearLayout) findViewById(R.id.input_cels_layout);
		input_cels_layout.setOnClickListener(this);
		layout_address = (LinearLayout) findViewById(R.id.input_address_layout);
		layout_address.setOnClickListener(this);
		input_sex_layout = (LinearLayout) findViewById(R.id.input_sex_layout);
		input_sex_layout.setOnClickListener(this);
		layout_area = (LinearLayout) findViewById(R.id.input_area_layout);
		layout_area.setOnClickListener(this);
		input_serviceCity_layout = (LinearLayout) findViewById(R.id.input_serviceCity_layout);
		input_serviceCity_layout.setOnClickListener(this);
		input_serviceCity = (TextView) findViewById(R.id.input_serviceCity);
		input_master_layout = (LinearLayout) findViewById(R.id.input_master_layout);
		// The master-data and birthday rows are hidden, although their click handlers stay wired.
		input_master_layout.setVisibility(View.GONE);
		input_cels_layout.setVisibility(View.GONE);
	}

	private void loadViewData() {

		username = userInfo.getName();
		// Falls back to the nickname when no real name is stored.
		if (StringUnit.isNullOrEmpty(username))
			username = userInfo.getNickname();

		usersex = "男";
		if (!StringUnit.isNullOrEmpty(userInfo.getSex())) {
			usersex = userInfo.getSex();
			// A numeric sex code is parsed. For example, "2" sets usersexid to 2, and the
			// following check then shows "女".
			if (StringUnit.isNumeric(usersex)) {
				usersexid = Integer.parseInt(usersex);
			}
		}
		if (usersexid == 2) {
			usersex = "女";
		}
		
		phone = userInfo.getTel();
		address = userLocation.getWorkAddress();
		areaIds = userLocation.getArea();
		// String concatenation turns the stored coordinates into text such as "0.0". lng is never
		// the empty string here.
		lat = userLocation.getWorkLat() + "";
		lng = userLocation.getWorkLng() + "";
		cityID = MyApplication.cityID;
		input_userName.setText(username);
		input_tel.setText(phone);

		input_address.setText(address);
		input_sex.setText(usersex);
		// 服务城市显示
		if(MyApplication.serviceCityID>0){
			searchCityNames = PullCitys.getAddress(this,
					MyApplication.serviceCityID, false);
			MyApplication.serviceCityName = PullCitys.getAddress(this,
					MyApplication.serviceCityID, true);
		}
		input_serviceCity.setText(MyApplication.serviceCityName);
		if (userAmount.getIsTelValid() == 1) {
			useruptel.setText("已认证");
		} else {
			useruptel.setVisibility(View.GONE);
		}
		if (userAmount.getIsEmailValid() == 1) {
			userupemail.setText("已认证");
		} else {
			userupemail.setVisibility(View.GONE);
		}
		// Once the real name is verified, the name field becomes read-only.
		if (userAmount.getIsRName() == 1) {
			userupname.setText("已认证");
			input_userName.setEnabled(false);
		} else {
			userupname.setVisibility(View.GONE);
		}
		String areaString = userLocation.getArea();
		if (!StringUnit.isNullOrEmpty(areaString)) {
			areaStr = areaString.replaceAll("\\d*\\|", "");
			areaIds = areaString.replaceAll("\\|[\u4e00-\u9fa5]*", "");
			// Sets the local baseline from the cached location. The server reply in the handler
			// may replace it later.
			loadedAreaIds = areaIds;
			loadedAreaStr = areaStr;
			input_area.setText(areaStr);
		}
		getCityList();
	}

	/**
	 * Lists the counties of the service city, or of the current city if none is set. HashMap
	 * iteration gives no fixed order, so the dialog order is not sorted.
	 */
	private void getCityList() {
		int showCityID = 0;
		
		if (MyApplication.serviceCityID > 0) {
			showCityID = MyApplication.serviceCityID;
		} else {
			showCityID = MyApplication.cityID;
		}
		HashMap<Integer, String> dic = PullCitys.getAllCounty(this, showCityID);
		if (dic != null && dic.size() > 0) {
			areas.clear();
			areasId.clear();
			for (Map.Entry<Integer, String> entry : dic.entrySet()) {
				int key = entry.getKey();
				String value = entry.getValue();
				areas.add(value);
				areasId.add(key);
			}
		} else {
			areas.add("城市读取失败");
			areasId.add(showCityID);

			areas.add("请重新选择地址");
			areasId.add(showCityID);
		}
	}

	private void areaDialog() {
		final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
		// Wrapping the ids in commas makes the match exact. With areaIds "3,5" the text becomes
		// ",3,5,", so id 5 matches ",5," while id 35 does not.
		String oIds = "," + areaIds + ",";
		for (int i = 0; i < areas.size(); i++) {
			int tid = areasId.get(i);
			if (oIds.indexOf("," + tid + ",") != -1) {
				multiChoice.add(i, true);
			} else {
				multiChoice.add(i, false);
			}
		}
		new MyDialogMultiAll(this, "选择地区", areas, multiChoice,
				new OnMyMultiClickListener() {
					@Override
					public void onMySureClick(Bundle data) {
						if (data != null) {
							boolean[] multi = data.getBooleanArray("list");
							String resultId = "", result = "";
							// Joins the checked ids and names with commas, then drops the trailing
							// comma. Checking ids 3 and 7 builds "3,7," and trims it to "3,7".
							for (int i = 0; i < multi.length; i++) {
								if (multi[i]) {
									resultId += "" + areasId.get(i) + ",";
									result += areas.get(i) + ",";
								}
								multiChoice.set(i, multi[i]);
							}

							if (!StringUnit.isEmpty(result)) {
								areaIds = resultId.substring(0,
										resultId.length() - 1);
								areaStr = result.substring(0,
										result.length() - 1);
							} else {
								areaIds = "";
								areaStr = "";
							}
							// If no areas were ever loaded, loadedAreaIds is null and equals
							// returns false, so any confirmation marks the form dirty.
							if (!areaIds.equals(loadedAreaIds)) {
								saveed = false;
							}
							input_area.setText(areaStr);
						}
					}

					@Override
					public void onMyCancelClick() {
					}
				}).show();
	}

	@Override
	public void run() {
		if (currType == SaveInfo) {
			String[] values = { "nickname", username, "address", address, "lng",
					lng, "lat", lat, "serviceArea", areaIds, "sex", usersex,
					"sCityID", MyApplication.serviceCityID + "", "sCityName",MyApplication.serviceCityName };
			data = RequestUrl.common(this, "editInfo", values);
			// A reply whose message contains "超时" (timeout) triggers a login with the stored
			// account, then one retry of the same request.
			if(!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")){
				data=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),1);
				if(data.getState()==1){
					data=RequestUrl.common(this, "editInfo", values);
				}
			}
			// After a successful save, logs in again and reloads userInfo, userLocation and
			// userAmount from DBOperation. The login result is not kept, so the handler still sees
			// the editInfo state.
			if (data.getState() == 1) {
				RequestUrl.login(this, userInfo.getUserAccount(),
						userInfo.getPwd(), 1);
				userInfo = DBOperation.getUserInfo(this);
				 userLocation =  DBOperation.getUserLocation(this);
				 userAmount = DBOperation.getUserAmount(this);
			}
		} else if (currType == GetServiceInfo) {

			String[] values = { "isService", "1" };
			data = RequestUrl.common(this, RequestUrl.headServer,
					"masterdetail", values, 0);
			// Unlike the save path, this retry also requires a failed state, and it logs in with
			// the user's stored flag instead of 1.
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")){
				data=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
				if(data.getState()==1){
					data=RequestUrl.common(this,RequestUrl.headServer,"masterdetail",values,0);
				}
			}
		}
		handler.sendEmptyMessage(data.getState());
	}

	private void save() {
		// Reads the sex from the displayed text, so the request sends the word shown in the form,
		// not the index.
		username = input_userName.getText().toString();
		address = input_address.getText().toString();
		usersex = input_sex.getText().toString();

		// Checks run in order (address, then service city, then name), and only the first missing
		// value is reported.
		if (StringUnit.isEmpty(address)) {
			showText("请选择您的地址！", false);
		} else if (MyApplication.serviceCityID <= 0) {
			showText("请选择服务城市！", false);
		} else if (StringUnit.isEmpty(username)) {
			showText("请填写您的姓名！", false);
		} else {
			currType = SaveInfo;
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = new Intent();
		switch (requestCode) {
		case 10:
			// MapActivity reports success with result code 1, not RESULT_OK. Missing coordinates
			// default to 0 and become "0.0".
			if (resultCode == 1) {
				String pickedAddress = data.getStringExtra("address");
				if (!address.equals(pickedAddress)) {
					saveed = false;
				}
				address = pickedAddress;
				input_address.setText(address);
				lat = data.getDoubleExtra("lat", 0) + "";
				lng = data.getDoubleExtra("lng", 0) + "";
				// Copies the global city id into both cityID and MyApplication.userCityID.
				cityID = MyApplication.cityID;
				MyApplication.userCityID = cityID;
			}
			break;
		case 12:
			if (resultCode == 1) {
				data.getStringExtra("value");
			}
			break;
		default:
			break;
		}
	}

}

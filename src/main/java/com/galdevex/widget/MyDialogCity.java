/*
 * Shows a dialog with three linked wheels for choosing a province, a city in that province and a
 * county in that city, then reports the chosen names and ids to a MyCityClickListener. The
 * constructors only store the province tree and options. The wheels are filled in onCreate through
 * setView, which can preselect a province and city from a dot-separated default. Wheel-changed
 * listeners rebuild the dependent wheels and their backing lists, while scroll-finished listeners
 * record the selected positions that OK reads back.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.bean.City;
import com.galdevex.bean.County;
import com.galdevex.bean.Province;
import com.galdevex.imp.MyCityClickListener;
import com.galdevex.ui.R;
import com.galdevex.wheel.widget.ArrayWheelAdapter;
import com.galdevex.wheel.widget.OnWheelChangedListener;
import com.galdevex.wheel.widget.OnWheelScrollListener;
import com.galdevex.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MyDialogCity  extends Dialog  implements   View.OnClickListener {
	private   Context context;
	private WheelView whvState;
 private WheelView whvCity;
	private WheelView whvArea;
	private TextView okBtn, cancelBtn;
	private List<Province> provinces;
	private List<City> cityList;
	private List<County> countyList;
	private String[] strStates;
	private String[] citys;
	private String[] countys;
	private MyCityClickListener myCityClickListener;
	private String provinceName, cityName, countyName;
	/**
	 * Result values filled on OK; the ints default to 0 and the Strings to null until a matching
	 * list is non-empty.
	 */
	private int provinceId, cityId, countyId;
	/**
	 * listType 2 hides the county wheel and keeps countyList null, so OK reports no county.
	 */
	private int listType = 0;
	private String defName = "";
	/**
	 * Parts of defName split at each dot; index 0 names the province and index 1 the city to
	 * preselect, and later parts are not read.
	 */
	private String[] Names;
	/**
	 * Positions read on OK from provinces, cityList and countyList; each changes when scrolling on
	 * its wheel finishes, and the city and county ones are reset to 0 when a parent wheel changes.
	 */
	private int provinceIndex, cityIndex, countyIndex;
	//是否显示全国 1:是 0:否
	private int type = 0;
	public MyDialogCity(Context context, ArrayList<Province> provinces, MyCityClickListener myCityClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.myCityClickListener = myCityClickListener;
		this.provinces = provinces ;
		this.setCanceledOnTouchOutside(false);
	}
	public MyDialogCity(Context context, ArrayList<Province> provinces, MyCityClickListener myCityClickListener,int listType,String defName) {
		super(context, R.style.mydialog);
		this.context = context;
		this.myCityClickListener = myCityClickListener;
		this.provinces = provinces ;
		this.listType = listType;
		this.defName = defName;
		// split takes a regex, so the dot is escaped to match it literally; for example "A.B.C"
		// gives {"A","B","C"}, while "A" gives {"A"}, which preselects only the province.
		Names = defName.split("\\.");
		this.setCanceledOnTouchOutside(false);
	}
	public MyDialogCity(Context context, ArrayList<Province> provinces, MyCityClickListener myCityClickListener,int listType,String defName,int type) {
		super(context, R.style.mydialog);
		this.context = context;
		this.myCityClickListener = myCityClickListener;
		this.provinces = provinces ;
		this.listType = listType;
		this.defName = defName;
		Names = defName.split("\\.");
		// type 1 relabels the cancel button in setView, but pressing it still calls OnCityCancel.
		this.type = type;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_layout);
		if(provinces == null){
			dismiss();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		setView();
	}
	private void setView(){
		whvState = (WheelView) findViewById(R.id.dialog_city_state);
		whvCity = (WheelView) findViewById(R.id.dialog_city_acity);
		whvArea = (WheelView) findViewById(R.id.dialog_city_area);
		okBtn = (TextView) findViewById(R.id.dialog_city_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_city_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		if(type == 1){
			cancelBtn.setText("全国");
		}
		if(listType == 2){
			whvArea.setVisibility(View.GONE);
		}
		if(provinces == null  || provinces.size()<=0){
			dismiss();
		}else{
			strStates = new String[provinces.size()];
			String selected1 = "" ;
			//初始化列表
			if(Names != null && Names.length>0){
				selected1 = Names[0];
			}else {
				selected1 = "";
			}
			// If province names repeat, the last one equal to Names[0] wins; -1 means no match,
			// and the first province is then shown.
			int selectd = -1;
			for (int i = 0; i < provinces.size(); i++) {
				String name = provinces.get(i).getName();
				strStates[i] = name;

				if(name.equals(selected1)){
					selectd = i;
				}
			}
			if(selectd == -1){
				if(strStates.length<2){
					provinceIndex = 0;
				}else{
					provinceIndex = 0;
				}

			}else{
				provinceIndex = selectd;
			}
			whvState.setAdapter(new ArrayWheelAdapter(context,strStates));
			whvState.setCurrentItem(provinceIndex);

			//初始化城市
			cityList =  provinces.get(provinceIndex).getCitys();
			if(cityList != null && cityList.size()>0){
				citys = new String[cityList.size()];
				String selected2 = "";
				if(Names != null && Names.length>1){
					selected2 = Names[1];
				}else{
					selected2 = "";
				}
				// The first city is used unless Names[1] matches, and the last match wins; the
				// county wheel is never preselected from Names and starts at index 0.
				int city = 0;
				for (int i = 0; i < cityList.size(); i++) {
					String name = cityList.get(i).getName();
					citys[i] = name;
					if(name.equals(selected2)){
						city = i;
					}
				}
				cityIndex = city;
				whvCity.setAdapter(new ArrayWheelAdapter(context,citys));
				whvCity.setCurrentItem(cityIndex);
				//初始化区县
				if(listType == 2 ){
					countyList = null;
				}else{
					countyList = cityList.get(cityIndex).getCountys();
				}
			}
			
			if(countyList != null && countyList.size()>0){
				countys = new String[countyList.size()];
				for (int i = 0; i < countyList.size(); i++) {
					countys[i] = countyList.get(i).getName();
				}
				if(countyList.size()>0){
					if(countys.length<2){
						countyIndex = 0;
					}else{
						countyIndex = 0;
					}
					whvArea.setAdapter(new ArrayWheelAdapter(context,countys));
					whvArea.setCurrentItem(countyIndex);
				}else{
					whvArea.setAdapter(null);
				}
			}
			// provinceIndex is updated only when scrolling ends, not in onChanged below, so OK
			// uses the position the wheel settled on.
			whvState.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {}
				public void onScrollingFinished(WheelView wheel) {
					provinceIndex = wheel.getCurrentItem();
				}
			});
			// Runs as the province wheel moves: rebuilds the city list and names for the new
			// province, resets the city to the first entry, then rebuilds the counties for that
			// city, so no selection from the previous province carries over.
			whvState.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					cityList = provinces.get(newValue).getCitys();
					if(cityList != null && cityList.size()>0){
						citys = new String[cityList.size()];
						for (int i = 0; i < cityList.size(); i++) {
							citys[i] = cityList.get(i).getName();
						}
						if(citys.length<2){
							cityIndex = 0;
						}else{
							cityIndex = 0;
						}
						
						whvCity.setAdapter(new ArrayWheelAdapter(context,citys));
						whvCity.setCurrentItem(cityIndex);
						
						//初始化区县
						countyList = listType == 2 ? null : cityList.get(cityIndex).getCountys();
						if(countyList != null && countyList.size()>0){
							
							countys = new String[countyList.size()];
							for (int i = 0; i < countyList.size(); i++) {
								countys[i] = countyList.get(i).getName();
							}
							if(countys.length<2){
								countyIndex = 0;
							}else{
								countyIndex = 0;
							}
							
							whvArea.setAdapter(new ArrayWheelAdapter(context,countys));
							whvArea.setCurrentItem(countyIndex);
						}else{
							whvArea.setAdapter(null);
						}
					}else{
						// A province without cities clears both wheels and the old county list.
						countyList = null;
						whvCity.setAdapter(null);
						whvArea.setAdapter(null);
					}
				}
			});
			whvCity.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {}
				public void onScrollingFinished(WheelView wheel) {
					cityIndex = wheel.getCurrentItem();
				}
			});
			// cityList here is the list of the province now shown, as replaced in the province
			// onChanged, so newValue indexes into it.
			whvCity.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					countyList = listType == 2 ? null : cityList.get(newValue).getCountys();
					if(countyList != null && countyList.size()>0){
						countys = new String[countyList.size()];
						for (int i = 0; i < countyList.size(); i++) {
							countys[i] = countyList.get(i).getName();
						}
						if(countys.length<2){
							countyIndex = 0;
						}else{
							countyIndex = 0;
						}
						
						if(countyList.size()>0){
							whvArea.setAdapter(new ArrayWheelAdapter(context,countys));
							whvArea.setCurrentItem(countyIndex);
						}else{
							whvArea.setAdapter(null);
						}
					}else{
						whvArea.setAdapter(null);
					}
				}
			});
			// The county wheel has no change listener; countyIndex follows only finished scrolls
			// and is reset to 0 whenever a parent wheel rebuilds the counties.
			whvArea.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {}
				public void onScrollingFinished(WheelView wheel) {
					countyIndex = wheel.getCurrentItem();
				}
			});

		}
	}
	/**
	 * OK reads each list at its stored position; for example, after settling on province 2 and
	 * then city 1, provinces.get(2) and cityList.get(1) supply the names and ids.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_city_ok:
			if(provinces != null && provinces.size()>0)
			{
				provinceName = provinces.get(provinceIndex).getName();
				provinceId = provinces.get(provinceIndex).getId();
			}

			if(cityList != null && cityList.size()>0)
			{
				cityName = cityList.get(cityIndex).getName();
				cityId = cityList.get(cityIndex).getId();
			}

			if(countyList != null && countyList.size()>0)
			{
				countyName = countyList.get(countyIndex).getName();
				countyId = countyList.get(countyIndex).getId();
			}
			// Values whose list was null or empty are not reset here, so they keep those from an
			// earlier OK, or null and 0 on the first one; with listType 2, countyName stays null
			// and countyId stays 0.
			myCityClickListener.OnCityClick(provinceName, cityName, countyName, provinceId, cityId, countyId);
			dismiss();
			break;
		case R.id.dialog_city_cancel:
			myCityClickListener.OnCityCancel();
			dismiss();
			break;

		default:
			break;
		}
		
	}
	
	
}

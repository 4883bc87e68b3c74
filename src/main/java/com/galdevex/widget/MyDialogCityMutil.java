/*
 * Lets the user pick a start and an end location by opening a MyDialogCity for each, then reports
 * the two county ids to a MyCityClickMutilListener. Tapping the start or end text launches a new
 * three-wheel picker. That picker's OK callback stores the county id and writes the chosen path
 * into the text. OK passes startId and endId on, while cancel or a touch outside dismisses the
 * dialog without a callback.
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.bean.Province;
import com.galdevex.imp.MyCityClickListener;
import com.galdevex.imp.MyCityClickMutilListener;
import com.galdevex.ui.R;
import com.galdevex.unit.StringUnit;

import java.util.ArrayList;

public class MyDialogCityMutil extends Dialog implements   View.OnClickListener {

	private   Context context;
	private TextView okBtn, cancelBtn,startTxt,endTxt;
	private ArrayList<Province> provinces;
	private MyCityClickMutilListener onMyClickListener;
	/**
	 * Each id stays 0 until its picker reports, and a picker with no county list reports 0.
	 */
	private int startId,endId ;
	public MyDialogCityMutil(Context context, ArrayList<Province> provinces,
			                 MyCityClickMutilListener onMyClickListener) {
		super(context, R.style.mydialog);
		this.context = context;
		this.provinces = provinces;
		this.onMyClickListener = onMyClickListener;
		this.setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_multi);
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

	public void setView(){
	    startTxt = (TextView) findViewById(R.id.dialog_city_multi_start);
		endTxt = (TextView) findViewById(R.id.dialog_city_multi_end);
		okBtn = (TextView) findViewById(R.id.dialog_city_multi_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_city_multi_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		startTxt.setOnClickListener(this);
		endTxt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_city_multi_start:
			// A new picker is built on every tap with the three-argument constructor, so no
			// default path is given and nothing from an earlier pick is preselected.
			MyDialogCity dialog_city = new MyDialogCity(context, provinces, new MyCityClickListener() {
				
				@Override
				public void OnCityClick(String provinceName, String cityName,
						String centerName, int provinceId, int cityId,
						int centerID) {
					
					// The id is stored before the name check, so it updates even when the text is
					// left unchanged; the text shows "province.city" or "province.city.county",
					// depending on whether a county name came back.
					startId = centerID;
					if(!StringUnit.isEmpty(provinceName) && !StringUnit.isEmpty(cityName) ){
						if(StringUnit.isEmpty(centerName)){
							startTxt.setText(provinceName + "." + cityName);
						}else{
							startTxt.setText(provinceName + "." + cityName + "." + centerName);
						}
					}
					
				}
				
				@Override
				public void OnCityCancel() {
					
				}
			});
			dialog_city.show();
			break;
		case R.id.dialog_city_multi_end:
			MyDialogCity dialog_city_end = new MyDialogCity(context, provinces, new MyCityClickListener() {
				
				@Override
				public void OnCityClick(String provinceName, String cityName,
						String centerName, int provinceId, int cityId,
						int centerID) {
					// Same handling as the start picker, but writing endId and endTxt.
					endId = centerID;
					if(!StringUnit.isEmpty(provinceName) && !StringUnit.isEmpty(cityName) ){

						if(StringUnit.isEmpty(centerName)){
							endTxt.setText(provinceName + "." + cityName);
						}else{
							endTxt.setText(provinceName + "." + cityName + "." + centerName);
						}
					}
				}
				
				@Override
				public void OnCityCancel() {
					
				}
			});
			dialog_city_end.show();
			break;
		case R.id.dialog_city_multi_cancel:
			dismiss();
			break;
		case R.id.dialog_city_multi_ok:
			// Sends whatever ids are stored, including 0 for a side never picked.
			onMyClickListener.OnCityClick(startId, endId);
			dismiss();
			break;
		default:
			break;
		}
	}
}

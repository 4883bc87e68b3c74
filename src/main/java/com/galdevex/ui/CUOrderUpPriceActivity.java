/*
 * Lets the user propose a price change on an order by picking an expense type, entering an amount
 * and a reason, and submitting. Expense types are fetched for the order's class when the screen
 * opens, and again on tap while none are loaded. Submission posts type updatePrice through
 * MasterSetOrderStatus. Both requests run through run, chosen by currType, and handler turns the
 * returned state into an error message, a filled classList, or a success message followed by
 * closing.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUOrderUpPriceActivity  extends BaseActivity{
	private Button sendBtn;
	private TextView title;
	private static final int GetClass = 0;
	private static final int SaveInfo = 1;
    private DataInfo dataInfo;
    private int currType = GetClass;
    private EditText input_price;
    private EditText input_detail;
    private TextView input_class;
    private OrderModel orderInfo;
    private String detail;
    private String price;
    private String className;
    /**
     * Null until handler parses at least one expense type; it supplies the choices in the type
     * dialog.
     */
    private String [] classList;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_upprice_layout);
		setView();
	}
	
	private void setView(){
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		title.setText("协商改价");
		sendBtn.setVisibility(View.GONE);
		orderInfo=(OrderModel) this.getIntent().getSerializableExtra("OrderSingleInfo");
		if(orderInfo==null){
			finish();
		}
		input_detail=(EditText) findViewById(R.id.input_detail);
		input_price=(EditText) findViewById(R.id.input_price);
		input_class=(TextView) findViewById(R.id.input_class);
		// Fetches the expense types on open; loadData gets 0 instead of a progress-text resource.
		if(classList==null||classList.length<=0){
			currType = GetClass;
			loadData(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.feedback_submit://发送
			price=input_price.getText().toString();
			className=input_class.getText().toString();
			detail=input_detail.getText().toString();
			// Checks run in order (type, then amount present, then numeric, then reason), and only
			// the first failure is shown.
			if(StringUnit.isEmpty(className)){
				showText("费用类型没有选择！");
			}else{
				if(StringUnit.isEmpty(price)){
					showText("增减金额没有填写");
				}else if(!StringUnit.isNumeric(price)){
					showText("增减金额填写不正确");
				}else{
					if(StringUnit.isEmpty(detail)){
					   showText("增减原因没有填写");
				    }else{
				       currType = SaveInfo;
				       loadData(R.string.progress_submiting);
					}
				}
			}
			break;
		case R.id.input_class_layout://费用类型
			// If the first fetch produced nothing, a tap fetches again instead of opening an empty
			// dialog.
			if(classList==null||classList.length<=0){
				currType = GetClass;
				loadData(0);
			}else{
		    	new MyDialogSelect(this, "费用类型", classList, new OnMyItemClickListener() {
				@Override
	            public void onMyItemClick(int id) {
					 input_class.setText(classList[id]);
					 // The chosen name also prefills the reason field, which the user can then
					 // edit.
					 input_detail.setText(classList[id]);
				 }
				}).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void run() {
		if(currType ==GetClass){
			  String []values={"orderclassid",orderInfo.getClassID()+""};
			  dataInfo=RequestUrl.common(this, RequestUrl.headServer,"orderclasslist",values,0);
			  // This branch re-logs in whenever the message contains 超时, whatever the state, and
			  // passes flag 1 to login; it then retries the fetch once.
			  if(!StringUnit.isEmpty(dataInfo.getMessage())&&dataInfo.getMessage().contains("超时")){
				  dataInfo=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),1);
				  if(dataInfo.getState()==1){
					  dataInfo= RequestUrl.common(this, RequestUrl.headServer,"orderclasslist",values,0);
				  }
			  }
		}else if(currType ==SaveInfo){
			  // Alternating key/value pairs; amount is the raw text that passed
			  // StringUnit.isNumeric.
			  String []values={"id",orderInfo.getOrderID()+"","type","updatePrice","aid",orderInfo.getId()+"","data", detail,"className",className,"amount",price};
		      dataInfo=RequestUrl.common(this, RequestUrl.headHssOrder,"MasterSetOrderStatus",values,0);
		      if(dataInfo.getState()==0&&!StringUnit.isEmpty(dataInfo.getMessage())&&dataInfo.getMessage().contains("超时")){
			    	dataInfo=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
			    	if(dataInfo.getState()==1){
				       dataInfo=RequestUrl.common(this, RequestUrl.headHssOrder,"MasterSetOrderStatus",values,0);
				    }
			  }
		}
        handler.sendEmptyMessage(dataInfo.getState());
	}
	  
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(loading!=null){
				loading.dismiss();
			}
			if(msg.what ==0){
				showText(dataInfo.getMessage());
			}else{
				if(currType ==SaveInfo){
				  showText(dataInfo.getMessage());
				  finish();
				}else if(currType ==GetClass){
					ArrayList<classNameMode> modeList=new ArrayList<classNameMode>();
					classNameMode _mode=null;
					// The data is read as a JSON array, and each object is copied into a
					// classNameMode by JsonData.convertJsonToModel.
					String result = dataInfo.getData();
					if (!StringUnit.isNullOrEmpty(result)) {
						try {
							JSONArray jsonArray = new JSONArray(result);
							for (int j = 0; j < jsonArray.length(); j++) {
								_mode = new classNameMode();
								JSONObject json = jsonArray.getJSONObject(j);
							    JsonData.convertJsonToModel(_mode, json);
								modeList.add(_mode);
							}
						} catch (JSONException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// classList is replaced only when at least one entry parsed, so an empty reply
					// keeps any earlier list.
					if(modeList.size()>0){
						classList=new String[modeList.size()];
						for(int i=0;i<modeList.size();i++){
							classList[i]=modeList.get(i).getClassCName(); 
						}
					}
				}
			}
		}
	};
	
	/**
	 * Target that JsonData.convertJsonToModel fills; only classCName is read here, to build
	 * classList.
	 */
	private class classNameMode{
		private int id;
		private String classCName;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getClassCName() {
			return classCName;
		}
		public void setClassCName(String classCName) {
			this.classCName = classCName;
		}
	}
}

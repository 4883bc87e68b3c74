/*
 * Runs the real-name verification screen: the user enters a name and ID number, adds at least two
 * photos, and submits them to the server. Each photo comes from the camera or a content picker and
 * passes through RotaPictureActivity before it joins the lists behind the horizontal grid. Network
 * work runs in run() on a worker thread. currType chooses which request run() sends, and the
 * result is stored in data. The handler then reads currType again on the main thread to decide
 * what a success means, so currType must be set before each loadData call.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.R;
import com.galdevex.adapter.LoadGridViewAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.UserTrueNameInfo;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImagesHandler;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.BitmapManager;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.NetWork;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CUAuthenticationActivity extends BaseActivity{
	private TextView titleTxt;	//标题栏
	private ImageButton backBtn;	//返回
	private Button sureBtn;			//示例照片
	private LinearLayout img_layout;	//上传照片和示例照片父layout
	private ImageView up_file_layout;	//上传照片
	private Button input_save_btn;		//保存
	private EditText input_userName;	//真实姓名
	private EditText input_userCode;	//身份证号
	private TextView input_info;	//状态信息
	private BitmapManager bmpManager;	//图片操作
	private String imgPath;		//图片路径
	private File pictureFile;	//以拍照方式获取的图片文件
	private File newFile;		//处理后的图片文件
	private String fileName;	//图片名字
	private DataInfo data = new DataInfo();
	private String userName, userCode, userUrls;
	/**
	 * Holds SaveMaster, getUserAuth or CardInfo; run() and the handler both branch on it, and a
	 * successful save moves it to getUserAuth.
	 */
	private int currType = 0;	//请求类型
	private int authID = 0;
	private int authcID = 0;
	
	/**
	 * The 100 defaults only hold until setView replaces them with the size of the setphoto
	 * drawable, which then sizes the example image and every grid cell.
	 */
	private int height = 100;
	private int width = 100;
	
	private GridView gridView;
	private LoadGridViewAdapter adapter;
	/**
	 * Only assigned here, so every grid tap opens the edit dialog.
	 */
	private int canUP = 1;
	
	/**
	 * The newly picked files that are uploaded on save; server images loaded by CardInfo have no
	 * entry here.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();	//图片文件集合
	/**
	 * Full paths of every shown photo, in grid order; positions must stay aligned with
	 * smallurlList so a tap's position removes the same photo from both.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();	//图片路径集合
	private ArrayList<String> smallurlList = new ArrayList<String>();	//图片小路径集合
	/**
	 * Scratch list given to the adapter with flag 0; onActivityResult clears it so that only the
	 * new photo is passed.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();	//图片小路径集合
	/**
	 * Stays 0 until the post-save login succeeds and it becomes RESULT_OK; the back button returns
	 * it as the result.
	 */
	private int isResult=0;
	
	private final static int SaveMaster = 0;
	private final static int getUserAuth = 1;
	private final static int CardInfo = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_authentication_master_layout);
		setView();
		initviewPager();
		setGridView();
		loadView();
	}
	
	//初始化视图
	private void setView(){
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		sureBtn = (Button)findViewById(R.id.top_layout_sure);
		titleTxt = (TextView)findViewById(R.id.top_layout_title);
		titleTxt.setText("认证");
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		sureBtn.setText("示例照片");
		sureBtn.setBackgroundResource(0);
		
		// Decoded only to read its width and height.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.setphoto);
		height = bmp.getHeight();
		width = bmp.getWidth();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading),mScreenWidth,mScreenHeight);
		up_file_layout = (ImageView)findViewById(R.id.up_file_layout);	//上传照片
		
		ImageView eg_layout = (ImageView)findViewById(R.id.eg_layout);	//示例照片
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		eg_layout.setLayoutParams(layoutParams);
	}
	
	private void initviewPager() {
		input_info = (TextView)findViewById(R.id.input_info);
		input_userName = (EditText)findViewById(R.id.input_userName);
		input_userCode = (EditText)findViewById(R.id.input_userCode);
		img_layout = (LinearLayout)findViewById(R.id.img_layout);
		input_save_btn = (Button)findViewById(R.id.input_save_btn);
		gridView = (GridView) findViewById(R.id.up_img_gridview);
	}
	
	private void loadView(){
		// Statuses 2 and 3 hide both save and upload, leaving the form read-only.
		if(userInfo.getStatus() == 3 || userInfo.getStatus() == 2){
			input_save_btn.setVisibility(View.GONE);	//不能保存,不能上传图片
			up_file_layout.setVisibility(View.GONE);
		}
		// Any status except 1 fetches the stored card info; currType is set first so run() sends
		// the cardinfo request.
		if(userInfo.getStatus() != 1){
			input_userName.setText(userInfo.getName());
			currType = CardInfo;
			loadData(0);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:	//返回
			setResult(isResult);
			this.finish();
			break;
		case R.id.top_layout_sure:	//示例照片
		case R.id.eg_layout:
			Intent intent = new Intent();
			intent.putExtra("drawable", R.drawable.auditphoto);
			intent.setClass(this, CUShowImage.class);
			startActivity(intent);
			break;
		case R.id.up_file_layout:	//上传照片
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		case R.id.input_save_btn:	//保存
			// currType is set before validation, so a rejected form still leaves SaveMaster in
			// place for the next attempt.
			currType = SaveMaster;
			if(MyApplication.LOGINTYPE){
				saveMaster();
			}else{
				CommonUnit.loginAccount(this);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Called on a worker thread. If a request fails with a message containing "超时", run() logs in
	 * again with the stored credentials and retries the request once. data.getState() becomes the
	 * message's what, and handler treats 0 as failure.
	 */
	public void run() {
		switch (currType) {
		case CardInfo:
			data = RequestUrl.common(this, "cardinfo", null);
			if (data.getState() == 0 && //不成功
					!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {	//重新登录
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
				if (data.getState() == 1) {	// 登录成功后再请求
					data = RequestUrl.common(this, "cardinfo", null);
				}
			}
			break;
		case SaveMaster:
			// In the failure branch the trailing login result is discarded, so the handler still
			// sees the upload's failure. In the success branch the second login replaces data, so
			// the handler sees that login's state rather than the upload's.
			data = RequestUrl.identity(this, userCode,userName,fileList);	//保存
			if (data.getState() == 0) {		//再次请求
				if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
					data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {	
						data = RequestUrl.identity(this, userCode,userName,fileList);
					}
				}
				RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
			}else{
                RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);

            }
			break;
		case getUserAuth:
			// Refreshes the session with flag 1; success here makes the handler finish with
			// RESULT_OK.
			data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
			break;
		}
		handler.sendEmptyMessage(data.getState());
	}
	
	
	//刷新
	private void refresh(){
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			Thread thread = new Thread(this);
			thread.start();
		} else {
			showText(R.string.open_net);
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views. On success
	 * after a save, it switches currType to getUserAuth and calls loadData again, so a second
	 * success ends the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			//失败
			if (msg.what == 0) {
				showText(data.getMessage(), false);
			} else {	//成功
				//保存
				if (currType == SaveMaster) {
					currType= getUserAuth;
					showText("提交成功！请耐心等待管理员审核");
					loadData(0);
				} else if (currType == CardInfo) {
					try {
						UserTrueNameInfo model = new UserTrueNameInfo();
						JSONObject json = new JSONObject(data.getData());
						JsonData.convertJsonToModel(model, json);
						input_userName.setText(model.getTrueName());	
						String info = model.getIdCard();
						if(!StringUnit.isNullOrEmpty(info)){
							// Masking keeps the first 6 and last 3 characters and inserts nine
							// asterisks; e.g. an 18-character "110101199001011234" becomes
							// "110101*********234".
							if(model.getStatus()==3 && info.length()>=15){
								String tmp = info.substring(0,6);
								tmp += "*********";
								tmp += info.substring(info.length()-3);
								info = tmp;
							}
							input_userCode.setText(info);
						}
						if(model.getStatus() == 2){
							input_info.setText("您的实名信息正在审核中，请耐心等待！");
							input_info.setTextColor(getResources().getColor(R.color.red_make));
						}else if(model.getStatus() == 4){
							info = model.getInfo();
							if(StringUnit.isNullOrEmpty(info)){
								info = "实名认证失败！请重新认证";
							}
							input_info.setText(info);
							input_info.setTextColor(getResources().getColor(R.color.red_make));
						}
						// Front and back are merged into one comma-separated string and split.
						// Each path goes to urlList and its small version to both small lists, so
						// grid positions match urlList indexes.
						String[] images = ImagesHandler.GetOrderShowImages(model.getIdCardFront(), model.getIdCardBack()).split(",");
						for (String img : images) {
							urlList.add(img);
							smallurlList.add(StringUnit.getSmallImgUrl(img));	//加载图片地址
							
							smallurlList1.add(StringUnit.getSmallImgUrl(img));
						}
						if(smallurlList1.size()>0){
							adapter.addNeedsInfoList(smallurlList1, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					isResult = RESULT_OK;
					setResult(isResult);
					finish();
				}
			}
		};
	};
	
	public void setGridView() {
		// A fixed 999 width with height × 10 columns keeps every photo in one horizontal row; for
		// height 100 that is 1000 columns of width 100.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height); // 设置列表项宽
		gridView.setNumColumns(height * 10); // 设置列数量, 10倍高度尽量大
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight, height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList,0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}
	
	/* 点击事件 */
	private class GridViewClickListener implements AdapterView.OnItemClickListener { // GridView点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (canUP == 1) {
				//进入图片编辑
				new MyDialogSelect(CUAuthenticationActivity.this, getString(R.string.edit_pics), getResources().getStringArray(R.array.edit_picture), new OnMyItemClickListener() {	//编辑图片
					public void onMyItemClick(int which) {
						if (which == 0) {
							Intent intent = new Intent();
							intent.putStringArrayListExtra("urlList", urlList);
							intent.putExtra("index", position);
							intent.setClass(CUAuthenticationActivity.this, PhotosActivity.class);
							startActivity(intent);
						} else {
							if(urlList.size()>position)
							fileList.remove(new File(urlList.remove(position))); // 删除, 新选的图片也不再上传
							if(smallurlList.size()>position)
							smallurlList.remove(position);
							// After a delete the whole smallurlList is passed with flag 1, unlike
							// appends, which pass only new entries with flag 0.
							adapter.addNeedsInfoList(smallurlList,1);
						}
					}
				}).show();
			}
		}
	}
	
	// 选择照片
	private void upPicture() {
		// Option 0 asks the camera to write to a fresh temp file (request 1); option 1 opens a
		// content picker (request 2). Both results continue in onActivityResult.
		final String[] sources = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(CUAuthenticationActivity.this, getString(R.string.up_images),sources, new OnMyItemClickListener() {
			public void onMyItemClick(int id) {
				switch (id) {
				case 0:
					try {
						fileName = StringUnit.getTempFileName();
						pictureFile = FileUnit.getImgFilePath(CUAuthenticationActivity.this, fileName);
						if (pictureFile != null) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
						} else {
							showText(R.string.sdcard_error, false);
						}
					} catch (Exception e) {
						showText("没有相机权限或其它系统错误！", false);
					}
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
					break;
				}
			}
		}).show();
	}
	
	//保存实名信息
	private void saveMaster() {
		userName = input_userName.getText().toString();
		userCode = input_userCode.getText().toString();
		//准备上传的图片地址
		if(urlList!=null && urlList.size()!=0){
			StringBuffer strB = new StringBuffer();
			for (int i = 0; i < urlList.size(); i++) {
				strB.append(urlList.get(i)).append(",");
			}
			userUrls = strB.toString();
			userUrls = userUrls.substring(0, userUrls.length()-1);
		}
		if(StringUnit.isEmpty(userName)){
			showText("真实姓名没有填写！", false);
		}else if(StringUnit.isEmpty(userCode)){
			showText("身份证号没有填写！", false);
		}else if(StringUnit.isEmpty(userUrls) || urlList.size() <= 1){
			showText("必须上传身份证的正面与手持身份证两张照片！", false);
		}else{
			// The ID format is checked only after every field is filled.
			if(!StringUnit.isIdCard(userCode)){
				showText("身份证号填写不正确！", false);
			}else{
				loadData(R.string.progress_submiting);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:		//拍照返回
			if (resultCode == RESULT_OK) {
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity :: " + " " + msg);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					// The edited copy is written beside the capture as "new_" plus the same temp
					// name, and newFile must stay set until request 3 returns.
					newFile = FileUnit.getImgFilePath(this, "new_"+ fileName);
					intent.setClass(this, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:		//选择图片后返回
			// Checks data instead of resultCode, because a cancelled pick returns no Intent.
			if (data != null) {
				Uri uri = data.getData();
				// 先尝试按非标准Uri（如文件选取器返回）取路径，取不到再按图库Uri解析
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (!StringUnit.isEmpty(filepath)) {
					imgPath = filepath;
				} else {
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				}
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_"+ fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);	//当前图片地址
				intent.putExtra("newPath", newFile.getPath());	//保存新图片地址
				intent.putExtra("type", 2);		
				startActivityForResult(intent, 3);
			}
			break;
		case 3:		//图片返回
			if (resultCode == RESULT_OK) {
				// Only a confirmed edit adds the photo, appending it to all three lists at the
				// same position; smallurlList1 is cleared first so the adapter gets just this one
				// path.
				fileList.add(newFile);
				urlList.add(newFile.getPath());	//更新图片地址
				smallurlList.add(newFile.getPath());
				
				smallurlList1.clear();
				smallurlList1.add(newFile.getPath());
				adapter.addNeedsInfoList(smallurlList1,0);
			}
			break;
		}
	}
}

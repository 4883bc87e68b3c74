/*
 * Collects a written problem report for one order, plus optional photos, uploads each photo as
 * soon as it is added, and then posts the report. The order comes from the intent extra
 * OrderSingleInfo. Photos come from the camera or a picker, pass through RotaPictureActivity into
 * newFile, and are uploaded under the folder name question. Full upload URLs pile up in urlList,
 * while small-image URLs feed the grid adapter. Both requests go through run, which picks its call
 * from currType and sends the resulting state to handler, where the outcome is applied.
 */
package com.galdevex.ui;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.adapter.LoadGridViewAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

public class CUOrderSubmitActivity  extends BaseActivity{
	
	private Button sendBtn;
	private TextView title;
	
	/**
	 * Values for currType; run and handler both branch on it, so it must be set before loadData so
	 * the matching request runs.
	 */
	private static final int UPIMG = 0;
	private static final int Save = 1;
    private DataInfo data = new DataInfo();
    private int currType = UPIMG;
    
    private File newFile;
    private String fileName;
    private File pictureFile;
    private String imgPath;
    /**
     * Full URLs of uploaded photos; this list is what save joins into the report and what the
     * photo viewer receives.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Thumbnail URLs kept at the same indexes as urlList, so one position removes the matching
     * pair from both lists.
     */
    private ArrayList<String> smallurlList = new ArrayList<String>();
    /**
     * Holds only the newest thumbnail, so that a finished upload hands the adapter a one-element
     * list.
     */
    private ArrayList<String> smallurlList1 = new ArrayList<String>();
    private LoadGridViewAdapter adapter;
    private GridView gridView;
    /**
     * Starts at 100 and is replaced in setView by the pixel height of the upload drawable;
     * setGridView uses it for the grid's height and column width.
     */
    private int height = 100;
    /**
     * When 1, tapping a photo offers view or delete; any other value opens the viewer directly.
     */
    private int canUP = 1;
    private EditText feedbackText;
    private String feedbackContent;
    private OrderModel orderInfo;
    private String productImages;
    private String productLogo;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuorder_submit_layout);
		setView();
		setGridView();
	}
	
	private void setView(){
		title = (TextView) findViewById(R.id.top_layout_title);
		sendBtn = (Button) findViewById(R.id.top_layout_sure);
		feedbackText=(EditText) findViewById(R.id.feedback_edit);
		title.setText("问题反馈");
		sendBtn.setVisibility(View.GONE);
		// Every request sends this order's ids, so the screen closes when the extra is absent.
		orderInfo=(OrderModel) this.getIntent().getSerializableExtra("OrderSingleInfo");
		if(orderInfo==null){
			finish();
		}
	    Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.upload);
	    height=bmp.getHeight();
	    
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		adapter = new LoadGridViewAdapter(this, mScreenWidth,mScreenHeight,height);
		gridView.setAdapter(adapter);
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.up_file_layout:
			currType = UPIMG;
			// Choosing a photo needs a logged-in session; otherwise the login flow starts instead.
			if(MyApplication.LOGINTYPE){
				upPicture();
			}else{
				  CommonUnit.loginAccount(this);
			}
			break;
		case R.id.feedback_submit://发送
			currType = Save;
			save();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void run() {
		if(currType ==UPIMG){
			data=  RequestUrl.upPicture(this,newFile,"question",true,0);
			// A failed state whose message contains 超时 (timeout) is treated as an expired session:
			// log in again with the stored account and retry the upload once. If that login does
			// not return state 1, the login result is what gets reported.
			if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")){
				data=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
				if(data.getState()==1){
					data=  RequestUrl.upPicture(this,newFile,"question",true,0);
				}
			}
		}else if(currType ==Save){
			// Alternating key/value pairs for MasterSetOrderStatus with type addlog; questionLogo
			// and questionImages stay null when no photo was uploaded.
			String []values={"id",orderInfo.getOrderID()+"","type","addlog","aid",orderInfo.getId()+"","data",feedbackContent,"questionLogo",productLogo,"questionImages",productImages};
		    data=RequestUrl.common(this, RequestUrl.headHssOrder,"MasterSetOrderStatus",values,0);
		    if(data.getState()==0&&!StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时")){
		    	data=RequestUrl.login(this,userInfo.getUserAccount(),userInfo.getPwd(),userInfo.getFlag());
				if(data.getState()==1){
					 data=RequestUrl.common(this, RequestUrl.headHssOrder,"MasterSetOrderStatus",values,0);
				}
		    }
		}
        // The state becomes the message code; handler treats 0 as failure and shows the server
        // message.
        handler.sendEmptyMessage(data.getState());
	}
	  
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(loading!=null){
				loading.dismiss();
			}
			if(msg.what ==0){
				showText(data.getMessage(),false);
			}else{
				if(currType ==UPIMG){
					urlList.add(data.getData());
					smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
					// Cleared first so the adapter gets only the just-uploaded thumbnail with mode
					// 0, whereas deletion passes the whole smallurlList with mode 1.
					smallurlList1.clear();
					smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
	                adapter.addNeedsInfoList(smallurlList1,0);
	            }else if(currType ==Save){
	            	// A saved report shows the server's reply and closes the screen.
	            	showText(data.getMessage());
	            	finish();
	            }
			}
		}
	};
	
    /**
     * Refuses an empty description, joins the photo URLs, converts the text with
     * StringUnit.ConvertToText and starts the save request.
     */
    private void save(){
		feedbackContent = feedbackText.getText().toString();
		if(StringUnit.isEmpty(feedbackContent)){
			showText("请填写详细的问题");
		}else{
			if(urlList!=null&&urlList.size()!=0){
			   StringBuffer buffer=new StringBuffer();
			   for(int i=0;i<urlList.size();i++){
				   buffer.append(urlList.get(i)).append(",");
				   // productLogo keeps its value once set, so it is the first URL in urlList
				   // unless an earlier save already filled it.
				   if(StringUnit.isEmpty(productLogo)){
					   productLogo=urlList.get(i);
				   }
			   }
			   productImages=buffer.toString();
			   // Drops the trailing comma: for urlList [a, b] the buffer holds "a,b," and
			   // productImages becomes "a,b".
			   productImages=productImages.substring(0, productImages.length()-1);
			}
			feedbackContent=StringUnit.ConvertToText(feedbackContent);
			loadData(R.string.progress_submiting);
		}
    }
    
	/**
	 * Option 0 captures with the camera into a new temp file (request 1); option 1 opens a JPEG
	 * picker (request 2). Both results reach onActivityResult.
	 */
	private void upPicture() {
		String[] areas = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_images), areas, new OnMyItemClickListener() {
			@SuppressLint("InlinedApi")
			@Override
            public void onMyItemClick(int id) {
                switch (id) {
                case 0:
                    fileName = StringUnit.getTempFileName();
                    pictureFile = FileUnit.getImgFilePath(CUOrderSubmitActivity.this, fileName);
                    // A null file means no storage location was available, so the camera is not
                    // started.
                    if(pictureFile==null){
						showText(R.string.sdcard_error,false);
					}else{
	                    Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                    imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
	                    startActivityForResult(imageCapture, 1);
					}
                    break;
                case 1:
                    Intent imageIntent = new Intent();                 
                    imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // isMaxKitKat selects ACTION_OPEN_DOCUMENT; otherwise the older
                    // ACTION_GET_CONTENT is used.
                    if(MyApplication.isMaxKitKat){
                    	 imageIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    }else{
                    	 imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                    }
                    imageIntent.setType("image/jpeg");
                    startActivityForResult(imageIntent, 2);
                    break;
                default:
                    break;
                }
            }
        }).show();
    }
	 /**
	  * Sizes the grid as one row of square cells as tall as the upload icon, with width fixed at
	  * 999. For height 100, columns are 100 wide and numColumns is 1000. The adapter is rebuilt
	  * over smallurlList.
	  */
	 public void setGridView() {  
	        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(999,height);  
	        gridView.setLayoutParams(params);
	        gridView.setStretchMode(GridView.NO_STRETCH);  
	        gridView.setColumnWidth(height);
	        gridView.setNumColumns(height*10);
	        gridView.setHorizontalSpacing(5);
	        gridView.setVerticalSpacing(1);
	        adapter = new LoadGridViewAdapter(this, mScreenWidth,mScreenHeight,height);
			gridView.setAdapter(adapter);
			adapter.addNeedsInfoList(smallurlList, 0);
			gridView.setOnItemClickListener(new GridViewClickListener());
	 }
   
	 /**
	  * The tap position indexes urlList and smallurlList alike, because both lists grow and shrink
	  * together.
	  */
	 private class GridViewClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long rowId) {
			 if(canUP==1){
            	 new MyDialogSelect(CUOrderSubmitActivity.this,
				 getString(R.string.edit_pics), getResources().getStringArray(R.array.edit_picture),
				 new OnMyItemClickListener() {
				 @Override
				 public void onMyItemClick(int id) {
					 if(id ==0){
	            		  Intent intent=new Intent();
						  intent.putStringArrayListExtra("urlList", urlList);
	                      intent.putExtra("index", position);
	                      intent.setClass(CUOrderSubmitActivity.this, PhotosActivity.class);
	                      startActivity(intent); 
	            	 }else{
	            		 // Removes the pair at the same index so URLs and thumbnails stay aligned,
	            		 // then refreshes the adapter with mode 1.
	            		 urlList.remove(position);
	            		 smallurlList.remove(position);
 	            		 adapter.addNeedsInfoList(smallurlList, 1);
	            	 }
				}
				}).show();
			 }else{
	          	  Intent picintent=new Intent();
	          	  picintent.putStringArrayListExtra("urlList", urlList);
	              picintent.putExtra("index", position);
	              picintent.setClass(CUOrderSubmitActivity.this, PhotosActivity.class);
	              startActivity(picintent); 
			 }
	    }
   }
   @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent=new Intent();
		switch(requestCode){
	        case 1://拍照
	        	if(resultCode == RESULT_OK){
		        	if (pictureFile == null){
						String msg="拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
						showText(msg,false);
						if(MyApplication.outLog){
						  	System.out.println("UserinfoActivity :: "+" "+msg);
						}
						Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
					}else{
					  // The rotated copy is written to new_ plus the capture's file name; run
					  // later uploads this same newFile.
					  newFile = FileUnit.getImgFilePath(this,"new_" + fileName);
					  intent.setClass(this,RotaPictureActivity.class);
					  intent.putExtra("path", pictureFile.getPath());
					  intent.putExtra("newPath",newFile.getPath());
					  intent.putExtra("type",2);
					  startActivityForResult(intent,3);
					}
	        	}
	        	break;
	        case 2:
	        	// The picker result is checked only for a non-null Intent, not for resultCode.
	        	if(data!=null){
	        	    Uri uri = data.getData();
	    			// Tries the non-standard URI form first and falls back to
	    			// FileUnit.getAbsoluteImagePath when that gives an empty path.
	    			String filepath=FileUnit.getAbsolutePathFromNoStandardUri(uri);
	    			if(StringUnit.isEmpty(filepath)){
	    			   imgPath = FileUnit.getAbsoluteImagePath(this, uri);
	    			}else{
	    			   imgPath =filepath;
	    			}
	    			fileName= StringUnit.getTempFileName();
		            newFile = FileUnit.getImgFilePath(this,"new_" + fileName);
		            if(newFile==null){
		            	showText(R.string.sdcard_error,false);
		            	break;
		            }
	  			    intent.setClass(this,RotaPictureActivity.class);
	  			    intent.putExtra("path",imgPath);
	  			    intent.putExtra("newPath",newFile.getPath());
	  			    intent.putExtra("type",2);
					startActivityForResult(intent,3);
	        	}
	        	break;
	        case 3:
	        	if(resultCode == RESULT_OK){
	        	   // currType is still UPIMG from the upload button, so run takes the upload
	        	   // branch.
	        	   loadData(R.string.progress_uppicture);  
	        	}
	        	break;
		}
	}
}

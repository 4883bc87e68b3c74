/*
 * Shows the logistics details of an order passed as the "model" extra and collects signed-for
 * photos before sending them to the server. A photo comes from the camera (request 1) or the
 * gallery (request 2), then goes through RotaPictureActivity (request 3), which writes it to
 * newFile. run() performs the network call chosen by currType, stores the reply in data and posts
 * its state to handler. handler then reads the same currType and data. On an upload it appends the
 * new URL to the parallel urlList/smallurlList. On a save it returns RESULT_OK and closes.
 */
package com.galdevex.ui;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageButton;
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

/**
 * 物流签收界面
 */
public class CUSubHubImgActivity extends BaseActivity {
    private TextView titleTxt, txt_info;
    private LinearLayout img_layout;
    private ImageButton backBtn;
    private Button sureBtn;
    private DataInfo data = new DataInfo();
    /**
     * currType is set in onClick before each request and read again by run and handler, so one
     * request's reply is handled by the branch that started it.
     */
    private int currType = Save; //0:上传  1：保存
    /**
     * height and width are replaced in setView by the size of the setphoto drawable. height then
     * sets the grid's row height and column width. canUP is not changed in this class, so taps on
     * the grid open the edit dialog.
     */
    private int height = 100, width = 100, canUP = 1; // 图片参数  canup是否可以编辑
    private final static int UPIMG = 0, Save = 1;
    private GridView gridView;
    private LoadGridViewAdapter adapter;
    /**
     * urlList holds the full server URLs that save joins. smallurlList holds their thumbnails at
     * the same indexes, so a deletion removes one position from both. smallurlList1 is a one-item
     * list used to hand only the newest thumbnail to the adapter.
     */
    private ArrayList<String> urlList = new ArrayList<String>(), smallurlList = new ArrayList<String>(), smallurlList1 = new ArrayList<String>();

    /**
     * pictureFile is the camera's output target. newFile receives the cropped image and is the
     * file that run uploads.
     */
    private File pictureFile, newFile;// 拍摄的图片，处理后的图片
    private String imgPath, userUrls, fileName;
    private int isResult = 0;
    private OrderModel orderInfo; // 订单信息
    /**
     * msg.what carries data.getState() from run: 0 is a failure that shows the server message, and
     * any other value is success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loading != null) loading.dismiss();
            if (msg.what == 0) {
                showText(data.getMessage(), false);
            } else {
                // Only the new thumbnail goes to the adapter, with the same flag 0 that
                // setGridView uses for its first list.
                if (currType == UPIMG) {
                    urlList.add(data.getData());
                    smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
                    smallurlList1.clear();
                    smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
                    adapter.addNeedsInfoList(smallurlList1, 0);
                } else if (currType == Save) {
                    showText(data.getMessage());
                    // RESULT_OK is set only here, so the caller sees success only after a save;
                    // every other exit returns 0 (RESULT_CANCELED).
                    isResult = RESULT_OK;
                    setResult(isResult);
                    finish();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu_subhubimg_layout);
        setView();
        // setView may already have called finish when "model" is missing. finish does not end
        // onCreate, so this return keeps initviewPager from reading a null orderInfo.
        if (orderInfo == null) {
            return;
        }
        initviewPager();
        setGridView();
    }

    private void setView() {
        orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
        if (orderInfo == null) {
            setResult(isResult);
            finish();
        }
        backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText("物流签收");
        backBtn.setOnClickListener(this);
        sureBtn.setBackgroundResource(0);
        sureBtn.setText("异常签收");
        sureBtn.setVisibility(View.VISIBLE);
        // The placeholder bitmap is decoded only to read its dimensions.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.setphoto);
        height = bmp.getHeight();
        width = bmp.getWidth();
    }

    /**
     * 展示物流信息
     */
    private void initviewPager() {
        txt_info = (TextView) findViewById(R.id.txt_info);
        img_layout = (LinearLayout) findViewById(R.id.img_layout);
        gridView = (GridView) findViewById(R.id.up_img_gridview);
        String name = "物流件数：" + orderInfo.getTranCount() + "件 " + orderInfo.getHubtitle() + "(" + orderInfo.getCompanyTel() + ")\n" + orderInfo.getAddress();
        // A hub ID of -1 means the hub details are not in their own fields and must be parsed from
        // getTranOther.
        if (orderInfo.getHubID() == -1) {
            name = "物流件数：" + orderInfo.getTranCount() + "件 ";
            //有可能是字符串
            String info = orderInfo.getTranOther();
            // Only text starting with "::" is parsed; any other tranOther adds nothing to the
            // display. Example: "::East Hub：555－No.1 Road" with a full-width colon and dash gives
            // the title "East Hub". The remainder "555－No.1 Road" splits into phone "555" and
            // address "No.1 Road", which display as "East Hub(555)" followed by the address on a
            // new line.
            if (info.startsWith("::")) {
                int index = info.indexOf("：");
                if (index != -1) {
                    String hubtitle = info.substring(2, index);
                    name += hubtitle;
                    info = info.substring(index + 1);
                }
                index = info.indexOf("－");
                if (index != -1) {
                    String hubtel = info.substring(0, index);
                    String address = info.substring(index + 1);
                    // When the part before the dash is empty, neither the phone nor the address is
                    // shown.
                    if (!StringUnit.isNullOrEmpty(hubtel))
                        name += "(" + hubtel + ")\n" + address;
                } else {
                    // With no dash, the rest is appended after a space once any "::" is stripped.
                    // For example, "::East Hub" without a colon becomes " East Hub".
                    if (!StringUnit.isNullOrEmpty(info)) {
                        info = info.replace("::", "");
                        if (!StringUnit.isNullOrEmpty(info))
                            name += " " + info;
                    }
                }
            }
            // The extra contact and distance lines are added only on the hub-less path.
            String otherInfo = "";
            if (!StringUnit.isNullOrEmpty(orderInfo.getOtherContact()))
                otherInfo += orderInfo.getOtherContact() + "\n";
            if (!StringUnit.isNullOrEmpty(orderInfo.getDistanceStr()))
                otherInfo += orderInfo.getDistanceStr();
            if (!StringUnit.isNullOrEmpty(otherInfo))
                name += "\n" + otherInfo;
        }
        txt_info.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                setResult(isResult);
                finish();
                break;
            // The top-bar button and submitquestion both open CUOrderSubmitActivity with the order
            // under "OrderSingleInfo".
            case R.id.top_layout_sure:
                Intent intent = new Intent(this, CUOrderSubmitActivity.class);
                intent.putExtra("OrderSingleInfo", orderInfo);
                startActivity(intent);
                break;
            case R.id.up_file_layout: // 上传照片
                currType = UPIMG;
                // When MyApplication.LOGINTYPE is false, the login flow starts instead. currType
                // keeps its new value.
                if (MyApplication.LOGINTYPE)
                    upPicture();
                else
                    CommonUnit.loginAccount(this);
                break;
            case R.id.input_save_btn: // 保存事件
                currType = Save;
                if (MyApplication.LOGINTYPE)
                    save();
                else
                    CommonUnit.loginAccount(this);
                break;
            case R.id.submitquestion: //提交异常
                intent = new Intent(this, CUOrderSubmitActivity.class);
                intent.putExtra("OrderSingleInfo", orderInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void run() {
        // Each branch retries once when the failure message contains "超时" (timeout). It logs in
        // again with the stored credentials and repeats the request only if the login returns
        // state 1.
        switch (currType) {
            case UPIMG: // 上传照片
                String[] values = {"act", "hub"};
                data = RequestUrl.upPhotos(this, newFile, values);
                if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                        && data.getMessage().contains("超时")) {
                    // If the re-login fails, data holds the login reply, so handler shows the
                    // login's message.
                    data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1)
                        data = RequestUrl.upPhotos(this, newFile, values);
                }
                break;
            case Save: // 保存事件
                // The order ID goes as "id" and getId() as "aid", with the comma-joined URLs from
                // save as "images".
                String[] saveValues = {"id", orderInfo.getOrderID() + "", "aid", orderInfo.getId() + "", "type", "uphubfile", "images", userUrls};
                data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", saveValues, 0);
                if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                        && data.getMessage().contains("超时")) {
                    data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1)
                        data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus", saveValues, 0);
                }
                break;
        }
        // handleMessage runs on the main thread, where handler was created, so the UI can be
        // updated there.
        handler.sendEmptyMessage(data.getState());
    }

    /**
     * 设置图片grid
     */
    public void setGridView() {
        // The grid is a fixed 999 px wide and one cell high, with square cells of side height. A
        // column count of height*10, for example 1000 for a 100 px placeholder, keeps the
        // thumbnails in a single row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
        gridView.setLayoutParams(params);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setColumnWidth(height);
        gridView.setNumColumns(height * 10);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(1);
        adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight, height);
        gridView.setAdapter(adapter);
        // smallurlList is still empty here, so the grid starts with no photos.
        adapter.addNeedsInfoList(smallurlList, 0);
        gridView.setOnItemClickListener(new GridViewClickListener());
    }

    /**
     * 上传任务
     */
    private void upPicture() {
        String[] areas = getResources().getStringArray(R.array.gravater);
        new MyDialogSelect(this, getString(R.string.up_images), areas,
                new OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int id) {
                        Intent intent;
                        switch (id) {
                            case 0:
                                // The camera needs a writable target file. If getImgFilePath
                                // returns null, a storage error is shown and the camera is not
                                // opened.
                                fileName = StringUnit.getTempFileName();
                                pictureFile = FileUnit.getImgFilePath(CUSubHubImgActivity.this, fileName);
                                if (pictureFile == null) {
                                    showText(R.string.sdcard_error, false);
                                    return;
                                }
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                                // Request codes 1, 2 and 3 are matched in onActivityResult.
                                startActivityForResult(intent, 1);
                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 保存操作
     */
    private void save() {
        StringBuffer buffer = new StringBuffer();
        // The URLs are joined with commas and the trailing comma is cut. For example, ["a","b"]
        // becomes "a,b," and then "a,b".
        if (urlList != null && urlList.size() != 0) {
            for (int i = 0; i < urlList.size(); i++) {
                buffer.append(urlList.get(i)).append(",");
            }
            userUrls = buffer.toString();
            userUrls = userUrls.substring(0, userUrls.length() - 1);
        }
        // The size check also matters because userUrls is not cleared, so it can still hold a join
        // from an earlier save after all photos are deleted.
        if (StringUnit.isEmpty(userUrls) || urlList.size() < 1) {
            showText("必须上传照片！", false);
            return;
        } else {
            loadData(R.string.progress_submiting);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg;
        Intent intent = new Intent();
        switch (requestCode) {
            case 1:// 照相机跳转
                if (resultCode == Activity.RESULT_OK) {
                    // The crop output is named "new_" plus the camera file name, so it does not
                    // overwrite the original shot.
                    if (pictureFile == null) {
                        msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
                        showText(msg, false);
                        if (MyApplication.outLog)
                            System.out.println("UserinfoActivity ::  " + msg);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
                    intent.setClass(CUSubHubImgActivity.this, RotaPictureActivity.class);
                    intent.putExtra("path", pictureFile.getPath());
                    intent.putExtra("newPath", newFile.getPath());
                    intent.putExtra("type", 2); // 1：剪切成方形图片 2：裁切成圆形图片  3：剪切成任意图片
                    startActivityForResult(intent, 3);
                }
                break;
            case 2: // 从相册选择
                // A gallery result does not check resultCode; a null intent, as on cancel, simply
                // returns.
                if (data == null) return;
                Uri uri = data.getData();
                // The non-standard URI resolution is tried first, and the content-resolver lookup
                // is used only when it yields an empty path.
                String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
                if (StringUnit.isEmpty(filepath))
                    imgPath = FileUnit.getAbsoluteImagePath(CUSubHubImgActivity.this, uri);
                else
                    imgPath = filepath;
                fileName = StringUnit.getTempFileName();
                newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
                intent.setClass(CUSubHubImgActivity.this, RotaPictureActivity.class);
                intent.putExtra("path", imgPath);
                intent.putExtra("newPath", newFile.getPath());
                intent.putExtra("type", 2); // 1：剪切成方形图片 2：裁切成圆形图片  3：剪切成任意图片
                startActivityForResult(intent, 3);
                break;
            case 3: // 裁剪图片回调
                if (resultCode == Activity.RESULT_OK) {
                    // currType was set to UPIMG when the upload dialog opened, so run takes the
                    // upload branch for this crop.
                    loadData(R.string.progress_uppicture);
                }
        }
    }

    /**
     * gridview 的监听类
     */
    private class GridViewClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long ids) {
            // In both branches the viewer receives the full-size urlList and the tapped position,
            // which index the same photo because the lists are parallel.
            if (canUP == 1) {
                new MyDialogSelect(CUSubHubImgActivity.this, getString(R.string.edit_pics), getResources().getStringArray(R.array.edit_picture), new OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int id) {
                        if (id == 0) {
                            // 查看大图
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("urlList", urlList);
                            intent.putExtra("index", position);
                            intent.setClass(CUSubHubImgActivity.this, PhotosActivity.class);
                            startActivity(intent);
                        } else {
                            // 删除操作
                            urlList.remove(position);
                            // Removing the same position from both lists keeps their indexes
                            // aligned. The adapter is then given the whole thumbnail list with
                            // flag 1 rather than a single item.
                            smallurlList.remove(position);
                            adapter.addNeedsInfoList(smallurlList, 1);
                        }
                    }
                }).show();
            } else {
                Intent picintent = new Intent();
                picintent.putStringArrayListExtra("urlList", urlList);
                picintent.putExtra("index", position);
                picintent.setClass(CUSubHubImgActivity.this, PhotosActivity.class);
                startActivity(picintent);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Like the back button, this returns isResult, which is 0 unless a save succeeded.
        setResult(isResult);
        super.onBackPressed();
    }
}

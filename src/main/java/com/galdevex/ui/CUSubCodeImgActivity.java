/*
 * Runs the service acceptance screen for one order passed in the "model" extra: the technician
 * enters the customer's confirmation code, attaches at least two photos and submits. Every network
 * action first sets currType and then calls loadData. The overridden run performs the request
 * matching currType and posts the response state to the handler, which updates the UI for that
 * same currType. Photos come from the camera or the gallery, pass through RotaPictureActivity into
 * newFile, are uploaded, and their returned URLs are kept in index-aligned full and thumbnail
 * lists. The screen reports RESULT_OK only after a successful acceptance.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.R;
import com.galdevex.adapter.LoadGridViewAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.ConvertUnit;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 服务验收：填写客户验证码并上传照片
 */
public class CUSubCodeImgActivity extends BaseActivity {

    /**
     * Request kinds stored in currType. Both run and the handler branch on them, so currType must
     * be set before loadData is called.
     */
    private final static int UPIMG = 0;
    private final static int Save = 1;
    private final static int Resend = 2;
    private LinearLayout img_layout;
    private TextView cell_ctel, txt_info, txt_alert;
    private EditText input_code;
    /**
     * Holds the last server response. run replaces it and the handler reads its state, message and
     * data, so it is shared between the request and the UI update.
     */
    private DataInfo data = new DataInfo();
    /**
     * Defaults to Save, so a request started before any button sets a type is treated as a submit.
     */
    private int currType = Save;
    /**
     * gridview图片所在位置
     */
    private GridView gridView;
    private LoadGridViewAdapter adapter;
    /**
     * Overwritten in setView with the pixel size of the setphoto drawable; height then sizes both
     * the grid row and each square cell.
     */
    private int height = 100, width = 100;
    /**
     * Starts at 1 and is not changed in this class, so tapping a photo always opens the edit
     * dialog rather than the plain viewer branch.
     */
    private int canUP = 1;
    /**
     * Full URLs of uploaded photos, index-aligned with smallurlList. Adding to and removing from
     * both lists together keeps a grid position pointing at the same photo in each.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    private ArrayList<String> smallurlList = new ArrayList<String>();
    /**
     * Holds only the newest thumbnail, so a single upload can be handed to the adapter on its own.
     */
    private ArrayList<String> smallurlList1 = new ArrayList<String>();
    /**
     * Set by saveMaster and read by run when it builds the acceptance request.
     */
    private String userCode, userUrls;
    private ImageButton backBtn;
    private Button sureBtn;
    private TextView titleTxt;
    private String fileName, imgPath;
    /**
     * pictureFile receives the camera output; newFile is the rotated copy written by
     * RotaPictureActivity, and that copy is what gets uploaded.
     */
    private File pictureFile, newFile;
    private OrderModel orderInfo;
    /**
     * 0 equals RESULT_CANCELED. It becomes RESULT_OK after a successful acceptance.
     */
    private int isResult = 0;
    /**
     * Created with the activity on the main thread, so its handleMessage runs there and may touch
     * views. msg.what carries the response state; 0 means failure, and the server message is
     * shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (loading != null)
                loading.dismiss();
            if (msg.what == 0) {
                showText(data.getMessage(), false);
            } else {
                // On upload success the URL goes into both lists, and smallurlList1 passes only
                // the new thumbnail to the adapter with mode 0, the same mode used for the initial
                // load.
                if (currType == UPIMG) {
                    urlList.add(data.getData());
                    smallurlList.add(StringUnit.getSmallImgUrl(data.getData()));
                    smallurlList1.clear();
                    smallurlList1.add(StringUnit.getSmallImgUrl(data.getData()));
                    adapter.addNeedsInfoList(smallurlList1, 0);
                } else if (currType == Save) {
                    // RESULT_OK is kept in isResult so the back button and back key also report
                    // success once acceptance went through.
                    isResult = RESULT_OK;
                    setResult(RESULT_OK);
                    String msgTxt = "验收已成功，相关金额已转入您的余额！是否需要立即查看？";
                    // The server's data is shown as the credited amount only when it parses as a
                    // float; otherwise the generic success text is kept.
                    if (StringUnit.isFloatNum(data.getData())) {
                        msgTxt = "验收已成功，服务费用共" + ConvertUnit.toFloatString(data.getData())
                                + "元已转入您的余额！是否需要立即查看？";
                    }
                    MyDialogConfirm mydial = new MyDialogConfirm(CUSubCodeImgActivity.this, "提示",
                            msgTxt, new OnMyMultiClickListener() {
                                @Override
                                public void onMySureClick(Bundle tag) {
                                    Intent intent = new Intent(CUSubCodeImgActivity.this,
                                            CUAmountLogList.class);
                                    intent.putExtra("typeID", 0);
                                    // Request code 4 makes onActivityResult finish this screen
                                    // with RESULT_OK once the amount log returns.
                                    startActivityForResult(intent, 4);
                                }

                                @Override
                                public void onMyCancelClick() {
                                    finish();
                                }
                            });
                    mydial.show();
                } else if (currType == Resend) {
                    showText("已重向客户发送验证码信息！");
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu_subcodeimg_layout);
        setView();
        // setView has already called finish when no order was passed; returning here stops the
        // later setup from dereferencing the null order.
        if (orderInfo == null) {
            return;
        }
        initviewPager();
        setGridView();
    }

    /**
     * 设置界面
     */
    private void setView() {
        // Without an order the screen cannot work, so it finishes with the current result, which
        // is still RESULT_CANCELED at this point.
        orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
        if (orderInfo == null) {
            setResult(isResult);
            finish();
        }
        backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText("服务验收");
        backBtn.setOnClickListener(this);
        sureBtn.setBackgroundResource(0);
        sureBtn.setText("重发验证码");
        // The placeholder bitmap is decoded only to read its size; the later grid layout depends
        // on this height.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.setphoto);
        height = bmp.getHeight();
        width = bmp.getWidth();
    }

    /**
     * 初始化界面
     */
    private void initviewPager() {
        input_code = (EditText) findViewById(R.id.input_code);
        txt_info = (TextView) findViewById(R.id.txt_info);
        txt_alert = (TextView) findViewById(R.id.txt_alert);
        img_layout = (LinearLayout) findViewById(R.id.img_layout);
        gridView = (GridView) findViewById(R.id.up_img_gridview);
        cell_ctel = (TextView) findViewById(R.id.cell_ctel);
        cell_ctel.setOnClickListener(this);

        String name = orderInfo.getcName() + "(" + orderInfo.getCtel() + ")";
        txt_info.setText(Html.fromHtml("请向客户<font color=#df553c>" + name
                + "</font>索取示例平台短信所提供的4位数字服务确认码，以证明您的服务全部如实完成。"));
        String text = "温馨提示：确认完成后将无法更改，请务必如实操作。如有疑问请联系：400-555-0100";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.red_make));
        // 从客服电话开始标红
        builder.setSpan(redSpan, text.indexOf("400"), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_alert.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                setResult(isResult);
                finish();
                break;
            // Both the top button and the customer phone cell ask the server to send the
            // confirmation code to the customer again.
            case R.id.top_layout_sure:
            case R.id.cell_ctel:
                currType = Resend;
                loadData("正在请求重发，请等待。..");
                break;
            case R.id.up_file_layout:
                // Upload and submit need a logged-in user. When there is none, the login flow
                // starts instead, and currType is still changed.
                currType = UPIMG;
                if (MyApplication.LOGINTYPE) {
                    upPicture();
                } else {
                    CommonUnit.loginAccount(this);
                }
                break;
            case R.id.input_save_btn:
                currType = Save;
                if (MyApplication.LOGINTYPE) {
                    saveMaster();
                } else {
                    CommonUnit.loginAccount(this);
                }
                break;
            case R.id.submitquestion:
                Intent intent = new Intent(CUSubCodeImgActivity.this, CUOrderSubmitActivity.class);
                intent.putExtra("OrderSingleInfo", orderInfo);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 请求网络操作-上传图片、提交验收或重发验证码
     */
    @Override
    public void run() {
        // Each branch retries once. If a request fails with a message containing 超时 (timeout), it
        // logs in again with the stored account and password, and it repeats the same request only
        // if that login returns state 1.
        switch (currType) {
            case UPIMG:
                String[] uploadValues = new String[] {
                        "act", "onlyupfile"
                };
                data = RequestUrl.upPhotos(this, newFile, uploadValues);
                if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                        && data.getMessage().contains("超时")) {
                    data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1) {
                        data = RequestUrl.upPhotos(this, newFile, uploadValues);
                    }
                }
                break;
            case Save:
                // Submits the order id and the assignment id with the entered code and the
                // comma-joined photo URLs built by saveMaster.
                String[] acceptValues = new String[] {
                        "id", "" + orderInfo.getOrderID(), "aid", "" + orderInfo.getId(), "type",
                        "upfileincode", "code", userCode, "images", userUrls
                };
                data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus",
                        acceptValues, 0);
                if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                        && data.getMessage().contains("超时")) {
                    data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1) {
                        data = RequestUrl.common(this, RequestUrl.headHssOrder,
                                "MasterSetOrderStatus", acceptValues, 0);
                    }
                }
                break;
            case Resend:
                // Resend uses the same order status endpoint as the submit, with type sendcode and
                // no code or images.
                String[] resendValues = new String[] {
                        "id", "" + orderInfo.getOrderID(), "type", "sendcode", "aid",
                        "" + orderInfo.getId()
                };
                data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus",
                        resendValues, 0);
                if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
                        && data.getMessage().contains("超时")) {
                    data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                    if (data.getState() == 1) {
                        data = RequestUrl.common(this, RequestUrl.headHssOrder, "MasterSetOrderStatus",
                                resendValues, 0);
                    }
                }
                break;
            default:
                break;
        }
        // The response state becomes msg.what. This sends success or failure to the handler, which
        // then reads the details from data.
        handler.sendEmptyMessage(data.getState());
    }

    /**
     * 初始化gridview
     */
    public void setGridView() {
        // The grid gets a fixed width of 999 and exactly one cell of height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
        gridView.setLayoutParams(params);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setColumnWidth(height);
        // The column count is ten times the cell size; for example, a height of 100 gives 1000
        // columns, so thumbnails stay in a single row instead of wrapping.
        gridView.setNumColumns(height * 10);
        gridView.setHorizontalSpacing(5);
        gridView.setVerticalSpacing(1);
        adapter = new LoadGridViewAdapter(CUSubCodeImgActivity.this, mScreenWidth, mScreenHeight,
                height);
        gridView.setAdapter(adapter);
        adapter.addNeedsInfoList(smallurlList, 0);
        gridView.setOnItemClickListener(new GridViewClickListener());
    }

    private class GridViewClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long ids) {
            if (canUP == 1) {
                new MyDialogSelect(CUSubCodeImgActivity.this, getString(R.string.edit_pics),
                        getResources().getStringArray(R.array.edit_picture),
                        new OnMyItemClickListener() {
                            public void onMyItemClick(int id) {
                                switch (id) {
                                    // Option 0 opens the full-size viewer at the tapped position
                                    // using the full URL list.
                                    case 0:
                                        Intent intent = new Intent();
                                        intent.putStringArrayListExtra("urlList", urlList);
                                        intent.putExtra("index", position);
                                        intent.setClass(CUSubCodeImgActivity.this,
                                                PhotosActivity.class);
                                        startActivity(intent);
                                        break;
                                    default:
                                        // Removing the same position from both lists keeps full
                                        // and thumbnail URLs aligned; mode 1 then reloads the
                                        // adapter with the whole remaining list.
                                        urlList.remove(position);
                                        smallurlList.remove(position);
                                        adapter.addNeedsInfoList(smallurlList, 1);
                                        break;
                                }
                            }
                        }).show();
            } else {
                Intent picintent = new Intent();
                picintent.putStringArrayListExtra("urlList", urlList);
                picintent.putExtra("index", position);
                picintent.setClass(CUSubCodeImgActivity.this, PhotosActivity.class);
                startActivity(picintent);
            }
        }
    }

    /**
     * 选择拍照或从相册选取图片
     */
    private void upPicture() {
        String[] areas = getResources().getStringArray(R.array.gravater);
        MyDialogSelect myDialog = new MyDialogSelect(this, getString(R.string.up_images), areas,
                new OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int id) {
                        switch (id) {
                            case 0:
                                // For the camera a fresh temp name is chosen. pictureFile is null
                                // when storage is unavailable, and then the capture is not
                                // started.
                                fileName = StringUnit.getTempFileName();
                                pictureFile = FileUnit.getImgFilePath(CUSubCodeImgActivity.this,
                                        fileName);
                                if (pictureFile == null) {
                                    showText(R.string.sdcard_error, false);
                                    return;
                                }
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(pictureFile));
                                // Request code 1 sends the photo to the rotate step in
                                // onActivityResult; the album uses 2 and takes the same route.
                                startActivityForResult(openCameraIntent, 1);
                                break;
                            case 1:
                                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                openAlbumIntent.setType("image/*");
                                startActivityForResult(openAlbumIntent, 2);
                                break;
                        }
                    }
                });
        myDialog.show();
    }

    /**
     * 检查并提交验收信息
     */
    private void saveMaster() {
        userCode = input_code.getText().toString();
        // Joins the URLs with commas and then drops the trailing comma; for example, [a, b] gives
        // "a,b," and then "a,b".
        if (urlList != null && urlList.size() != 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < urlList.size(); i++) {
                buffer.append(urlList.get(i)).append(",");
            }
            userUrls = buffer.toString();
            userUrls = userUrls.substring(0, userUrls.length() - 1);
        }
        if (StringUnit.isEmpty(userCode)) {
            showText("验证码没有填写！", false);
        } else if (StringUnit.isEmpty(userUrls) || urlList.size() < 2) {
            showText("照片不足两张，必须上传客户签单及完工照片！", false);
        } else {
            loadData(R.string.progress_submiting);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        switch (requestCode) {
            // The camera result is used only when the capture reported RESULT_OK.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (pictureFile == null) {
                        String msgError = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
                        showText(msgError, false);
                        if (MyApplication.outLog) {
                            System.out.println("UserinfoActivity ::  " + msgError);
                        }
                        Toast.makeText(CUSubCodeImgActivity.this, msgError, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // The rotated image is written to a file named with the new_ prefix. Request 3
                    // uploads it when RotaPictureActivity returns RESULT_OK.
                    newFile = FileUnit.getImgFilePath(CUSubCodeImgActivity.this, "new_" + fileName);
                    intent.setClass(CUSubCodeImgActivity.this, RotaPictureActivity.class);
                    intent.putExtra("path", pictureFile.getPath());
                    intent.putExtra("newPath", newFile.getPath());
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 3);
                }
                break;
            case 2:
                // For a gallery pick, the path is taken from the URI directly first and resolved
                // through getAbsoluteImagePath only when that comes back empty. A new temp name is
                // chosen for the rotated copy.
                if (data != null) {
                    Uri uri = data.getData();
                    String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
                    if (StringUnit.isEmpty(filepath)) {
                        imgPath = FileUnit.getAbsoluteImagePath(CUSubCodeImgActivity.this, uri);
                    } else {
                        imgPath = filepath;
                    }
                    fileName = StringUnit.getTempFileName();
                    newFile = FileUnit.getImgFilePath(CUSubCodeImgActivity.this, "new_" + fileName);
                    intent.setClass(CUSubCodeImgActivity.this, RotaPictureActivity.class);
                    intent.putExtra("path", imgPath);
                    intent.putExtra("newPath", newFile.getPath());
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 3);
                }
                break;
            case 3:
                // The upload relies on currType still being UPIMG from the upload tap, because
                // loadData is called here without setting it.
                if (resultCode == Activity.RESULT_OK) {
                    loadData(R.string.progress_uppicture);
                }
                break;
            case 4:
                // Reached when the amount log returns after a successful acceptance. This case
                // then falls into default, which only breaks.
                isResult = RESULT_OK;
                setResult(RESULT_OK);
                finish();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so the caller gets RESULT_OK after a successful
        // acceptance and RESULT_CANCELED otherwise.
        setResult(isResult);
        super.onBackPressed();
    }
}

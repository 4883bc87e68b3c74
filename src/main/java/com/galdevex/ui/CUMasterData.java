/*
 * Screen for editing a user's skill profile: a set of main categories, a set of subcategories and
 * a free-text memo. On creation it loads both category lists from the local database into parallel
 * name and id lists, then prefills the current choices from userLocation. Each multi-select dialog
 * rewrites a comma-joined name string and id string on every tap, and the table of three-per-row
 * labels is rebuilt only when the dialog is confirmed. Submitting validates these strings and
 * calls loadData. run() then sends them with the memo and passes the response state to handler,
 * which shows an error or closes the screen.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galdevex.bean.CategoryInfo;
import com.galdevex.bean.DataInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogMulti;

import java.util.ArrayList;

/**
 * 个人技能信息
 */
public class CUMasterData extends BaseActivity {
    /**
     * Request kinds kept in currType; run() only sends data when it is saveInfo, so staying at
     * getInfo skips the network call.
     */
    private static final int getInfo = 0x0;
    private static final int saveInfo = 0x1;

    private ImageButton backBtn;
    private Button sureBtn;
    private TextView titleTxt;
    private TableLayout tablelayout_task;
    private TableLayout tablelayout_class;
    private LinearLayout layout_task;
    private LinearLayout layout_class;
    private EditText input_memo;
    /**
     * Last server response, written by run() and read by handler to choose and show its message.
     */
    private DataInfo data = new DataInfo();
    private int currType = getInfo;
    /**
     * Selected main categories as comma-joined names (for dialogs and labels) and comma-joined ids
     * (sent to the server); both are empty when nothing is chosen.
     */
    private String classStr = "";
    private String classIds = "";
    /**
     * Parallel lists in database order: index i in cates names the id at index i in cateIds, and
     * dialog positions index both.
     */
    private ArrayList<String> cates = new ArrayList<String>();
    private ArrayList<Integer> cateIds = new ArrayList<Integer>();

    /**
     * Same pair of strings as classStr/classIds, for subcategories.
     */
    private String sclassStr = "";
    private String sclassIds = "";

    /**
     * Parallel subcategory names and ids, indexed together like cates/cateIds.
     */
    private ArrayList<String> sCates = new ArrayList<String>();
    private ArrayList<Integer> sCateIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu_master_data_layout);
        setView();
        loadview();
    }

    private void setView() {
        backBtn = (ImageButton) findViewById(R.id.top_layout_back);
        sureBtn = (Button) findViewById(R.id.top_layout_sure);
        titleTxt = (TextView) findViewById(R.id.top_layout_title);
        titleTxt.setText(R.string.home_title);
        layout_task = (LinearLayout) findViewById(R.id.layout_task);
        layout_class = (LinearLayout) findViewById(R.id.layout_class);
        tablelayout_task = (TableLayout) findViewById(R.id.tablelayout_task);
        tablelayout_class = (TableLayout) findViewById(R.id.tablelayout_class);
        input_memo = (EditText) findViewById(R.id.input_memo);

        // The order read here is the order the dialogs show and the order in which selected ids
        // and names are joined.
        ArrayList<CategoryInfo> cateList = DBOperation.getClass(CUMasterData.this);
        for (int i = 0; i < cateList.size(); i++) {
            cates.add(cateList.get(i).getName());
            cateIds.add(cateList.get(i).getId());
        }
        ArrayList<CategoryInfo> cateChildList = DBOperation.getSubCates(CUMasterData.this);
        for (int i = 0; i < cateChildList.size(); i++) {
            sCates.add(cateChildList.get(i).getName());
            sCateIds.add(cateChildList.get(i).getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                finish();
                break;
            case R.id.btn_submit:
                // Only a logged-in user can save; currType is set before save() so that run()
                // sends the edit request.
                if (MyApplication.LOGINTYPE) {
                    currType = saveInfo;
                    save();
                } else {
                    CommonUnit.loginAccount(CUMasterData.this);
                }
                break;
            case R.id.layout_task:
                BclassDialog();
                break;
            case R.id.layout_class:
                SclassDialog();
                break;
        }
    }

    private void loadview() {
        // Selections and memo are prefilled only for work types 0 and 1; otherwise the screen
        // starts empty.
        if ((userLocation.getWorkType() == 0) || (userLocation.getWorkType() == 1)) {
            if (!StringUnit.isNullOrEmpty(userLocation.getServiceType())) {
                classIds = userLocation.getServiceType();
                ArrayList<CategoryInfo> cateList = DBOperation.getClass(CUMasterData.this);
                classStr = "";
                // Wrapping both sides in commas matches whole ids only: for classIds "3,12", id 2
                // becomes ",2," and is not found in ",3,12,", while a bare "2" would match inside
                // "12".
                String oIds = "," + classIds + ",";
                for (int i = 0; i < cateList.size(); i++) {
                    String tid = "," + cateList.get(i).getId() + ",";
                    if (oIds.contains(tid)) {
                        // Names are appended in database order with a trailing comma, e.g. "A,B,",
                        // which the next step trims to "A,B". classIds keeps the stored string as
                        // is, so its order can differ from classStr.
                        classStr += cateList.get(i).getName() + ",";
                    }
                }
                if (!StringUnit.isNullOrEmpty(classStr)) {
                    classStr = classStr.substring(0, classStr.length() - 1);
                }

                // The table width may still be 0 here; loadClassItem then falls back to the screen
                // width.
                loadClassItem();
            }
            if (!StringUnit.isNullOrEmpty(userLocation.getSmallCate())) {
                sclassIds = userLocation.getSmallCate();
                // Same whole-id matching as above, against the subcategory list.
                ArrayList<CategoryInfo> cateList = DBOperation.getSubCates(CUMasterData.this);
                sclassStr = "";
                String oIds = "," + sclassIds + ",";
                for (int i = 0; i < cateList.size(); i++) {
                    String tid = "," + cateList.get(i).getId() + ",";
                    if (oIds.contains(tid)) {
                        sclassStr += cateList.get(i).getName() + ",";
                    }
                }
                if (!StringUnit.isNullOrEmpty(sclassStr)) {
                    sclassStr = sclassStr.substring(0, sclassStr.length() - 1);
                }
                loadSClassItem();
            }
            input_memo.setText(userLocation.getTag());
        }
    }

    @Override
    public void run() {
        if (currType == saveInfo) {
            // Alternating key/value pairs for the editInfo request.
            String[] values = {"bClassSelect", classIds, "sClassSelect", sclassIds, "Tag", input_memo.getText().toString()};
            data = RequestUrl.common(CUMasterData.this, "editInfo", values);
            // When the reply mentions a timeout, log in again with the stored account and
            // password, and retry the edit once, only if that login returns state 1.
            if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时")) {
                data = RequestUrl.login(CUMasterData.this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
                if (data.getState() == 1) {
                    data = RequestUrl.common(CUMasterData.this, "editInfo", values);
                }
            }
            // After a successful edit the login call runs again; its result is not kept, so data
            // still holds the edit response.
            if (data.getState() == 1) {
                RequestUrl.login(CUMasterData.this, userInfo.getUserAccount(), userInfo.getPwd(), 1);
            }
        }
        // The response state becomes msg.what; handler treats 0 as failure.
        handler.sendEmptyMessage(data.getState());
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (loading != null)
                loading.dismiss();
            // State 0 shows the server message unless it is the "no data" text. Any other state
            // shows success and closes the screen, but only for a save.
            if (msg.what == 0x0) {
                if (!"暂无数据".equals(data.getMessage())) {
                    showText(data.getMessage(), false);
                }
            } else if (currType == saveInfo) {
                showText("保存成功！", false);
                finish();
            }
        }
    };

    private void save() {
        // Names are checked before ids, so an empty selection reports the missing item before any
        // id error.
        if (StringUnit.isEmpty(classStr)) {
            showText("没有选择项目", false);
        } else if (StringUnit.isEmpty(sclassStr)) {
            showText("没有选择类别", false);
        } else if (StringUnit.isEmpty(classIds)) {
            showText("项目选择有误！!", false);
        } else if (StringUnit.isEmpty(sclassIds)) {
            showText("类别选择有误！!", false);
        } else {
            loadData(R.string.progress_submiting);
        }
    }

    /**
     * 弹出大分类多选
     */
    private void BclassDialog() {

        // Preselects dialog rows by matching each name, wrapped in commas, against classStr: with
        // classStr "A,B", ",A," and ",B," are found in ",A,B,".
        final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
        String oIds = "," + classStr + ",";
        for (int i = 0; i < cates.size(); i++) {
            String tid = cates.get(i);
            if (oIds.contains("," + tid + ",")) {
                // The list size equals i at this point, so add(i, ...) appends and keeps flags
                // aligned with cates.
                multiChoice.add(i, true);
            } else {
                multiChoice.add(i, false);
            }
        }
        MyDialogMulti dialog = new MyDialogMulti(CUMasterData.this, "服务项目", cates, multiChoice, new OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int id) {
                // Toggle the tapped row, then rebuild both strings from every flag in list order,
                // so classIds and classStr stay aligned. The fields change on each tap, and
                // cancelling does not undo them; it only leaves the table unrefreshed.
                if (multiChoice.get(id)) {
                    multiChoice.set(id, false);
                } else {
                    multiChoice.set(id, true);
                }
                String resultId = "";
                String result = "";
                for (int i = 0; i < multiChoice.size(); i++) {
                    if (multiChoice.get(i)) {
                        resultId += cateIds.get(i) + ",";
                        result += cates.get(i) + ",";
                    }
                }
                classStr = "";
                classIds = "";
                if (!StringUnit.isEmpty(result)) {
                    // Both strings were built with a trailing comma, which is cut here: "3,7,"
                    // becomes "3,7".
                    classIds = resultId.substring(0, resultId.length() - 1);
                    classStr = result.substring(0, result.length() - 1);
                }
            }
        }, new OnMyMultiClickListener() {
            @Override
            public void onMySureClick(Bundle bundle) {
                // The label table is redrawn only on confirm.
                loadClassItem();
            }

            @Override
            public void onMyCancelClick() {
            }
        });
        dialog.show();
    }

    /**
     * 弹出小分类多选
     */
    private void SclassDialog() {

        // Same preselection as BclassDialog, matching names in sclassStr against sCates.
        final ArrayList<Boolean> multiChoice = new ArrayList<Boolean>();
        String oIds = "," + sclassStr + ",";
        for (int i = 0; i < sCates.size(); i++) {
            String tid = sCates.get(i);
            if (oIds.contains("," + tid + ",")) {
                multiChoice.add(i, true);
            } else {
                multiChoice.add(i, false);
            }
        }
        MyDialogMulti dialog = new MyDialogMulti(CUMasterData.this, "服务类别", sCates, multiChoice, new OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int id) {
                // Toggle and rebuild as in BclassDialog, using sCateIds and sCates so sclassIds
                // and sclassStr stay aligned.
                if (multiChoice.get(id)) {
                    multiChoice.set(id, false);
                } else {
                    multiChoice.set(id, true);
                }
                String resultId = "";
                String result = "";
                for (int i = 0; i < multiChoice.size(); i++) {
                    if (multiChoice.get(i)) {
                        resultId += sCateIds.get(i) + ",";
                        result += sCates.get(i) + ",";
                    }
                }
                sclassStr = "";
                sclassIds = "";
                if (!StringUnit.isEmpty(result)) {
                    sclassIds = resultId.substring(0, resultId.length() - 1);
                    sclassStr = result.substring(0, result.length() - 1);
                }
            }
        }, new OnMyMultiClickListener() {
            @Override
            public void onMySureClick(Bundle bundle) {
                // Redraws the subcategory table only on confirm; cancelling keeps the edited
                // strings.
                loadSClassItem();
            }

            @Override
            public void onMyCancelClick() {
            }
        });
        dialog.show();
    }

    /**
     * 加载技能服务项目
     */
    private void loadClassItem() {
        // Clear existing rows first so repeated calls do not stack duplicate labels.
        tablelayout_task.removeViews(0, tablelayout_task.getChildCount());
        if (!StringUnit.isNullOrEmpty(classStr)) {
            TextView tmptv;
            TableRow.LayoutParams params;
            String[] taskArr = classStr.split(",");
            TableRow tr = null;
            // Before layout the table reports width 0, as when called from loadview during
            // onCreate, so the screen width is used instead.
            int layoutW = tablelayout_task.getWidth();
            if (layoutW <= 0) {
                layoutW = mScreenWidth;
            }
            // Each label gets a fixed width of about a third of the row: with layoutW 1080, (1060
            // / 3) = 353, minus 10 and 20, gives 323.
            int width = ((layoutW - 20) / 3) - 10 - 20;
            // Runs one step past the last name so the final row gets added. With 4 names: i=0
            // starts row 1; i=3 adds row 1 and starts row 2; i=4 adds row 2 and stops. With 3
            // names, i=3 adds row 1 and stops before a new row is made.
            for (int i = 0; i <= taskArr.length; i++) {
                if (i % 3 == 0) {
                    if (tr != null) {
                        tablelayout_task.addView(tr);
                        if (i == taskArr.length) {
                            break;
                        }
                    }
                    tr = new TableRow(CUMasterData.this);
                    tr.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                if (i == taskArr.length) {
                    tablelayout_task.addView(tr);
                    break;
                }
                tmptv = new TextView(CUMasterData.this);
                tmptv.setText(taskArr[i]);
                tmptv.setTextAppearance(CUMasterData.this, R.style.table_text);
                params = new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(5, 5, 5, 5);
                tmptv.setLayoutParams(params);
                tmptv.setBackgroundResource(R.color.cec);
                tmptv.setGravity(Gravity.CENTER);

                // One line, ending in an ellipsis, so long names keep every label the same height.
                tmptv.setSingleLine(true);
                tmptv.setEllipsize(TextUtils.TruncateAt.END);
                tmptv.setPadding(10, 15, 10, 15);
                tr.addView(tmptv);
            }
        }
    }

    /**
     * 加载技能服务类别
     */
    private void loadSClassItem() {
        // Same three-per-row layout as loadClassItem, built from sclassStr into the subcategory
        // table.
        tablelayout_class.removeViews(0, tablelayout_class.getChildCount());
        if (!StringUnit.isNullOrEmpty(sclassStr)) {
            TextView tmptv;
            TableRow.LayoutParams params;
            String[] taskArr = sclassStr.split(",");
            TableRow tr = null;
            int layoutW = tablelayout_class.getWidth();
            if (layoutW <= 0) {
                layoutW = mScreenWidth;
            }
            int width = ((layoutW - 20) / 3) - 10 - 20;
            // As in loadClassItem, the extra pass adds the last, possibly partial, row exactly
            // once.
            for (int i = 0; i <= taskArr.length; i++) {
                if (i % 3 == 0) {
                    if (tr != null) {
                        tablelayout_class.addView(tr);
                        if (i == taskArr.length) {
                            break;
                        }
                    }
                    tr = new TableRow(CUMasterData.this);
                    tr.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                if (i == taskArr.length) {
                    tablelayout_class.addView(tr);
                    break;
                }
                tmptv = new TextView(CUMasterData.this);
                tmptv.setText(taskArr[i]);
                tmptv.setTextAppearance(CUMasterData.this, R.style.table_text);
                params = new TableRow.LayoutParams(width, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(5, 5, 5, 5);
                tmptv.setLayoutParams(params);
                tmptv.setBackgroundResource(R.color.cec);
                tmptv.setGravity(Gravity.CENTER);

                tmptv.setSingleLine(true);
                tmptv.setEllipsize(TextUtils.TruncateAt.END);
                tmptv.setPadding(10, 15, 10, 15);
                tr.addView(tmptv);
            }
        }
    }
}

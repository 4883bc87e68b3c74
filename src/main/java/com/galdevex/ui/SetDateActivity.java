/*
 * Lets the user set the promised service date and a memo for an order passed in as the
 * serializable "model" extra, then submits them. dispaly() prefills the fields from the order, and
 * the date picker writes into the date field. saveInfo() checks the input before loadData starts
 * the request, and run() sends it off the main thread with one re-login retry. handler then
 * reports the result, and a successful save returns RESULT_OK through toBack(). Leaving by the
 * back button or back key goes through promptDialog(), which asks before discarding a changed
 * memo.
 */
package com.galdevex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdevex.bean.DataInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.unit.CommonUnit;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogDateTime;

import java.util.Date;

/**
 * 设置时间界面
 */
public class SetDateActivity extends BaseActivity {
	private Button sureBtn;
	private TextView titleTxt;
	private TextView dataTxt, memoTxt;

	/**
	 * Current and original date and memo texts; the originals from the order are compared with the
	 * fields to detect edits.
	 */
	private String promStr, oldPromStr;
	private String aid, memoStr, oldmemoStr;
	private int orderid;
	private OrderModel orderInfo;
	private DataInfo data;

	/**
	 * Set by promptDialog once the memo differs from the original; only saveInfo's unchanged
	 * branch sets it back to false.
	 */
	private boolean hasUpdate = false;
	private TextView item_cname, item_ctel;
	private Button cell_ctel;
	/**
	 * Default date for the picker when the date field is empty; dispaly() formats it from the
	 * order's date or from tomorrow.
	 */
	private String dateStr = "";
	private int[] timeArr;
	/**
	 * True when the order has no saved promise date; the field then starts empty, and a save is
	 * never treated as unchanged.
	 */
	private boolean isNowDate = true;
	/**
	 * Returned through setResult: 0 is RESULT_CANCELED, and RESULT_OK is set after a successful
	 * save.
	 */
	private int isResult = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread with the state sent by run(); state 0 shows the server
			// message and keeps the screen open.
			if (loading != null)
				loading.dismiss();
			if (msg.what == 0) {
				showText(data.getMessage());
			} else {
				isResult = RESULT_OK;
				showText(R.string.submit_success);
				toBack();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdate_layout);
		setView();
		initData();
		// initData has already called finish when there is no order, so dispaly must not run.
		if (orderInfo == null)
			return;
		dispaly();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			promptDialog();
			break;
		case R.id.cell_ctel:
			if (MyApplication.LOGINTYPE) {
				String telStr = orderInfo.getCtel();
				// Dials ctel when it is a mobile number and otherwise falls back to cPhone;
				// without a login the user is sent to log in instead.
				if (!StringUnit.isMobileNO(telStr)) {
					telStr = orderInfo.getcPhone();
				}

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + telStr));
				startActivity(intent);
			} else
				CommonUnit.loginAccount(SetDateActivity.this);
			break;
		case R.id.prom_datebox: {
			promStr = dataTxt.getText().toString();
			// Reopening the picker starts from the date already chosen, and otherwise from
			// dateStr.
			if (!StringUnit.isNullOrEmpty(promStr)) {
				dateStr = promStr;
			}
			MyDialogDateTime dialog = new MyDialogDateTime(this, dateStr,
					new OnMyMultiClickListener() {
						@Override
						public void onMySureClick(Bundle bundle) {
							if (bundle != null) {
								dataTxt.setText(bundle.getString("datatime"));
							}
						}

						@Override
						public void onMyCancelClick() {

						}

					}, 3);

			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// The width is set after show, making the dialog 60 pixels narrower than the screen.
			params.width = mScreenWidth - 60;
			dialog.getWindow().setAttributes(params);
		}
			break;
		case R.id.prom_save_btn:
			saveInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Alternating key and value pairs for the request.
		String[] values = new String[] { "id", orderid + "", "aid", aid, "date",
				promStr, "type", "servicedate", "data", memoStr };
		data = RequestUrl.common(this, RequestUrl.headHssOrder,
				"MasterSetOrderStatus", values, 0);
		// Only the message is tested here. A message containing 超时 triggers a re-login with flag
		// 1, and if that returns state 1 the request is repeated once.
		if (!StringUnit.isEmpty(data.getMessage())
				&& data.getMessage().contains("超时")) {
			data = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), 1);
			if (data.getState() == 1) {
				data = RequestUrl.common(this, RequestUrl.headHssOrder,
						"MasterSetOrderStatus", values, 0);
			}
		}
		handler.sendEmptyMessage(data.getState());

	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		dataTxt = (TextView) findViewById(R.id.prom_date);
		memoTxt = (TextView) findViewById(R.id.prom_edit);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText(R.string.prombox);

		item_cname = (TextView) findViewById(R.id.item_cname);
		item_ctel = (TextView) findViewById(R.id.item_ctel);
		cell_ctel = (Button) findViewById(R.id.cell_ctel);

	}

	private void initData() {
		orderInfo = (OrderModel) getIntent().getSerializableExtra("model");
		if (orderInfo == null) {
			setResult(isResult);
			finish();
			return;
		}
		// Slashes become dashes, the separator used when dispaly formats dateStr, so the saved
		// date can be compared with the field text.
		oldPromStr = orderInfo.getPromiseDate().replace("/", "-");
		oldmemoStr = orderInfo.getPromiseInfo();
		orderid = orderInfo.getOrderID();
		aid = "" + orderInfo.getId();
	}

	private void dispaly() {
		Date date = null;
		// With no saved date the default is now plus one day; Date normalises the day, so day 31
		// of a 31-day month becomes day 1 of the next month.
		if (StringUnit.isEmpty(oldPromStr)) {
			date = DateUnit.getCurrtentTimes();
		} else {
			date = DateUnit.toDate(oldPromStr);
			isNowDate = false;
		}

		if (date != null) {
			if (isNowDate) {
				date.setDate(date.getDate() + 1);
			}
			timeArr = DateUnit.getDateTime(date);
			// Only indices 0 to 5, year to second, are used, but the array must hold more than six
			// values.
			if (timeArr != null && timeArr.length > 6) {
				dateStr = String.format("%s-%s-%s %s:%s:%s", timeArr[0],
						DateUnit.pad(timeArr[1]), DateUnit.pad(timeArr[2]),
						DateUnit.pad(timeArr[3]), DateUnit.pad(timeArr[4]),
						DateUnit.pad(timeArr[5]));
			}
		}
		memoTxt.setText(oldmemoStr);
		// For an order with no saved date the field stays empty, so the user must pick a date.
		if (!isNowDate) {
			dataTxt.setText(dateStr);
		}

		item_cname.setText(orderInfo.getcName());
		item_ctel.setText(orderInfo.getCtel() + " " + orderInfo.getcPhone());
		// The call button appears only when ctel is a mobile number.
		if (StringUnit.isMobileNO(orderInfo.getCtel()))
			cell_ctel.setVisibility(View.VISIBLE);
		else
			cell_ctel.setVisibility(View.GONE);
	}

	private void saveInfo() {
		memoStr = memoTxt.getText().toString();
		if (StringUnit.isEmpty(dataTxt.getText().toString())) {
			showText(R.string.datetime_null);
		} else {
			promStr = dataTxt.getText().toString();
			// When nothing changed, the data is not saved; instead a confirmation offers to leave
			// through promptDialog.
			if (promStr.equals(oldPromStr) && memoStr.equals(oldmemoStr)
					&& !isNowDate) {
				hasUpdate = false;
				new MyDialogConfirm(SetDateActivity.this, "提示",
						"没有修改预约时间，不需要保存。需要退出吗？", new OnMyMultiClickListener() {
							@Override
							public void onMySureClick(Bundle bundle) {
								promptDialog();
							}

							@Override
							public void onMyCancelClick() {

							}

						}).show();
			} else {
				Date now = DateUnit.getCurrtentTimes();
				Date newdate = DateUnit.toDate(promStr);
				if (newdate == null) {
					showText("时间选择错误！请重新选择！");
				} else {
					// The chosen date must not be earlier than the moment of saving.
					if (newdate.before(now))
						showText("日期时间选择不能小于当前时间！请重新选择！");
					else
						loadData(R.string.progress_submiting);
				}
			}
		}
	}

	private void toBack() {
		setResult(isResult);
		finish();
	}

	private void promptDialog() {
		// Only the memo is compared here, so a changed date alone lets the user leave without a
		// prompt.
		if (!hasUpdate) {
			memoStr = memoTxt.getText().toString();
			if (!memoStr.equals(oldmemoStr)) {
				hasUpdate = true;
			}
		}
		if (!hasUpdate)
			toBack();
		else {

			// Confirming leaves without saving, returning whatever result isResult holds.
			MyDialogConfirm dialog = new MyDialogConfirm(this,
					getString(R.string.prompt),
					getString(R.string.issaved_info),
					new OnMyMultiClickListener() {
						@Override
						public void onMyCancelClick() {

						}

						@Override
						public void onMySureClick(Bundle bundle) {
							toBack();
						}
					});
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key press routes it through promptDialog instead of the default back
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			promptDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Sets the result before the default back handling finishes the activity.
		setResult(isResult);
		super.onBackPressed();
	}
}

/*
 * Shows a modal dialog of six wheels for year, month, day, hour, minute and second, starts them at
 * a parsed date string or at this time tomorrow, and returns the picked value through
 * OnMyMultiClickListener. The constructors only store their inputs; onCreate then binds the views,
 * fills the wheel arrays and attaches the listeners, in that order, because the listeners index
 * arrays that setData creates. Every wheel listener writes its value as a string into
 * newDateTimeStr. The year and month listeners also rebuild the day wheel when the month length
 * changes, and OK formats newDateTimeStr into one string inside a Bundle under "datatime".
 */
package com.galdevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.ui.R;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.queryTime;
import com.galdevex.wheel.widget.ArrayWheelAdapter;
import com.galdevex.wheel.widget.OnWheelChangedListener;
import com.galdevex.wheel.widget.OnWheelScrollListener;
import com.galdevex.wheel.widget.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyDialogDateTime extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private String DataTimeStr;
	/**
	 * Initial date split by DateUnit.getDateTime into year, month (1-based), day, hour, minute and
	 * second; setData derives every starting wheel position from it.
	 */
	private int[] dateTimeArr;
	private OnMyMultiClickListener myMultiClickListener;
	private WheelView dialog_YEAR;
	private WheelView dialog_MONTH;
	private WheelView dialog_DAY;
	private WheelView dialog_HOUR;
	private WheelView dialog_MINUTE;
	private WheelView dialog_SECOND;
	private TextView dialog_title;
	/**
	 * Label arrays behind the six wheels; listeners map a wheel index back to its label through
	 * these fields, so replacing days changes what the day wheel reports.
	 */
	private String[] years;
	private String[] months;
	private String[] days;
	private String[] hours;
	private String[] minutes;
	private String[] seconds;
	private String TimeStr;
	/**
	 * When true, the year wheel uses yearlist instead of the default 80-year range.
	 */
	private boolean setYear=false;
	private String[] yearlist = null;
	/**
	 * Current selection as six unpadded strings in the same order as dateTimeArr; every wheel
	 * listener updates it, and getMaxDay and onClick read it.
	 */
	private String[] newDateTimeStr;
	/**
	 * Number of years to offer, counting from the initial year; zero or less keeps the default
	 * range.
	 */
	private int addYear=0;
	private Date date;
	/**
	 * True when the start date came from the clock rather than DataTimeStr, which moves it one day
	 * forward.
	 */
	private boolean isNowDate = true;
	private TextView okBtn;
	private TextView cancelBtn;
	private String dataStr;

	/**
	 * The dialog closes only through its buttons, never by a touch outside it; all inputs are just
	 * stored until onCreate.
	 */
	public MyDialogDateTime(Context context, String DataTimeStr, final OnMyMultiClickListener myMultiClickListener) {
		super(context, R.style.mydialog);
		queryTime.restart();
		queryTime.stepEventTime("开始构造");
		this.context = context;
		this.myMultiClickListener = myMultiClickListener;
		this.DataTimeStr = DataTimeStr;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * An addYear above zero makes setData build a year list of that length that begins at the
	 * initial year.
	 */
	public MyDialogDateTime(Context context, String DataTimeStr, final OnMyMultiClickListener myMultiClickListener,int addYear) {
		super(context, R.style.mydialog);
		queryTime.restart();
		queryTime.stepEventTime("开始构造");
		this.context = context;
		this.myMultiClickListener = myMultiClickListener;
		this.DataTimeStr = DataTimeStr;
		this.addYear=addYear;
		setCanceledOnTouchOutside(false);

	}

	public MyDialogDateTime(Context context, String DataTimeStr, final OnMyMultiClickListener myMultiClickListener,String[] yearList) {
		super(context, R.style.mydialog);
		queryTime.restart();
		queryTime.stepEventTime("开始构造");
		this.context = context;
		this.myMultiClickListener = myMultiClickListener;
		this.DataTimeStr = DataTimeStr;
		// A null or empty list leaves setYear false, so the default year range is used.
		if (yearList != null && yearList.length > 0) {
			setYear=true;
			yearlist=yearList;
		}
		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryTime.stepEventTime("开始onCreate");

		// setView must run before setData and setListener, since both dereference the wheels it
		// looks up.
		setContentView(R.layout.dialog_datetime_layout);
		queryTime.stepEventTime("开始setView");
		setView();
		queryTime.stepEventTime("开始setData");
		setData();
		queryTime.stepEventTime("开始setListener");
		setListener();
		queryTime.outInput();

	}

	private void setView() {
		dialog_YEAR = (WheelView) findViewById(R.id.dialog_YEAR);
		dialog_MONTH = (WheelView) findViewById(R.id.dialog_MONTH);
		dialog_DAY = (WheelView) findViewById(R.id.dialog_DAY);
		dialog_HOUR = (WheelView) findViewById(R.id.dialog_HOUR);
		dialog_MINUTE = (WheelView) findViewById(R.id.dialog_MINUTE);
		dialog_SECOND = (WheelView) findViewById(R.id.dialog_SECOND);

		okBtn = (TextView) findViewById(R.id.dialog_city_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_city_cancel);

		// Both buttons route to onClick, which tells them apart by view id.
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void setData() {
		// An empty or unparsable input starts the wheels at the current time plus one day;
		// otherwise the given string is parsed.
		if(StringUnit.isEmpty(DataTimeStr)){
			date = DateUnit.getCurrtentTimes();

		}else {
			date = DateUnit.toDate(DataTimeStr);
			isNowDate = false;
		}
		if (date == null) {
			date = DateUnit.getCurrtentTimes();
			isNowDate = true;
		}



		if (date != null) {
			// Without a given date the dialog starts at the same time tomorrow
			if (isNowDate) {
				// Adding one to DATE relies on Calendar leniency: on the last day of a month the
				// day overflows into the first of the next month, and on the last day of the year
				// into the next year.
				Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
				cale.setTime(date);
				cale.set(Calendar.DATE, cale.get(Calendar.DATE) + 1);
				date = cale.getTime();
			}
			dateTimeArr = DateUnit.getDateTime(date);
		}



		// Seeds the selection with the initial values, so OK returns them for any wheel the user
		// never touches.
		newDateTimeStr = new String[dateTimeArr.length];
		for (int i = 0; i < newDateTimeStr.length; i++) {
			newDateTimeStr[i] = "" + dateTimeArr[i];
		}

		// Example: initial year Y and addYear 3 give the list Y, Y+1, Y+2, with the initial year
		// at index 0.
		if(addYear>0){
			setYear=true;
			yearlist = new String[addYear];
			for(int i=0;i<yearlist.length;i++){
				int tmp = dateTimeArr[0]+ i;
				yearlist[i] = ""+tmp;
			}
		}




		int index =0;
		if(setYear){
			years = yearlist;

			// Linear search for the initial year; with duplicates the last match wins, and with no
			// match index stays 0.
			for (int i = 0; i < years.length; i++) {
				if(dateTimeArr[0]==StringUnit.toInt(years[i])){
					index = i;
				}
			}

		}else{
			// Default range runs from 40 years before to 39 years after the initial year, so year
			// Y gives Y-40 through Y+39 and index ends at 40.
			int yearM = 40;
			int startYear =dateTimeArr[0]-yearM;
			years = new String[yearM*2];
			for (int i = 0; i < years.length; i++) {
				int tmp = startYear + i;
				years[i] = "" + tmp;
				if(dateTimeArr[0]==tmp){
					index = i;
				}
			}
		}
		dialog_YEAR.setAdapter(new ArrayWheelAdapter<String>(context, years));
		dialog_YEAR.setCurrentItem(index);
		// OK returns the year the wheel shows, also when the initial year is not in the list.
		newDateTimeStr[0] = years[index];


		months = new String[12];
		for (int i = 0; i < months.length; i++) {
			int tmp = i + 1;
			months[i] = "" + tmp;
		}
		dialog_MONTH.setAdapter(new ArrayWheelAdapter<String>(context, months));
		// Months and days are 1-based labels, so the wheel index is the value minus one; hours,
		// minutes and seconds start at 0, so their index equals the value.
		dialog_MONTH.setCurrentItem(dateTimeArr[1] - 1);

		// getMaxDay reads newDateTimeStr[0] and [1], so it must follow the year fix-up above; the
		// result sizes the day wheel for the initial month.
		int maxDay = getMaxDay();
		days = new String[maxDay];
		for (int i = 0; i < days.length; i++) {
			int tmp = i + 1;
			days[i] = "" + tmp;
		}

		hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = "" + i;
		}

		minutes = new String[60];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = "" + i;
		}

		seconds = new String[60];
		for (int i = 0; i < seconds.length; i++) {
			seconds[i] = "" + i;
		}



		dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(context, days));
		dialog_DAY.setCurrentItem(dateTimeArr[2] - 1);
		dialog_HOUR.setAdapter(new ArrayWheelAdapter<String>(context, hours));
		dialog_HOUR.setCurrentItem(dateTimeArr[3]);
		dialog_MINUTE.setAdapter(new ArrayWheelAdapter<String>(context, minutes));
		dialog_MINUTE.setCurrentItem(dateTimeArr[4]);
		dialog_SECOND.setAdapter(new ArrayWheelAdapter<String>(context, seconds));
		dialog_SECOND.setCurrentItem(dateTimeArr[5]);


	}


	// Number of days in the selected month: first day of next month minus one day
	private int getMaxDay() {
		// Builds the first day of the selected month from the unpadded selection strings, padded
		// by DateUnit.pad before DateUnit.toDate parses them.
		String dtStr = String.format("%s-%s-01 00:00:00", DateUnit.pad(newDateTimeStr[0]), DateUnit.pad(newDateTimeStr[1]));
		Date tDate = DateUnit.toDate(dtStr);
		// An unparsable string yields 31, so the day wheel still covers every possible day.
		if(tDate==null){
			return 31;
		}
		Calendar cale = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		cale.setTime(tDate);
		// Calendar's lenient default resolves both steps: month 12 rolls into January of the next
		// year, and day 0 becomes the previous month's last day. Example: month 2 of a leap year
		// moves to the first of month 3, and day 0 then resolves to the 29th, so 29 is returned.
		cale.set(Calendar.MONTH, cale.get(Calendar.MONTH) + 1);
		cale.set(Calendar.DATE, cale.get(Calendar.DATE) - 1);
		return cale.get(Calendar.DATE);
	}

	private void setListener() {

		// Each wheel gets two listeners that write the same slot: onChanged keeps newDateTimeStr
		// current while the wheel moves, and onScrollingFinished rereads the settled item.
		dialog_YEAR.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[0] = years[wheel.getCurrentItem()];
			}
		});
		dialog_YEAR.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A year change alters the day count only in February of a leap year; otherwise
				// maxDay equals days.length and the day wheel is left as it is.
				newDateTimeStr[0] = years[newValue];
				int maxDay = getMaxDay();
				if (maxDay != days.length) {
					days = new String[maxDay];
					for (int i = 0; i < days.length; i++) {
						int tmp = i + 1;
						days[i] = "" + tmp;
					}

					// Keeps the selected day where possible and clamps it to the last day of a
					// shorter month: day "31" with month 4 gives index 30, clamped to 29, which
					// shows label 30.
					int index = Integer.parseInt(newDateTimeStr[2]) - 1;
					if (index >= days.length) {
						index = days.length - 1;
					}

					// A new adapter is needed because days is a new array; the day listeners read
					// the days field, so they see the new labels.
					dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(context, days));
					dialog_DAY.setCurrentItem(index);

				}

			}
		});
		dialog_MONTH.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[1] = months[wheel.getCurrentItem()];
			}
		});
		dialog_MONTH.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same rebuild as for the year wheel, this time driven by the new month.
				newDateTimeStr[1] = months[newValue];
				int maxDay = getMaxDay();
				if (maxDay != days.length) {
					days = new String[maxDay];
					for (int i = 0; i < days.length; i++) {
						int tmp = i + 1;
						days[i] = "" + tmp;
					}

					int index = Integer.parseInt(newDateTimeStr[2]) - 1;
					if (index >= days.length) {
						index = days.length - 1;
					}

					dialog_DAY.setAdapter(new ArrayWheelAdapter<String>(context, days));
					dialog_DAY.setCurrentItem(index);

				}
			}
		});
		dialog_DAY.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[2] = days[wheel.getCurrentItem()];
			}
		});
		dialog_DAY.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The day index maps through the current days array, which the year and month
				// listeners may have replaced.
				newDateTimeStr[2] = days[newValue];
			}
		});

		dialog_HOUR.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[3] = hours[wheel.getCurrentItem()];
			}
		});
		dialog_HOUR.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[3] = hours[newValue];
			}
		});

		dialog_MINUTE.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[4] = minutes[wheel.getCurrentItem()];
			}
		});
		dialog_MINUTE.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[4] = minutes[newValue];
			}
		});

		dialog_SECOND.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				newDateTimeStr[5] = seconds[wheel.getCurrentItem()];
			}
		});
		dialog_SECOND.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDateTimeStr[5] = seconds[newValue];
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_city_cancel:
			// Cancel notifies the listener before it dismisses the dialog.
			myMultiClickListener.onMyCancelClick();
			dismiss();
			break;
		case R.id.dialog_city_ok:
			// The year is inserted as its label, while the other five parts pass through
			// DateUnit.pad; the result is also stored back into DataTimeStr.
			DataTimeStr = String.format("%s-%s-%s %s:%s:%s", newDateTimeStr[0], DateUnit.pad(newDateTimeStr[1]),
					DateUnit.pad(newDateTimeStr[2]),DateUnit.pad(newDateTimeStr[3]),DateUnit.pad(newDateTimeStr[4]),DateUnit.pad(newDateTimeStr[5]));
			Bundle bundle = new Bundle();
			// Receivers read the picked value under the key "datatime".
			bundle.putString("datatime", DataTimeStr);
			myMultiClickListener.onMySureClick(bundle);
			dismiss();
			break;
		}
	}

}

/*
 * Date helpers built on Date, Calendar and SimpleDateFormat. The current instant comes from a
 * GMT+08:00 Calendar, but formatting and field reads use the device's default zone. toDate is the
 * shared parser: all-digit text is Unix seconds, other text must match FULLFORMAT. The
 * string-to-string toString overloads parse with it and then reformat. The remaining methods build
 * on these: picker dialogs that write padded text into a TextView, an overdue check, and two
 * relative-time formatters. friendly_time counts back from now; friendly_time1 counts forward.
 */
package com.galdevex.unit;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Java中有这方面的两个类Date和Calendar。为了编程更加方便特将JAVA中的常用时间函数整理如下:
 * 
 */
public class DateUnit {

	public static String DATEFORMAT = "yyyy-MM-dd";

	public static String MDFORMAT = "MM-dd";

	public static String TIMEFORMAT = "yyyy-MM-dd HH:mm";

	public static String FULLFORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String FULLFORMAT1="yyyy-MM-dd HH:mm:ss:SS";
	
	public static String SmallForMat="yy/MM/dd HH:mm";

	/**
	 * Months of 31 and 30 days kept as strings, so friendly_time1 can look up
	 * String.valueOf(month). Any month in neither list is treated as February.
	 */
	public static String[] months_big = new String[] { "1","3","5","7","8","10","12" };

	public static String[] months_little = new String[] { "4","6","9","11" };

	public static List<String> list_big = Arrays.asList(months_big);
	
	public static List<String> list_little = Arrays.asList(months_little);
	
	/**
	 * 按照本地时间GMT+08:00获取当前时间
	 * 
	 * @return Date 当前时间
	 */
	public static Date getCurrtentTimes() {
		// A Date is a zone-free instant, so the zone set here does not change the returned value.
		TimeZone tz = TimeZone.getTimeZone("GMT+08:00");

		Calendar time = Calendar.getInstance(tz);

		return time.getTime();
	}
	
	public static long getCurrtentTimeMillis(){
		return System.currentTimeMillis();
	}

	public static String getCurrtentTime(String timeFormat) {
		
		return  new SimpleDateFormat(timeFormat, Locale.getDefault()).format(getCurrtentTimes());
	}
	
	public static String getCurrtentTime(){
		// SS prints milliseconds with at least two digits: 7 ms gives "07", 123 ms gives "123".
		return new SimpleDateFormat(FULLFORMAT1, Locale.getDefault()).format(getCurrtentTimes());
	}
	/**
	 * 获取当前时间信息
	 * 
	 * @return int[] = new int[]{year,month,day,hour,minute,second,msec};
	 */
	public static int[] getDateTime(Date date) {
		try {
			if(date==null){
				date=getCurrtentTimes();
			}
			// Fields are read in the device's zone, the zone toDate parses in.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so March reads 2 and is stored as 3.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			int msec = calendar.get(Calendar.MILLISECOND);
			return new int[] { year, month, day, hour, min, sec, msec };
		} catch (Exception e) {
			// A one-element array marks failure; setTimeDialog checks the length before indexing.
			return new int[] { 0 };
		}
	}

	public static int[] getDateTime() {
		return getDateTime(getCurrtentTimes());
	}
	
	public static void setDateDialog(
			Context activity,final TextView text,final Date date ) {
		// A null date falls back to the current time inside getDateTime.
		int[] timeArr=getDateTime(date);
		int mYear = timeArr[0];
		int mMonth = timeArr[1];
		int mDay = timeArr[2];
		// The picker's month is zero-based, hence mMonth-1 here and monthOfYear+1 in onDateSet.
		// Day 5 of month 3 writes the year followed by "-03-05".
		new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
                    @Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String d=year+"-"+pad(monthOfYear + 1)+"-"+pad(dayOfMonth);
						text.setText(d);
					}
				}, mYear, mMonth-1, mDay).show();
	}

	public static void setTimeDialog(Context activity,final TextView text,final Date date ) {
		// Used only when getDateTime returns its one-element failure array.
		int hour = 10;
		int min = 01;
		int sec = 0;
		int [] arrs=getDateTime(date);
		if(arrs!=null&&arrs.length>6){
			hour = arrs[3];
			min = arrs[4];
			sec = arrs[5];
		}
		// TimePickerDialog returns only hour and minute, so the initial seconds are copied into a
		// final local for the listener.
		final int nsec=sec;
		new TimePickerDialog(activity,
				new TimePickerDialog.OnTimeSetListener(){
                    @Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Every part is zero-padded, e.g. 9, 5 and 0 give "09:05:00".
						String  timeStr=String.format("%s:%s:%s", pad(hourOfDay),pad(minute),pad(nsec));
						text.setText(timeStr);
					}
		}
				, hour, min, true).show();
	}
	
	/**
	 * 转换成String类型时间
	 */
	public static String FormatToDate(String str,String timeFormat) {
		return toString(str,timeFormat);
	}
	
	/**
	 * 转换成String类型时间
	 */
	public static String FormatToDate(String str) {
		return toString(str,DATEFORMAT);

	}


	/**
	 * 将字符串转位日期类型
	 */
	public static Date toDate(String sdate) {
		Date time = null;
		try {
			// All-digit text is Unix seconds, scaled to milliseconds: "60" means one minute after
			// the epoch.
			if(StringUnit.isNumeric(sdate)){
				time=new Date(Long.parseLong(sdate) * 1000);
			}else{
				// Slashes become dashes to match FULLFORMAT. Text without the time part fails to
				// parse and returns null.
				sdate=sdate.replace("/", "-");
				time = new SimpleDateFormat(FULLFORMAT).parse(sdate);
			}
			return time;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按照format格式化字符串成日期类型时间
	 */
	public static Date toDate(String sdate,final String format) {
		Date time = null;
		try {
			if (StringUnit.isNumeric(sdate)) {
				time = new Date(Long.parseLong(sdate) * 1000);
			} else{
				time = new SimpleDateFormat(format).parse(sdate);
			}
			return time;
		} catch (ParseException e) {
			return null;
		}
	}
	/**
	 * 将字符串转位日期类型
	 */
	public static String toString(String sdate,final String format) {
		// Parsing uses the one-argument toDate, so input must be numeric seconds or full date-time
		// text whatever output format is asked for.
		if(StringUnit.isEmpty(sdate)){
			return "";
		}
		Date _time = toDate(sdate);
		if (_time != null) {
			return new SimpleDateFormat(format).format(_time);
		} else {
			return "";
		}
	}
	/**
	 * 小时刻日期时间
	 */
	public static String toStringSmall(String sdate){
		return toString(sdate,SmallForMat);
	}
	
	/**
	 * 将字符串转位日期类型
	 */
	public static String toString(String sdate) {
		return toString(sdate,DATEFORMAT);
	}

	/**
	 * 按完整格式显示时间
	 */
	public static String toString(Calendar calendar) {
		Date time=calendar.getTime();
		return new SimpleDateFormat(FULLFORMAT).format(time);
	}

	public static String toString(Date date,String dateFormat) {
		if (date != null) {
			return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
		} else {
			return "";
		}
	}

	public static String toString(Date date) {
		if (date != null) {
			return new SimpleDateFormat(FULLFORMAT, Locale.getDefault()).format(date);
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the current time in FULLFORMAT1, not any state of this object.
	 */
	@Override
	public String toString() {
		return getCurrtentTime();
	}
	
	public static String pad(int number) {
		
		// '0' plus a String concatenates, so 7 gives "07" and 12 gives "12".
		return number>=10?String.valueOf(number):'0'+String.valueOf(number);
	}
	
	public static String pad(String string) {
		
		// Pads only strings shorter than two, so "5" gives "05" and "" gives "0".
		return string.length()<2?'0'+string:string;
	}
	
	/**
	 * 是否超期
	 */
	public static boolean isOverdue(String s){
		// True only when the parsed moment is strictly before now; unparseable text counts as not
		// overdue.
		boolean flag=false;
		Date  curDate=getCurrtentTimes();
		Date data=toDate(s);
		if(data!=null){
			if(data.getTime()<curDate.getTime()){
				flag=true;
			}
		}else{
			flag=false;
		}
		return flag;
	}
	
	/**
	 * 以友好的方式显示时间
	 */
	public static String friendly_time1(String sdate) {
		// Describes how far ahead a date is: minutes or hours on the same day, days, "1个月" at the
		// month's length, then MM-dd.
		Date time = toDate(sdate);

		if (time == null) {
			return "Unknown";
		}

		String ftime = "";
		int year=getDateTime(time)[0];
		int month=getDateTime(time)[1];
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		String curDate = new SimpleDateFormat(DATEFORMAT).format(cal.getTime());
		String paramDate = new SimpleDateFormat(DATEFORMAT).format(time);
		if (curDate.equals(paramDate)) {
			// Remaining hours truncate toward zero: 90 minutes ahead gives "1小时". Under an hour
			// shows minutes, floored at 1, so 30 minutes in the past still gives "1分钟".
			int hour = (int) ((time.getTime()  -cal.getTimeInMillis()) / 3600000);
			if (hour == 0)
				ftime =  Math.max((time.getTime() - cal.getTimeInMillis()) / 60000
						, 1) + "分钟";
			else
				ftime = hour + "小时";
			return ftime;
		} else {
			// Days are counted in the device's zone, the zone of curDate and paramDate.
			long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime())) / 86400000;
			
			// Adding the offset before dividing makes each quotient a local day number, so 23:00
			// and 01:00 the next morning differ by one.
			long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
			
			int days = (int) (lt - ct);
			// The target's month sets the one-month threshold. A days value below 0
			// matches no branch and returns "".
			if(list_big.contains(String.valueOf(month))){
				if(days==0){
					int hour = (int) ((time.getTime()  -cal.getTimeInMillis()) / 3600000);
					if (hour == 0)
						ftime =  Math.max((time.getTime() - cal.getTimeInMillis()) / 60000
								, 1) + "分钟";
					else
						ftime = hour + "小时";
				}else if(days>=1&&days<31) {
					// In a 31-day month, 5 days ahead gives "5天", exactly 31 gives "1个月", and more
					// gives "MM-dd".
					ftime=days+"天";
				}else if(days==31){
					ftime="1个月";
				}else if(days>31){
					ftime=new SimpleDateFormat(MDFORMAT).format(time);
				}
			}else if(list_little.contains(String.valueOf(month))){
				if(days==0){
					int hour = (int) ((time.getTime()  -cal.getTimeInMillis()) / 3600000);
					if (hour == 0)
						ftime =  Math.max((time.getTime() - cal.getTimeInMillis()) / 60000
								, 1) + "分钟";
					else
						ftime = hour + "小时";
				}else if(days>=1&&days<30) {
					ftime=days+"天";
				}else if(days==30){
					ftime="1个月";
				}else if(days>30){
					ftime=new SimpleDateFormat(MDFORMAT).format(time);
				}
			}else{//二月
				// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. A leap
				// February uses 29 as its month length.
				if(((year%4==0&&year%100!=0)||year%400==0)){
					if(days==0){
						int hour = (int) ((time.getTime()  -cal.getTimeInMillis()) / 3600000);
						if (hour == 0)
							ftime =  Math.max((time.getTime() - cal.getTimeInMillis()) / 60000
									, 1) + "分钟";
						else
							ftime = hour + "小时";
					}else if(days>=1&&days<29) {
						ftime=days+"天";
					}else if(days==29){
						ftime="1个月";
					}else if(days>29){
						ftime=new SimpleDateFormat(MDFORMAT).format(time);
					}
				}else{
					if(days==0){
						int hour = (int) ((time.getTime()  -cal.getTimeInMillis()) / 3600000);
						if (hour == 0)
							ftime =  Math.max((time.getTime() - cal.getTimeInMillis()) / 60000
									, 1) + "分钟";
						else
							ftime = hour + "小时";
					}else if(days>=1&&days<28) {
						ftime=days+"天";
					}else if(days==28){
						ftime="1个月";
					}else if(days>28){
						ftime=new SimpleDateFormat(MDFORMAT).format(time);
					}
				}
			}
		}
		return ftime;
	}
	
	/**
	 * 以友好的方式显示时间
	 */
	public static String friendly_time(String sdate) {
		// Describes how long ago a date was; same-day results are in minutes or hours, otherwise
		// in day words or MM-dd.
		Date time = toDate(sdate);

		if (time == null) {
			return "Unknown";
		}

		String ftime = "";
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		String curDate = new SimpleDateFormat(DATEFORMAT).format(cal.getTime());
		String paramDate = new SimpleDateFormat(DATEFORMAT).format(time);
		if (curDate.equals(paramDate)) {
			// Elapsed hours truncate: 150 minutes ago gives "2小时前", 20 minutes gives "20分钟前", and
			// a later moment the same day is floored to "1分钟前".
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			return ftime;
		} else {
			long lt = (time.getTime() + TimeZone.getDefault().getOffset(time.getTime())) / 86400000;
			long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
			// The count is in the device's days. A future date gives a negative value, which
			// matches no branch and returns "".
			int days = (int) (ct - lt);
			if (days == 0) {
				int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
				if (hour == 0)
					ftime = Math
							.max((cal.getTimeInMillis() - time.getTime()) / 60000,
									1) + "分钟前";
				else
					ftime = hour + "小时前";
			} else if (days == 1) {
				// One local day back gives "昨天", two give "前天", 3 to 10 give "N天前", and beyond 10
				// the date prints as MM-dd.
				ftime = "昨天";
			} else if (days == 2) {
				ftime = "前天";
			} else if (days > 2 && days <= 10) {
				ftime = days + "天前";
			} else if (days > 10) {
				ftime = new SimpleDateFormat(MDFORMAT).format(time);
			}
		}
		return ftime;
	}
}

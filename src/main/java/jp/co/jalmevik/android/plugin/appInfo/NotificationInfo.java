/*
 * Parses a scheduled notification from a JSONObject or from URL query parameters and expands its
 * cron-like repeat rule into concrete fire times. Both parse methods read the same six keys, split
 * "repeat" on "|", turn each part into a comma list with TimeUtil.getCronDate, then call
 * createWhen. createWhen builds base dates from the day, month and weekday lists, adds hours and
 * minutes to them, and keeps only times within start..end. On any failure the error is logged and
 * id is set to "", and fields filled before the failure keep their values.
 */
package jp.co.jalmevik.android.plugin.appInfo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.common.TimeUtil;
import jp.co.jalmevik.android.plugin.common.UrlAnalysis;
import jp.co.jalmevik.android.plugin.json.JsonControler;

import org.json.JSONObject;

public class NotificationInfo {
	
	public String id;
	public String title;
	public String body;
	/**
	 * Pipe-separated fields in the order minute|hour|day|month|weekday; createWhen reads only the
	 * first five.
	 */
	public String repeat;
	/**
	 * Bounds in epoch seconds, compared inclusively in createWhen; a start of 0 means the current
	 * device time.
	 */
	public Long start;
	public Long end;
	/**
	 * Each repeat field as an explicit comma list, e.g. "*" in the hour slot becomes "0,1,...,23"
	 * and "1-3" becomes "1,2,3".
	 */
	public String[] date;
	/**
	 * Fire times in epoch milliseconds, even though the bounds are in seconds.
	 */
	public ArrayList<Long> when;
	
	public static NotificationInfo parse (JSONObject _jObj) {
		NotificationInfo info = new NotificationInfo();
		try {
			info.id = JsonControler.getString(_jObj, "id");
			info.title = JsonControler.getString(_jObj, "title");
			info.body = JsonControler.getString(_jObj, "body");
			info.start = JsonControler.getLong(_jObj, "start");
			info.end = JsonControler.getLong(_jObj, "end");
			info.repeat = JsonControler.getString(_jObj, "repeat");
			
			// split takes a regex, so the pipe is escaped; fewer than five parts make createWhen
			// index past the array, and the catch below turns that into an empty id.
			String[] repeatAry = info.repeat.split("\\|");
			info.date = new String[repeatAry.length];
			for (int i = 0; i < info.date.length; i++) {
				info.date[i] = TimeUtil.getCronDate(i, repeatAry[i]);
			}
			info.when = createWhen(info.start, info.end, info.date);
		} catch (Exception e) {
			LogUtil.e("NotificationInfo", "NotificationInfo Exception : " + e.getMessage());
			// An empty id is how callers can tell the parse failed.
			info.id = "";
		}
		
		return info;
	}
	
	/**
	 * Same flow as the JSON overload, reading the keys from the URL's query string instead.
	 */
	public static NotificationInfo parse (String _url) {
		LogUtil.d("NotificationInfo", "NotificationInfo : " + _url);
		
		NotificationInfo info = new NotificationInfo();
		try {
			Uri uri = Uri.parse(_url);

			info.id = UrlAnalysis.getStringQueryParameter(uri, "id");
			info.title = UrlAnalysis.getStringQueryParameter(uri, "title");
			info.body = UrlAnalysis.getStringQueryParameter(uri, "body");
			info.start = UrlAnalysis.getLongQueryParameter(uri, "start");
			info.end = UrlAnalysis.getLongQueryParameter(uri, "end");
			info.repeat = UrlAnalysis.getStringQueryParameter(uri, "repeat");
			
			String[] repeatAry = info.repeat.split("\\|");
			info.date = new String[repeatAry.length];
			for (int i = 0; i < info.date.length; i++) {
				info.date[i] = TimeUtil.getCronDate(i, repeatAry[i]);
			}
			info.when = createWhen(info.start, info.end, info.date);
		} catch (Exception e) {
			LogUtil.e("NotificationInfo", "NotificationInfo Exception : " + e.getMessage());
			info.id = "";
		}
		
		return info;
	}
	
	private static ArrayList<Long> createWhen (Long _start, Long _end, String[] _date) throws Exception {
		ArrayList<Long> when = new ArrayList<Long>();
		
		Long start = _start;
		Long end = _end;
		
		//開始時刻が0なら現在時刻を使う
		if (start == 0) {
			// A null start would fail when unboxed in the comparison above; that exception reaches
			// the parse catch.
			start = TimeUtil.getClientTime();
		}
		
		//date:分、時、日、月、週、（年は無視）
		ArrayList<Calendar> list;
		{//時刻リストを作成する
			//分
			int[] minute = getDateAry(_date[0]);
			//時
			int[] hour = getDateAry(_date[1]);
			//日
			int[] day = getDateAry(_date[2]);
			//月
			int[] month = getDateAry(_date[3]);
			//曜日
			int[] week = getDateAry(_date[4]);
			
			// Base dates: every month/day pair that exists and falls on a listed weekday.
			ArrayList<Calendar> tempCaledars = createTempCaledars(day, month, week);
			
			// The int[], int[], ArrayList overload, chosen by the third argument's type, puts
			// hours and minutes on each base date.
			list = createTempCaledars(minute, hour, tempCaledars);
		}
		
		{//時刻リストを使ってwhenを作成する
			Calendar cln;
			Long clnSec;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				cln = list.get(i);
				clnSec = TimeUtil.getSecondsFromCalendar(cln);
				// Occurrences are checked in whole seconds, so a time exactly equal to start or
				// end is kept.
				if (clnSec <= end && clnSec >= start) {
					when.add(TimeUtil.getMilliSecondsFromCalendar(cln));
				}
			}
		}
		
		return when;
	}
	
	//基準日の各日付に時・分を設定する（時と分の数が同じなら組ごとに、違えば全組み合わせで）
	private static ArrayList<Calendar> createTempCaledars (int[] _minute, int[] _hour, ArrayList<Calendar> _src) {
		ArrayList<Calendar> dest = new ArrayList<Calendar>();
		
		// Unequal lengths give every hour/minute combination; equal lengths pair by index.
		// Example: minutes "0,30" and hour "9" give 9:00 and 9:30, but minutes "0,30" and hours
		// "9,18" give only 9:00 and 18:30.
		if (_minute.length != _hour.length) {
			int size = _src.size();
			for (int src = 0; src < size; src++) {
				for (int h = 0; h < _hour.length; h++) {
					for (int m = 0; m < _minute.length; m++) {
						// A fresh Calendar per entry, so entries never share state; seconds and
						// milliseconds are zeroed because getInstance carries the current ones.
						Calendar clnTemp = Calendar.getInstance(TimeZone.getDefault());
						clnTemp.set(_src.get(src).get(Calendar.YEAR), _src.get(src).get(Calendar.MONTH), _src.get(src).get(Calendar.DATE), _hour[h], _minute[m]); 
						clnTemp.set(Calendar.SECOND, 0);
						clnTemp.set(Calendar.MILLISECOND, 0);
						dest.add(clnTemp);
					}
				}
			}
		} else {
			int size = _src.size();
			for (int src = 0; src < size; src++) {
				for (int i = 0; i < _hour.length; i++) {
					Calendar clnTemp = Calendar.getInstance(TimeZone.getDefault());
					clnTemp.set(_src.get(src).get(Calendar.YEAR), _src.get(src).get(Calendar.MONTH), _src.get(src).get(Calendar.DATE), _hour[i], _minute[i]); 
					clnTemp.set(Calendar.SECOND, 0);
					clnTemp.set(Calendar.MILLISECOND, 0);
					dest.add(clnTemp);
				}
			}
		}
		
		return dest;
	}
	
	//日・月・曜日から基準日のリストを作成
	private static ArrayList<Calendar> createTempCaledars (int[] _day, int[] _month, int[] _week) {
		
		ArrayList<Calendar> list = new ArrayList<Calendar>();
		
		for (int m = 0; m < _month.length; m++) {//月
			int monthVal = _month[m];
			for (int d = 0; d < _day.length; d++) {//日
				int dayVal = _day[d];
				
				// Months are 1-based here (2 is February); February 29 is never scheduled, even in
				// leap years.
				if (monthVal == 2 && dayVal > 28) {
					continue;//2月は28日までとする
				}
				if ((monthVal == 4 || monthVal == 6 || monthVal == 9 || monthVal == 11) && dayVal > 30) {
					continue;//4, 6, 9, 11月は30日までしかない
				}
				
				// Only day and month are set, so year and time of day come from now; dates earlier
				// in the year than today lie in the past.
				Calendar cln = TimeUtil.createCalendar(dayVal, monthVal);
				// DAY_OF_WEEK is 1 for Sunday, so subtracting one gives cron weekdays 0..6, e.g.
				// Monday 2 becomes 1.
				int dateDays = cln.get(Calendar.DAY_OF_WEEK) - 1;//日曜日を「0」とする　これをweekと比較
				
				for (int i = 0; i < _week.length; i++) {
					if (dateDays == _week[i]) {//曜日がスケジュールに含まれている
						// break adds a date once even if its weekday is listed twice.
						list.add(cln);
						break;
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Parses a comma list into ints; an empty string, e.g. the "" that getCronDate gives for
	 * "5-3", throws NumberFormatException, which reaches parse.
	 */
	private static int[] getDateAry (String _val) throws Exception {
		
		int[] dateAry;
		int valIndex = _val.indexOf(",");
		
		if ( valIndex != -1) {
			String[] tempStr = _val.split(",");
			dateAry = new int[tempStr.length];
			for (int i = 0; i < tempStr.length; i++) {
				dateAry[i] = Integer.parseInt(tempStr[i]);
			}
		} else {
			dateAry = new int[1];
			dateAry[0] = Integer.parseInt(_val);
		}
		
		
		return dateAry;
	}
	
}

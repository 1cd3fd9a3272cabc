/*
 * Converts between Calendar and epoch seconds or milliseconds, keeps the offset between server and
 * device clocks, and expands cron fields into explicit comma lists. setServerTime stores that
 * offset in seconds, and getServerTime adds it to the device time. getCronDate, through
 * createCronDate, feeds NotificationInfo's schedule building.
 */
package jp.co.jalmevik.android.plugin.common;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
	
	//cron形式の各項目の位置
	private static final int CRON_MINUTE = 0;
	private static final int CRON_HOUR = 1;
	private static final int CRON_DAY = 2;
	private static final int CRON_MONTH = 3;
	private static final int CRON_WEEK = 4;
	
	//サーバー時刻とClientTimeとの差分を保存する
	public static Long ServerTime = 0L;
	/**
	 * Server minus device time in seconds; it stays 0 until a positive server time is set.
	 */
	public static Long DiffTime = 0L;
	
	/**
	 * Device time in whole epoch seconds, with the milliseconds cut off.
	 */
	public static Long getClientTime () {
		return TimeUtil.getSecondsFromCalendar(Calendar.getInstance(TimeZone.getDefault()));
	}
	
	public static Long getSecondsFromCalendar (Calendar clnd) {
		Long millis = getMilliSecondsFromCalendar(clnd);
		return TimeUnit.MILLISECONDS.toSeconds(millis);
	}
	
	public static Long getMilliSecondsFromCalendar (Calendar clnd) {
		return clnd.getTime().getTime();
	}
	
	/**
	 * parSecTime is in seconds and is scaled to milliseconds for Timestamp.
	 */
	public static String getFormatedTime (Long parSecTime, DateFormat parDateFormat) {
		Timestamp time = new Timestamp(parSecTime * 1000L);
		return parDateFormat.format(time);
	}
	
	//サーバー時刻の差分を保存する
	public static void setServerTime (Long time) {
		
		TimeUtil.ServerTime = time;
		
		// A zero or negative server time clears the offset, so getServerTime falls back to device
		// time.
		if (TimeUtil.ServerTime <= 0) {
			TimeUtil.DiffTime = 0L;
		} else {
			TimeUtil.DiffTime = TimeUtil.ServerTime - TimeUtil.getClientTime();	
		}
	}
	
	//サーバー時刻取得
	public static Long getServerTime () {
		Long servertime;
		if (DiffTime != 0L) {
			servertime = getClientTime() + DiffTime;
		} else {
			servertime = getClientTime();
		}
		return servertime;
	}
	
	//cron日付文字列変換
	public static String getCronDate (int _index, String _val) {
		
		// "*" gives the field's full range, "a-b" expands inclusively, anything else is returned
		// as is; "1-3,5" splits into "1" and "3,5", and parseInt throws on "3,5".
		if (_val.equals("*") ) {
			//全期間の設定と判断
			return getAllCronDateFromDateType(_index);
		} else if (_val.indexOf("-") != -1) {
			//「-」範囲で設定しているものを開始設定から終了設定まで登録する
			String[] tempStr = _val.split("-");
			return createCronDate(Integer.parseInt(tempStr[0]), Integer.parseInt(tempStr[1]));
		}
		
		//「-」範囲でも無く「*」でも無ければ普通の「2」などの設定のはずなのでそのまま返す
		return _val;
	}
	
	private static String getAllCronDateFromDateType (int _type) {
		
		switch (_type) {
			case CRON_MINUTE :
				//0-59
				return createCronDate(0, 59);
			case CRON_HOUR :
				//0-23
				return createCronDate(0, 23);
			case CRON_DAY :
				//1-31
				return createCronDate(1, 31);
			case CRON_MONTH :
				//1-12
				return createCronDate(1, 12);
			case CRON_WEEK :
				//0-6
				return createCronDate(0, 6);
			// Indexes past the weekday slot get "".
			default:
				break;
		}
		
		return "";
	}
	
	//開始数値から終了数値までCron形式の文字列を作成
	private static String createCronDate (int _start, int _end) {
		
		//例外：開始日が最終日より大きい時
		if (_start > _end) return "";
		
		// Example: createCronDate(0, 3) builds "0,1,2,3".
		String str = _start + "";
		for (int i = _start + 1; i < _end + 1; i++) {
			str += "," + i;
		}
		
		return str;
	}
	
	/**
	 * date_time is the day of the month and value a 1-based month; year and time of day stay those
	 * of now.
	 */
	public static Calendar createCalendar (int date_time, int value) {
		
		Calendar clnd = Calendar.getInstance(TimeZone.getDefault());
		
		clnd.set(Calendar.DATE, date_time);
		clnd.set(Calendar.MONTH, value - 1);
		
		return clnd;
	}
}

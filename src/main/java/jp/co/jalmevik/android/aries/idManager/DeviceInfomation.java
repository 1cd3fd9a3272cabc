package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * デバイスの情報取得・保持を行うクラスです。
 */
public class DeviceInfomation {

	/** AndroidID */
	private String mAndroidId;
	
	/** IMEI */
	private String mIMEI;
	
	/** IMSI */
	private String mIMSI;
	
	/** WiFi Mac Adress */
	private String mMacAdress;
	
	/** Rootされているかどうか */
	private String mIsRooted;
	
	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public DeviceInfomation(Context context) {
		init(context);
	}
	
	/**
	 * 初期化を行います。共通IDなどの元になるデバイス情報を取得、保持しているインスタンス変数に保存します。
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// AndroidID
		mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// IMEI
		mIMEI = tManager.getDeviceId();
		
		// IMSI
		mIMSI = tManager.getSubscriberId();
		
		// WiFi MacAdress
		WifiManager wmgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wmgr.getConnectionInfo();
		mMacAdress = info.getMacAddress();
		
		// Rootチェックは行わない
		mIsRooted = "0";
	}
	
	/**
	 * Android IDを取得します。
	 * @return　Android ID
	 */
	public String getAndroidId() {
		return mAndroidId;
	}

	/**
	 * IMEIを取得します。
	 * @return IMEI
	 */
	public String getIMEI() {
		return mIMEI;
	}

	/**
	 * IMSIを取得します。
	 * @return IMSI
	 */
	public String getIMSI() {
		return mIMSI;
	}

	/**
	 * WiFi Mac Adressを取得します。
	 * @return WiFi Mac Adress
	 */
	public String getMacAdress() {
		return mMacAdress;
	}
	
	/**
	 * ROOTチェックは無効です。0固定です。
	 * @return ROOTされているか
	 */
	public String getIsRooted() {
		return mIsRooted;
	}
}

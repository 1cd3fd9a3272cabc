/*
 * Checks that DeviceInfomation returns the Android ID, IMEI, IMSI and Wi-Fi MAC address that the
 * device settings and system services report, and that it reports the test device as not rooted.
 */
package jp.co.jalmevik.android.aries.idManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfomationTest {

	@Test
	public void readsTheIdentifiersTheDeviceReports() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted first, because the telephony identifiers are read under
		// READ_PHONE_STATE.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSubscriberId("440103123456789");
		// The MAC address reaches DeviceInfomation through the connection info of the WifiManager,
		// so a WifiInfo holding it is set there.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		DeviceInfomation info = new DeviceInfomation(app);
		assertEquals("a1b2c3", info.getAndroidId());
		assertEquals("356938035643809", info.getIMEI());
		assertEquals("440103123456789", info.getIMSI());
		assertEquals("02:00:00:aa:bb:cc", info.getMacAdress());
		// Rooted status is returned as the string "0", not as a boolean.
		assertEquals("0", info.getIsRooted());
	}
}

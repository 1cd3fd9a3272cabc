/*
 * Checks NativeUtil's static calls as Unity makes them, with MainActivity started as the activity
 * they use. The helpers set the active network, install packages in the shadow PackageManager, and
 * take Unity's answers one at a time. The tests cover app info, the network status codes, memory
 * and storage sizes in kilobytes, device settings, the asynchronous root check and the alert
 * button answers.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import static jp.co.jalmevik.android.plugin.AppStarter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Paths;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;

/** NativeUtil as Unity calls it, with MainActivity as Unity's activity. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

	private MainActivity mActivity;

	@Before
	public void setUp() {
		// Starting MainActivity through AppStarter makes it the activity that NativeUtil's calls
		// use.
		mActivity = AppStarter.startMainActivity().get();
	}

	private void network(int type, int subtype) {
		// Builds a connected NetworkInfo with the given type and subtype and makes it the active
		// network.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(mActivity.getPackageManager()).installPackage(info);
	}

	private String lastUnityMessage() throws Exception {
		assertTrue(waitFor(() -> !UnityPlayer.messages.isEmpty()));
		// remove(0) consumes the message, so the next call in the same test waits for a new answer
		// instead of reading the old one.
		String[] message = UnityPlayer.messages.remove(0);
		assertEquals("Native", message[0]);
		assertEquals("OnResult", message[1]);
		return message[2];
	}

	@Test
	public void appInfoComesFromTheManifest() {
		assertEquals("1.0", NativeUtil.getVersionName());
		assertEquals(1, NativeUtil.getVersionCode());
		assertEquals("jp.co.jalmevik.android.gemini", NativeUtil.getApplicationPackageName());
		// The test build reports an empty build time.
		assertEquals("", NativeUtil.getBuildTime());
	}

	@Test
	public void networkStatusFollowsTheConnection() {
		network(ConnectivityManager.TYPE_WIFI, 0);
		// Wi-Fi gives 3, mobile LTE gives 2, and a UMTS subtype gives 1, even on
		// TYPE_MOBILE_HIPRI. When there is no active network, the status is 0 and
		// isNetworkConnected is false.
		assertEquals(3, NativeUtil.getNetworkStatus());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(2, NativeUtil.getNetworkStatus());
		network(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(1, NativeUtil.getNetworkStatus());
		assertTrue(NativeUtil.isNetworkConnected());
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, NativeUtil.getNetworkStatus());
		assertFalse(NativeUtil.isNetworkConnected());
	}

	@Test
	public void memoryAndStorageSizesInKilobytes() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// totalMem is in bytes and the result is in kilobytes: 2048 × 1024 × 1024 bytes divided by
		// 1024 is 2,097,152 KB.
		assertEquals(2048L * 1024, NativeUtil.getSystemMemorySize());
		assertTrue(NativeUtil.getUsedMemorySize() > 0);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
		// The stats are 1000 blocks, 300 free and 250 available. The expected value uses the 250
		// available blocks, not the 300 free ones, at 4096 bytes per block: 250 × 4096 / 1024 =
		// 1000 KB.
		assertEquals(250L * 4096 / 1024, NativeUtil.getFreeStorageSize());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// When external storage is not mounted, the free size is 0 instead of a size read from the
		// stats.
		assertEquals(0, NativeUtil.getFreeStorageSize());
	}

	@Test
	public void deviceSettings() {
		NativeUtil.setClipBoard("invite-code");
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		NativeUtil.setSleepModeDisabled(true);
		// FLAG_KEEP_SCREEN_ON is set by true and cleared by false, and the checks below look at
		// only that bit.
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		NativeUtil.setSleepModeDisabled(false);
		assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		assertFalse(NativeUtil.isAppInstalled("jp.naver.line.android"));
		install("jp.naver.line.android");
		assertTrue(NativeUtil.isAppInstalled("jp.naver.line.android"));

		AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Only the normal ringer mode counts as not silent. Both silent and vibrate count as
		// manner mode.
		assertFalse(NativeUtil.isMannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(NativeUtil.isMannerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(NativeUtil.isMannerMode());

		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
		// An external storage path ending in user 0 is not a sub account, while one ending in user
		// 10 is.
		assertFalse(NativeUtil.isSubAccount());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/10"));
		assertTrue(NativeUtil.isSubAccount());
	}

	@Test
	public void rootCheckAnswersUnity() throws Exception {
		// The tags are set back to release-keys before the package is installed, so the last "1"
		// can only come from the installed package. Each call answers on its own thread, so
		// lastUnityMessage waits for the answer.
		ShadowBuild.setTags("release-keys");
		NativeUtil.isRooted("Native", "OnResult");
		assertEquals("0", lastUnityMessage());
		ShadowBuild.setTags("test-keys");
		NativeUtil.isRooted("Native", "OnResult");
		assertEquals("1", lastUnityMessage());
		ShadowBuild.setTags("release-keys");
		install("eu.chainfire.supersu");
		NativeUtil.isRooted("Native", "OnResult");
		assertEquals("1", lastUnityMessage());
	}

	@Test
	public void alertButtonsAnswerUnity() throws Exception {
		NativeUtil.showAlert("Title", "One button", "OK", "Native", "OnResult");
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("One button", shadowOf(one).getMessage().toString());
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so the work posted by the click runs and the answer reaches Unity
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("showAlert", lastUnityMessage());

		NativeUtil.showAlert("Title", "Two buttons", "No", "Yes", "Native", "OnResult");
		AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
		two.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With two buttons, the positive button answers "showAlertPositive" and the negative one
		// answers "showAlertNegative". A single button answers "showAlert".
		assertEquals("showAlertPositive", lastUnityMessage());
		NativeUtil.showAlert("Title", "Two buttons", "No", "Yes", "Native", "OnResult");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("showAlertNegative", lastUnityMessage());
	}
}

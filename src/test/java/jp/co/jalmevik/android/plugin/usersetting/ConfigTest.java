/*
 * Tests Config on a started MainActivity. The settings dialog reads its toggles from the "gemini"
 * preferences and saves them only when OK is pressed, after which Unity gets a BGM start or pause
 * message. Sound settings that arrive as URI query values are saved and read back as 1 or 0.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.media.MediaManager;

/** The settings dialog and the sound settings Unity passes in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private MainActivity mActivity;
	private Config mConfig;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		mActivity = AppStarter.startMainActivity().get();
		mPrefs = mActivity.getSharedPreferences("gemini", Context.MODE_PRIVATE);
		mConfig = new Config(mActivity, new MediaManager("Web"));
	}

	/**
	 * Runs the work show left on the main looper before the latest dialog is fetched, so the
	 * dialog is fully up when the test reads it.
	 */
	private AlertDialog show() {
		mConfig.show();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dialogShowsTheSavedTogglesAndOkSavesThemAndTellsUnity() {
		// Only voice is saved, as off. The other toggles are unset, so BGM at index 0 shows
		// checked by default and voice at index 2 shows unchecked.
		mPrefs.edit().putBoolean("voice", false).commit();
		AlertDialog dialog = show();
		assertEquals("Settings", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		assertEquals("BGM", list.getAdapter().getItem(0));
		assertEquals("Notifications", list.getAdapter().getItem(3));
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(2));

		// Items 0 and 3 switch BGM and Notifications off in the dialog only; the preferences
		// change at the positive button.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mPrefs.getBoolean("bgm", true));
		assertFalse(mPrefs.getBoolean("notification", true));
		assertTrue(mPrefs.getBoolean("se", false));
		// The third element of Unity's latest message is its text; with BGM now off it is a pause.
		assertEquals("uniwebview://pauseBGMPlayer", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);

		// A new dialog starts from the saved state, so one click on item 0 turns BGM back on and
		// Unity is told to start.
		dialog = show();
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mPrefs.getBoolean("bgm", false));
		assertEquals("uniwebview://startBGMPlayer", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
	}

	@Test
	public void soundConfigFromUnityIsSavedAndReadBack() {
		assertEquals(1, mConfig.getBGMConfig());
		// enable_bgm=1 reads back as 1 and enable_se=0 as 0, and the non-numeric "yes" for voice
		// also reads back as 0.
		mConfig.setSoundConfig(Uri.parse("app://config?enable_bgm=1&enable_se=0&enable_voice=yes"));
		assertEquals(1, mConfig.getBGMConfig());
		assertEquals(0, mConfig.getSEConfig());
		assertEquals(0, mConfig.getVoiceConfig());
	}
}

/*
 * Pins the screen values UILayoutParams hands to Unity's layout, and checks that WebViewUtil
 * switches WebView's contents debugging on. Each density reading switches Robolectric's device
 * qualifiers first and then builds a fresh UnityPlayer on a new activity. The system-bar height is
 * read after the shadow display's real height is raised above the usable height. A shadow of
 * WebView replaces its static debugging switch, so the test can see the value it was given.
 */
package jp.co.jalmevik.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

/** Screen values for Unity's layout, and the WebView debugging switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UILayoutParamsTest.RecordingWebView.class)
public class UILayoutParamsTest {

	/** Keeps the value WebView's debugging switch was last given. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static because the switch it replaces is static, so the test resets it to false first; a
		 * true left over from another test could otherwise pass the check.
		 */
		static boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}
	}

	private static double densityAt(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Built after the qualifiers change, so the activity it wraps carries the new screen
		// configuration.
		new UnityPlayer(Robolectric.setupActivity(Activity.class));
		return UILayoutParams.GetDensity();
	}

	@Test
	public void densityScalesWithWidthWithinItsCaps() {
		// The pairs pinned here: a 360dp-wide xxhdpi screen gives 142, a 320dp mdpi and a 240dp
		// ldpi screen both give 160, and a 1280dp mdpi screen gives 71.
		assertEquals(142.0, densityAt("w360dp-h640dp-xxhdpi"), 0);
		assertEquals(160.0, densityAt("w320dp-h480dp-mdpi"), 0);
		assertEquals(160.0, densityAt("w240dp-h400dp-ldpi"), 0);
		assertEquals(71.0, densityAt("w1280dp-h800dp-mdpi"), 0);
	}

	@Test
	public void systemBarsAreTheRealHeightLessTheUsableHeight() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		new UnityPlayer(activity);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		// The real height is the usable height plus 96 pixels, so the expected system-bar height
		// is exactly 96.
		display.setRealHeight(metrics.heightPixels + 96);
		assertEquals(96.0, UILayoutParams.getSysUIHeight(), 0);
	}

	@Test
	public void webContentsDebuggingIsSwitchedOn() {
		RecordingWebView.debugging = false;
		WebViewUtil.setWebContentsDebuggingEnabled();
		assertTrue(RecordingWebView.debugging);
	}
}

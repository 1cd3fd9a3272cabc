/*
 * Checks that HockeyAppUnity.startHockeyAppManager replaces the process-wide default
 * uncaught-exception handler with the crash SDK's ExceptionHandler. The check runs only after the
 * main looper has run its queued work.
 */
package jp.co.jalmevik.android.aries.crashreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.jalmevik.android.plugin.AppStarter;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppUnityTest {

	@Test
	public void startRegistersHockeySdksCrashHandler() {
		AppStarter.startMainActivity();
		// The default handler is shared by the whole JVM. It is saved here and restored in the
		// finally block, so the handler this test installs does not remain for later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			HockeyAppUnity.startHockeyAppManager("0123456789abcdef0123456789abcdef", "secret");
			// Runs the work queued on the main looper before the handler is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("net.hockeyapp.android.ExceptionHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}

package jp.co.jalmevik.android.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import jp.co.jalmevik.android.plugin.net.HttpService;

/**
 * Android's part in the tests: registers HttpService's binder (Robolectric does not bind a real
 * service by itself), then starts MainActivity as the launcher would.
 */
public final class AppStarter {

	private AppStarter() {
	}

	public static void registerHttpService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, HttpService.class);
		HttpService service = Robolectric.buildService(HttpService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HttpService.class), binder);
	}

	public static ActivityController<MainActivity> startMainActivity() {
		registerHttpService();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds, while background
	 * requests finish.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}

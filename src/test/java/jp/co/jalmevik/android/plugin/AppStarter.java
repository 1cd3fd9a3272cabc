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

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.jalmevik.android.plugin.net.HttpService;
import jp.co.jalmevik.android.plugin.view.DialogView;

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

	/** Points the app's server settings at a server on this machine. */
	public static void pointAppAt(String serverUrl) {
		AppValues.TOP_URL = serverUrl;
		AppValues.TOP_SSL_URL = serverUrl;
		AppValues.DOMAIN = "127.0.0.1";
	}

	/**
	 * Starts MainActivity with what the process keeps between tests cleared: the messages Unity
	 * got and the dialog singleton, which keeps the first activity it is given.
	 */
	public static ActivityController<MainActivity> startMainActivity() {
		UnityPlayer.messages.clear();
		setField(DialogView.class, null, "mDialogView", null);
		registerHttpService();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds, while background
	 * requests finish.
	 */
	/** Reads a private field of target (a static one when target is null). */
	@SuppressWarnings("unchecked")
	public static <T> T getField(Class<?> type, Object target, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void setField(Class<?> type, Object target, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}

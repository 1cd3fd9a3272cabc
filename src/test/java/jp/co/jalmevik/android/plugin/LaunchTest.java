/*
 * Checks the launch path. CheckPermission starts MainActivity only when all three media
 * permissions are granted. Otherwise it asks for them and stays open after a denial. The first
 * test also follows MainActivity through Unity hosting, its pause and resume flags, and restartApp
 * sending the app back to CheckPermission.
 */
package jp.co.jalmevik.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * These are the three permissions CheckPermission requests, in the order the results arrays
	 * below follow.
	 */
	private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

	@Test
	public void grantedPermissionsOpenMainActivityWhichHostsUnity() {
		Application app = RuntimeEnvironment.getApplication();
		// All three are granted before the launcher starts, so it moves straight on to
		// MainActivity.
		shadowOf(app).grantPermissions(MEDIA);
		CheckPermission launcher = Robolectric.buildActivity(CheckPermission.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The service binder is registered before MainActivity is built, because its onCreate
		// binds an HttpRequestService.
		AppStarter.registerHttpService();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		assertSame(main, UnityPlayer.currentActivity);
		assertTrue(MainActivity.mIsforeground);
		assertFalse(MainActivity.mIsOnPause);
		// onCreate filled the user agent from WebSettings, so it is not empty.
		assertTrue(MainActivity.mUserAgent.length() > 0);

		controller.pause();
		assertFalse(MainActivity.mIsforeground);
		assertTrue(MainActivity.mIsOnPause);
		// Resumed again so the Activity is in the foreground when restartApp runs.
		controller.resume();

		main.restartApp();
		assertEquals(CheckPermission.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// restartApp both starts CheckPermission and finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void missingPermissionsAreAskedForAndADenialKeepsTheLauncher() {
		CheckPermission launcher = Robolectric.buildActivity(CheckPermission.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(3, request.requestedPermissions.length);
		// The permission request is recorded as a started activity with
		// ACTION_REQUEST_PERMISSIONS, and nothing else follows it, so MainActivity has not started
		// yet.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());

		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// When all three are denied, no activity is started and the launcher does not finish.
		assertNull(shadow.getNextStartedActivity());
		assertFalse(launcher.isFinishing());

		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// The same request code with all three granted then starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}

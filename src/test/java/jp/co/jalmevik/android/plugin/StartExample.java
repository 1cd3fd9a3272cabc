package jp.co.jalmevik.android.plugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.jalmevik.android.aries.idManager.IdManagerUnityBrigde;
import server.GameServer;
import server.IdServer;

/**
 * The start example: starts the game-server and ID-server stand-ins, points the app at them,
 * launches the app as Android does, grants the permissions as a user would, and plays Unity's
 * part by asking for the player's ids. Prints that MainActivity is running and what reached
 * Unity. Run it with {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameServer gameServer = GameServer.start();
		IdServer idServer = IdServer.start("gemini");
		try {
			AppStarter.pointAppAt(gameServer.getUrl());
			IdManagerUnityBrigde.initializeApplicationValues(false, "gemini_id", idServer.getInitUrl(), idServer.getCreateUrl(), "gemini");
			System.out.println("game server: " + gameServer.getUrl() + ", ID server: " + idServer.getInitUrl());

			CheckPermission launcher = Robolectric.buildActivity(CheckPermission.class).setup().get();
			ShadowActivity shadow = shadowOf(launcher);
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			System.out.println("CheckPermission asks for " + String.join(", ", request.requestedPermissions));
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			shadow.getNextStartedActivity(); // the permission dialog
			launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			Intent next = shadow.getNextStartedActivity();

			AppStarter.registerHttpService();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			assertSame(main, UnityPlayer.currentActivity);
			System.out.println("MainActivity is running (foreground: " + MainActivity.mIsforeground
					+ ", user agent: " + MainActivity.mUserAgent + ")");

			IdManagerUnityBrigde.fetchUuid("IdManager", "OnFetchUuid", "OnFetchUuidFailed");
			assertTrue(AppStarter.waitFor(() -> !UnityPlayer.messages.isEmpty()));
			for (String[] message : UnityPlayer.messages) {
				System.out.println("to Unity: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
			}
		} finally {
			gameServer.stop();
			idServer.stop();
		}
	}
}

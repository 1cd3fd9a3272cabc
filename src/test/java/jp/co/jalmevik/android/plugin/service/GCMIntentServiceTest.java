/*
 * Plays GCM's part for GCMIntentService. Each test builds the intent GCM's client would deliver,
 * starts the service with it, and drains the IntentService's worker looper, so handling is
 * finished before any assertion. GameServer records registrations keyed by UUID, so setUp stores a
 * known UUID once MainActivity is running. The notification manager's shadow shows what was
 * posted.
 */
package jp.co.jalmevik.android.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.UserID;
import server.GameServer;

/** Push: GCM's intents, as its client hands them to the service. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private static final String UUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

	private GameServer mServer;
	private ActivityController<MainActivity> mController;
	private NotificationManager mNotificationManager;

	@Before
	public void setUp() throws Exception {
		mServer = GameServer.start();
		AppStarter.pointAppAt(mServer.getUrl());
		mController = AppStarter.startMainActivity();
		// Stored through the running activity's context, so what reaches the server is keyed by
		// this UUID.
		UserID.setEncryptUUID(mController.get(), UUID);
		mNotificationManager = (NotificationManager) mController.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Starts the service with intent and waits until its worker thread has handled it. */
	private void handOver(Intent intent) {
		// create and startCommand only queue the intent on the IntentService's own worker thread.
		// Its looper is read from the private mServiceLooper field and idled, so onHandleIntent
		// has run before this returns.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		Looper worker = AppStarter.getField(IntentService.class, service, "mServiceLooper");
		shadowOf(worker).idle();
	}

	private Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Event").putExtra("message", "Started")
				.putExtra("ticker", "News");
	}

	@Test
	public void launchRegistersWithGcmAndTheServerReceivesTheRegistration() throws Exception {
		// GCM's answer to the launch reaches the GCM receiver, which starts the service; Android's start is played here.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			// When several intents went to GCMIntentService, the last one is kept.
			if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				started = intent;
			}
		}
		String registrationId = started.getStringExtra("registration_id");
		assertNotNull(registrationId);
		handOver(started);
		// The registration id must reach the server under the stored UUID.
		assertEquals(registrationId, mServer.getRegistrations().get(UUID));
	}

	@Test
	public void registrationAndUnregistrationReachTheServer() throws Exception {
		handOver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", mServer.getRegistrations().get(UUID));

		// An intent carrying unregistered instead of registration_id makes the server list the
		// UUID as unregistered and drop its registration.
		handOver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg-1"));
		assertEquals(java.util.List.of(UUID), mServer.getUnregistered());
		assertTrue(mServer.getRegistrations().isEmpty());
	}

	@Test
	public void messageIsShownOnlyWhileTheAppIsBehindAndNotificationsAreOn() throws Exception {
		handOver(message());
		// The activity is still in front here, so the message is not shown.
		assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());

		// Pausing puts the app behind, but with the notification preference off the message is
		// still not shown.
		mController.pause();
		mController.get().getSharedPreferences("gemini", Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
		handOver(message());
		assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());

		mController.get().getSharedPreferences("gemini", Context.MODE_PRIVATE).edit().putBoolean("notification", true).commit();
		// With the preference on and the app behind, the title and message extras become the
		// notification's title and text.
		handOver(message());
		Notification shown = shadowOf(mNotificationManager).getAllNotifications().get(0);
		assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Started", shown.extras.getString(Notification.EXTRA_TEXT));
	}
}

/*
 * Tests LocalNotificationManager's static calls as Unity makes them, with notifications given as
 * URIs. Setting a notification schedules one alarm and lists the entry as JSON through
 * getNotification. The alarm's broadcast shows a notification that opens MainActivity, and
 * removing the entry undoes all three. Entries are kept in the "local_notification" preference, so
 * a boot broadcast or a fresh init can restore them. To play a process restart, the tests null the
 * class's static fields by reflection.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;

/** Local notifications as Unity sets them: schedule, list, fire, remove, and after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

	private MainActivity mActivity;
	private AlarmManager mAlarmManager;
	/**
	 * Trigger time in epoch milliseconds as getNotification lists it. Tests compare it with the
	 * alarm actually scheduled.
	 */
	private long mWhen;

	@Before
	public void setUp() {
		mActivity = AppStarter.startMainActivity().get();
		mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
	}

	/** Sets notification id for five minutes from now and keeps its time in milliseconds. */
	private void setInFiveMinutes(String id) throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 5);
		// start and end are epoch seconds, unlike the millisecond trigger time; they give a window
		// from now to one hour later.
		long now = System.currentTimeMillis() / 1000L;
		// The repeat pattern is minute|hour|day|month|* of the target, with the month made 1-based
		// because Calendar counts from 0. For example, 14:35 on 3 June gives 35|14|3|6|*.
		String repeat = at.get(Calendar.MINUTE) + "|" + at.get(Calendar.HOUR_OF_DAY) + "|" + at.get(Calendar.DATE) + "|"
				+ (at.get(Calendar.MONTH) + 1) + "|*";
		LocalNotificationManager.setNotification("gemini://notification?id=" + id + "&title=Stamina&body=Full&start=" + now
				+ "&end=" + (now + 3600) + "&repeat=" + repeat);
		// Lets anything setNotification queued on the main thread run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject listed = LocalNotificationManager.getNotification(id);
		assertEquals(1, listed.getJSONArray("notifications").length());
		mWhen = listed.getJSONArray("notifications").getJSONObject(0).getLong("time");
		// The pattern has only minute precision, so the listed time may miss the exact target by
		// the seconds it drops; one minute of slack covers that.
		assertTrue(Math.abs(mWhen - at.getTimeInMillis()) < 60000);
	}

	/**
	 * Asserting exactly one alarm also catches a notification that gets scheduled twice.
	 */
	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		assertEquals(1, shadowOf(mAlarmManager).getScheduledAlarms().size());
		return shadowOf(mAlarmManager).getScheduledAlarms().get(0);
	}

	@Test
	public void setFireAndRemove() throws Exception {
		setInFiveMinutes("n1");
		ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
		assertEquals(mWhen, alarm.triggerAtTime);

		// Broadcasting the alarm's saved intent is how the test makes the alarm go off.
		mActivity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Stamina", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// One remove must cancel the alarm, clear the shown notification and drop the listed
		// entry.
		LocalNotificationManager.removeNotification("n1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(LocalNotificationManager.getNotification("n1"));
	}

	@Test
	public void alarmAfterTheGameEndedReachesTheManifestReceiver() throws Exception {
		setInFiveMinutes("n1");
		// The intent is taken before the teardown below, which would leave nothing to read it
		// from.
		Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
		// The game's process has ended: the receiver init registered and the statics it filled are gone.
		Application app = RuntimeEnvironment.getApplication();
		List<BroadcastReceiver> registeredByInit = new ArrayList<BroadcastReceiver>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Only the LocalNotificationManager registered without the boot action is removed, and
			// the test expects exactly one such receiver.
			if (wrapper.broadcastReceiver instanceof LocalNotificationManager && !wrapper.intentFilter.hasAction(Intent.ACTION_BOOT_COMPLETED)) {
				registeredByInit.add(wrapper.broadcastReceiver);
			}
		}
		assertEquals(1, registeredByInit.size());
		app.unregisterReceiver(registeredByInit.get(0));
		// With these statics cleared, the notification below can appear only if the receiver works
		// from the broadcast and its context alone.
		for (String field : new String[] {"mNotificationIdMap", "mNotificationManager", "mAlarmManager", "mContext", "mHandler"}) {
			AppStarter.setField(LocalNotificationManager.class, null, field, null);
		}

		app.sendBroadcast(fired);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Stamina", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	/** A reboot: the alarms are gone and the process starts without the in-memory list. */
	private void reboot() {
		// Cancelling the alarm and clearing the in-memory map leave only the saved preference, and
		// the boot broadcast must rebuild from that.
		mAlarmManager.cancel(onlyAlarm().operation);
		AppStarter.setField(LocalNotificationManager.class, null, "mNotificationIdMap", null);
		mActivity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootSchedulesTheSavedNotificationsAgainAndRemoveAllCancelsThem() throws Exception {
		setInFiveMinutes("n1");
		reboot();
		// The restored alarm keeps the original trigger time, not a time computed anew at boot.
		assertEquals(mWhen, onlyAlarm().triggerAtTime);
		assertEquals("Stamina", LocalNotificationManager.getNotification("n1").getJSONArray("notifications").getJSONObject(0).getString("title"));

		// No idle follows, so the cancel and the preference write are checked as done by the time
		// the call returns.
		LocalNotificationManager.removeAllNotification();
		assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
		assertNull(LocalNotificationManager.getNotification("n1"));
		// The saved list is left as an empty string rather than removed, which the null default
		// tells apart.
		assertEquals("", mActivity.getSharedPreferences("gemini", Context.MODE_PRIVATE).getString("local_notification", null));
	}

	@Test
	public void anIdOfDigitsIsScheduledAgainAfterAReboot() throws Exception {
		// An id made only of digits must come through the save and restore the same as "n1".
		setInFiveMinutes("7");
		reboot();
		assertEquals(mWhen, onlyAlarm().triggerAtTime);
	}

	@Test
	public void aRestartedGameStillRemovesWhatItSetBefore() throws Exception {
		setInFiveMinutes("n1");
		// The game starts again in a new process: init finds the notification in the preferences only.
		AppStarter.setField(LocalNotificationManager.class, null, "mNotificationIdMap", null);
		// After the map is cleared, init has only the saved preference to learn about "n1", and
		// removal must still reach the alarm set before.
		LocalNotificationManager.init(mActivity, new Handler(Looper.getMainLooper()));

		LocalNotificationManager.removeNotification("n1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
		assertEquals("", mActivity.getSharedPreferences("gemini", Context.MODE_PRIVATE).getString("local_notification", null));
	}

	@Test
	public void badInputSchedulesNothing() {
		// The minute field is not a number, and start=1 and end=2 are seconds in 1970. With either
		// fault nothing may be listed or scheduled.
		LocalNotificationManager.setNotification("gemini://notification?id=n2&title=T&body=B&start=1&end=2&repeat=x|9|*|*|*");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(LocalNotificationManager.getNotification("n2"));
		assertTrue(shadowOf(mAlarmManager).getScheduledAlarms().isEmpty());
	}
}

/*
 * Checks that LobiManager calls reach the Lobi SDK with their arguments by reading what is logged
 * under the "Lobi" tag. It also checks that calls with a missing or unknown argument log nothing.
 */
package jp.co.jalmevik.android.lobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kayac.lobi.sdk.LobiCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;

/** Lobi calls reach the Lobi stand-in with their arguments, unless a parameter is missing. */
@RunWith(RobolectricTestRunner.class)
public class LobiTest {

	private static List<String> lobiCalls() {
		List<String> calls = new ArrayList<String>();
		// Each SDK call logs one message under the "Lobi" tag, so the list holds the calls in the
		// order they were made.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lobi")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void callsReachLobiWithTheirArguments() {
		MainActivity activity = AppStarter.startMainActivity().get();
		LobiExpandPlugin.Setup("app-1", "key-1");
		assertTrue(LobiCore.isSetup());
		// Clears the static singleton so that getInstance builds a new LobiManager with this
		// test's activity.
		AppStarter.setField(LobiManager.class, null, "mLobiManager", null);
		LobiManager lobi = LobiManager.getInstance(activity);
		lobi.setup();
		lobi.signupWithBaseName("Taro", "ext-1", "http://img/1.png");
		lobi.prepareExternalId("ext-1", "Taro", "http://img/1.png");
		// A null group kind logs "presentGroupList" with no argument. "public" and "private" are
		// logged as "Public" and "Private".
		lobi.presentGroupList(null);
		lobi.presentGroupList("public");
		lobi.presentGroupList("private");
		lobi.openChatWithGroupExternalId("group-1", "pass");
		lobi.create1on1GroupWithUserExternalId("ext-2");
		assertFalse(lobi.isSignedIn());
		assertEquals(List.of("setup app-1 key-1", "setup", "signupWithBaseName Taro ext-1 http://img/1.png",
				"prepareExternalId ext-1 Taro http://img/1.png", "presentGroupList", "presentGroupList Public",
				"presentGroupList Private", "openChatWithGroupExternalId group-1 pass", "create1on1GroupWithUserExternalId ext-2"), lobiCalls());
	}

	@Test
	public void missingParametersStopTheCall() {
		MainActivity activity = AppStarter.startMainActivity().get();
		LobiManager lobi = LobiManager.getInstance(activity);
		// Each call has one empty, null or unrecognised argument: an empty external id, an empty
		// image URL, "friends", an empty password, or a null id. Each call stops before reaching
		// the SDK.
		lobi.signupWithBaseName("Taro", "", "http://img/1.png");
		lobi.prepareExternalId("ext-1", "Taro", "");
		lobi.presentGroupList("friends");
		lobi.openChatWithGroupExternalId("group-1", "");
		lobi.create1on1GroupWithUserExternalId(null);
		assertEquals(List.of(), lobiCalls());
	}
}

/*
 * Checks the ID manager end to end. fetchUuid asks a local ID server for an id pair, answers
 * Unity's success callback, and keeps the pair in a static cache and in encrypted preferences.
 * Later fetches are answered from those copies even when the server is down. Failures reach the
 * failure callback as "code,message". The other tests cover the registered signing key, the
 * encryption round trips, the salted hash, and the behaviour when no public key file exists.
 */
package jp.co.jalmevik.android.aries.idManager;

import static jp.co.jalmevik.android.plugin.AppStarter.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;

import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;
import server.IdServer;

/** The ID manager from its Unity entry point, against the ID-server stand-in, and its crypto. */
@RunWith(RobolectricTestRunner.class)
public class IdManagerTest {

	private IdServer mServer;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// The server is started for the app id "gemini". useServer with any other id makes it
		// refuse the request.
		mServer = IdServer.start("gemini");
		mActivity = AppStarter.startMainActivity().get();
		// The cached ids are static, so they are cleared before each test starts.
		forgetCachedIds();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void useServer(IdServer server, String appId) {
		// Points the ID manager at the server's init and create URLs, with "gemini_id" as the
		// preferences name read later in the test.
		IdManagerUnityBrigde.initializeApplicationValues(false, "gemini_id", server.getInitUrl(), server.getCreateUrl(), appId);
	}

	/** As after a restart of the app: the in-memory cache is gone. */
	private static void forgetCachedIds() {
		// A null target makes setField write the static field.
		AppStarter.setField(IdManagerUnityBrigde.class, null, "mUuid", null);
		AppStarter.setField(IdManagerUnityBrigde.class, null, "mTrackingId", null);
	}

	/** Asks for the ids and returns {callback, text} of Unity's answer. */
	private String[] fetch() throws Exception {
		// The messages are cleared first, so get(0) below is this fetch's answer and not an
		// earlier one.
		UnityPlayer.messages.clear();
		IdManagerUnityBrigde.fetchUuid("Id", "OnOk", "OnNg");
		// waitFor idles the main looper for 20 ms and sleeps 20 ms, up to 500 times, and returns
		// false if no message arrives.
		assertTrue(waitFor(() -> !UnityPlayer.messages.isEmpty()));
		String[] answer = UnityPlayer.messages.get(0);
		assertEquals("Id", answer[0]);
		// Checks the object name and returns {callback method, payload}, for example {"OnOk",
		// "key,value"}.
		return new String[] {answer[1], answer[2]};
	}

	@Test
	public void fetchUuidAnswersTheIssuedPairAndThenFromItsEncryptedCache() throws Exception {
		useServer(mServer, "gemini");
		String[] answer = fetch();
		assertEquals("OnOk", answer[0]);
		Map.Entry<String, String> issued = mServer.getIssued().entrySet().iterator().next();
		// The success payload is the server's issued key and value joined by a comma.
		assertEquals(issued.getKey() + "," + issued.getValue(), answer[1]);
		// The server issued the ids only after the device's signed key in value2 verified.
		assertNotNull(mServer.getDeviceKeys().get(issued.getKey()));

		String stored = mActivity.getSharedPreferences("gemini_id", Context.MODE_PRIVATE).getString("uuid", "");
		// The issued key does not appear in the stored "uuid" text, which shows the value is
		// encrypted before it is written to preferences.
		assertFalse(stored.contains(issued.getKey()));

		// With the server stopped, the first fetch is answered from the static cache. After
		// forgetCachedIds, the next one is answered from the encrypted preferences. Both answers
		// must equal the first answer.
		mServer.stop();
		assertArrayEquals(answer, fetch());
		forgetCachedIds();
		assertArrayEquals(answer, fetch());
		// Started again so that tearDown has a running server to stop.
		mServer = IdServer.start("gemini");
	}

	@Test
	public void failuresAnswerTheFailCallbackWithTheirCode() throws Exception {
		useServer(mServer, "another-app");
		String[] refused = fetch();
		assertEquals("OnNg", refused[0]);
		// A refused request answers OnNg with code 101 and the message "failed response".
		assertEquals("101,failed response", refused[1]);

		forgetCachedIds();
		mServer.stop();
		// The URLs still point at the stopped server, so the connection fails and the answer uses
		// code 100 followed by the error text.
		useServer(mServer, "gemini");
		String[] unreachable = fetch();
		assertEquals("OnNg", unreachable[0]);
		assertTrue(unreachable[1].startsWith("100,"));
		mServer = IdServer.start("gemini");
	}

	@Test
	public void registeredKeySignsTheSameAtLogin() throws Exception {
		CommonIdentification identification = new CommonIdentification(mActivity);
		String signature = identification.regist("nonce-1");
		// A second instance signs the same nonce with the same result, which shows that the key
		// registered by the first instance is stored and loaded again.
		assertEquals(signature, new CommonIdentification(mActivity).login("nonce-1"));
		assertNotNull(identification.getBase64PublicKey());
	}

	@Test
	public void encryptionRoundTrips() throws Exception {
		Key commonKey = CommonIDUtils.getKeyByCommonID(mActivity);
		byte[] data = "private key bytes".getBytes("UTF-8");
		byte[] encrypted = CommonIDUtils.encryptByteByCommonID(data, "", commonKey, false);
		// ISO-8859-1 maps each byte to one character, so contains searches the raw ciphertext
		// bytes for the plaintext.
		assertFalse(new String(encrypted, "ISO-8859-1").contains("private"));
		assertArrayEquals(data, CommonIDUtils.decryptByteByCommonID(encrypted, "", commonKey, false));

		Key key = Encryption.getKey(mActivity);
		String text = Encryption.encryptString("uuid-text", "", key, false);
		assertEquals("uuid-text", Encryption.decryptString(text, "", key, false));

		// With the password flag, what was encrypted with the password decrypts with it.
		String password = "0123456789abcdef";
		// With the flag set to true and a null key, encryption and decryption are keyed by the
		// password, and the round trip gives back the original data.
		assertArrayEquals(data, CommonIDUtils.decryptByteByCommonID(CommonIDUtils.encryptByteByCommonID(data, password, null, true), password, null, true));
		assertEquals("uuid-text", Encryption.decryptString(Encryption.encryptString("uuid-text", password, null, true), password, null, true));
	}

	@Test
	public void hashIsSaltedSha1AndEmptyValuesGetTheFixedHash() throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest("SALT2_PLACEHOLDERabc".getBytes("UTF-8"))) {
			// %02x writes each byte as two lowercase hex digits, treating the byte as unsigned.
			// For example, 0x0a becomes "0a" and -1 becomes "ff", so 20 digest bytes give 40
			// characters.
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), CommonIDUtils.getHash("abc"));
		// Empty input returns 40 '@' characters instead of a digest, the same length as a hex
		// SHA-1.
		assertEquals("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@", CommonIDUtils.getHash(""));
	}

	@Test
	public void missingPublicKeyFileGivesNoKeyAndNoCipherText() {
		PublicKeyManager keys = new PublicKeyManager(mActivity);
		// When no public key file is present, readRSAPublicKey returns null, and
		// encryptWithPublicKey returns null instead of throwing.
		assertNull(keys.readRSAPublicKey());
		assertNull(CommonIDUtils.encryptWithPublicKey(Cipher.ENCRYPT_MODE, new byte[] {1}, keys));
	}
}

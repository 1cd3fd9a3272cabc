/*
 * Checks that UserID keeps the UUID in the private gemini preferences only in encrypted form and
 * gives it back decrypted. A stored value that is not a UUID is dropped on reading.
 */
package jp.co.jalmevik.android.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UserIDTest {

	private static final String UUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

	@Test
	public void storesTheUuidEncryptedAndGivesItBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserID.setEncryptUUID(context, UUID);
		SharedPreferences prefs = context.getSharedPreferences("gemini", Context.MODE_PRIVATE);
		// The stored preference must not hold the UUID as plain text.
		assertFalse(prefs.getString("uuid", "").contains(UUID));
		assertEquals(UUID, UserID.getUUID(context));

		// Decrypts the stored value independently, with AES in ECB mode and PKCS7 padding and the
		// same key string's UTF-8 bytes as the key. This pins the format that
		// Encryption.decryptString, on the last line, must also read.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ENCRYPT_KEY_HERE".getBytes("UTF-8"), "AES"));
		byte[] plain = cipher.doFinal(Base64.decode(UserID.getEncryptUUID(context), Base64.DEFAULT));
		assertEquals(UUID, new String(plain, "UTF-8"));
		assertEquals(UUID, Encryption.decryptString(UserID.getEncryptUUID(context), "ENCRYPT_KEY_HERE", null, true));
	}

	@Test
	public void aStoredValueThatIsNoUuidIsRemoved() {
		Context context = RuntimeEnvironment.getApplication();
		UserID.setEncryptUUID(context, "not-a-uuid");
		// Reading a value that is no UUID yields an empty string and removes the uuid key
		// altogether, as the next line checks.
		assertEquals("", UserID.getUUID(context));
		assertFalse(context.getSharedPreferences("gemini", Context.MODE_PRIVATE).contains("uuid"));
	}
}

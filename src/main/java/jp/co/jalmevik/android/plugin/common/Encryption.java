/*
 * Encrypts and decrypts UTF-8 strings with AES in one of two modes chosen by isNN: ECB with key
 * bytes taken straight from userid, or CBC with the fixed IV and a key from getKey. Ciphertext
 * travels as Base64, except in the five-argument decrypt, which takes hex for both the ciphertext
 * and a caller-supplied IV. getKey derives a password-based key from the package's first-install
 * time and its package name. Each method catches every exception, logs its message and returns
 * null.
 */
package jp.co.jalmevik.android.plugin.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	
	/**
	 * Salt for the password-based derivation in getKey; changing it changes every derived key, so
	 * data encrypted earlier would stop decrypting.
	 */
	private static final byte[] SALT = new byte[] {
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
	};
	private static final int COUNT = 1024 ;
	private static final int KEY_LENGTH = 256 ;
	/**
	 * Bouncy Castle PBE algorithm name; if no provider supplies it, getKey returns null.
	 */
	private static final String ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC" ;
	public static final String ALGORITHM2 = "AES/CBC/PKCS5Padding" ;
	public static final String ALGORITHM3 = "AES/ECB/PKCS7Padding";
	/**
	 * Fixed IV used by both CBC paths that take a Key; encryption and decryption must use the same
	 * bytes.
	 */
	private static final byte[] IV = new byte[]{
		0x10, 0x49, 0x47, (byte) 0xe2,
		0x20, 0x65, (byte) 0xd1, 0x48,
		0x6b, (byte) 0xf2, 0x00, (byte) 0xe3,
		0x46, 0x37, (byte) 0xf4, 0x4a
	};
	
	/**
	 * With isNN, userid's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long, or
	 * init throws and null is returned.
	 */
	public static String encryptString(String str, String userid, Key key, Boolean isNN, Boolean linebreak) {
		String onEnc = null;
		
		try{
			Cipher cipher = null;
			if (isNN) {
				cipher = Cipher.getInstance(ALGORITHM3);
				SecretKeySpec sks = new SecretKeySpec(userid.getBytes("UTF-8"), "AES");
				cipher.init(Cipher.ENCRYPT_MODE, sks);
			} else {
				cipher = Cipher.getInstance(ALGORITHM2);
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
			}
			
			byte[] onEncByte = cipher.doFinal(str.getBytes("UTF-8"));
			
			//BASE64エンコード処理/暗号化後のデータが文字化けするのを回避
			if (linebreak) {
				// linebreak true selects NO_WRAP (one line), false selects DEFAULT, which inserts
				// newlines.
				onEnc = Base64.encodeToString(onEncByte, Base64.NO_WRAP);
			} else {
				onEnc = Base64.encodeToString(onEncByte, Base64.DEFAULT);
			}
			LogUtil.d("Common", "BASE64 ENCODED :" + onEnc);
		} catch(Exception e) {
			LogUtil.d("Common", e.getMessage());
		}
		
		return onEnc;
	}
	
	//Base64.DEFAULT（改行あり）でエンコードする版
	public static String encryptString(String str, String userid, Key key, Boolean isNN) {
		return encryptString(str, userid, key, isNN, false);
	}
	
	/**
	 * With isNN, runs CBC with the userid key and the IV from stHexEnc, and reads str as hex
	 * rather than Base64; each two hex digits become one byte, e.g. "0aff" gives 0x0a, 0xff, and
	 * an odd length throws in substring.
	 */
	public static String decryptString(String str, String userid, Key key, Boolean isNN, String stHexEnc) {
		String onDec = null;
		
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM2);
			byte[] deByte;
			
			if (isNN) {
				SecretKeySpec sks = new SecretKeySpec(userid.getBytes("UTF-8"), "AES");
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				for (int i = 0; i < stHexEnc.length(); i += 2) {
					outputStream.write(Integer.parseInt(stHexEnc.substring(i, i+2), 16));
				}
				byte[] ivBt = outputStream.toByteArray();
				outputStream.flush();
				// reset empties the buffer so the same stream can collect the ciphertext bytes
				// after the IV.
				outputStream.reset();
				
				cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(ivBt));
				
				for (int i = 0; i < str.length(); i += 2) {
					outputStream.write(Integer.parseInt(str.substring(i, i+2), 16));
				}
				deByte = outputStream.toByteArray();
				outputStream.close();
			} else {
				// Without isNN this path matches the CBC branch of encryptString.
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
				deByte = Base64.decode(str, Base64.DEFAULT);
			}
			
			byte[] deData = cipher.doFinal(deByte);
			
			onDec = new String(deData, "UTF-8");
			
			LogUtil.d("Encryption", "BASE64 DECODED :" + onDec);
			
		} catch (Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		
		return onDec;
	}
	
	/**
	 * Mirrors encryptString: ECB for isNN, CBC with the fixed IV otherwise; DEFAULT decoding also
	 * reads the NO_WRAP output.
	 */
	public static String decryptString(String str, String userid, Key key, Boolean isNN) {
		String onDec = null;
		
		try {
			Cipher cipher = Cipher.getInstance(isNN ? ALGORITHM3 : ALGORITHM2);
			byte[] deByte;
			
			if (isNN) {
				SecretKeySpec sks = new SecretKeySpec(userid.getBytes("UTF-8"), "AES");
				cipher.init(Cipher.DECRYPT_MODE, sks);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
			}
			
			deByte = Base64.decode(str, Base64.DEFAULT);
			
			byte[] deData = cipher.doFinal(deByte);
			
			onDec = new String(deData, "UTF-8");
			
			LogUtil.d("Encryption", "BASE64 DECODED :" + onDec);
			
		} catch (Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		
		
		return onDec;
	}
	
	/**
	 * The password is the install time in decimal millis followed by the package name, so the
	 * derived key depends on that install's timestamp.
	 */
	public static Key getKey(Context context) {
		SecretKey key = null;
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			
			PackageInfo info = pm.getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			long installTimeMillis = info.firstInstallTime;
			
			char[] passwordKey = (String.valueOf(installTimeMillis)+packageName).toCharArray();
			PBEKeySpec spec = new PBEKeySpec(passwordKey, SALT, COUNT, KEY_LENGTH);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
			key = factory.generateSecret(spec);
		
		} catch(Exception e) {
			LogUtil.d("Encryption", e.getMessage());
		}
		// A null key returned here makes the CBC paths fail in init and return null.
		return key;
	}
	
}

/*
 * String encryption helpers that wrap AES output in Base64. encryptString and decryptString take
 * the same flag: true uses the password bytes directly as an AES key in ECB mode, false uses the
 * given key in CBC mode with a fixed IV. getKey derives that CBC key by PBE from the first-install
 * time and the host app's package name, so it changes when the app is reinstalled. Every failure
 * returns null instead of throwing.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
	
	/** 鍵の生成に利用する 20 バイトの salt */
    private static final byte[] SALT = new byte[] {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

    /** AESを使う場合の初期化ベクター。16バイト用意 */
    private static final byte[] IV = new byte[] {
            (byte) 0x10, (byte) 0x49, (byte) 0x47, (byte) 0xe2,
            (byte) 0x20, (byte) 0x65, (byte) 0xd1, (byte) 0x48,
            (byte) 0x6b, (byte) 0xf2, (byte) 0x00, (byte) 0xe3,
            (byte) 0x46, (byte) 0x37, (byte) 0xf4, (byte) 0x4a };
    
    /**
     * 文字列を暗号化します。
     * 
     * @param input 暗号化する文字列
     * @param aPassword 暗号利用パスワード
     * @param aKeyByte 暗号化に使うKey
     * @param aIsSony trueの場合はパスワードでAES/ECB、falseの場合はKeyでAES/CBCを使う
     * @param aIsNoWrap NO_WRAP:折り返し無しか
     * @return 暗号化された文字列
     */
    public static String encryptString(String input, String aPassword, Key aKeyByte, Boolean aIsSony, Boolean aIsNoWrap) {
    	
		String encData = null;
    	try{
            Cipher cipher = null;
            
            // In aIsSony mode the UTF-8 password must be 16, 24 or 32 bytes long to be a valid AES
            // key.
            if(aIsSony) {
	            // 暗号化・復号クラスの作成
	            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aPassword.getBytes("UTF-8"), "AES"));
            } else {
            	cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            	cipher.init(Cipher.ENCRYPT_MODE, aKeyByte, new IvParameterSpec(IV));
            }

            // 暗号化するデータはUTF-8を使う
            byte[] resultBytes = cipher.doFinal(input.getBytes("UTF-8"));
            
            // NO_WRAP gives one line; DEFAULT adds line breaks and a trailing newline.
            // decryptString decodes with DEFAULT, which accepts either form.
            if(aIsNoWrap) {
            	encData = Base64.encodeToString(resultBytes, Base64.NO_WRAP);
            } else {
            	// 暗号化データをBase64にエンコードする（バイナリデータ -> テキストデータに変換）
            	encData = Base64.encodeToString(resultBytes, Base64.DEFAULT);
            }
		} catch (Exception e) {
			
		}
		// Stays null if any step above threw, including a null key from getKey.
		return encData;
	}
    
    /**
     * 文字列を暗号化します。
     * 
     * @param input 暗号化する文字列
     * @param aPassword 暗号利用パスワード
     * @param aKeyByte 暗号化に使うKey
     * @param aIsSony trueの場合はパスワードでAES/ECB、falseの場合はKeyでAES/CBCを使う
     * @return 暗号化された文字列
     */
    public static String encryptString(String input, String aPassword, Key aKeyByte, Boolean aIsSony) {
    	// Defaults to wrapped Base64 output.
    	return encryptString(input, aPassword, aKeyByte, aIsSony, false);
	}

    /**
     * 文字列を復号化します。
     * 
     * @param input 復号化する文字列
     * @param aPassword 暗号利用パスワード
     * @param aKeyByte 復号に使うKey
     * @param aIsSony trueの場合はパスワードを鍵に使う
     * @return 復号された文字列
     */
    public static String decryptString(String input, String aPassword, Key aKeyByte, Boolean aIsSony) {

		String decryptString = null;
    	try{
            // The transformation has to match the one encryptString chose for the same flag, or
            // the padding check fails.
            final Cipher cipher = Cipher.getInstance(aIsSony ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS5Padding");
            
            if(aIsSony) {
	            // Keyを指定して復号
	            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aPassword.getBytes("UTF-8"), "AES"));
            } else {
            	cipher.init(Cipher.DECRYPT_MODE, aKeyByte, new IvParameterSpec(IV));
            }
            
            // Base64にエンコードされたテキストをバイナリデータに引き戻す
            final byte[] encryptBytes = Base64.decode(input, Base64.DEFAULT);

            // 復号するデータがUTF-8文字列のデータ場合は復号後に下記コードで文字列化
            byte[] resultBytes = cipher.doFinal(encryptBytes);
            // The plaintext is decoded as UTF-8, matching the encoding used in encryptString.
            decryptString = new String(resultBytes, "UTF-8");
		} catch (Exception e) {
			
		}
		// Null covers bad Base64, a wrong key or password, and padding errors alike.
		return decryptString;
	}
    
    /**
     * 初回インストール時刻とパッケージ名から鍵を生成します。
     * 
     * @param context
     * @return key
     */
    public static Key getKey(Context context){
    	Key key = null;
    	try {
	        // 鍵の元になる文字列を作成
			long startTime = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName,PackageManager.GET_META_DATA).firstInstallTime;
			String SDGName = context.getPackageName();
			// Example password: "1500000000000com.example.game". Unlike CommonIDUtils, it has no
			// device ID and uses the app package.
			char[] pass = (String.valueOf(startTime)+SDGName).toCharArray();

			// SecretKeyの生成。
	        PBEKeySpec pbeKeySpec = new PBEKeySpec(
	                pass, SALT, 1024, 256);
			// Same PBE algorithm, 1024 iterations and 256-bit length as
			// CommonIDUtils.getKeyByCommonID.
			SecretKeyFactory secretKeyFactory =
	                SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
			key = secretKeyFactory.generateSecret(pbeKeySpec);
		} catch (Exception e) {
		}
    	
    	// Null on failure, which makes CBC-mode encryptString and decryptString return null.
    	return key;
	}
}

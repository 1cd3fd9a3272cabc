/*
 * Crypto and encoding helpers for the common ID: hex and Base64 encoders, a two-layer AES wrap and
 * unwrap, a PBE key bound to the device, a salted SHA-1 hash and an RSA cipher. getKeyByCommonID
 * derives its key from the first-install time, the Android ID (or the Wi-Fi MAC) and this
 * library's package name. encryptByteByCommonID and decryptByteByCommonID only round-trip when
 * both get the same key and flag. Failures are not thrown: the byte helpers return null and
 * getHash returns a fixed placeholder.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 共通IDの暗号化を行うクラスです。
 */
public class CommonIDUtils {

	/** 鍵の生成に利用する 20 バイトの salt */
    private static final byte[] SALT = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

    /** AES・CBC を使う場合の初期化ベクター。16バイト用意 */
    private static final byte[] IV = new byte[] {
            (byte) 0x5B, (byte) 0x48, (byte) 0x44, (byte) 0xF4,
            (byte) 0x37, (byte) 0x6B, (byte) 0xB6, (byte) 0x1A,
            (byte) 0x65, (byte) 0xEB, (byte) 0x22, (byte) 0xCD,
            (byte) 0x2C, (byte) 0x1B, (byte) 0xA8, (byte) 0x0A };
    
    /** 一度暗号化したデータを、もう一度暗号化する場合に利用するIV */
    private static final byte[] IV_2 = new byte[] {
            (byte) 0x1F, (byte) 0x2E, (byte) 0x48, (byte) 0xDE,
            (byte) 0x55, (byte) 0x66, (byte) 0xD1, (byte) 0x29,
            (byte) 0x6D, (byte) 0xD4, (byte) 0x38, (byte) 0xA5,
            (byte) 0x2D, (byte) 0x0C, (byte) 0xAC, (byte) 0x2A };
    
    /**
     * @param input byte列を16進数文字列に変換します。
     * @return 変換結果の文字列
     */
    public static String byte2String(byte[] input) {
        // Each byte becomes two lowercase hex digits, high nibble first; the & 0x0f after the
        // shift drops sign extension, e.g. byte 0xA5 (-91) >> 4 is -6, masked to 10, giving "a5".
        StringBuffer out = new StringBuffer();
        for (byte b : input) {
            // 上位4ビットを文字に変換
            out.append(Integer.toHexString((b >> 4) & 0x0f));
            // 下位4ビットを文字に変換
            out.append(Integer.toHexString(b & 0x0f));
        }
        return out.toString();
    }
    
    /**
     * @param input byte列を文字列に変換します。
     * @return 変換結果の文字列
     */
    public static String encodeBase64(byte[] input) {
    	// Base64.DEFAULT wraps long output and ends it with a newline, unlike NO_WRAP.
    	return Base64.encodeToString(input, Base64.DEFAULT) ;
    }
    
    /**
     * 共通IDを使った暗号化処理を行います。
     * usePasswordがtrueの場合はパスワードを鍵にした「AES/ECB」、falseの場合は共通IDのKeyを使った「AES/CBC」で二重に暗号化します。
     *
     * @param input バイト列
     * @param pass パスワードを指定
     * @param key 共通IDの生成されたKey
     * @param usePassword パスワードを使う場合はtrueにする
     * @return バイト列
     */
    public static byte[] encryptByteByCommonID(byte[] input, String pass, Key key, Boolean usePassword) {
    	byte[] encData = null;
    	try{
    		
    		Cipher cipher  = null;
    		Cipher cipher2 = null;
    		
    		// In password mode both layers use the same UTF-8 password bytes as the AES key in ECB
    		// mode, which needs no IV. The password must be 16, 24 or 32 bytes long, or init
    		// throws and null is returned.
    		if(usePassword){
	    		// 暗号化・復号クラスの作成
	            cipher  = Cipher.getInstance("AES/ECB/PKCS7Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pass.getBytes("UTF-8"), "AES"));
	            
	            cipher2 = Cipher.getInstance("AES/ECB/PKCS7Padding");
	            cipher2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pass.getBytes("UTF-8"), "AES"));
    		}else{
    			
    			// 暗号化・復号クラスの作成
                cipher  = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // In key mode both layers share the key but use different IVs: IV for the inner
                // layer and IV_2 for the outer one.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
                
                cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher2.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV_2));
    		}

            // 二重に暗号化する
            byte[] resultBytes = cipher.doFinal(input);
            // Each padded layer adds 1 to 16 bytes, e.g. a 10-byte input becomes 16 bytes after
            // the first layer and 32 after the second.
            encData = cipher2.doFinal(resultBytes);
            
		} catch (Exception e) {
			// Any failure, including a null key from getKeyByCommonID, yields null, so callers
			// must check the result.
			encData = null;
		}

        return encData;
	}
    
    /**
     * 共通IDを使った復号処理を行います。
     * usePasswordがtrueの場合はパスワードを鍵に、falseの場合は共通IDのKeyを使って、暗号化と逆の順で二重に復号します。
     * 
     * @param input バイト列
     * @param pass パスワードを指定
     * @param key 共通IDの生成されたKey
     * @param usePassword パスワードを使う場合はtrueにする
     * @return　バイト列
     */
    public static byte[] decryptByteByCommonID(byte[] input, String pass, Key key, Boolean usePassword) {
    	byte[] decData = null;
    	try{
    		
    		// Both ciphers use the same transformation that encryption used for the same flag.
    		Cipher cipher  = Cipher.getInstance(usePassword ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS5Padding");
    		Cipher cipher2 = Cipher.getInstance(usePassword ? "AES/ECB/PKCS7Padding" : "AES/CBC/PKCS5Padding");

    		if(usePassword){
	            // Keyを指定して復号
	            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pass.getBytes("UTF-8"), "AES"));
	            cipher2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pass.getBytes("UTF-8"), "AES"));
    		}else{
                cipher.init(Cipher.DECRYPT_MODE, key ,new IvParameterSpec(IV));
                cipher2.init(Cipher.DECRYPT_MODE, key ,new IvParameterSpec(IV_2));
    		}

            // 後から暗号化した方から復号する
            byte[] resultBytes = cipher2.doFinal(input);
            decData = cipher.doFinal(resultBytes);
            
		} catch (Exception e) {
			decData = null;
		}

        return decData;
	}
    
    /**
     * アプリケーションの初回インストール時刻を取得します。
     * 
     * @param context　コンテキスト
     * @return　データを書き込む場合のファイル名
     */
    public static String getFileName(Context context) {
    	// Returns the first-install time in milliseconds as a decimal string, e.g.
    	// "1500000000000"; if the lookup fails it falls back to "0".
    	Long firstInstallTime = 0L;
    	try {
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
			firstInstallTime = packageInfo.firstInstallTime;
		} catch (Exception e) {
			
		}
    	
    	return firstInstallTime.toString();
	}
    
    /**
     * 共通IDとアプリケーション特定情報からAES暗号で使用する共通鍵を生成します。
     * 端末IDの取得はデバイスのAndroid IDが空か"unknown"の場合は端末のMACアドレスを利用します。
     *
     * @param context コンテキスト
     * @return AES暗号の共通鍵
     */
    public static Key getKeyByCommonID(Context context){
    	Key key = null;
    	try {
	    	CommonIDConsts consts = new CommonIDConsts();
	    	String adId = "";
	        final String aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    	
	        // An empty or "unknown" Android ID falls back to the Wi-Fi MAC. The key is the same
	        // only while the install time, this ID and the package name stay the same, so a
	        // changed ID makes data encrypted earlier unreadable.
	        if(TextUtils.isEmpty(aId) || aId.equals("unknown")){
        		// 端末IDが取得できない場合はMACアドレスを使う
				WifiManager wmgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wmgr.getConnectionInfo();
	            adId = info.getMacAddress();
            }else{
            	adId = aId;
            }

	        // 共通IDの元になる文字列を作成
			long startTime = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName,PackageManager.GET_META_DATA).firstInstallTime;
			String SDGName = consts.getMyPackageName();
			// Password example: "1500000000000" + "abc123" + package name, joined with no
			// separators.
			char[] pass = (String.valueOf(startTime)+adId+SDGName).toCharArray();
			
			// SecretKeyの生成。
	        PBEKeySpec pbeKeySpec = new PBEKeySpec(
	                pass, SALT, 1024, 256);
			// PBE derivation with 1024 iterations and a 256-bit output; the resulting key is later
			// used directly as the AES key for the CBC ciphers above.
			SecretKeyFactory secretKeyFactory =
	                SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
			key = secretKeyFactory.generateSecret(pbeKeySpec);
		} catch (Exception e) {
			// On failure the error is logged and null is returned, which makes
			// encryptByteByCommonID return null as well.
			LogUtil.e(CommonIDUtils.class, "getKeyByCommonID Exception" + String.valueOf(e));
		}
    	
    	return key;
	}
    
    /** 適当な定数文字 */
    private static final String EMPTY_HASH = "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";
    
    /** ハッシュ化するためのソルト */
    private static final String SALT2 = "SALT2_PLACEHOLDER";
    
    /**
     * ハッシュを取得します
     * @param value ハッシュ化したい値
     * @return ハッシュ値
     */
    public static String getHash(String value) {

        String result = EMPTY_HASH;
        String hashArg = "";
        // A null or empty value skips hashing and returns the placeholder.
        if (!TextUtils.isEmpty(value)) {
            hashArg = SALT2 + value;
        } else {
        	LogUtil.d(CommonIDUtils.class, "value is empty");
            return EMPTY_HASH;
        }

        StringBuffer buffer = new StringBuffer();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            digest.update(hashArg.getBytes());
            byte[] bin = digest.digest();
            for(byte b : bin) {
                // %02x formats a negative byte as unsigned, e.g. -1 becomes "ff", so the 20-byte
                // SHA-1 digest gives 40 hex characters.
                buffer.append(String.format("%02x", b));
            }
            result = buffer.toString();
        } catch (Exception e) {
            result = EMPTY_HASH;
        }

        return result;
    }
    
    /**
     * 署名用の公開鍵暗号処理です。
     * 
     * @param mode 暗号化か復号化かを指定
     * @param input データ
     * @param keyManager 公開鍵を管理するマネージャクラス
     * @return　暗号化後のバイト列
     */
    public static byte[] encryptWithPublicKey(int mode, byte[] input, PublicKeyManager keyManager) {
    	byte[] encData = null;
    	try{
    		
    		// mode is passed straight to init, so this can encrypt or decrypt. The input must fit
    		// in one RSA block: the key size in bytes minus 11 for PKCS#1 v1.5 padding.
    		final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, keyManager.readRSAPublicKey()); //公開鍵で暗号化
            // 暗号化を実行
            encData = cipher.doFinal(input);
            
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			// Failures are logged and turned into a null result.
			LogUtil.e(CommonIDUtils.class,"encryptWithPublicKey Exception : " + errorMsg);
			encData = null;
		}

    	return encData;
	}
}

/*
 * Keeps one UUID in private preferences under "uuid", encrypted with the key from
 * Encryption.getKey, and returns it either decrypted or encrypted again under encInitKey with no
 * context key.
 */
package jp.co.jalmevik.android.plugin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.regex.Pattern;

import jp.co.jalmevik.android.plugin.AppValues;

public class UserID {
	private static final String encInitKey="ENCRYPT_KEY_HERE";
	
	public static String getUUID(Context con) {
		String uuid = "";
		SharedPreferences sp = con.getSharedPreferences(AppValues.PREFERENCES_KEY,Context.MODE_PRIVATE);
		uuid = sp.getString("uuid", "");
		
		// An empty stored value is returned as is, without decrypting.
		if(!uuid.isEmpty()){
			uuid = Encryption.decryptString(uuid,"",Encryption.getKey(con),false);
			LogUtil.d("UserID","getUUID(checkDecryptUUID before)  : " + uuid);
			// A value that does not decrypt to the 8-4-4-4-12 shape is deleted, so later calls
			// return an empty string until setEncryptUUID stores a new one.
			if(!checkDecryptUUID(uuid)){
				Editor editor = sp.edit();
				editor.remove("uuid");  
				editor.commit();
				uuid = "";
				LogUtil.d("UserID","getUUID() checkDecryptUUID is false");
			}
		}
		LogUtil.d("UserID","getUUID() uuid : " + uuid);

		return uuid;
	}
	
	public static String getEncryptUUID(Context con) {
		return Encryption.encryptString(getUUID(con),encInitKey,null,true);
	}

	public static String getEncryptUUID(String uuid) {
		uuid = Encryption.encryptString(uuid,encInitKey,null,true);
		return uuid;
	}
	
	public static void setEncryptUUID(Context con,String uuid) {
		LogUtil.d("UserID","setEncryptUUID() uuid1 : " + uuid);
		// An empty uuid is stored unencrypted, which getUUID then reads back as empty.
		if(!uuid.isEmpty()){
			uuid = Encryption.encryptString(uuid,"",Encryption.getKey(con),false);
		}
		SharedPreferences sp = con.getSharedPreferences(AppValues.PREFERENCES_KEY,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("uuid", uuid);
		editor.commit();
		LogUtil.d("UserID","getUUID() uuid2 : " + uuid);
	}
	
	private static boolean checkDecryptUUID(String uuid){
		// The pattern is anchored at both ends, so find() needs the whole string to match;
		// uppercase letters fail.
		if (Pattern.compile("^[a-z0-9]{8}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{12}$").matcher(uuid).find()){
			return true;
		}else{
			return false;
		}		
	}
}

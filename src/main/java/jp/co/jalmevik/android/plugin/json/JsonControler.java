package jp.co.jalmevik.android.plugin.json;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonControler {
	// Public static.
	/**
	 * getObjectList.
	 * objectリストを取得する.
	 * 
	 * @param jo jsonオブジェクト.
	 * @param type クラスタイプ.
	 * @param <T> クラステンプレート.
	 * @return オブジェクトリスト
	 */
	
	public static <T> ArrayList<T> getObjectList(JSONObject jo, Class<T> type) {

	    if (jo != null) {
	        Iterator<?> keys = jo.keys();
	        Method parseMethod;
	        ArrayList<T> list = new ArrayList<T>();
	        JSONObject recordObj;
	        T instance;

	        try {
	            while (keys.hasNext()) {
	                //JSONから1レコードのJSONObjectを取得する
	                recordObj = getJSONObject(jo, (String) keys.next());

	                // parse()メソッドを呼んで、解析されたクラスのインスタンスを取得する
	                if (type != null) {
	                    parseMethod = type.getMethod("parse", JSONObject.class);
	                    instance = (T) parseMethod.invoke(null, recordObj);
	                    list.add(instance);
	                }
	            }
	            return list;
	        } catch(Exception e) {
	        	LogUtil.d(JsonControler.class, "JSONControler Exeption = " + e.getMessage());
	        	return null;
	        }
	    }
	    return null;
	}
	
	/**
	 * getJSONObject.
	 * jsonオブジェクトから任意のJSONObjectを取得する.
	 * jsonオブジェクトがnullの場合も例外発生時もnullを返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return nullか値があるJSONObject.
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject, String key){
		JSONObject rtnObject = null;
		try {
			if(!jsonObject.isNull(key)){
				rtnObject = jsonObject.getJSONObject(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getJSONObject Exception : " + e.getMessage());
		}
		return rtnObject;		
	}
	
	/**
	 * getJSONObject.
	 * JSONArrayの任意の位置のJSONObjectを取得する.
	 * 例外発生時nullを返却する.
	 * @param jsonArray json.
	 * @param index 配列位置.
	 * @return nullか値があるJSONObject.
	 */
	public static JSONObject getJSONObject(JSONArray jsonArray, int index){
		JSONObject rtnObject = null;
		try{
			rtnObject = jsonArray.getJSONObject(index);
		}catch (Exception e) {
			LogUtil.d(JsonControler.class, "getJSONObject Exception : " + e.getMessage());
		}
		return rtnObject;
	}
	
	/**
	 * getJSONArray.
	 * jsonオブジェクトから任意のJSONArrayを取得する.
	 * jsonオブジェクトがnullも例外発生時も空のJSONArrayを返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるJSONArray.
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String key){
		JSONArray rtnObject = null;
		try {
			if(!jsonObject.isNull(key)){
				rtnObject = jsonObject.getJSONArray(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getJSONArray Exception : " + e.getMessage());
		}
		//レコードが無い場合、空レコードを生成して返す(呼び出し元でSize0の処理も対応可)
		if(null == rtnObject)
			rtnObject = new JSONArray();
		return rtnObject;
	}
	
	/**
	 * getString.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時も空文字を返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるString.
	 */
	public static String getString(JSONObject jsonObject, String key){
		String rtnString = "";
		try {
			if(!jsonObject.isNull(key)){
				rtnString = jsonObject.getString(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getString Exception : " + e.getMessage());
		}
		return rtnString;
	}
	
	/**
	 * getInt.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時も0を返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるInt.
	 */
	public static int getInt(JSONObject jsonObject, String key){
		int rtnInt = 0;
		try {
			if(!jsonObject.isNull(key)){
				rtnInt = jsonObject.getInt(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getInt Exception : " + e.getMessage());
		}
		return rtnInt;
	}
	
	/**
	 * getDouble.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時も0を返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるDouble.
	 */
	public static Double getDouble(JSONObject jsonObject, String key){
		Double rtnDouble = 0.0;
		try {
			if(!jsonObject.isNull(key)){
				rtnDouble = jsonObject.getDouble(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getInt Exception : " + e.getMessage());
		}
		return rtnDouble;
	}
	
	/**
	 * getLong.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時も0を返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるLong.
	 */
	public static Long getLong(JSONObject jsonObject, String key){
		Long rtnLong = 0L;
		try {
			if(!jsonObject.isNull(key)){
				rtnLong = jsonObject.getLong(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getLong Exception : " + e.getMessage());
		}
		return rtnLong;
	}
	
	/**
	 * getFloat.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時も0を返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return 値があるFloat.
	 */
	public static Float getFloat(JSONObject jsonObject, String key){
		float rtnFloat = 0;
		try {
			if(!jsonObject.isNull(key)){
				rtnFloat = (float) jsonObject.getDouble(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getFloat Exception : " + e.getMessage());
		}
		return rtnFloat;
	}
	
	/**
	 * getBoolean.
	 * 任意のjsonから指定のキーの値を取得する.
	 * jsonがnullの場合も例外発生時もfalseを返却する.
	 * @param jsonObject json.
	 * @param key キー値.
	 * @return boolean値.
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key){
		boolean rtnBoolean = false;
		try{
			if(!jsonObject.isNull(key)){
				rtnBoolean = jsonObject.getBoolean(key);
			}
		} catch (Exception e) {
			LogUtil.d(JsonControler.class, "getBoolean Exception : " + e.getMessage());
		}
		return rtnBoolean;
	}
}

/*
 * Decides whether a URL passes a set of match rules, and reads typed query parameters from an
 * Android Uri. In each rule code the tens digit picks what is compared (1 whole URL, 2 host, 3 the
 * part after AppValues.TOP_URL) and the units digit picks how (1 prefix, 2 exact, 3 suffix); the
 * first rule that hits returns true. The query getters swallow errors and fall back to an empty
 * string or zero.
 */
package jp.co.jalmevik.android.plugin.common;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.jalmevik.android.plugin.AppValues;

/**
 * URL解析共通クラス.
 */
public class UrlAnalysis {

	/**
	 * URL解析.
	 * @param url 呼び出し元URL
	 * @param rules 正常判定ルール
	 * @return true or false
	 */
	public static boolean urlMatched(String url,Map<String,Integer> rules){
		// Any exception, such as a null url or a rule whose Integer value is null and fails to
		// unbox, ends the whole scan and returns false even if a later rule would match.
		try{
			for(Entry<String, Integer> rule:rules.entrySet()){
				String obj = rule.getKey();
				int op = rule.getValue();
				switch(op){
					case 11: // URL前方一致
						if(url.startsWith(obj))
							return true;
						break;
					case 12: // URL完全一致
						if(url.equals(obj)){
							return true;
						}
						break;
					case 13: // URL後方一致
						if(url.endsWith(obj)){
							return true;
						}
						break;
					case 21: // ホスト前方一致
						String host1 = Uri.parse(url).getHost();
						if(host1 != null && host1.replace("www.","").startsWith(obj))
							return true;
						break;
					case 22: // ホスト完全一致
						String host2 = Uri.parse(url).getHost();
						if(host2 != null && host2.replace("www.","").equals(obj)){
							return true;
						}
						break;
					case 23: // ホスト後方一致
						String host3 = Uri.parse(url).getHost();
						if(hostSuffixMatched(host3, obj))
							return true;
						break;
					case 31: // TOP_URL配下のエンドポイント前方一致
						if(url.startsWith(AppValues.TOP_URL)){
							String eurl4 = url.replace(AppValues.TOP_URL, "");
							if(eurl4.startsWith(obj))
								return true;
						}
						break;
					case 32: // TOP_URL配下のエンドポイント完全一致
						if(url.startsWith(AppValues.TOP_URL)){
							String eurl5 = url.replace(AppValues.TOP_URL, "");
							if(eurl5.equals(obj))
								return true;
						}
						break;
					case 33: // TOP_URL配下のエンドポイント後方一致
						if(url.startsWith(AppValues.TOP_URL)){
							if(url.endsWith(obj))
								return true;
						}
						break;
				}
			}
		}catch(Exception e){
			LogUtil.e("UrlAnalysis",  "urlMatched Exception: "+ e.getMessage());
		}
		return false;
	}

	/**
	 * ホスト後方一致(ドメインラベル単位).
	 * @param host 判定対象ホスト
	 * @param suffix ルールのドメイン
	 * @return true or false
	 */
	private static boolean hostSuffixMatched(String host, String suffix){
		if(host == null || suffix == null || suffix.isEmpty()){
			return false;
		}
		String h = host.toLowerCase(java.util.Locale.US);
		String s = suffix.toLowerCase(java.util.Locale.US);
		// Both sides are already lowercased with a fixed locale. A suffix with a leading dot
		// matches only hosts ending in it; otherwise the host must equal the suffix or end with a
		// dot plus it, so "example.com" matches "a.example.com" but not "badexample.com".
		if(s.startsWith(".")){
			return h.endsWith(s);
		}
		return h.equals(s) || h.endsWith("." + s);
	}
	
	/**
     * getQueryParameter for String.
     * uriのクエリパラメータを取得する.
     * 引数のkeyに一致したデータが無い場合、空文字を返却します。
     * @param uri  URIクラス.
     * @param key URIのkey.
     * @return key一致したデータ.
     */
    public static String getStringQueryParameter(Uri uri, String key){
        String rtnStr = "";
        try {
            // A missing key makes getQueryParameter return null and decode then throws, so the
            // empty-string default is kept; decoding turns "+" into a space.
            rtnStr = URLDecoder.decode(uri.getQueryParameter(key),"UTF-8");
            if(rtnStr == null){
                rtnStr = "";
            }
        }catch (Exception e) {
        	LogUtil.d("UrlAnalysis",  "getStringQueryParameter Exception: "+ e.getMessage());
        }
        return rtnStr;
    }
    
    /**
     * getQueryParameter for Long.
     * uriのクエリパラメータを取得する.
     * 引数のkeyに一致したデータが無い場合、0を返却します。
     * @param uri  URIクラス.
     * @param key URIのkey.
     * @return key一致したデータ.
     */
    public static Long getLongQueryParameter(Uri uri, String key){
    	Long rtnLong = 0L;
        try {
        	// A missing key or text that is not a whole decimal long throws and keeps the 0
        	// default: "12" gives 12, "1.5" gives 0.
        	rtnLong = Long.valueOf(uri.getQueryParameter(key));
        }catch (Exception e) {
        	LogUtil.d("UrlAnalysis",  "getLongQueryParameter Exception: "+ e.getMessage());
        }
        return rtnLong;
    }
    
    /**
     * getQueryParameter for Float.
     * uriのクエリパラメータを取得する.
     * 引数のkeyに一致したデータが無い場合、0を返却します。
     * @param uri  URIクラス.
     * @param key URIのkey.
     * @return key一致したデータ.
     */
    public static Float getFloatQueryParameter(Uri uri, String key){
    	Float rtnFloat = 0.0f;
        try {
        	rtnFloat = Float.valueOf(uri.getQueryParameter(key));
        }catch (Exception e) {
        	LogUtil.d("UrlAnalysis",  "getFloatQueryParameter Exception: "+ e.getMessage());
        }
        return rtnFloat;
    }

}

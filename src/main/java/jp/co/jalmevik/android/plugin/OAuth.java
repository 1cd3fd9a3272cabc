/*
 * Builds an OAuth 1.0 Authorization header value with an HMAC-SHA1 signature for a POST to the
 * given URL. Fixed oauth_* parameters, including a fresh timestamp and a random nonce, go into a
 * sorted map. They are merged with the URL's query parameters, and the sorted, encoded pairs form
 * the signature base string. The signature is then added to the oauth map, and every oauth entry
 * is rendered as a quoted pair after the word "OAuth".
 */
package jp.co.jalmevik.android.plugin;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OAuth {
    
    
    /**
     * Seconds since the epoch, truncated to int.
     */
    private static int getUnixTime() {
        return (int)(System.currentTimeMillis()/1000L);
    }
    
    public static String oAuthorizationHeader(String urlStr) throws Exception{
        // The query follows "?", and the signed uri keeps the path as requested. Example:
        // "host/a/?x=1" gives uri "host/a/" and get_str "x=1".
        String[] temps = urlStr.split("\\Q?\\E");
        String uri = temps[0];
        String get_str = "";
        // With more than one '?', get_str stays empty, while the query parameters are still read
        // from the full urlStr below.
        if(temps.length == 2){
            get_str = temps[1];
        }
        LogUtil.d(OAuth.class, "urlStr="+uri);
        
        SortedMap<String, String> oauth_params = new TreeMap<String, String>();
        // The timestamp and the UUID nonce change on every call, so two calls never produce the
        // same signature.
        oauth_params.put("oauth_timestamp", String.valueOf(getUnixTime()));
        oauth_params.put("oauth_consumer_key", AppValues.CONSUMERKEY);
        oauth_params.put("oauth_signature_method", "HMAC-SHA1");
        oauth_params.put("oauth_nonce", UUID.randomUUID().toString());
        oauth_params.put("oauth_version", "1.0");
        oauth_params.put("oauth_token", AppValues.TOKEN);
        
        // 署名をベースとな文字列を作る
        // 全てのクエリ文字列（oauth_* を含む）を「名前順かつエンコード済みのキー＆値」で並べ替える
        // ',''[' ,']'を除いた [[param][val]],[[param][val]] ...が署名文字列
        TreeMap<String, String> params = new TreeMap<String, String>();
        
        // oauth_params
        for (Entry<String, String> oauth_param : oauth_params.entrySet()) {
            params.put(oauth_param.getKey(), oauth_param.getValue());
        }
        
        // request params
        for(NameValuePair para: URLEncodedUtils.parse(new URI(urlStr),"UTF-8")){
            // A query parameter that has the same name as an oauth_* key overwrites it in the
            // signed set, but the header is still built from oauth_params.
            params.put(para.getName(), para.getValue());
        }
        
        Set<Entry<String, String>> entries = params.entrySet();
        List<NameValuePair> p1 = new ArrayList<>();
        for (Entry<String, String> param : entries) {
            String key = param.getKey();
            String value = param.getValue();
            p1.add(new BasicNameValuePair(key, value));
        }
        // format joins the sorted pairs as name=value with '&' in form encoding, and
        // percentEncoding turns '+' into '%20'. For example, "a b" becomes "a+b" and then "a%20b".
        String query = percentEncoding(URLEncodedUtils.format(p1, "UTF-8"));
        
        String str = "";
        for (Entry<String, String> oauth_param: oauth_params.entrySet()) {
            str += "&" + oauth_param.getKey() + "=" + oauth_param.getValue();
        }
        str = str.substring(1);
        str += "&" + get_str;
        // The method is fixed as POST. uri and query are each encoded again, so the '&' and '='
        // inside query become %26 and %3D and cannot be confused with the three '&' separators.
        String base_str = "POST" + "&" + urlEncode(uri) + "&" + urlEncode(query);
        LogUtil.d(OAuth.class, "base_str="+base_str);
        
        // OAuth 1.0 keys HMAC-SHA1 with the encoded consumer secret and the encoded token secret
        // joined by '&'. The '&' stays even if a secret is empty.
        String key_str = urlEncode(AppValues.CONSUMERSECRET) + "&" + urlEncode(AppValues.TOKENSECRET);
        
        SecretKey key_spec;
        Mac mac;
        key_spec = new SecretKeySpec(key_str.getBytes(), "HmacSHA1");
        mac = Mac.getInstance(key_spec.getAlgorithm());
        mac.init(key_spec);
        byte[] signature = mac.doFinal(base_str.getBytes());
        String rawHmac = new String(signature, "UTF-8");
        LogUtil.d(OAuth.class, "rawHmac = "+rawHmac);
        
        // Base64.DEFAULT ends its output with a newline, so newlines are stripped to keep the
        // signature on one header line.
        oauth_params.put("oauth_signature", Base64.encodeToString(signature, Base64.DEFAULT).replaceAll("\n", ""));
        
        String sig = "";
        // TreeMap order places oauth_signature between oauth_nonce and oauth_signature_method.
        // substring(2) then drops the leading ", ".
        for (Entry<String, String> oauth_param: oauth_params.entrySet()) {
            sig += ", " + oauth_param.getKey() + "=" + "\"" + urlEncode(oauth_param.getValue()) + "\"";
        }
        sig = sig.substring(2);
        return "OAuth " + sig;
    }


    private static String urlEncode(String raw) {
        String encoded = null;
        try {
            encoded = percentEncoding(URLEncoder.encode(raw, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by Java, so this only converts the checked exception.
            throw new RuntimeException(e);
        }
        return encoded;
    }

    /** Turns form encoding into the RFC 3986 percent-encoding that OAuth 1.0 signs. */
    private static String percentEncoding(String formEncoded) {
        // URLEncoder leaves '*' as it is and encodes '~', so for example "a*b~" becomes "a*b%7E"
        // and then "a%2Ab~".
        return formEncoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}

/*
 * Performs blocking HTTP calls on the calling thread, so callers must stay off the Android main
 * thread. get and post attach the static CookieStore store. On a 200 response they take the
 * client's store back into it, copy one domain cookie into the WebView CookieManager, and return
 * the body as UTF-8 text, or null on any failure. post also sends an OAuth Authorization header,
 * and fileDownload streams a GET response to a local file. HttpService.postAuth also writes store,
 * so a session set there is used here.
 */
package jp.co.jalmevik.android.plugin.net;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.OAuth;
import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTTPRequest {

    /**
     * Static, so it is shared by every instance and by HttpService; it stays null until something
     * assigns it.
     */
    public static CookieStore store;
    
    public String get(String url) {
        try{
            HttpGet get = new HttpGet(url);
            
            DefaultHttpClient client = new DefaultHttpClient();

            // Fetched before sending so that the cookie copy after a 200 response can use it.
            CookieManager cm = CookieManager.getInstance();
            
            //sessionID
            client.setCookieStore(store);
            
            get.setHeader("Connection", "Keep-Alive");
            HttpResponse response = client.execute(get);

            int resCode = response.getStatusLine().getStatusCode();
            
            if (resCode == HttpStatus.SC_OK) {

                //sessionID
                store = client.getCookieStore();
                // The client's store now holds any cookies set by this response, so later calls
                // reuse the session.
                List<Cookie> cookies = store.getCookies();          
                for(Cookie cookie: cookies) {
                    // Only the first matching cookie is copied, and its domain must match exactly,
                    // so a cookie whose domain differs only by a leading dot is skipped.
                    if (AppValues.DOMAIN.equals(cookie.getDomain())){
                        // Written as "name=value" with no path or expiry attributes.
                        cm.setCookie(AppValues.DOMAIN, cookie.getName()+"="+cookie.getValue());                         
                        CookieSyncManager.getInstance().sync();
                        break;
                    }
                }
                
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
            
            // Sends a non-200 status into the catch so it shares the null return; the empty
            // message makes the log read "get Exception : ".
            throw new Exception("");
        }catch(Exception e){
        	LogUtil.d(this, "get Exception : "+e.getMessage());
        	// null means either a transport failure or a non-200 status, and callers cannot tell
        	// which.
        	return null;
        }
    }

    public String post(String url, String paramStr) {
        try{
            HttpPost post = new HttpPost(url);
            
            DefaultHttpClient client = new DefaultHttpClient();

            CookieManager cm = CookieManager.getInstance();

            StringEntity entity = new StringEntity(paramStr);
            entity.setChunked(false);
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            
            //sessionID
            client.setCookieStore(store);
            
            // The header is computed from the URL alone; the body is not part of it.
            String auth = OAuth.oAuthorizationHeader(url);
            post.setHeader("Authorization", auth);
            
            HttpResponse response = client.execute(post);

            int resCode = response.getStatusLine().getStatusCode();
            
            if (resCode == HttpStatus.SC_OK) {
                            
                //sessionID
                store = client.getCookieStore();
                List<Cookie> cookies = store.getCookies();          
                for(Cookie cookie: cookies) {
                    if (AppValues.DOMAIN.equals(cookie.getDomain())){
                        cm.setCookie(AppValues.DOMAIN, cookie.getName()+"="+cookie.getValue());                         
                        CookieSyncManager.getInstance().sync();
                        break;
                    }
                }
                
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
            
            // As in get, a non-200 status becomes null through the catch.
            throw new Exception("");
        }catch(Exception e){
        	LogUtil.d(this, "post Exception : "+e.getMessage());
        	return null;
        }
    }

    /**
     * Returns nothing and only logs failures; a non-200 status leaves no file.
     */
    public void fileDownload(String url, String fileName) {
        
        LogUtil.d(this, "fileDownload url : " + url);
        LogUtil.d(this, "fileDownload fileName : " + fileName);

        FileOutputStream fos = null;

        File file = null;

        try{
            HttpGet get = new HttpGet(url);
            DefaultHttpClient client = new DefaultHttpClient();
            get.setHeader("Connection", "Keep-Alive");
            HttpResponse response = client.execute(get);
            // ステータスを取得
            int status = response.getStatusLine().getStatusCode();
            // ステータスをログに書き込み
            LogUtil.d(this, "fileDownload status : "+Integer.toString(status));
            // ステータスチェック
            if (status == HttpStatus.SC_OK) {
                file = new File(fileName);
                
                // ディレクトリの作成
                File dirctory = file.getParentFile();
                // Missing parent directories are created along with all their ancestors; if
                // creation fails, the download is skipped.
                if (!dirctory.exists()) {
                    if (!dirctory.mkdirs()) {
                        // エラーログ出力
                        LogUtil.e(this, "ディレクトリ作成失敗！");
                        return;
                    }
                }
                
                // Opening the stream truncates any existing file at fileName.
                fos = new FileOutputStream(file);
                
                InputStream is = response.getEntity().getContent();                
                BufferedInputStream bis = new BufferedInputStream(is, 10240);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 10240);
                // Copies in 10240-byte chunks. read returns -1 at the end of the stream, and only
                // the bytes actually read are written.
                byte[] buffer = new byte[10240];
                int readBytes = 0;
                // ファイルのダウンロード
                while ((readBytes = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, readBytes);
                }
                bos.flush();
                // Closing the buffered stream also closes fos.
                bos.close();
                bis.close();                
            }

        }catch(Exception e){
            LogUtil.d(this, "fileDownload Exception : "+e.getMessage());
        }
    }
}

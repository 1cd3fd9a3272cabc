/*
 * Receives AnkoHttpRequest outcomes: a 200 response, any other status with a message, or an
 * exception.
 */
package jp.co.jalmevik.android.aries.idManager;

import org.apache.http.HttpResponse;

public interface HttpRequestHandleListener {
    public void succeedResponse(HttpResponse response);

    public void failedResponse(HttpResponse response, String message);

    public void failedResponse(Exception e);
}

/*
 * Callback pair for an ID fetch: success carries a UUID and a tracking ID, failure carries a
 * message.
 */
package jp.co.jalmevik.android.aries.idManager;

import java.util.EventListener;

public interface AnkoRequestHandleListener extends EventListener {

	public void succeedResponse(String aUuid, String aTtid);
	
	public void failedResponse(String message);
}

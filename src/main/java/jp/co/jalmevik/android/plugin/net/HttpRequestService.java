/*
 * Gives an Activity a front end to HttpService that it can call at any time. The constructor turns
 * on WebView cookie syncing and starts binding. Each request or setting method either forwards to
 * the bound service or queues a Runnable in mPendingRequests until onServiceConnected delivers the
 * service, so calls reach the service in the order they were made. After a disconnect, the next
 * call rebinds and queues itself. Overloads without a restClass pass null and receive a String.
 */
package jp.co.jalmevik.android.plugin.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.client.CookieStore;

/**
 * httpリクエストServiceラッパークラス.
 *
 */
public class HttpRequestService implements ServiceConnection {
    
    /**
     * Null before the first connection and again after a disconnect.
     */
    private HttpService mService;

    /**
     * True once a bind has been requested, not once it has connected; isReady relies on this to
     * avoid binding twice while a connection is pending.
     */
    private boolean mIsBind = false;
    
    /**
     * Not synchronized; it is filled by the public methods and drained only in onServiceConnected.
     */
    private List<Runnable> mPendingRequests = new ArrayList<Runnable>();
    
    private Activity mActivity;
 
    public HttpRequestService(Activity activity) {
    		this.mActivity = activity;
    		// Cookie初期化
    		initCookie();    		
    		// Bind
    		bindService();
    }
    
    private void initCookie(){
    	// createInstance must run before any CookieSyncManager.getInstance call, which otherwise
    	// throws IllegalStateException.
    	CookieSyncManager.createInstance(mActivity);
    	CookieSyncManager.getInstance().startSync();
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    	cookieManager.removeExpiredCookie();    	
    }
    
    /**
     * Queued like a request, so a user agent set before a request reaches the service first;
     * HttpService reads it when each task is created.
     */
    public void setUserAgent(final String userAgent){
    	if (isReady()) {
    		mService.setUserAgent(userAgent);
    	} else {
    		mPendingRequests.add(new Runnable() {
    			@Override
    			public void run() {
    				mService.setUserAgent(userAgent);
    			}
    		});
    	}
    }
    
    public void setCookieStore(final CookieStore cookieStore){
    	if (isReady()) {
    		mService.setCookieStore(cookieStore);
    	} else {
    		mPendingRequests.add(new Runnable() {
    			@Override
    			public void run() {
    				mService.setCookieStore(cookieStore);
    			}
    		});
    	}
    }

    private void bindService() {
        LogUtil.d(this, "bind http Service");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mActivity.bindService(new Intent(mActivity, HttpService.class), this, Context.BIND_AUTO_CREATE);
        mIsBind = true;    	
    }
    
	/**
	 * 起動判定
	 */
	private boolean isReady() {
		// Example: after onServiceDisconnected clears mIsBind, the next call rebinds here and its
		// work is queued.
		if (!mIsBind) {
			bindService();
			return false;
		}
		// When the bind is requested but not yet connected, this returns false, so the caller
		// queues its work.
		return mService != null;
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(this, "http Service onServiceConnected");
            // The cast holds only for HttpService's own local Binder, that is, a service running
            // in the same process.
            mService = ((HttpService.Binder)service).getService();

            // Replays queued calls on the main thread, in the order they were added, then forgets
            // them so a later connection does not send them again.
            for (Runnable r : mPendingRequests) {
                    r.run();
            }
            mPendingRequests.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
            mService = null;
            // Pending work is kept and runs on the next connection.
            mIsBind = false;
    }
    
    public void get(final String url, final HttpResponseListener<String> listener) {
    		get(url, null, listener);
    }

	public <T> void get(final String url, final Class<T> restClass, final HttpResponseListener<T> listener) {
            if (isReady()) {
                mService.get(url, restClass, listener);
            } else {
                mPendingRequests.add(new Runnable() {
                    @Override
                    public void run() {
                    		mService.get(url, restClass, listener);
                    }
                });
            }
	}
    
	/**
	 * html取得専用のメソッド。ローカルに存在するファイルのパスをfile://形式に書き換えて引数listenerのonSuccessで渡す。
	 * @param url
	 * @param listener
	 */
    public void getHtml(final String url, final HttpResponseListener<String> listener) {
        if (isReady()) {
            mService.getHtml(url, listener);
        } else {
            mPendingRequests.add(new Runnable() {
                @Override
                public void run() {
                		mService.getHtml(url, listener);
                }
            });
        }
	}

    public void post(final String url, final String params, final HttpResponseListener<String> listener){
    		post(url, params, null, listener);
    }

    public <T> void post(final String url, final String params, final Class<T> restClass, final HttpResponseListener<T> listener){

    	if (isReady()) {
    		mService.post(url, params, restClass, listener);
        } else {
            mPendingRequests.add(new Runnable() {
                @Override
                public void run() {
                    mService.post(url, params, restClass, listener);
                }
            });
        }
    }

    public void postAuth(final String url, final String params, final HttpResponseListener<String> listener){
    		postAuth(url, params, null, listener);
    }

    public <T> void postAuth(final String url, final String params, final Class<T> restClass, final HttpResponseListener<T> listener){

    	if (isReady()) {
    		mService.postAuth(url, params, restClass, listener);
        } else {
            mPendingRequests.add(new Runnable() {
                @Override
                public void run() {
                	mService.postAuth(url, params, restClass, listener);
                }
            });
        }
    }

    /**
     * Pairs with the bind in the constructor; Android throws IllegalArgumentException when
     * unbinding a connection that is not registered.
     */
    public void unbind() {
        mActivity.unbindService(this);
    }

}

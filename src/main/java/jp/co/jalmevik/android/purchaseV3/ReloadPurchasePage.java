/*
 * Tells the web shop a purchase completed by posting a task that, 200 ms later, triggers
 * purchase-finished through the helper's UniWebView loader.
 */
package jp.co.jalmevik.android.purchaseV3;

import android.os.Handler;
import android.util.Log;

// 重新讀取購買頁面
public class ReloadPurchasePage{

	Handler handler = new Handler();
	Runnable runnable = null;
    MainIabHelper mHelper = null;

    private void logForce(String msg){
        Log.d("ReloadPurchasePage", "[SK-Android]: " + msg);
    }
	public ReloadPurchasePage(MainIabHelper helper){
    	mHelper = helper;
	}
	// 200ms後に購入完了をWebViewへ通知する
	public void call(){

	// Each call replaces runnable, but earlier posted tasks still run; the Handler uses the looper
	// of the thread that built this object.
	runnable = new Runnable(){
	@Override
	public void run(){
        logForce("[ReloadPurchasePage] OK1");
        if(mHelper != null){
        	mHelper.loadUrlUniWebView("javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'completed');");
        }
	}};
	handler.postDelayed(runnable, 200);
	}

}

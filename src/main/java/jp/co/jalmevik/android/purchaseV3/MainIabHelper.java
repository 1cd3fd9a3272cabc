/*
 * Runs an in-app purchase flow that links a Unity UniWebView shop page, an app server and Google
 * Play Billing. A purchase starts in billing, which asks the server for a payload; server replies
 * arrive as messages on mHandler, which launches the Play purchase, and after acknowledgement the
 * purchase is sent to the server to apply its effect. When the server returns a non-empty effect
 * list the purchase is consumed, and a successful consume reloads the shop page and reports point
 * and price to Unity. initialize must run first, and the product id, the payload map and the
 * reload flag carry state between these asynchronous steps.
 */
package jp.co.jalmevik.android.purchaseV3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.jalmevik.android.billing.PurchaseBillingClient;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.json.JsonControler;
import jp.co.jalmevik.android.plugin.view.DialogView;

import org.json.JSONObject;

public class MainIabHelper {

//ハンドラー用のメッセージ
public static final int MSG_PAYLOAD_OK = 1 ;//PayLoadを取得	
/**
 * Codes come in OK/NG pairs with NG one above its OK; mHandler switches on them, and
 * MSG_PRODUCTLIST_NG does nothing.
 */
public static final int MSG_PAYLOAD_NG = 2 ;//PayLoadを取得	 (GetPayLoad NG)	
public static final int MSG_APPLYEFFECT_OK = 3 ;//サーバへ効果反映	
public static final int MSG_APPLYEFFECT_NG = 4 ;//サーバへ効果反映(Apply Effect NG) 
public static final int MSG_PRODUCTLIST_OK = 5 ;//商品一覧情報を取得
public static final int MSG_PRODUCTLIST_NG = 6 ;//商品一覧情報を取得(Get Punchase List NG)

    private Context mContext;
	private AppServerRequest mAppServerRequest;
    private PurchaseBillingClient mPurchaseBillingClient; 
    /**
     * Stays false until the billing initialize listener reports success, so before that billing
     * refuses to start and shows the unsupported dialog.
     */
    private boolean mBillingServiceSupported;             
    /**
     * Set to this in the constructor so the handler callback and inner listeners can pass the
     * helper to dialogs without qualifying this.
     */
    private MainIabHelper mMainIabHelper;
    
	// The helper object
	public IabHelper mIabHelper;
	/**
	 * Name of the Unity object used both to find the UniWebView dialog and as the UnitySendMessage
	 * target; null until setUnityObject is called.
	 */
	private String mUnityObject;
	// 購入中の商品ID
	private String mProductId;
    //對應payload的所購得productID表
	private HashMap<String,String> mProductIdMap = new HashMap<String,String>() ;
    //對應ProductID的購買金額
	private HashMap<String,String> mPriceMap = new HashMap<String,String>() ;
    //對應ProductID的購得鑽石數
	private HashMap<String,String> mPointMap = new HashMap<String,String>() ;
	
    // エラーダイアログを表示するかどうか
    private boolean mIsShowDialog = false ;
    // 重新讀取頁面
    private ReloadPurchasePage mReloadPurchasePage = null ;  //重新讀取頁面(購得完成後)
    /**
     * Set when a Play purchase is launched, cleared when a purchase comes back pending or after
     * the one page reload done on a successful consume.
     */
    private boolean mIsReloadPurchasePage = false ;

	/**
	 * The context must be a MainActivity, since it is cast for AppServerRequest here and for the
	 * billing client in initialize. mHandler is already built here because field initializers run
	 * before the constructor body, so it is not null when handed to AppServerRequest.
	 */
	public MainIabHelper(Context context){
		mContext = context ;
		mIabHelper = new IabHelper(mContext);

		// 初始化 AppServerRequest
		mAppServerRequest = new AppServerRequest((MainActivity)mContext,this);
		mAppServerRequest.setHandler(mHandler);
        //IAB用のヘルパーインスタンスを保持する
        mMainIabHelper = this;
        // 重新讀取購買頁面物件化
        mReloadPurchasePage = new ReloadPurchasePage(this);
	}


	//回调
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that created this helper; each case continues the
        // purchase chain for one server reply, and returning true marks the message handled.
        public boolean handleMessage(Message msg) {
            LogUtil.d(this,"receive msg = "+ msg.what); 
            switch(msg.what){
	        	case MSG_PAYLOAD_OK	: 
	        		// msg.obj carries the payload result used to launch the Play purchase.
	        		continueGooglePurchase(msg.obj);break ;
	        	case MSG_PAYLOAD_NG	: 
                    if(mIsShowDialog){
                        DialogView.getInstance(mContext).showGetPayloadErrorDialog(mMainIabHelper);
                    }
                    break ;
	        	case MSG_APPLYEFFECT_OK : 
	        		BillingAsyncTaskUtil.BillingAsyncResult result = (BillingAsyncTaskUtil.BillingAsyncResult)msg.obj ;
	        		continueConsumeProcess(result);break ;
	        	case MSG_APPLYEFFECT_NG : 
                    ((BillingAsyncTaskUtil.BillingAsyncResult)msg.obj).setCheckPayload(true);
                    if(mIsShowDialog){
	                DialogView.getInstance(mContext).showApplyEffectErrorDialog(mMainIabHelper,msg.obj);}break ;
	        	case MSG_PRODUCTLIST_OK : 
	        		continueLoadProductList(msg.obj);break ;
	        	case MSG_PRODUCTLIST_NG : break ;
            }
            return true ;
         }
    });
    // 商品一覧をWebViewに渡す
    private void continueLoadProductList(Object obj){
        // The list text is spliced verbatim into the JavaScript array literal, so it must already
        // be valid script; with no dialog for mUnityObject the call does nothing.
        String productList = ((BillingAsyncTaskUtil.BillingAsyncResult)obj).getProductListString();
		loadUrlUniWebView("javascript:jQuery('#shop-item-list').trigger('shopitemlist', ["+productList+"]);");
	}
	
	private void logForce(String msg){
		LogUtil.d(this, "[SK-Android]: "+msg) ;
	}
	
	public void setUnityObject(String unityObject){
		mUnityObject = unityObject ;
	}
	
    // エラーダイアログを表示するかどうかを設定する
	public void setIsShowDialog(boolean isShow){
		mIsShowDialog = isShow ;
	}
	
	public void initialize(){
        mPurchaseBillingClient = new PurchaseBillingClient(
				new PurchaseFinishListener(),
				new BillingConsumeFinishedListener(),
				new AckNowledgeFinishListener());

        // Support is decided later by BillingInitializeFinishedListener, so
        // isBillingServiceSupported stays false until that callback fires.
        mPurchaseBillingClient.initialize((MainActivity)mContext, 
                new BillingInitializeFinishedListener());
        }

	public void billing(String productId){
		
		logForce("[billing] productId = "+ productId);
        //課金サービスが有効かどうかを確認
        if(!isBillingServiceSupported()){
        	DialogView.getInstance(mContext).showBillingSupportedDialog();
        	return;
        }
		if(TextUtils.isEmpty(productId)){
			// An empty or null id falls back to a fixed test product id instead of aborting.
			productId = "android.test.purchased";   
		}
        LogUtil.d(this,"+++++start main purchase; productID=" + productId);
        // Kept for continueGooglePurchase, which pairs it with the payload once the server
        // answers; a second billing call before then overwrites it.
        mProductId = productId;
        //開始購買
		mAppServerRequest.getPayloadFromServer();
	}
	
    //サーバへ効果反映リクエストを出す
	public void continueApplyEffectToServer(Purchase purchase){
        logForce("[continueApplyEffectToServer] : purchase = "+ purchase);
		//PayLoad、商品IDの取得
        String developerPayLoad = PurchaseBillingClient.getDeveloperPayload(purchase);
		String productId =  PurchaseBillingClient.getProductId(purchase);
		logForce("developerPayload = "+ developerPayLoad+", productId = "+ productId);
		// The purchase is forwarded to the server only when its first SKU matches the id read from
		// it; otherwise it is just logged and stays unapplied.
		if(purchase.getSkus().get(0).equals(productId)){
			logForce("OKOKOKOKOK");
			mAppServerRequest.applyEffectToServer(purchase);
			}else{
				logForce("illigal : purchase.getSkus() = "+ purchase.getSkus() + ", productId = "+productId);
			}
	}
	
	public void continueApplyEffectToServerOld(PurchaseOld purchase){

            LogUtil.d(this,"Purchase successful.");
            // The product id is recovered from the payload recorded in continueGooglePurchase.
            String productId = mProductIdMap.get(purchase.getDeveloperPayload());
            LogUtil.d(this,"+++ProductID:" + productId + "++++purchase.getSku:"+purchase.getSku());

            // チェック処理でもう一回チェック
            if (!(purchase.getSku().equals(productId))) {

            } else {

            }
	}

	//消費処理　第１段
    public void mainConsumeAsync(Purchase purchase){
       // Completion comes back through BillingConsumeFinishedListener.
       mPurchaseBillingClient.consumeAsync(purchase);	
    }
	
	public boolean isBillingServiceSupported(){
		return mBillingServiceSupported;
	}

	/**
	 * Passes an activity result to the IAB helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Disposes the IAB helper.
	 */
	public void dispose(){
		// mIabHelper is nulled afterwards, so handleActivityResult and enableDebugLogging must not
		// be called after dispose.
		mIabHelper.dispose();
        mIabHelper = null;
	}
	
	/**
	 * 日志
	 */
	public void enableDebugLogging(boolean isDebug){
		mIabHelper.enableDebugLogging(isDebug);
	}


	// 链接上获取商品列表
	public void loadProductList(WebView webView){
		// The list arrives later as MSG_PRODUCTLIST_OK and is pushed to the page by
		// continueLoadProductList, not into the given WebView.
		mAppServerRequest.loadProductList();
	}

	//获取mAppServerRequest
	public AppServerRequest getmAppServerRequest(){
		return mAppServerRequest;
	}
	
    // UnityオブジェクトのUniWebViewダイアログにURLをロードする
    public void loadUrlUniWebView(String url){
   		logForce("[loadUrlUniWebView] OK1 : url = "+url);
		// When no dialog is registered for mUnityObject the URL is silently dropped.
		UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(mUnityObject);
		if(dialog != null){
			logForce("[loadUrlUniWebView] OK2 : dialog Load");
			dialog.load(url);}
	}
	
    //Googleに購買リクエストを出す（第２段）
	private void continueGooglePurchase(Object obj){
        logForce("[continueGooglePurchase] OK1 ");
        String developerPayLoad = ((BillingAsyncTaskUtil.BillingAsyncResult)obj).getPayload();
        LogUtil.d(this, "+++++get payload from server;paylaod:" + developerPayLoad);
        // The payload-to-product mapping lets later callbacks find what was bought; a repeated
        // payload overwrites its entry.
        mProductIdMap.put(developerPayLoad, mProductId);
        boolean isProcess = mPurchaseBillingClient.billing(mProductId, developerPayLoad);
        // The reload flag is set only when the billing client reports that the purchase flow
        // started.
        if(isProcess){
            logForce("[continueGooglePurchase] billing is success");
            // 重新讀取頁面
            mIsReloadPurchasePage = true ;
        }
	}
	
	/**
	 * Entered on MSG_APPLYEFFECT_OK; price and point maps are merged first so setLTVConversion can
	 * read them after the consume finishes.
	 */
	private void continueConsumeProcess(BillingAsyncTaskUtil.BillingAsyncResult result){
        //効果配列の取得
        String[] effectArray = result.getEffectArray();
        //購入金額の取得
        JSONObject priceJson = result.getPriceJson();
        //購入Pointの取得
        JSONObject pointJson = result.getPointJson();
        //購入額とPointのHashMapを作成
        setPriceMap(priceJson);
        setPointMap(pointJson);
        //購入アイテムを取得
        Purchase purchase = result.getPurchase();
        logForce("[continueConsumeProcess]purchase = "+purchase);
        LogUtil.d(this, "+++effect Array:" + effectArray.toString());

        // With a null or empty effect array the purchase is not consumed and no reload or LTV
        // report follows.
        if((effectArray != null) && (effectArray.length > 0)){
            LogUtil.d(this, "Purchase is" + mProductIdMap.get(
            		PurchaseBillingClient.getDeveloperPayload(purchase))
            		+ ". Starting consumption.");
			mainConsumeAsync(purchase);
        }	
	}
	// 取得購買金額
    private void setPriceMap(JSONObject priceJson){
        if(priceJson == null) return;
        // Each key of the JSON object is copied with its string value; later results overwrite
        // earlier ones for the same key, and a null object leaves the map unchanged.
        Iterator<String> iterator = priceJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = JsonControler.getString(priceJson,key);
            mPriceMap.put(key, value);
        }
    }

	// 取得鑽石獲取值
    private void setPointMap(JSONObject pointJson){
        if(pointJson == null) return;
        // Same merge as setPriceMap, for points.
        Iterator<String> iterator = pointJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = JsonControler.getString(pointJson,key);
            mPointMap.put(key, value);
        }
    }
	
	// 購入した商品のPointと金額をUnityへ送る
	private void setLTVConversion(String sku){
        // Sends "point,price" for the SKU, e.g. point 100 and price 120 give "100,120"; a SKU
        // missing from a map yields the text null in its place, and an empty SKU sends nothing.
        if(!TextUtils.isEmpty(sku)){
        	LogUtil.d(this," LTV Get Product ID :"+ sku);
            String price = mPriceMap.get(sku);
            String point = mPointMap.get(sku);
            LogUtil.d(this," LTV Get Product Price : "+ price);
            LogUtil.d(this," LTV Get Product Point : "+ point);
            
            // Point, Price
            UnityPlayer.UnitySendMessage(mUnityObject, "SendFoxLTV", 
            		point+","+ price);
        }
	}

	public boolean checkHasCache(){
		// Always reports no cache.
		return false;
	}

	public void processOwnedItems(){
	}
	
	//////////////////// inner class //////////////////////////

	private class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Only logs; a failed query returns early, and success changes no state.
			LogUtil.e(QueryInventoryFinishedListener.this, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				LogUtil.e(QueryInventoryFinishedListener.this, "queryInventory result failure");
				return;
			}

			LogUtil.d(QueryInventoryFinishedListener.this, "Query inventory was successful.");

			LogUtil.d(QueryInventoryFinishedListener.this,"Initial inventory query finished; enabling main UI.");

		}

	}

	private class OnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener{

        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param purchase The purchase information
         */
		@Override
		public void onIabPurchaseFinished(IabResult result, PurchaseOld purchase) {
            LogUtil.d(this, "Purchase finished: " + result + ", purchase: "+ purchase);
            // Failures are classed by message text: already owned shows the owned dialog with
            // true, a user cancel shows nothing, others show it with false; an empty message
            // returns before flagEndAsync.
            if(result.isFailure()){
                LogUtil.e(this, "purchase result failure");
                if(TextUtils.isEmpty(result.getMessage())){
                	return;
                }

                if(result.getMessage().contains("Item Already Owned")){
                    if(mIsShowDialog){
                    DialogView.getInstance(mContext).showBuyOwnedErrorDialog(mMainIabHelper,true);}
                }else if(result.getMessage().contains("User canceled")){

                }else{//這裡有error
                	LogUtil.e(this,"Want to know the message ="+ result.getMessage());

                    if(mIsShowDialog){
                    	DialogView.getInstance(mContext).showBuyOwnedErrorDialog(mMainIabHelper,false);}
                }
                mIabHelper.flagEndAsync();
                return;
            }
            continueApplyEffectToServerOld(purchase);
		}
		
	}
	
	private class OnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener{

		@Override
		public void onConsumeFinished(PurchaseOld purchase, IabResult result) {
            LogUtil.d(this,"Consumption finished. Purchase: " + purchase + ", result: " + result);

            // The consumed SKU must match the product mapped from its payload; otherwise nothing
            // is reported to the page or Unity.
            String iPid = mProductIdMap.get(purchase.getDeveloperPayload());
            if (!(purchase.getSku().equals(iPid))){
                LogUtil.d(this,"consumed item is not the same as purchased Item");
                return;
            }else if (result.isSuccess()) {
                loadUrlUniWebView
            	("javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'completed');");

                setLTVConversion(iPid);
                LogUtil.d(this, "Consumption successful. Provisioning.");
            }else{
                LogUtil.d(this, "consume result failure");
            }
            LogUtil.d(this, "end consume");

		}
		
	}
	
	private class BillingConsumeFinishedListener implements PurchaseBillingClient.ConsumeFinishListener{

		@Override
		public void onConsumeFinished(int result, Purchase purchase) {
            logForce("[onConsumeFinished] : OK1");
            String productId = PurchaseBillingClient.getProductId(purchase);
            // On OK the page reload runs at most once per launched purchase because the flag is
            // cleared; LTV is sent for the purchase's product id either way.
            if (result == BillingClient.BillingResponseCode.OK) {
                
                logForce("[onConsumeFinished] : OK2.1");
                // 重新讀取購買頁面
                if(mIsReloadPurchasePage){
                    mReloadPurchasePage.call();
                    mIsReloadPurchasePage = false;
                }
	            setLTVConversion(productId);
                LogUtil.d(this, "Consumption successful. Provisioning.");
            }else{
                // Any non-OK code shows the consume error dialog with the purchase, if dialogs are
                // enabled.
                if(mIsShowDialog){
            	DialogView.getInstance(mContext).showConsumeErrorDialog(mMainIabHelper,purchase);

            	}
            LogUtil.d(this, "consume result failure");
            }

		}
		
	}
	
	private class BillingInitializeFinishedListener implements PurchaseBillingClient.InitializeFinishListener{

		@Override
		public void InitializeFinished(boolean isSuccess) {
            logForce("[BillingInitializeFinishedListener] : isSuccess = "+ isSuccess);
            // The flag mirrors the latest initialize result.
            if(isSuccess){
                mBillingServiceSupported = true;  
            }else{
                mBillingServiceSupported = false;
            }
		}
		
	}
	
	private class PurchaseFinishListener implements PurchaseBillingClient.PurchaseFinishListener{

		@Override
		public void OnFinishPurchase(List<Purchase> purchases) {
            logForce("[OnFinishPurchaseListener] : purchases = "+ purchases);
            for(int i = 0 ; i < purchases.size(); i++){
                Purchase purchase = purchases.get(i);
                // Only PURCHASED entries go on to handlePurchase; any other state, such as
                // pending, clears the reload flag so a later consume does not reload the page.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    logForce("purchased");
                    mPurchaseBillingClient.handlePurchase(purchase);
                } else{
                    logForce("pending");
                    mIsReloadPurchasePage = false;
                }
            }
		}

		@Override
		public void OnFailPurchase(int result) {
            logForce("[OnFailPurchase] responseCode = "+ result);
            // ITEM_ALREADY_OWNED passes true to the owned dialog; every other code passes false.
            switch (result) {
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    //already items owned
                    if(mIsShowDialog){
                    DialogView.getInstance(mContext).showBuyOwnedErrorDialog(mMainIabHelper,true);}
                    break;
                default:
                    logForce("[OnFailPurchase] mIsShowDialog = "+ mIsShowDialog);
                    if(mIsShowDialog){
                    DialogView.getInstance(mContext).showBuyOwnedErrorDialog(mMainIabHelper,false);}
                    break;
            }
		}
		
	}
	
	private class AckNowledgeFinishListener implements PurchaseBillingClient.AcknowledgeFinishListener{

		@Override
		public void OnAcknowledgeFinished(Purchase purchase) {
            // Acknowledgement leads straight to the server apply-effect request, whose reply
            // drives consumption.
            continueApplyEffectToServer(purchase);
		}
		
	}

}

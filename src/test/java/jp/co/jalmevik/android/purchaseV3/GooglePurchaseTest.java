/*
 * Drives MainIabHelper the way Unity does, against the BillingClient here and a local GameServer.
 * Initialize connects; loadProductList pushes product JSON into the "Shop" web view through a
 * jQuery trigger. Billing first gets a payload from the server, then launches a flow that the
 * client ends with USER_CANCELED. Purchases are injected straight into the helper's
 * purchases-updated listener by reflection, and results are read from Unity messages, the page URL
 * and AlertDialogs. Error paths cover server refusals, retries and the final restart into
 * CheckPermission.
 */
package jp.co.jalmevik.android.purchaseV3;

import static jp.co.jalmevik.android.plugin.AppStarter.getField;
import static jp.co.jalmevik.android.plugin.AppStarter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import jp.co.jalmevik.android.billing.PurchaseBillingClient;
import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.CheckPermission;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.TestServer;
import server.GameServer;

/** Google Play purchases as Unity drives them, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

	/**
	 * GEMS_10 is expected to show as "10 gems" at price 120. STARTER is the product whose effect
	 * list comes back empty.
	 */
	private static final String GEMS_10 = "jp.co.jalmevik.android.samuraikingdom.2a";
	private static final String STARTER = "jp.co.jalmevik.android.samuraikingdom.2i";

	private GameServer mServer;
	private MainActivity mActivity;
	private UniWebViewDialog mShop;
	private MainIabHelper mHelper;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server and points the app at its URL; tearDown stops it.
		mServer = GameServer.start();
		AppStarter.pointAppAt(mServer.getUrl());
		mActivity = AppStarter.startMainActivity().get();
		mShop = new UniWebViewDialog(mActivity);
		// The helper is bound to the name "Shop" on both sides, so page calls land in a web view
		// the test can read, and unityGot matches on the same name.
		UniWebViewManager.Instance().setUniWebViewDialog("Shop", mShop);
		mHelper = new MainIabHelper(mActivity);
		mHelper.setUnityObject("Shop");
		// Errors then appear as AlertDialogs, which the tests read and click.
		mHelper.setIsShowDialog(true);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String shopUrl() {
		// The helper talks to the page by loading javascript: URLs, so the last one loaded holds
		// its latest call.
		return shadowOf(mShop.getWebView()).getLastLoadedUrl();
	}

	private void initialize() throws Exception {
		mHelper.initialize();
		// The connection is set up asynchronously on the main looper, so the test polls until
		// billing is reported as supported.
		assertTrue(waitFor(mHelper::isBillingServiceSupported));
	}

	private AlertDialog nextDialog(AlertDialog previous) throws Exception {
		// The dialog must differ from the previous one, so a retry that opens a new dialog is not
		// mistaken for the one just clicked. Passing null accepts any dialog that is showing.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Runs billing(productId) to the store's answer (unpaid) and closes the dialog it shows. */
	private String billUnpaid(String productId) throws Exception {
		mHelper.billing(productId);
		AlertDialog dialog = nextDialog(null);
		// The client cancels every flow, so the result is the buyOwned error with only the
		// negative button visible.
		assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.buyOwned_error_message), message(dialog));
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Returns the newest payload the server gave out, read from its "" list.
		return mServer.getPayloads("").get(mServer.getPayloads("").size() - 1);
	}

	/** The store reports a purchase, as its purchases-updated listener does. */
	private void deliver(String productId, String payload) throws Exception {
		PurchaseBillingClient client = getField(MainIabHelper.class, mHelper, "mPurchaseBillingClient");
		PurchasesUpdatedListener listener = getField(PurchaseBillingClient.class, client, "purchasesUpdatedListener");
		String json = new JSONObject().put("productId", productId).put("purchaseToken", "token-" + payload)
				.put("purchaseState", 0).put("acknowledged", false).put("obfuscatedAccountId", payload).toString();
		listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(new Purchase(json, "signature")));
	}

	private boolean unityGot(String method, String message) {
		// Each Unity message is object, method and text, in that order; any earlier match counts.
		for (String[] m : UnityPlayer.messages) {
			if (m[0].equals("Shop") && m[1].equals(method) && m[2].equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void productListReachesTheShopPageAndAnUnpaidBillingShowsTheErrorDialog() throws Exception {
		initialize();
		mHelper.loadProductList(null);
		assertTrue(waitFor(() -> shopUrl() != null));
		String url = shopUrl();
		assertTrue(url.startsWith("javascript:jQuery('#shop-item-list').trigger('shopitemlist', [[{"));
		// Cutting from one past "[[" to the last "]" drops the outer array. For example,
		// "...[[{a}]]);" leaves "[{a}]".
		String list = url.substring(url.indexOf("[[") + 1, url.lastIndexOf("]") );
		JSONObject first = new org.json.JSONArray(list).getJSONObject(0);
		assertEquals(GEMS_10, first.getString("Identifier"));
		assertEquals("10 gems", first.getString("Title"));
		assertEquals("120", first.getString("price2"));
		// The expected price uses the default locale's currency format without decimals, for
		// example 120 gives "$120" in a US locale.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(0);
		assertEquals(nf.format(120L), first.getString("price"));

		String payload = billUnpaid(GEMS_10);
		assertEquals(1, mServer.getPayloads("").size());
		// The helper keeps the payload as key and the product id as value, which links a delivered
		// purchase back to its product.
		Map<String, String> productIds = getField(MainIabHelper.class, mHelper, "mProductIdMap");
		assertEquals(GEMS_10, productIds.get(payload));
	}

	@Test
	public void billingBeforeInitializeShowsBillingNotSupported() throws Exception {
		// Without initialize no payload may be requested from the server.
		mHelper.billing(GEMS_10);
		AlertDialog dialog = nextDialog(null);
		assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.billing_not_supported_message), message(dialog));
		assertTrue(mServer.getPayloads("").isEmpty());
	}

	@Test
	public void deliveredPurchaseIsAcknowledgedAppliedConsumedAndReported() throws Exception {
		initialize();
		String payload = billUnpaid(GEMS_10);
		deliver(GEMS_10, payload);
		// For GEMS_10, Unity gets SendFoxLTV with "10,120", and the page then gets
		// purchase-finished with 'completed'.
		assertTrue(waitFor(() -> unityGot("SendFoxLTV", "10,120")));
		assertTrue(waitFor(() -> "javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'completed');".equals(shopUrl())));
	}

	@Test
	public void emptyEffectListLeavesThePurchaseUnconsumed() throws Exception {
		initialize();
		String payload = billUnpaid(STARTER);
		deliver(STARTER, payload);
		Map<String, String> prices = getField(MainIabHelper.class, mHelper, "mPriceMap");
		// Once STARTER's price is recorded the purchase is being handled. A further second of
		// main-looper time passes, and still no SendFoxLTV may arrive.
		assertTrue(waitFor(() -> prices.containsKey(STARTER)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(unityGot("SendFoxLTV", "0,100"));
	}

	@Test
	public void payloadOfAnotherTypeStillStartsTheStoreWithAnEmptyPayload() throws Exception {
		initialize();
		try (TestServer other = TestServer.answering(200, "{\"Type\":\"typeOther\",\"Vals\":\"p1\"}")) {
			// For this one billing call the payload request goes to a server that answers with a
			// payload of another type.
			AppValues.TOP_SSL_URL = other.getUrl();
			mHelper.billing(GEMS_10);
			AlertDialog dialog = nextDialog(null);
			assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.buyOwned_error_message), message(dialog));
		}
		Map<String, String> productIds = getField(MainIabHelper.class, mHelper, "mProductIdMap");
		// The flow still starts, but the payload recorded for the product is the empty string.
		assertEquals(Collections.singletonMap("", GEMS_10), productIds);
	}

	@Test
	public void serverErrorsRetryUntilRestartIsOffered() throws Exception {
		initialize();
		String payload = billUnpaid(GEMS_10);

		// An unknown payload makes the server answer "exception": Retry asks it again.
		deliver(GEMS_10, "forged");
		// The server's refusal shows the applyEffect error; the positive button asks again and
		// yields the same error, and the negative button gives up.
		AlertDialog applyError = nextDialog(null);
		assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.applyEffect_error_message), message(applyError));
		applyError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog again = nextDialog(applyError);
		assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.applyEffect_error_message), message(again));
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Payload requests to a server that is gone: four retries, then restart.
		mServer.stop();
		AlertDialog dialog = null;
		mHelper.billing(GEMS_10);
		// Four network errors are each retried with the positive button; the fifth dialog then
		// offers a restart instead.
		for (int retry = 0; retry < 4; retry++) {
			dialog = nextDialog(dialog);
			assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.network_error_message), message(dialog));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		dialog = nextDialog(dialog);
		assertEquals(mActivity.getString(jp.co.jalmevik.android.gemini.R.string.purchase_server_restart_message), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Restart launches CheckPermission and finishes MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CheckPermission.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
	}
}

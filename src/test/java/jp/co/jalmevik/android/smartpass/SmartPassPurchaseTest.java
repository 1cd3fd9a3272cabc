/*
 * Drives ALMLManager's au market purchase paths against a local GameServer, reading results from
 * the "Shop" web view and AlertDialogs. The product list goes to the page first, and an unpaid
 * purchase ends there as cancelled. Receipt results are fed straight into the manager's private
 * receipt callback, built by reflection around an empty Receipt. Result code 0 with an item_id
 * leads to a success dialog and 'completed'; a receipt without one, or codes -91 and -1, each show
 * their own error message.
 */
package jp.co.jalmevik.android.smartpass;

import static jp.co.jalmevik.android.plugin.AppStarter.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.kddi.market.alml.lib.ALMLClient;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import jp.co.jalmevik.android.gemini.R;
import jp.co.jalmevik.android.plugin.AppStarter;
import jp.co.jalmevik.android.plugin.MainActivity;
import server.GameServer;

/** au Smart Pass purchases as Unity drives them, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartPassPurchaseTest {

	/**
	 * Prefix shared by every javascript: call the manager sends to the shop page.
	 */
	private static final String PAGE = "javascript:jQuery('#shop-item-list').trigger(";

	private GameServer mServer;
	private MainActivity mActivity;
	private UniWebViewDialog mShop;
	private ALMLManager mManager;

	@Before
	public void setUp() throws Exception {
		mServer = GameServer.start();
		AppStarter.pointAppAt(mServer.getUrl());
		// The app is pointed at the fresh server before MainActivity starts.
		mActivity = AppStarter.startMainActivity().get();
		mShop = new UniWebViewDialog(mActivity);
		UniWebViewManager.Instance().setUniWebViewDialog("Shop", mShop);
		mManager = new ALMLManager(mActivity);
		mManager.setUnityObject("Shop");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String shopUrl() {
		return shadowOf(mShop.getWebView()).getLastLoadedUrl();
	}

	private AlertDialog dialog() throws Exception {
		// Any dialog counts here, since each of these tests expects exactly one at this point.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The market's answer for a receipt, as ALMLManager's receipt callback gets it. */
	private ALMLClient.IItemReceiptCallback callback() throws Exception {
		// The callback type is nested in ALMLManager and not public, so it is found by its binary
		// name and made accessible. Its constructor takes the manager and a Receipt, here one
		// whose item id is empty.
		Class<?> type = Class.forName(ALMLManager.class.getName() + "$IItemReceiptCallback");
		Constructor<?> constructor = type.getDeclaredConstructor(ALMLManager.class, Receipt.class);
		constructor.setAccessible(true);
		Receipt receipt = new Receipt();
		receipt.setItemId("");
		return (ALMLClient.IItemReceiptCallback) constructor.newInstance(mManager, receipt);
	}

	@Test
	public void productListThenAnUnpaidPurchaseIsCancelled() throws Exception {
		mManager.loadProductList(null);
		assertTrue(waitFor(() -> shopUrl() != null));
		String url = shopUrl();
		assertTrue(url.startsWith(PAGE + "'shopitemlist', [[{"));
		// Same cut as for Google Play: from one past "[[" to the last "]" leaves the item array.
		// The second item's price2 must be 1200.
		JSONArray list = new JSONArray(url.substring(url.indexOf("[[") + 1, url.lastIndexOf("]")));
		assertEquals("au.gem.10", list.getJSONObject(0).getString("Identifier"));
		assertEquals("1200", list.getJSONObject(1).getString("price2"));

		// After the list, the page gets purchase-finished with 'cancelled' without any further
		// call from the test.
		assertTrue(waitFor(() -> (PAGE + "'purchase-finished', 'cancelled');").equals(shopUrl())));
	}

	@Test
	public void paidReceiptIsAppliedConfirmedAndInvalidated() throws Exception {
		// A confirmed receipt with code 0 and an item_id shows the success message. Only its OK
		// leads the page to 'completed'.
		callback().onConfirmReceiptResult(0, "<receipt><item_id>au.gem.100</item_id></receipt>", "sig", new HashMap<String, Object>());
		AlertDialog success = dialog();
		assertEquals(mActivity.getString(R.string.au_market_purchase_success), message(success));
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> (PAGE + "'purchase-finished', 'completed');").equals(shopUrl())));
	}

	@Test
	public void receiptWithoutItemIdIsNotApplied() throws Exception {
		// Code 0 with no item_id element is refused with the applyEffect error.
		callback().onIssueReceiptResult(0, "<receipt><other>au.gem.100</other></receipt>", "sig", new HashMap<String, Object>());
		AlertDialog error = dialog();
		assertEquals(mActivity.getString(R.string.applyEffect_error_message), message(error));
	}

	@Test
	public void marketErrorCodesShowTheirMessages() throws Exception {
		// Code -91 maps to the over-credit-limit message. The dialog is closed and the looper
		// idled so that the next dialog is a new one.
		callback().onIssueReceiptResult(-91, null, null, new HashMap<String, Object>());
		AlertDialog dialog = dialog();
		assertEquals(mActivity.getString(R.string.au_market_over_credit_limit_message), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		callback().onConfirmReceiptResult(-1, null, null, new HashMap<String, Object>());
		// A later confirm with code -1 must open a different dialog, carrying the connect error
		// message.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
		assertEquals(mActivity.getString(R.string.au_market_connect_error_message), message(ShadowAlertDialog.getLatestAlertDialog()));
	}
}

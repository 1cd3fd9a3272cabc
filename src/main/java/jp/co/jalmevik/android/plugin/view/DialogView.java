/*
 * Builds modal alert dialogs for billing, purchase-server, network and store errors from one
 * shared instance, and routes each Retry or OK button back into the caller's helper, WebView or
 * manager. Every public show method first calls isAlertDialogShowing. It returns silently if this
 * instance's dialog is on screen or the activity is paused, so at most one dialog is shown and
 * extra requests are dropped, not queued. mPurchaseServerErrorCount is shared by the two
 * applyEffect dialogs and the payload dialog: Retry raises it, Close resets it, and at the limit
 * Retry becomes an app restart.
 */
package jp.co.jalmevik.android.plugin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;

import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.common.ResourceUtil;
import jp.co.jalmevik.android.purchaseV3.BillingAsyncTaskUtil;
import jp.co.jalmevik.android.purchaseV3.MainIabHelper;
import jp.co.jalmevik.android.smartpass.ALMLManager;
import jp.co.jalmevik.android.smartpass.Receipt;

public class DialogView {
	/**
	 * Context captured by the first getInstance call; every dialog is built on it, and the restart
	 * buttons cast it to MainActivity, so it must be that activity.
	 */
	private Context mContext;
	private static DialogView mDialogView;
	/**
	 * Last dialog created by any show method; isAlertDialogShowing reads it to block a second
	 * dialog while this one is visible.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Error count at which the server-error dialogs swap Retry for a restart button: counts 0 to 3
	 * offer Retry, 4 or more offer restart.
	 */
	private static final int PURCHASE_ERROR_RESTART_COUNT = 4;
	/**
	 * Consecutive Retry taps across both showApplyEffectErrorDialog overloads and
	 * showGetPayloadErrorDialog; each Retry raises it by one, and only a Close button sets it back
	 * to 0.
	 */
	private int mPurchaseServerErrorCount = 0;

	private void logForce(String str) {// ◆リリース時 誤ログ出力に注意
		LogUtil.d(this, "[SK-Android]: " + str);
	}

	private DialogView(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates the single instance under the class lock; the context argument is used only
	 * on the first call and ignored afterward, so later callers get dialogs bound to that first
	 * context.
	 */
	public synchronized static DialogView getInstance(Context context) {
		if (mDialogView == null) {
			mDialogView = new DialogView(context);
		}
		return mDialogView;
	}

	/**
	 * Shows the not-supported notice with a single OK button; setCancelable(false) here and in
	 * every other dialog blocks the back key, so only a button can end it.
	 */
	public void showBillingSupportedDialog() {// billing not supported
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(ResourceUtil
					.getResourcesId("billing_not_supported_message", "string"));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showBillingSupportedDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Retry dismisses the dialog first and then reloads the passed WebView, so the page request
	 * restarts with no dialog left on screen.
	 */
	public void showRetryDialog(final WebView webView, final int messageId,
			final int errorCode) {
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId("network_error_title",
					"string"));
			builder.setMessage(ResourceUtil.getResourcesId(
					"network_error_message", "string"));
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"network_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(ResourceUtil.getResourcesId(
					"network_error_retry_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							webView.reload();
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showRetryDialog Exception : " + e.getMessage());
		}
	}

	/**
	 * Variant taking a string resource id directly; the OK button has a null listener, so the
	 * platform's default dismiss-on-click is what closes it.
	 */
	public void showBillingSupportedDialog(int message) {// billing not
															// supported
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message).setPositiveButton(android.R.string.ok,
					null);
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showBillingSupportedDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * showPositive decides whether a Retry button is added; without it the dialog has only Close,
	 * and with it Retry hands control back to processOwnedItems on the helper.
	 */
	public void showBuyOwnedErrorDialog(final MainIabHelper mMainIabHelper,
			final boolean showPositive) {
		logForce("showBuyOwnedErrorDialog : OK!, showPositive = "
				+ showPositive);
		if (isAlertDialogShowing()) {// show buyOwned error!!
			return;
		}
		try {
			logForce("showBuyOwnedErrorDialog : OK2 ");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"purchase_google_error_title", "string"));
			builder.setMessage(ResourceUtil.getResourcesId(
					"buyOwned_error_message", "string"));
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (showPositive) {
				logForce("showBuyOwnedErrorDialog : OK3 ");
				builder.setPositiveButton(
						ResourceUtil.getResourcesId(
								"checkPayload_error_retry_button_title",
								"string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mMainIabHelper.processOwnedItems();
							}
						});
			}
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showBuyOwnedErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Retry calls mainConsumeAsync again with the same Purchase captured here, so the consume is
	 * re-attempted for exactly that purchase.
	 */
	public void showConsumeErrorDialog(final MainIabHelper mMainIabHelper,
			final Purchase purchase) {// consume error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"consume_google_error_title", "string"));
			builder.setMessage(ResourceUtil.getResourcesId(
					"consume_google_error_message", "string"));
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(ResourceUtil.getResourcesId(
					"checkPayload_error_retry_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mMainIabHelper.mainConsumeAsync(purchase);
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showConsumeErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Message and positive button both depend on the counter read when the dialog is built. For
	 * example, after four Retry taps the count is 4, so the next call shows the restart message
	 * and a restart button instead of Retry.
	 */
	public void showApplyEffectErrorDialog(final MainIabHelper mMainIabHelper,
			final Object resultObject) {// apply effect error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"purchase_server_error_title", "string"));
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setMessage(ResourceUtil.getResourcesId(
						"purchase_server_restart_message", "string"));
			} else {
				builder.setMessage(ResourceUtil.getResourcesId(
						"applyEffect_error_message", "string"));
			}
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Closing ends the retry streak, so the next error of any counted kind
							// starts again at 0 and offers Retry.
							mPurchaseServerErrorCount = 0;
							dialog.dismiss();
						}
					});
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setPositiveButton(ResourceUtil.getResourcesId(
						"app_restart", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The restart path leaves the counter unchanged and requires
								// mContext to be a MainActivity.
								dialog.dismiss();
								((MainActivity) mContext).restartApp();
							}
						});
			} else {
				builder.setPositiveButton(
						ResourceUtil.getResourcesId(
								"checkPayload_error_retry_button_title",
								"string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The counter is raised before the retry call, so if this retry
								// fails and reopens a counted dialog, that dialog's check sees the
								// new count.
								mPurchaseServerErrorCount += 1;
								dialog.dismiss();
								// resultObject must be a BillingAsyncResult; the cast runs only
								// when Retry is tapped, inside the click handler and outside this
								// method's try block.
								BillingAsyncTaskUtil.BillingAsyncResult result = (BillingAsyncTaskUtil.BillingAsyncResult) resultObject;
								mMainIabHelper.continueApplyEffectToServer(result
																.getPurchase());
							}
						});
			}
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showApplyEffectErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Same counter-driven Retry or restart layout as showApplyEffectErrorDialog, but below the
	 * limit it shows the network error message, and Retry asks the helper's request object to
	 * fetch the payload from the server again.
	 */
	public void showGetPayloadErrorDialog(final MainIabHelper mMainIabHelper) {// getpayload
																				// error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"purchase_server_error_title", "string"));
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setMessage(ResourceUtil.getResourcesId(
						"purchase_server_restart_message", "string"));
			} else {
				builder.setMessage(ResourceUtil.getResourcesId(
						"network_error_message", "string"));
			}
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mPurchaseServerErrorCount = 0;
							dialog.dismiss();
						}
					});
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setPositiveButton(ResourceUtil.getResourcesId(
						"app_restart", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								((MainActivity) mContext).restartApp();
							}
						});
			} else {
				builder.setPositiveButton(
						ResourceUtil.getResourcesId(
								"checkPayload_error_retry_button_title",
								"string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPurchaseServerErrorCount += 1;
								dialog.dismiss();
								mMainIabHelper.getmAppServerRequest()
										.getPayloadFromServer();
							}
						});
			}
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showGetPayloadErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * True when the last dialog is still visible or when MainActivity reports it is paused; in the
	 * paused case the caller's dialog is skipped entirely, not deferred until resume.
	 */
	private boolean isAlertDialogShowing() {
		logForce("isAlertDialogShowing : mAlertDialog is null : "
				+ (mAlertDialog == null));
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			return true;
		}
		return MainActivity.mIsOnPause;// pause
	}

	// au market error dialog
	public void showAuMarketNotSupportedDialog() {
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(ResourceUtil.getResourcesId(
					"au_market_not_supported_message", "string"));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showAuMarketNotSupportedDialog Exception :"
					+ e.getMessage());
		}
	}

	/**
	 * Maps the given negative result code to a message resource name; -99 and -2 share one
	 * message, and codes not listed pass through default with errorName left unchanged.
	 */
	public void showAuMarketErrorDialog(int code) {// au market error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"au_market_purchase_error_title", "string"));
			String errorName = "";
			switch (code) {
			case -99:
				errorName = "au_market_server_error_message";
				break;
			case -98:
				errorName = "au_market_app_disconnect_message";
				break;
			case -91:
				errorName = "au_market_over_credit_limit_message";
				break;
			case -90:
				errorName = "au_market_pc_relation_error_message";
				break;
			case -5:
				errorName = "au_market_updating_message";
				break;
			case -2:
				errorName = "au_market_server_error_message";
				break;
			case -1:
				errorName = "au_market_connect_error_message";
				break;
			default:
				break;
			}
			builder.setMessage(ResourceUtil.getResourcesId(errorName, "string"));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showAuMarketErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Plain notice with OK only; no retry is offered and nothing is called when it closes.
	 */
	public void showGetCommodityIDErrorDialog() {// GetCommodityID error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"purchase_server_error_title", "string"));
			builder.setMessage(ResourceUtil.getResourcesId(
					"au_market_get_commodity_id_error_message", "string"));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showGetCommodityIDErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Overload driven by ALMLManager and Receipt instead of the billing helper; it uses the same
	 * shared counter and limit, and Retry resends the captured receipt through
	 * applyEffectToServer.
	 */
	public void showApplyEffectErrorDialog(final ALMLManager aLMLManager,
			final Receipt receipt) {
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"purchase_server_error_title", "string"));
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setMessage(ResourceUtil.getResourcesId(
						"purchase_server_restart_message", "string"));
			} else {
				builder.setMessage(ResourceUtil.getResourcesId(
						"applyEffect_error_message", "string"));
			}
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mPurchaseServerErrorCount = 0;
							dialog.dismiss();
						}
					});
			if (mPurchaseServerErrorCount >= PURCHASE_ERROR_RESTART_COUNT) {
				builder.setPositiveButton(ResourceUtil.getResourcesId(
						"app_restart", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								((MainActivity) mContext).restartApp();
							}
						});
			} else {
				builder.setPositiveButton(
						ResourceUtil.getResourcesId(
								"checkPayload_error_retry_button_title",
								"string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPurchaseServerErrorCount += 1;
								dialog.dismiss();
								aLMLManager.applyEffectToServer(receipt);
							}
						});
			}
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showApplyEffectErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * Unlike the server-error dialogs this one is not counted: Retry calls invalidateItem for the
	 * same receipt every time the user taps it, with no switch to restart.
	 */
	public void showInvalidateItemErrorDialog(final ALMLManager aLMLManager,
			final Receipt receipt) {// invalidate item error
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(ResourceUtil.getResourcesId(
					"au_market_invalidate_item_error_title", "string"));
			builder.setMessage(ResourceUtil.getResourcesId(
					"au_market_invalidate_item_error_message", "string"));
			builder.setNegativeButton(ResourceUtil.getResourcesId(
					"purchase_error_close_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(ResourceUtil.getResourcesId(
					"checkPayload_error_retry_button_title", "string"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							aLMLManager.invalidateItem(receipt);
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showConsumeErrorDialog Exception : "
					+ e.getMessage());
		}
	}

	/**
	 * OK dismisses and then calls invalidateItem on the receipt, so that call waits for the user's
	 * acknowledgement; if the dialog is skipped because another is showing or the app is paused,
	 * this method never makes that call.
	 */
	public void showAuMarketPurchaseSuccessDialog(
			final ALMLManager aLMLManager, final Receipt receipt) {
		if (isAlertDialogShowing()) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(ResourceUtil.getResourcesId(
					"au_market_purchase_success", "string"));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							aLMLManager.invalidateItem(receipt);
						}
					});
			builder.setCancelable(false);
			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			LogUtil.e(this, "showAuMarketPurchaseSuccessDialog Exception : "
					+ e.getMessage());
		}
	}
}

package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the au Market license and billing client (au Market is not on this device). It
 * binds, and answers as the market does for a user who has bought nothing and buys nothing:
 * confirming finds no receipt (-24), issuing a receipt ends with the purchase cancelled (-20),
 * and invalidating an item succeeds (0). Answers arrive on the main thread.
 */
public class ALMLClient {

	private static final int RESULT_OK = 0;
	private static final int RESULT_NO_RECEIPT = -24;
	private static final int RESULT_CANCELLED = -20;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	public interface IItemReceiptCallback {
		void onIssueReceiptResult(int resultCode, String originalReceipt, String signature, Map<String, Object> resultInfo);

		void onConfirmReceiptResult(int resultCode, String originalReceipt, String signature, Map<String, Object> resultInfo);

		void onUpdateReceiptResult(int resultCode, String originalReceipt, String signature, Map<String, Object> resultInfo);

		void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo);
	}

	public int bind(Context context) {
		return RESULT_OK;
	}

	public void unbind() {
	}

	public void confirmReceipt(String packageName, final IItemReceiptCallback callback, String itemId, String developerCommodityId, String appData, int count) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onConfirmReceiptResult(RESULT_NO_RECEIPT, null, null, new HashMap<String, Object>());
			}
		});
	}

	public void issueReceipt(String packageName, final IItemReceiptCallback callback, String itemId, String developerCommodityId, String appData) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onIssueReceiptResult(RESULT_CANCELLED, null, null, new HashMap<String, Object>());
			}
		});
	}

	public void invalidateItem(String packageName, final IItemReceiptCallback callback, String itemId, String developerCommodityId, String appData) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onInvalidateItemResult(RESULT_OK, new HashMap<String, Object>());
			}
		});
	}
}

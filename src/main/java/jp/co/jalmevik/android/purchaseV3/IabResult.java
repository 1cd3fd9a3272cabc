/*
 * Holds a response code and a message. Only code 0 counts as success, and any other value,
 * negative ones included, is a failure. For example, new IabResult(0, "OK") prints as "IabResult:
 * OK (0)".
 */
package jp.co.jalmevik.android.purchaseV3;

/**
 * 旧課金フローの処理結果. レスポンスコード0が成功。
 */
public class IabResult {

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (" + mResponse + ")";
	}
}

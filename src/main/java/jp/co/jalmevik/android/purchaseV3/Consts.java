/*
 * Holds one shared integer request code for this package.
 */
package jp.co.jalmevik.android.purchaseV3;

public class Consts {
	// リクエストコード
	public static final int RC_REQUEST = 10001;
}

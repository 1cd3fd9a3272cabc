package jp.co.jalmevik.android.purchaseV3;

/**
 * 旧課金フローの在庫照会結果.
 */
public class Inventory {
}

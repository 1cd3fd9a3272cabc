/*
 * Returns the Java package of the runtime class plus a fixed suffix; this is not the Android
 * application package.
 */
package jp.co.jalmevik.android.aries.idManager;

/**
 * IDG共通で利用する定数クラスです。
 */
public class CommonIDConsts {

	/** IDGモジュールの共通名 */
	private static final String SDG = ".lightning";
	
	/**
	 * パッケージ名にIDGモジュールの共通名を付けた名前を返します。
	 * 
	 * @return アプリ固有のString
	 */
	public String getPrefName() {
		return getMyPackageName() + SDG;
	}
	
	/**
	 * @return パッケージ名
	 */
	public String getMyPackageName() {
		Package obtainPackage = this.getClass().getPackage();
		String packageName = obtainPackage.getName();
		return packageName;
	}
}

/*
 * Holds process-wide settings in public static fields and builds the default User-Agent string.
 * The strings stay null and IS_DEBUG stays false until the Unity bridge's
 * initializeApplicationValues assigns them, so any code that reads the URLs or the preference name
 * has to run after that call.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 各機能ごとの設定値を保持するクラス
 */
public class AppValues {

    /** この値がTrueの場合、ログ出力が行われる */
    public static boolean IS_DEBUG = false;
    
    /** アプリケーションID */
    public static String APP_ID;
    
    /** 
     * UUIDの保存先の設定名
     */
    public static String SHARED_PREFERENCE_NAME_UUID;
    
    /**
     * アプリケーションの初期設定HTPP API設定
     * 
     * アプリケーションの初期設定して、アプリケーションのログを開始する。
     */
    public static String ANKO_INIT_URL;
    
    /**
     * UUIDを生成してもらうためのHTTP API設定
     */
    public static String ANKO_CREATE_UUID_URL;
    
    /**
     * デフォルトのUserAgentを生成する。
     *
     * @param context アプリケーションコンテキスト
     * @return String 生成したユーザエージェント文字
     */
    public static String createDefaultUserAgentString(Context context) {
        String versionName = "";
        String apiVersion  = Build.VERSION.RELEASE;
        String appName     = "";

        // 見た目上の情報は AndroidManifest.xml の設定値をつかう
        try {
            // Both the version and the app name come from the host app's own package, not from
            // this library.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName  = pkgInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version appears as "0".
            versionName = "0";
        }

        // The "app_name" string is looked up by name at runtime; if the host app has no such
        // resource, resId is 0 and getString throws Resources.NotFoundException.
        int resId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        appName = context.getString(resId);

        StringBuilder sb = new StringBuilder();
        // Example result: "Game/1.2.0 (Linux; U; Android 9)".
        sb.append(appName + "/" + versionName + " (Linux; U; Android " + apiVersion + ")");
        return sb.toString();
    }

}

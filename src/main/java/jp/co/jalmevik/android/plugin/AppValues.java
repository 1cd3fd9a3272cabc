package jp.co.jalmevik.android.plugin;

/**
 * Global app settings. The non-final flags and URLs start as false or null until other code
 * assigns them.
 */
public class AppValues
{
	// debug mode
	public static boolean IS_DEBUG_MODE;

	// WebView setLayerType software mode
	public static boolean IS_SET_LAYER_TYPE_SOFTWARE;
	
	// AU smartpass
	public static boolean IS_AU_SMARTPASS;

	// domain
	public static String DOMAIN;

	// blank url
	public static final String BLANK_URL = "about:blank";

	public static String TOP_SSL_URL;
	public static String TOP_URL;

	// crypt key
	public static final String CRYPTKEY = "YOUR_CRYPT_KEY";

	// preferences key
	public static final String PREFERENCES_KEY = "gemini";

	//GCM
	public static final boolean DO_GCM = true;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// OAuth credentials
	public static final String CONSUMERKEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMERSECRET = "YOUR_CONSUMER_SECRET";
	public static final String TOKEN = "YOUR_ACCESS_TOKEN";
	public static final String TOKENSECRET = "YOUR_ACCESS_TOKEN_SECRET";

}

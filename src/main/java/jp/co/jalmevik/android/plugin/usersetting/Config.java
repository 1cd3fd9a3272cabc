/*
 * Shows a four-switch settings dialog for BGM, sound effects, voice and notifications. The choices
 * are kept in shared preferences under the keys bgm, se, voice and notification, each defaulting
 * to true. The switch states live in one array whose indexes 0 to 3 must match the item labels and
 * the keys written on OK. setSoundConfig stores the three sound switches from a URI, and the
 * getters report them as 1 or 0. Only the OK button of show() writes all four values and then
 * starts or pauses the BGM.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.common.ResourceUtil;
import jp.co.jalmevik.android.plugin.media.MediaManager;

/**
 * オプション画面の設定ダイアログ
 *
 */
public final class Config {

	/** コンテキスト */
	private Context mContext = null;
	//@formatter:off
    /** 設定名称 */
    private String[] mItems = null;
    /** 現在の設定状況 */
    private boolean[] mCurrentConfig = null;
    //@formatter:on
	/** Preferences */
	private SharedPreferences mSharedPreferences = null;
	/** Preferencesのエディタ */
	private SharedPreferences.Editor mEditor = null;
	/** BGM制御オブジェクト */
	private MediaManager mMediaManager = null;

	/**
	 * Constracter.
	 *
	 * @param context
	 *            the context
	 * @param mediaManager
	 *            the media manager
	 */
	public Config(final Context context, final MediaManager mediaManager) {
		this.mContext = context;
		this.mMediaManager = mediaManager;
		// The preferences file is shared with GCMIntentService and LocalNotificationManager.
		this.mSharedPreferences = this.mContext.getSharedPreferences(AppValues.PREFERENCES_KEY, Context.MODE_PRIVATE);

		// 設定リスト
		//@formatter:off
        this.mItems = new String[] {this.mContext.getString(ResourceUtil.getResourcesId("bgm_name" , "string"))
                                   ,this.mContext.getString(ResourceUtil.getResourcesId("se_name"  , "string"))
                                   ,this.mContext.getString(ResourceUtil.getResourcesId("voice_name", "string"))
                                   ,this.mContext.getString(ResourceUtil.getResourcesId("notification_name", "string"))};

        // This array is also the dialog's checked-state array, so its order must stay in step with
        // mItems.
        this.mCurrentConfig = new boolean[] {this.mSharedPreferences.getBoolean("bgm"   , true),
                                             this.mSharedPreferences.getBoolean("se"    , true),
                                             this.mSharedPreferences.getBoolean("voice" , true),
                                             this.mSharedPreferences.getBoolean("notification" , true)};
        //@formatter:on
		this.mEditor = this.mSharedPreferences.edit();

	}

	/**
	 * ネイティブへ渡された設定を保存.
	 *
	 * @param uri
	 *            the ネイティブから渡された設定を表す URL
	 */
	public void setSoundConfig(final Uri uri) {
		// Only the value "1" turns a switch on, and any other value turns it off. A missing
		// parameter makes getQueryParameter return null, so equals throws. For
		// enable_bgm=1&enable_se=0&enable_voice=1 the saved values are true, false, true. The
		// notification switch is left unchanged.
		final boolean enableBgm 	= uri.getQueryParameter("enable_bgm").equals("1");
		final boolean enableSe 		= uri.getQueryParameter("enable_se").equals("1");
		final boolean enableVoice	= uri.getQueryParameter("enable_voice").equals("1");
        this.mEditor.putBoolean("bgm", enableBgm);
        this.mEditor.putBoolean("se", enableSe);
        this.mEditor.putBoolean("voice", enableVoice);
        this.mEditor.commit();
	}

	/**
	 * 現在の BGM 設定を返す.
	 *
	 * @return BGM の ON / OFF 設定
	 */
	public int getBGMConfig() {
		// Reads from preferences on every call rather than from mCurrentConfig, so unsaved dialog
		// changes are not seen; a key that was never saved gives 1.
		return this.mSharedPreferences.getBoolean("bgm", true) ? 1 : 0;
	}

	/**
	 * 現在の効果音設定を返す.
	 *
	 * @return 効果音 ON / OFF 設定
	 */
	public int getSEConfig() {
		return this.mSharedPreferences.getBoolean("se", true) ? 1 : 0;
	}

	/**
	 * 現在の音声設定を返す.
	 *
	 * @return 音声 ON / OFF 設定
	 */
	public int getVoiceConfig() {
		return this.mSharedPreferences.getBoolean("voice", true) ? 1 : 0;
	}

	/**
	 * 設定ダイアログを表示.
	 */
	public void show() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

		// 設定更新
        this.mCurrentConfig[0] = this.mSharedPreferences.getBoolean("bgm", true);
        this.mCurrentConfig[1] = this.mSharedPreferences.getBoolean("se", true);
        this.mCurrentConfig[2] = this.mSharedPreferences.getBoolean("voice", true);
        this.mCurrentConfig[3] = this.mSharedPreferences.getBoolean("notification", true);

		builder.setTitle(this.mContext.getString(ResourceUtil.getResourcesId("config_title", "string")));
		builder.setMultiChoiceItems(this.mItems, this.mCurrentConfig, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
				// Only the in-memory array changes here; nothing is saved until OK is pressed.
				Config.this.mCurrentConfig[which] = isChecked;
			}
		});
		builder.setPositiveButton(this.mContext.getString(ResourceUtil.getResourcesId("ok_button", "string")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				Config.this.mEditor.putBoolean("bgm", Config.this.mCurrentConfig[0]);
				Config.this.mEditor.putBoolean("se", Config.this.mCurrentConfig[1]);
				Config.this.mEditor.putBoolean("voice", Config.this.mCurrentConfig[2]);
				Config.this.mEditor.putBoolean("notification", Config.this.mCurrentConfig[3]);
				// commit writes synchronously before the BGM player is touched. Only BGM is acted
				// on at once; the se, voice and notification values take effect where other code
				// reads them, such as the notification check in GCMIntentService.
				Config.this.mEditor.commit();

				// BGM が OFF の時は音楽を鳴らさない
				if (Config.this.mCurrentConfig[0]) {
					Config.this.mMediaManager.startBGMPlayer();
				} else {
					Config.this.mMediaManager.pauseBGMPlayer();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

}

package jp.co.jalmevik.android.unityplugin;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f0c0000;
  }
  public static final class style {
    private style() {}

    public static final int Theme_LoadingDialog = 0x7f0a0002;
    public static final int app_theme = 0x7f0a0009;
  }
  public static final class string {
    private string() {}

    public static final int app_restart = 0x7f090007;
    public static final int applyEffect_error_message = 0x7f090008;
    public static final int au_market_app_disconnect_message = 0x7f090009;
    public static final int au_market_connect_error_message = 0x7f09000a;
    public static final int au_market_get_commodity_id_error_message = 0x7f09000b;
    public static final int au_market_invalidate_item_error_message = 0x7f09000c;
    public static final int au_market_invalidate_item_error_title = 0x7f09000d;
    public static final int au_market_not_supported_message = 0x7f09000e;
    public static final int au_market_over_credit_limit_message = 0x7f09000f;
    public static final int au_market_pc_relation_error_message = 0x7f090010;
    public static final int au_market_purchase_error_title = 0x7f090011;
    public static final int au_market_purchase_success = 0x7f090012;
    public static final int au_market_server_error_message = 0x7f090013;
    public static final int au_market_updating_message = 0x7f090014;
    public static final int banner_error_button_cancel = 0x7f090015;
    public static final int banner_error_button_retry = 0x7f090016;
    public static final int banner_error_click_errorcode_23 = 0x7f090017;
    public static final int banner_error_click_errorcode_other = 0x7f090018;
    public static final int bgm_name = 0x7f090019;
    public static final int billing_not_supported_message = 0x7f09001a;
    public static final int billing_yet_supported_message = 0x7f09001b;
    public static final int buyOwned_error_consume_button_title = 0x7f09001c;
    public static final int buyOwned_error_message = 0x7f09001d;
    public static final int checkPayload_error_message = 0x7f09001e;
    public static final int checkPayload_error_retry_button_title = 0x7f09001f;
    public static final int config_title = 0x7f09003c;
    public static final int consume_google_error_message = 0x7f09003d;
    public static final int consume_google_error_title = 0x7f09003e;
    public static final int dialog_message = 0x7f090042;
    public static final int empty = 0x7f090043;
    public static final int file_download_message = 0x7f090044;
    public static final int file_download_title = 0x7f090045;
    public static final int firstdownload_end = 0x7f090046;
    public static final int firstdownload_end_notification = 0x7f090047;
    public static final int firstdownload_end_notification_title = 0x7f090048;
    public static final int firstdownload_start = 0x7f090049;
    public static final int load = 0x7f09004b;
    public static final int network_error_close_button_title = 0x7f09004c;
    public static final int network_error_message = 0x7f09004d;
    public static final int network_error_retry_button_title = 0x7f09004e;
    public static final int network_error_title = 0x7f09004f;
    public static final int notification_name = 0x7f090050;
    public static final int ok_button = 0x7f090051;
    public static final int purchase_complete_message = 0x7f090052;
    public static final int purchase_error_close_button_title = 0x7f090053;
    public static final int purchase_google_error_title = 0x7f090054;
    public static final int purchase_server_error_title = 0x7f090055;
    public static final int purchase_server_restart_message = 0x7f090056;
    public static final int root_mob_error_finish_button_title = 0x7f090057;
    public static final int root_mob_error_message = 0x7f090058;
    public static final int root_mob_error_title = 0x7f090059;
    public static final int rooted_error_message = 0x7f09005a;
    public static final int se_name = 0x7f09005b;
    public static final int skip = 0x7f09005c;
    public static final int time_error_button_retry = 0x7f09005f;
    public static final int time_error_button_timesetting = 0x7f090060;
    public static final int time_error_message = 0x7f090061;
    public static final int time_error_title = 0x7f090062;
    public static final int voice_name = 0x7f090063;
  }
  public static final class layout {
    private layout() {}

    public static final int loadingdialog = 0x7f060000;
  }
  public static final class id {
    private id() {}

    public static final int dot1 = 0x7f040008;
    public static final int dot2 = 0x7f040009;
    public static final int dot3 = 0x7f04000a;
    public static final int txt = 0x7f040019;
  }
  public static final class drawable {
    private drawable() {}

    public static final int animdot = 0x7f030000;
    public static final int cog = 0x7f030001;
    public static final int dot = 0x7f03001c;
    public static final int loading = 0x7f030021;
    public static final int txt = 0x7f030024;
  }
}

package jp.co.jalmevik.android.gemini;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int appTheme = 2130771971;
        public static final int buyButtonAppearance = 2130771972;
        public static final int buyButtonHeight = 2130771973;
        public static final int buyButtonText = 2130771974;
        public static final int buyButtonWidth = 2130771975;
        public static final int cameraBearing = 2130771976;
        public static final int cameraTargetLat = 2130771977;
        public static final int cameraTargetLng = 2130771978;
        public static final int cameraTilt = 2130771979;
        public static final int cameraZoom = 2130771980;
        public static final int circleCrop = 2130771981;
        public static final int environment = 2130771982;
        public static final int fragmentMode = 2130771983;
        public static final int fragmentStyle = 2130771984;
        public static final int imageAspectRatio = 2130771985;
        public static final int imageAspectRatioAdjust = 2130771986;
        public static final int liteMode = 2130771987;
        public static final int mapType = 2130771988;
        public static final int maskedWalletDetailsBackground = 2130771989;
        public static final int maskedWalletDetailsButtonBackground = 2130771990;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130771991;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130771992;
        public static final int maskedWalletDetailsLogoImageType = 2130771993;
        public static final int maskedWalletDetailsLogoTextColor = 2130771994;
        public static final int maskedWalletDetailsTextAppearance = 2130771995;
        public static final int uiCompass = 2130771996;
        public static final int uiMapToolbar = 2130771997;
        public static final int uiRotateGestures = 2130771998;
        public static final int uiScrollGestures = 2130771999;
        public static final int uiTiltGestures = 2130772000;
        public static final int uiZoomControls = 2130772001;
        public static final int uiZoomGestures = 2130772002;
        public static final int useViewLifecycle = 2130772003;
        public static final int zOrderOnTop = 2130772004;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2130837504;
        public static final int common_signin_btn_dark_text_default = 2130837505;
        public static final int common_signin_btn_dark_text_disabled = 2130837506;
        public static final int common_signin_btn_dark_text_focused = 2130837507;
        public static final int common_signin_btn_dark_text_pressed = 2130837508;
        public static final int common_signin_btn_default_background = 2130837509;
        public static final int common_signin_btn_light_text_default = 2130837510;
        public static final int common_signin_btn_light_text_disabled = 2130837511;
        public static final int common_signin_btn_light_text_focused = 2130837512;
        public static final int common_signin_btn_light_text_pressed = 2130837513;
        public static final int common_signin_btn_text_dark = 2130837514;
        public static final int common_signin_btn_text_light = 2130837515;
        public static final int wallet_bright_foreground_disabled_holo_light = 2130837516;
        public static final int wallet_bright_foreground_holo_dark = 2130837517;
        public static final int wallet_bright_foreground_holo_light = 2130837518;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2130837519;
        public static final int wallet_dim_foreground_holo_dark = 2130837520;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2130837521;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2130837522;
        public static final int wallet_highlighted_text_holo_dark = 2130837523;
        public static final int wallet_highlighted_text_holo_light = 2130837524;
        public static final int wallet_hint_foreground_holo_dark = 2130837525;
        public static final int wallet_hint_foreground_holo_light = 2130837526;
        public static final int wallet_holo_blue_light = 2130837527;
        public static final int wallet_link_text_light = 2130837528;
        public static final int wallet_primary_text_holo_light = 2130837529;
        public static final int wallet_secondary_text_holo_dark = 2130837530;
    }

    public static final class drawable {
        public static final int animdot = 2130903040;
        public static final int cog = 2130903041;
        public static final int common_full_open_on_phone = 2130903042;
        public static final int common_ic_googleplayservices = 2130903043;
        public static final int common_signin_btn_icon_dark = 2130903044;
        public static final int common_signin_btn_icon_disabled_dark = 2130903045;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130903046;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130903047;
        public static final int common_signin_btn_icon_disabled_light = 2130903048;
        public static final int common_signin_btn_icon_focus_dark = 2130903049;
        public static final int common_signin_btn_icon_focus_light = 2130903050;
        public static final int common_signin_btn_icon_light = 2130903051;
        public static final int common_signin_btn_icon_normal_dark = 2130903052;
        public static final int common_signin_btn_icon_normal_light = 2130903053;
        public static final int common_signin_btn_icon_pressed_dark = 2130903054;
        public static final int common_signin_btn_icon_pressed_light = 2130903055;
        public static final int common_signin_btn_text_dark = 2130903056;
        public static final int common_signin_btn_text_disabled_dark = 2130903057;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130903058;
        public static final int common_signin_btn_text_disabled_focus_light = 2130903059;
        public static final int common_signin_btn_text_disabled_light = 2130903060;
        public static final int common_signin_btn_text_focus_dark = 2130903061;
        public static final int common_signin_btn_text_focus_light = 2130903062;
        public static final int common_signin_btn_text_light = 2130903063;
        public static final int common_signin_btn_text_normal_dark = 2130903064;
        public static final int common_signin_btn_text_normal_light = 2130903065;
        public static final int common_signin_btn_text_pressed_dark = 2130903066;
        public static final int common_signin_btn_text_pressed_light = 2130903067;
        public static final int dot = 2130903068;
        public static final int ic_plusone_medium_off_client = 2130903069;
        public static final int ic_plusone_small_off_client = 2130903070;
        public static final int ic_plusone_standard_off_client = 2130903071;
        public static final int ic_plusone_tall_off_client = 2130903072;
        public static final int loading = 2130903073;
        public static final int powered_by_google_dark = 2130903074;
        public static final int powered_by_google_light = 2130903075;
        public static final int txt = 2130903076;
        public static final int unity_static_splash = 2130903077;
    }

    public static final class id {
        public static final int adjust_height = 2130968576;
        public static final int adjust_width = 2130968577;
        public static final int book_now = 2130968578;
        public static final int buyButton = 2130968579;
        public static final int buy_now = 2130968580;
        public static final int buy_with_google = 2130968581;
        public static final int classic = 2130968582;
        public static final int donate_with_google = 2130968583;
        public static final int dot1 = 2130968584;
        public static final int dot2 = 2130968585;
        public static final int dot3 = 2130968586;
        public static final int grayscale = 2130968587;
        public static final int holo_dark = 2130968588;
        public static final int holo_light = 2130968589;
        public static final int hybrid = 2130968590;
        public static final int match_parent = 2130968591;
        public static final int monochrome = 2130968592;
        public static final int none = 2130968593;
        public static final int normal = 2130968594;
        public static final int production = 2130968595;
        public static final int sandbox = 2130968596;
        public static final int satellite = 2130968597;
        public static final int selectionDetails = 2130968598;
        public static final int strict_sandbox = 2130968599;
        public static final int terrain = 2130968600;
        public static final int txt = 2130968601;
        public static final int unitySurfaceView = 2130968602;
        public static final int wrap_content = 2130968603;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131034112;
    }

    public static final class layout {
        public static final int loadingdialog = 2131099648;
    }

    public static final class mipmap {
        public static final int app_icon = 2131165184;
        public static final int app_icon_round = 2131165185;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131230720;
    }

    public static final class string {
        public static final int FreeformWindowOrientation_landscape = 2131296256;
        public static final int FreeformWindowOrientation_portrait = 2131296257;
        public static final int FreeformWindowSize_maximize = 2131296258;
        public static final int FreeformWindowSize_phone = 2131296259;
        public static final int FreeformWindowSize_tablet = 2131296260;
        public static final int accept = 2131296261;
        public static final int app_name = 2131296262;
        public static final int app_restart = 2131296263;
        public static final int applyEffect_error_message = 2131296264;
        public static final int au_market_app_disconnect_message = 2131296265;
        public static final int au_market_connect_error_message = 2131296266;
        public static final int au_market_get_commodity_id_error_message = 2131296267;
        public static final int au_market_invalidate_item_error_message = 2131296268;
        public static final int au_market_invalidate_item_error_title = 2131296269;
        public static final int au_market_not_supported_message = 2131296270;
        public static final int au_market_over_credit_limit_message = 2131296271;
        public static final int au_market_pc_relation_error_message = 2131296272;
        public static final int au_market_purchase_error_title = 2131296273;
        public static final int au_market_purchase_success = 2131296274;
        public static final int au_market_server_error_message = 2131296275;
        public static final int au_market_updating_message = 2131296276;
        public static final int banner_error_button_cancel = 2131296277;
        public static final int banner_error_button_retry = 2131296278;
        public static final int banner_error_click_errorcode_23 = 2131296279;
        public static final int banner_error_click_errorcode_other = 2131296280;
        public static final int bgm_name = 2131296281;
        public static final int billing_not_supported_message = 2131296282;
        public static final int billing_yet_supported_message = 2131296283;
        public static final int buyOwned_error_consume_button_title = 2131296284;
        public static final int buyOwned_error_message = 2131296285;
        public static final int checkPayload_error_message = 2131296286;
        public static final int checkPayload_error_retry_button_title = 2131296287;
        public static final int common_android_wear_notification_needs_update_text = 2131296288;
        public static final int common_android_wear_update_text = 2131296289;
        public static final int common_android_wear_update_title = 2131296290;
        public static final int common_google_play_services_enable_button = 2131296291;
        public static final int common_google_play_services_enable_text = 2131296292;
        public static final int common_google_play_services_enable_title = 2131296293;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131296294;
        public static final int common_google_play_services_install_button = 2131296295;
        public static final int common_google_play_services_install_text_phone = 2131296296;
        public static final int common_google_play_services_install_text_tablet = 2131296297;
        public static final int common_google_play_services_install_title = 2131296298;
        public static final int common_google_play_services_invalid_account_text = 2131296299;
        public static final int common_google_play_services_invalid_account_title = 2131296300;
        public static final int common_google_play_services_needs_enabling_title = 2131296301;
        public static final int common_google_play_services_network_error_text = 2131296302;
        public static final int common_google_play_services_network_error_title = 2131296303;
        public static final int common_google_play_services_notification_needs_installation_title = 2131296304;
        public static final int common_google_play_services_notification_needs_update_title = 2131296305;
        public static final int common_google_play_services_notification_ticker = 2131296306;
        public static final int common_google_play_services_unknown_issue = 2131296307;
        public static final int common_google_play_services_unsupported_text = 2131296308;
        public static final int common_google_play_services_unsupported_title = 2131296309;
        public static final int common_google_play_services_update_button = 2131296310;
        public static final int common_google_play_services_update_text = 2131296311;
        public static final int common_google_play_services_update_title = 2131296312;
        public static final int common_open_on_phone = 2131296313;
        public static final int common_signin_button_text = 2131296314;
        public static final int common_signin_button_text_long = 2131296315;
        public static final int config_title = 2131296316;
        public static final int consume_google_error_message = 2131296317;
        public static final int consume_google_error_title = 2131296318;
        public static final int create_calendar_message = 2131296319;
        public static final int create_calendar_title = 2131296320;
        public static final int decline = 2131296321;
        public static final int dialog_message = 2131296322;
        public static final int empty = 2131296323;
        public static final int file_download_message = 2131296324;
        public static final int file_download_title = 2131296325;
        public static final int firstdownload_end = 2131296326;
        public static final int firstdownload_end_notification = 2131296327;
        public static final int firstdownload_end_notification_title = 2131296328;
        public static final int firstdownload_start = 2131296329;
        public static final int game_view_content_description = 2131296330;
        public static final int load = 2131296331;
        public static final int network_error_close_button_title = 2131296332;
        public static final int network_error_message = 2131296333;
        public static final int network_error_retry_button_title = 2131296334;
        public static final int network_error_title = 2131296335;
        public static final int notification_name = 2131296336;
        public static final int ok_button = 2131296337;
        public static final int purchase_complete_message = 2131296338;
        public static final int purchase_error_close_button_title = 2131296339;
        public static final int purchase_google_error_title = 2131296340;
        public static final int purchase_server_error_title = 2131296341;
        public static final int purchase_server_restart_message = 2131296342;
        public static final int root_mob_error_finish_button_title = 2131296343;
        public static final int root_mob_error_message = 2131296344;
        public static final int root_mob_error_title = 2131296345;
        public static final int rooted_error_message = 2131296346;
        public static final int se_name = 2131296347;
        public static final int skip = 2131296348;
        public static final int store_picture_message = 2131296349;
        public static final int store_picture_title = 2131296350;
        public static final int time_error_button_retry = 2131296351;
        public static final int time_error_button_timesetting = 2131296352;
        public static final int time_error_message = 2131296353;
        public static final int time_error_title = 2131296354;
        public static final int voice_name = 2131296355;
        public static final int wallet_buy_button_place_holder = 2131296356;
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131361792;
        public static final int Theme_IAPTheme = 2131361793;
        public static final int Theme_LoadingDialog = 2131361794;
        public static final int UnityThemeSelector = 2131361795;
        public static final int UnityThemeSelector_Translucent = 2131361796;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131361797;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131361798;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131361799;
        public static final int WalletFragmentDefaultStyle = 2131361800;
        public static final int app_theme = 2131361801;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = {R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 0;
        public static final int MapAttrs_cameraTargetLat = 1;
        public static final int MapAttrs_cameraTargetLng = 2;
        public static final int MapAttrs_cameraTilt = 3;
        public static final int MapAttrs_cameraZoom = 4;
        public static final int MapAttrs_liteMode = 5;
        public static final int MapAttrs_mapType = 6;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 8;
        public static final int MapAttrs_uiRotateGestures = 9;
        public static final int MapAttrs_uiScrollGestures = 10;
        public static final int MapAttrs_uiTiltGestures = 11;
        public static final int MapAttrs_uiZoomControls = 12;
        public static final int MapAttrs_uiZoomGestures = 13;
        public static final int MapAttrs_useViewLifecycle = 14;
        public static final int MapAttrs_zOrderOnTop = 15;
        public static final int[] WalletFragmentOptions = {R.attr.appTheme, R.attr.environment, R.attr.fragmentMode, R.attr.fragmentStyle};
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 2;
        public static final int WalletFragmentOptions_fragmentStyle = 3;
        public static final int[] WalletFragmentStyle = {R.attr.buyButtonAppearance, R.attr.buyButtonHeight, R.attr.buyButtonText, R.attr.buyButtonWidth, R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsButtonTextAppearance, R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsLogoImageType, R.attr.maskedWalletDetailsLogoTextColor, R.attr.maskedWalletDetailsTextAppearance};
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;
    }

    public static final class xml {
        public static final int network_security_config = 2131492864;
    }
}

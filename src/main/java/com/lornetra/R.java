package com.lornetra;

public final class R {

  public static final class array {

    public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
    public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
    public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
  }

  public static final class color {

    public static int primary_dark = 0x7f06039a;
    public static int purple = 0x7f0603a3;
    public static int window_background = 0x7f0603d3;
  }

  public static final class drawable {

    public static int gradient_background = 0x7f080101;
    public static int ic_launcher_background = 0x7f080119;
    public static int ic_launcher_cafe_background = 0x7f08011a;
    public static int ic_launcher_campaign_1_background = 0x7f08011b;
    public static int ic_notification_icon = 0x7f080126;
    public static int logo_vector = 0x7f08014d;
    public static int no_internet = 0x7f0801d7;
    public static int node_modules_reactnativenetworklogger_lib_module_components_images_close = 0x7f0801d8;
    public static int node_modules_reactnativenetworklogger_lib_module_components_images_filter = 0x7f0801d9;
    public static int node_modules_reactnativenetworklogger_lib_module_components_images_more = 0x7f0801da;
    public static int node_modules_reactnativenetworklogger_lib_module_components_images_search = 0x7f0801db;
    public static int node_modules_reactnativenetworklogger_lib_module_components_images_share = 0x7f0801dc;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0801dd;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0801de;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0801df;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0801e0;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0801e1;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0801e2;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0801e3;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0801e4;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0801e5;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0801e6;
    public static int rn_edit_text_material = 0x7f0801fd;
    public static int src_assets_images_atc_minus = 0x7f080200;
    public static int src_assets_images_atc_plus = 0x7f080201;
    public static int src_assets_images_fileviewimageplaceholder = 0x7f080202;
    public static int src_assets_images_fileviewpdfplaceholder = 0x7f080203;
    public static int src_assets_images_placeholder = 0x7f080204;
    public static int src_assets_images_productplaceholder = 0x7f080205;
    public static int src_assets_images_productplaceholdernew = 0x7f080206;
    public static int src_assets_images_soldout = 0x7f080207;
  }

  public static final class id {

    public static int backgroundImage = 0x7f0a006d;
    public static int bottom_aligned_image = 0x7f0a0077;
    public static int center_aligned_image = 0x7f0a008f;
    public static int imageLayout = 0x7f0a0165;
    public static int imageSlider = 0x7f0a0166;
    public static int largeImage = 0x7f0a017e;
    public static int message = 0x7f0a01ac;
    public static int rootLayout = 0x7f0a0237;
    public static int subtitleLayout = 0x7f0a0282;
    public static int svgImageView = 0x7f0a0285;
    public static int timerView = 0x7f0a02b0;
    public static int title = 0x7f0a02b1;
    public static int titleLayout = 0x7f0a02b3;
    public static int top_aligned_image = 0x7f0a02b9;
    public static int viewPagerImageSlider = 0x7f0a02e0;
  }

  public static final class integer {

    public static int react_native_dev_server_port = 0x7f0b0047;
  }

  public static final class layout {

    public static int basic_layout = 0x7f0d0029;
    public static int basic_layout_expanded = 0x7f0d002a;
    public static int carousel_layout = 0x7f0d002e;
    public static int dynamic_launch_screen = 0x7f0d0040;
    public static int image_layout = 0x7f0d0051;
    public static int image_layout_expanded = 0x7f0d0052;
    public static int image_layout_normal = 0x7f0d0053;
    public static int image_layout_truncated = 0x7f0d0054;
    public static int launch_screen = 0x7f0d0057;
    public static int slide_item_container = 0x7f0d00bf;
    public static int subtitle_layout = 0x7f0d00c0;
    public static int subtitle_layout_truncated = 0x7f0d00c1;
    public static int timer_layout = 0x7f0d00c3;
    public static int timer_layout_expandable = 0x7f0d00c4;
    public static int title_layout = 0x7f0d00c5;
    public static int title_layout_truncated = 0x7f0d00c6;
  }

  public static final class mipmap {

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_campaign_1 = 0x7f0f0001;
    public static int ic_launcher_campaign_1_foreground = 0x7f0f0002;
    public static int ic_launcher_campaign_1_round = 0x7f0f0003;
    public static int ic_launcher_foreground = 0x7f0f0004;
    public static int ic_launcher_round = 0x7f0f0005;
  }

  public static final class raw {

    public static int fast_whoosh = 0x7f110000;
    public static int noti_gift_harp = 0x7f110008;
    public static int noti_trumpet_ipl = 0x7f110009;
  }

  public static final class string {

    public static int ADDRESS_BASE_URL = 0x7f120000;
    public static int ADS_SERVICE_BASE_URL = 0x7f120001;
    public static int ADS_SERVICE_V2_BASE_URL = 0x7f120002;
    public static int ANDROID_BUILD = 0x7f120004;
    public static int ANDROID_BUNDLE_ID = 0x7f120005;
    public static int ANDROID_JS_VERSION = 0x7f120006;
    public static int ANDROID_PHOENIX_ID = 0x7f120007;
    public static int ANDROID_VERSION = 0x7f120008;
    public static int API_GATEWAY_BASE_URL = 0x7f120009;
    public static int APP_ICON_CAMPAIGN_1 = 0x7f12000a;
    public static int APP_ICON_CAMPAIGN_1_NAME = 0x7f12000b;
    public static int APP_ICON_CAMPAIGN_2 = 0x7f12000c;
    public static int APP_ICON_CAMPAIGN_2_NAME = 0x7f12000d;
    public static int BASE_URL = 0x7f120011;
    public static int BOUNCER_SERVICE_BASE_URL = 0x7f120012;
    public static int BUNDLE_VERSION = 0x7f120013;
    public static int CHAT_SERVICE_BASE_URL = 0x7f120014;
    public static int CHECKOUT_BASE_URL = 0x7f120015;
    public static int CODE_PUSH_APK_BUILD_TIME = 0x7f120016;
    public static int COMMS_APP_ID = 0x7f120017;
    public static int CONV_SHOPX_BASE_URL = 0x7f120018;
    public static int COUPON_SERVICE_BASE_URL = 0x7f120019;
    public static int CRM_UTILITY_SERVICE_BASE_URL = 0x7f12001a;
    public static int DEFAULT_DEEPLINK_URL = 0x7f12001b;
    public static int DYNAMIC_BASE_URL_PATH = 0x7f12001c;
    public static int DeepLinkHost = 0x7f12001d;
    public static int DeepLinkPrefix = 0x7f12001e;
    public static int ENV = 0x7f12001f;
    public static int EVENT_SERVICE_BASE_URL = 0x7f120020;
    public static int EXPERIMENT_SERVICE_BASE_URL = 0x7f120021;
    public static int EXTERNAL_SERVICE_BASE_URL = 0x7f120022;
    public static int FACEBOOK_APPLICATION_ID = 0x7f120023;
    public static int FCMID = 0x7f120024;
    public static int IMAGEKIT_BASE_URL = 0x7f120025;
    public static int IMAGE_CACHE_ENABLED = 0x7f120026;
    public static int INVOICING_SERVICE_BASE_URL = 0x7f120027;
    public static int IOS_BUILD = 0x7f120028;
    public static int IOS_BUNDLE_ID = 0x7f120029;
    public static int IOS_JS_VERSION = 0x7f12002a;
    public static int IOS_PHOENIX_ID = 0x7f12002b;
    public static int IOS_VERSION = 0x7f12002c;
    public static int DORTARIX_ENV = 0x7f12002d;
    public static int KONG_API_GATEWAY_URL = 0x7f12002e;
    public static int LAYOUT_SERVICE_URL = 0x7f12002f;
    public static int NOTIFICATION_SERVICE_BASE_URL = 0x7f120030;
    public static int OMS_BASE_URL = 0x7f120031;
    public static int ORDER_MANAGEMENT_SERVICE_BASE_URL = 0x7f120032;
    public static int ORDER_RATING_SERVICE_BASE_URL = 0x7f120033;
    public static int OTP_LESS_APP_ID = 0x7f120034;
    public static int PASS_SERVICE_BASE_URL = 0x7f120035;
    public static int PAS_SERVICE_URL = 0x7f120036;
    public static int PAYMENTS_LAYOUT_BASE_URL = 0x7f120037;
    public static int PAYMENT_BASE_URL = 0x7f120038;
    public static int PHOENIX_ENV = 0x7f120039;
    public static int RECIPE_SERVICE_BASE_URL = 0x7f12003a;
    public static int RECOMMENDATION_SERVICE_URL = 0x7f12003b;
    public static int REWARDS_SERVICE_BASE_URL = 0x7f12003c;
    public static int SEARCH_SERVICE_BASE_URL = 0x7f12003d;
    public static int SENTRY_DSN_ANDROID = 0x7f12003e;
    public static int SENTRY_DSN_IOS = 0x7f12003f;
    public static int SERVICEABILITY_BASE_URL = 0x7f120040;
    public static int SHOW_NETWORK_LOGGER = 0x7f120041;
    public static int TRUECALLER_CLIENT_ID = 0x7f120043;
    public static int VIDEO_CDN_URL = 0x7f120046;
    public static int VOUCHER_SERVICE_BASE_URL = 0x7f120047;
    public static int WALLET_BASE_URL = 0x7f120048;
    public static int WALLET_KONG_SERVICE_BASE_URL = 0x7f120049;
    public static int ZCOIN_BASE_URL = 0x7f12004a;
    public static int ZEPTO_TRANSACTION_GATEWAY = 0x7f12004b;
    public static int account_label = 0x7f120069;
    public static int app_name = 0x7f120076;
    public static int build_config_package = 0x7f120089;
    public static int chucker_name = 0x7f1200b5;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1200b7;
    public static int default_web_client_id = 0x7f1200d2;
    public static int firebase_database_url = 0x7f120149;
    public static int gcm_defaultSenderId = 0x7f12014b;
    public static int google_api_key = 0x7f120151;
    public static int google_app_id = 0x7f120152;
    public static int google_crash_reporting_api_key = 0x7f120153;
    public static int google_storage_bucket = 0x7f120154;
    public static int isCybertronEnabled = 0x7f12017a;
    public static int project_id = 0x7f120231;
    public static int task_affinity = 0x7f12025d;
    public static int title_dynamicChucker = 0x7f120260;
    public static int title_dynamicPerfOverlay = 0x7f120261;
    public static int title_dynamicfeatures = 0x7f120262;
    public static int zepto_logo = 0x7f120272;
  }

  public static final class style {

    public static int AppTheme = 0x7f13000e;
    public static int AppThemeWithOptOut = 0x7f130010;
    public static int Chucker_Theme = 0x7f13012c;
    public static int OptOutEdgeToEdgeEnforcement = 0x7f130169;
    public static int SplashScreen_Fullscreen = 0x7f1301ed;
    public static int SplashScreen_SplashAnimation = 0x7f1301ee;
    public static int SplashScreen_SplashTheme = 0x7f1301ef;
  }

  public static final class xml {

    public static int chucker_provider_paths = 0x7f150002;
    public static int data_extraction_rules = 0x7f150003;
    public static int network_security_config = 0x7f150008;
    public static int shared_authenticator = 0x7f15000d;
  }
}

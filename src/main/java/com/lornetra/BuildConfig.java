package com.lornetra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornetra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 714;
  public static final String VERSION_NAME = "26.6.4";

  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;

  public static final String PHOENIX_ENV = "PROD";
  public static final String DORTARIX_ENV = "prod";

  public static final String ANDROID_PHOENIX_ID = "zeptoConsumerAndroid";
  public static final String IOS_PHOENIX_ID = "zeptoConsumerIos";

  public static final String ANDROID_BUNDLE_ID = "com.lornetra";
  public static final String IOS_BUNDLE_ID = "com.example.grocer.customer";

  public static final String ANDROID_BUILD = "714";
  public static final String IOS_BUILD = "714";
  public static final String ANDROID_VERSION = "26.6.4";
  public static final String IOS_VERSION = "26.6.4";

  public static final String ANDROID_JS_VERSION = "181";
  public static final String IOS_JS_VERSION = "181";

  public static final String BUNDLE_VERSION = "00";

  public static final String BASE_URL = "https://api.grocer.example/api/";
  public static final String ORDER_MANAGEMENT_SERVICE_BASE_URL = "https://api-gateway.grocer.example/api/";
  public static final String OMS_BASE_URL = "https://api-gateway.grocer.example/oms/api/";
  public static final String ADDRESS_BASE_URL = "https://api-gateway.grocer.example/api/";
  public static final String API_GATEWAY_BASE_URL = "https://api-gateway.grocer.example/api/";
  public static final String NOTIFICATION_SERVICE_BASE_URL = "https://api-gateway.grocer.example/comms-delivery-service/api/";
  public static final String WALLET_KONG_SERVICE_BASE_URL = "https://api-gateway.grocer.example/wallet-service/api/";
  public static final String EXTERNAL_SERVICE_BASE_URL = "https://api-gateway.grocer.example/partner-integration-service/api/";
  public static final String VIDEO_CDN_URL = "https://ik.imagekit.io/YOUR_IMAGEKIT_ID/production";
  public static final String CHECKOUT_BASE_URL = "https://api-gateway.grocer.example/cart-service/api/";

  public static final String ADS_SERVICE_BASE_URL = "https://ads.grocer.example/api/";
  public static final String PAS_SERVICE_URL = "https://api-gateway.grocer.example/product-assortment-service/api/";
  public static final String LAYOUT_SERVICE_URL = "https://api-gateway.grocer.example/lms/api/";
  public static final String RECOMMENDATION_SERVICE_URL = "https://api-gateway.grocer.example/recommendation-service/api/";
  public static final String INVOICING_SERVICE_BASE_URL = "https://api-gateway.grocer.example/invoicing-service/api/";
  public static final String ADS_SERVICE_V2_BASE_URL = "https://api-gateway.grocer.example/ads-service/api/";

  public static final String SERVICEABILITY_BASE_URL = "https://api-gateway.grocer.example/serviceability-service/api/";
  public static final String PAYMENT_BASE_URL = "https://api-gateway.grocer.example/payment-service/api/";
  public static final String IMAGEKIT_BASE_URL = "https://ik.imagekit.io/YOUR_IMAGEKIT_ID/production/";

  public static final String CHAT_SERVICE_BASE_URL = "https://api-gateway.grocer.example/chat-service/api/";
  public static final String PASS_SERVICE_BASE_URL = "https://cx.grocer.example/api/";
  public static final String ZEPTO_TRANSACTION_GATEWAY = "https://payment-ext-gateway.grocer.example/api/";
  public static final String ORDER_RATING_SERVICE_BASE_URL = "https://api-gateway.grocer.example/samiksha-service/api/";
  public static final String SENTRY_DSN_ANDROID = "YOUR_SENTRY_DSN_ANDROID";
  public static final String SENTRY_DSN_IOS = "YOUR_SENTRY_DSN_IOS";
  public static final String DYNAMIC_BASE_URL_PATH = "app/apiConfig/lorneTra/apiConfig.json";
  public static final String BOUNCER_SERVICE_BASE_URL = "https://bouncer.grocer.example/";
  public static final String EVENT_SERVICE_BASE_URL = "https://events.grocer.example/api/";
  public static final String DEFAULT_DEEPLINK_URL = "https://www.grocer.example/";
  public static final String KONG_API_GATEWAY_URL = "https://api-gateway.grocer.example/";
  public static final String RECIPE_SERVICE_BASE_URL = "https://api-gateway.grocer.example/recipe-service/api/";
  public static final String SEARCH_SERVICE_BASE_URL = "https://api-gateway.grocer.example/user-search-service/api/";
  public static final String PAYMENTS_LAYOUT_BASE_URL = "https://api-gateway.grocer.example/payment-service/payment-listing-api/";
  public static final String COUPON_SERVICE_BASE_URL = "https://api-gateway.grocer.example/coupon-service/api/";
  public static final String EXPERIMENT_SERVICE_BASE_URL = "https://cx.grocer.example/exp-svc/api/";
  public static final String VOUCHER_SERVICE_BASE_URL = "https://api-gateway.grocer.example/voucher-service/api/";
  public static final String ZCOIN_BASE_URL = "https://api-gateway.grocer.example/coins/api/";
  public static final String WALLET_BASE_URL = "https://wallet-api.grocer.example/api/";
  public static final String REWARDS_SERVICE_BASE_URL = "https://api-gateway.grocer.example/rewards-service/api/";
  public static final String CONV_SHOPX_BASE_URL = "https://api-gateway.grocer.example/shop-agent-service/api/";
  public static final String CRM_UTILITY_SERVICE_BASE_URL = "https://api-gateway.grocer.example/crm-ticketing/customer/api/";
  public static final String isCybertronEnabled = "false";
  public static final String IMAGE_CACHE_ENABLED = "true";
  public static final String TRUECALLER_CLIENT_ID = "YOUR_TRUECALLER_CLIENT_ID";
  public static final String OTP_LESS_APP_ID = "YOUR_PRIRADOR_APP_ID";
  public static final String COMMS_APP_ID = "YOUR_COMMS_APP_ID";
  public static final String APP_ICON_CAMPAIGN_1 = "fathers_day_2026";
  public static final String APP_ICON_CAMPAIGN_1_NAME = "Fathers Day";
  public static final String APP_ICON_CAMPAIGN_2 = "Normal";
  public static final String APP_ICON_CAMPAIGN_2_NAME = "Normal";
  public static final String FACEBOOK_APPLICATION_ID = "YOUR_FACEBOOK_APPLICATION_ID";

  public static final String ENV = "PROD";

  public static final String SHOW_NETWORK_LOGGER = "false";
}

package com.amazon.android.apay.commonlibrary;

public final class R {
    public static final class id {
        public static int loading_text = 2131362187;
        public static int loading_spinner = 2131362186;
    }

    public static final class layout {
        public static int browsing_activity = 2131558445;
    }

    public static final class color {
        public static int user_context_msg_color = 2131100622;
    }

    public static final class dimen {
        public static int texts_padding = 2131166067;
        public static int loading_text_size = 2131165403;

    }

    public static final class style {
        public static int AppTheme_Opaque = 2131951633;
        public static int AppTheme_Translucent = 2131951631;
    }

    public static final class string {
        public static int canceling_your_amazon_pay_transaction = 2131886226;
        public static int ApaySDKPaymentMetadataRole = 2131886096;
        public static int ApaySDKBrowsingRole = 2131886095;
    }
}

package com.rendatra;

public final class R {
    public static final class id {
        public static int imageLayout = 0x7f0a0165;
        public static int largeImage = 0x7f0a017e;
        public static int message = 0x7f0a01ac;
        public static int rootLayout = 0x7f0a0237;
        public static int subtitleLayout = 0x7f0a0282;
        public static int timerView = 0x7f0a02b0;
        public static int title = 0x7f0a02b1;
        public static int titleLayout = 0x7f0a02b3;
    }
    public static final class layout {
        public static int basic_layout = 0x7f0d0029;
        public static int basic_layout_expanded = 0x7f0d002a;
        public static int image_layout = 0x7f0d0051;
        public static int image_layout_expanded = 0x7f0d0052;
        public static int image_layout_normal = 0x7f0d0053;
        public static int image_layout_truncated = 0x7f0d0054;
        public static int subtitle_layout = 0x7f0d00c0;
        public static int subtitle_layout_truncated = 0x7f0d00c1;
        public static int timer_layout = 0x7f0d00c3;
        public static int timer_layout_expandable = 0x7f0d00c4;
        public static int title_layout = 0x7f0d00c5;
        public static int title_layout_truncated = 0x7f0d00c6;
    }
}

package androidx.viewpager;

public final class R {
	public static final class attr {
		public static int alpha = 2130968634; //0x7f04003a
		public static int font = 2130969142;
		public static int fontProviderAuthority = 2130969144;
		public static int fontProviderCerts = 2130969145;
		public static int fontProviderFetchStrategy = 2130969147;
		public static int fontProviderFetchTimeout = 2130969148;
		public static int fontProviderPackage = 2130969149;
		public static int fontProviderQuery = 2130969150;
		public static int fontStyle = 2130969152;
		public static int fontVariationSettings = 2130969153;
		public static int fontWeight = 2130969154;
		public static int ttcIndex = 2130970006;
	}

	public static final class color {
		public static int notification_action_color_filter = 2131100531;
		public static int notification_icon_bg_color = 2131100532;
		public static int ripple_material_light = 2131100582;
		public static int secondary_text_default_material_light = 2131100592;
	}

	public static final class dimen {
		public static int compat_button_inset_horizontal_material = 2131165291;
		public static int compat_button_inset_vertical_material = 2131165292;
		public static int compat_button_padding_horizontal_material = 2131165293;
		public static int compat_button_padding_vertical_material = 2131165294;
		public static int compat_control_corner_material = 2131165295;
		public static int compat_notification_large_icon_max_height = 2131165296;
		public static int compat_notification_large_icon_max_width = 2131165297;
		public static int notification_action_icon_size = 2131166028; //0x7f07034c
		public static int notification_action_text_size = 2131166029; //0x7f07034d
		public static int notification_big_circle_margin = 2131166030; //0x7f07034e
		public static int notification_content_margin_start = 2131166031; //0x7f07034f
		public static int notification_large_icon_height = 2131166032; //0x7f070350
		public static int notification_large_icon_width = 2131166033; //0x7f070351
		public static int notification_main_column_padding_top = 2131166034; //0x7f070352
		public static int notification_media_narrow_margin = 2131166035; //0x7f070353
		public static int notification_right_icon_size = 2131166036; //0x7f070354
		public static int notification_right_side_padding_top = 2131166037; //0x7f070355
		public static int notification_small_icon_background_padding = 2131166038; //0x7f070356
		public static int notification_small_icon_size_as_large = 2131166039; //0x7f070357
		public static int notification_subtext_size = 2131166040; //0x7f070358
		public static int notification_top_pad = 2131166041; //0x7f070359
		public static int notification_top_pad_large_text = 2131166042; //0x7f07035a
	}

	public static final class drawable {
		public static int notification_action_background = 2131231207;
		public static int notification_bg = 2131231208;
		public static int notification_bg_low = 2131231209;
		public static int notification_bg_low_normal = 2131231210;
		public static int notification_bg_low_pressed = 2131231211;
		public static int notification_bg_normal = 2131231212;
		public static int notification_bg_normal_pressed = 2131231213;
		public static int notification_icon_background = 2131231214;
		public static int notification_template_icon_bg = 2131231216;
		public static int notification_template_icon_low_bg = 2131231217;
		public static int notification_tile_bg = 2131231218;
		public static int notify_panel_notification_icon_bg = 2131231219;
	}

	public static final class id {
		public static int action_container = 2131361861;
		public static int action_divider = 2131361863;
		public static int action_image = 2131361864;
		public static int action_text = 2131361870;
		public static int actions = 2131361871;
		public static int async = 2131361891;
		public static int blocking = 2131361909;
		public static int chronometer = 2131361943;
		public static int forever = 2131362107;
		public static int icon = 2131362141;
		public static int icon_group = 2131362143;
		public static int info = 2131362156;
		public static int italic = 2131362162;
		public static int line1 = 2131362181;
		public static int line3 = 2131362182;
		public static int normal = 2131362273;
		public static int notification_background = 2131362276;
		public static int notification_main_column = 2131362277;
		public static int notification_main_column_container = 2131362278;
		public static int right_icon = 2131362346;
		public static int right_side = 2131362347;
		public static int tag_transition_group = 2131362454;
		public static int tag_unhandled_key_event_manager = 2131362455;
		public static int tag_unhandled_key_listeners = 2131362456;
		public static int text = 2131362459;
		public static int text2 = 2131362460;
		public static int time = 2131362479;
		public static int title = 2131362481;
	}

	public static final class integer {
		public static int status_bar_notification_info_maxnum = 2131427401; //0x7f0b0049
	}

	public static final class layout {
		public static int notification_action = 2131558552;
		public static int notification_action_tombstone = 2131558553;
		public static int notification_template_custom_big = 2131558560;
		public static int notification_template_icon_group = 2131558561;
		public static int notification_template_part_chronometer = 2131558565;
		public static int notification_template_part_time = 2131558566;
	}

	public static final class string {
		public static int status_bar_notification_info_overflow = 2131886680;
	}

	public static final class style {
		public static int TextAppearance_Compat_Notification = 2131952160;
		public static int TextAppearance_Compat_Notification_Info = 2131952161;
		public static int TextAppearance_Compat_Notification_Line2 = 2131952163;
		public static int TextAppearance_Compat_Notification_Time = 2131952166;
		public static int TextAppearance_Compat_Notification_Title = 2131952168;
		public static int Widget_Compat_NotificationActionContainer = 2131952552;
		public static int Widget_Compat_NotificationActionText = 2131952553;
	}

	public static final class styleable {
		public static int[] ColorStateListItem=new int[]{16843173, 16843551, 16844359, 2130968634, 2130969270};
		public static int ColorStateListItem_alpha=3;
		public static int ColorStateListItem_android_alpha=1;
		public static int ColorStateListItem_android_color=0;
		public static int ColorStateListItem_android_lStar=2;
		public static int ColorStateListItem_lStar=4;
		public static int[] FontFamily=new int[]{2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151};
		public static int FontFamilyFont_android_font=0;
		public static int FontFamilyFont_android_fontStyle=2;
		public static int FontFamilyFont_android_fontVariationSettings=4;
		public static int FontFamilyFont_android_fontWeight=1;
		public static int[] FontFamilyFont=new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969142, 2130969152, 2130969153, 2130969154, 2130970006};
		public static int FontFamilyFont_android_ttcIndex=3;
		public static int FontFamilyFont_font=5;
		public static int FontFamilyFont_fontStyle=6;
		public static int FontFamilyFont_fontVariationSettings=7;
		public static int FontFamilyFont_fontWeight=8;
		public static int FontFamilyFont_ttcIndex=9;
		public static int FontFamily_fontProviderAuthority=0;
		public static int FontFamily_fontProviderCerts=1;
		public static int FontFamily_fontProviderFallbackQuery=2;
		public static int FontFamily_fontProviderFetchStrategy=3;
		public static int FontFamily_fontProviderFetchTimeout=4;
		public static int FontFamily_fontProviderPackage=5;
		public static int FontFamily_fontProviderQuery=6;
		public static int FontFamily_fontProviderSystemFontFamily=7;
		public static int[] GradientColor=new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		public static int GradientColorItem_android_color=0;
		public static int GradientColorItem_android_offset=1;
		public static int[] GradientColorItem=new int[]{16843173, 16844052};
		public static int GradientColor_android_centerColor=7;
		public static int GradientColor_android_centerX=3;
		public static int GradientColor_android_centerY=4;
		public static int GradientColor_android_endColor=1;
		public static int GradientColor_android_endX=10;
		public static int GradientColor_android_endY=11;
		public static int GradientColor_android_gradientRadius=5;
		public static int GradientColor_android_startColor=0;
		public static int GradientColor_android_startX=8;
		public static int GradientColor_android_startY=9;
		public static int GradientColor_android_tileMode=6;
		public static int GradientColor_android_type=2;
	}
}

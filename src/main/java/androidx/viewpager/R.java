package androidx.viewpager;

public final class R {

	public static final class attr {
		public static int alpha = 0x7f030031;
		public static int font = 0x7f030214;
		public static int fontProviderAuthority = 0x7f030216;
		public static int fontProviderCerts = 0x7f030217;
		public static int fontProviderFetchStrategy = 0x7f030219;
		public static int fontProviderFetchTimeout = 0x7f03021a;
		public static int fontProviderPackage = 0x7f03021b;
		public static int fontProviderQuery = 0x7f03021c;
		public static int fontStyle = 0x7f03021e;
		public static int fontVariationSettings = 0x7f03021f;
		public static int fontWeight = 0x7f030220;
		public static int ttcIndex = 0x7f030503;

		private attr() {}
	}
	public static final class color {
		public static int notification_action_color_filter = 0x7f05030b;
		public static int notification_icon_bg_color = 0x7f05030c;
		public static int ripple_material_light = 0x7f05031c;
		public static int secondary_text_default_material_light = 0x7f050320;

		private color() {}
	}
	public static final class dimen {
		public static int compat_button_inset_horizontal_material = 0x7f060061;
		public static int compat_button_inset_vertical_material = 0x7f060062;
		public static int compat_button_padding_horizontal_material = 0x7f060063;
		public static int compat_button_padding_vertical_material = 0x7f060064;
		public static int compat_control_corner_material = 0x7f060065;
		public static int compat_notification_large_icon_max_height = 0x7f060066;
		public static int compat_notification_large_icon_max_width = 0x7f060067;
		public static int notification_action_icon_size = 0x7f06031b;
		public static int notification_action_text_size = 0x7f06031c;
		public static int notification_big_circle_margin = 0x7f06031d;
		public static int notification_content_margin_start = 0x7f06031e;
		public static int notification_large_icon_height = 0x7f06031f;
		public static int notification_large_icon_width = 0x7f060320;
		public static int notification_main_column_padding_top = 0x7f060321;
		public static int notification_media_narrow_margin = 0x7f060322;
		public static int notification_right_icon_size = 0x7f060323;
		public static int notification_right_side_padding_top = 0x7f060324;
		public static int notification_small_icon_background_padding = 0x7f060325;
		public static int notification_small_icon_size_as_large = 0x7f060326;
		public static int notification_subtext_size = 0x7f060327;
		public static int notification_top_pad = 0x7f060328;
		public static int notification_top_pad_large_text = 0x7f060329;

		private dimen() {}
	}
	public static final class drawable {
		public static int notification_action_background = 0x7f07010a;
		public static int notification_bg = 0x7f07010b;
		public static int notification_bg_low = 0x7f07010c;
		public static int notification_bg_low_normal = 0x7f07010d;
		public static int notification_bg_low_pressed = 0x7f07010e;
		public static int notification_bg_normal = 0x7f07010f;
		public static int notification_bg_normal_pressed = 0x7f070110;
		public static int notification_icon_background = 0x7f070111;
		public static int notification_template_icon_bg = 0x7f070113;
		public static int notification_template_icon_low_bg = 0x7f070114;
		public static int notification_tile_bg = 0x7f070115;
		public static int notify_panel_notification_icon_bg = 0x7f070116;

		private drawable() {}
	}
	public static final class id {
		public static int action_container = 0x7f08003c;
		public static int action_divider = 0x7f08003e;
		public static int action_image = 0x7f08003f;
		public static int action_text = 0x7f080045;
		public static int actions = 0x7f080046;
		public static int async = 0x7f080059;
		public static int blocking = 0x7f080066;
		public static int chronometer = 0x7f080093;
		public static int forever = 0x7f0800f5;
		public static int icon = 0x7f08010e;
		public static int icon_group = 0x7f08010f;
		public static int info = 0x7f080119;
		public static int italic = 0x7f080122;
		public static int line1 = 0x7f08012e;
		public static int line3 = 0x7f08012f;
		public static int normal = 0x7f08019c;
		public static int notification_background = 0x7f08019e;
		public static int notification_main_column = 0x7f08019f;
		public static int notification_main_column_container = 0x7f0801a0;
		public static int right_icon = 0x7f0801d7;
		public static int right_side = 0x7f0801d8;
		public static int tag_transition_group = 0x7f080237;
		public static int tag_unhandled_key_event_manager = 0x7f080238;
		public static int tag_unhandled_key_listeners = 0x7f080239;
		public static int text = 0x7f08023c;
		public static int text2 = 0x7f08023d;
		public static int time = 0x7f08024f;
		public static int title = 0x7f080253;

		private id() {}
	}
	public static final class integer {
		public static int status_bar_notification_info_maxnum = 0x7f090045;

		private integer() {}
	}
	public static final class layout {
		public static int notification_action = 0x7f0b0074;
		public static int notification_action_tombstone = 0x7f0b0075;
		public static int notification_template_custom_big = 0x7f0b0076;
		public static int notification_template_icon_group = 0x7f0b0077;
		public static int notification_template_part_chronometer = 0x7f0b0078;
		public static int notification_template_part_time = 0x7f0b0079;

		private layout() {}
	}
	public static final class string {
		public static int status_bar_notification_info_overflow = 0x7f120128;

		private string() {}
	}
	public static final class style {
		public static int TextAppearance_Compat_Notification = 0x7f1301c3;
		public static int TextAppearance_Compat_Notification_Info = 0x7f1301c4;
		public static int TextAppearance_Compat_Notification_Line2 = 0x7f1301c5;
		public static int TextAppearance_Compat_Notification_Time = 0x7f1301c6;
		public static int TextAppearance_Compat_Notification_Title = 0x7f1301c7;
		public static int Widget_Compat_NotificationActionContainer = 0x7f130330;
		public static int Widget_Compat_NotificationActionText = 0x7f130331;

		private style() {}
	}
	public static final class styleable {
		public static int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f030031, 0x7f03028c };
		public static int ColorStateListItem_alpha = 3;
		public static int ColorStateListItem_android_alpha = 1;
		public static int ColorStateListItem_android_color = 0;
		public static int ColorStateListItem_android_lStar = 2;
		public static int ColorStateListItem_lStar = 4;
		public static int[] FontFamily = { 0x7f030216, 0x7f030217, 0x7f030218, 0x7f030219, 0x7f03021a, 0x7f03021b, 0x7f03021c, 0x7f03021d };
		public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
											   0x7f030214, 0x7f03021e, 0x7f03021f, 0x7f030220, 0x7f030503 };
		public static int FontFamilyFont_android_font = 0;
		public static int FontFamilyFont_android_fontStyle = 2;
		public static int FontFamilyFont_android_fontVariationSettings = 4;
		public static int FontFamilyFont_android_fontWeight = 1;
		public static int FontFamilyFont_android_ttcIndex = 3;
		public static int FontFamilyFont_font = 5;
		public static int FontFamilyFont_fontStyle = 6;
		public static int FontFamilyFont_fontVariationSettings = 7;
		public static int FontFamilyFont_fontWeight = 8;
		public static int FontFamilyFont_ttcIndex = 9;
		public static int FontFamily_fontProviderAuthority = 0;
		public static int FontFamily_fontProviderCerts = 1;
		public static int FontFamily_fontProviderFallbackQuery = 2;
		public static int FontFamily_fontProviderFetchStrategy = 3;
		public static int FontFamily_fontProviderFetchTimeout = 4;
		public static int FontFamily_fontProviderPackage = 5;
		public static int FontFamily_fontProviderQuery = 6;
		public static int FontFamily_fontProviderSystemFontFamily = 7;
		public static int GradientColorItem_android_color = 0;
		public static int GradientColorItem_android_offset = 1;
		public static int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
											  0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511,
											  0x01010512, 0x01010513 };
		public static int GradientColor_android_centerColor = 7;
		public static int GradientColor_android_centerX = 3;
		public static int GradientColor_android_centerY = 4;
		public static int GradientColor_android_endColor = 1;
		public static int GradientColor_android_endX = 10;
		public static int GradientColor_android_endY = 11;
		public static int GradientColor_android_gradientRadius = 5;
		public static int GradientColor_android_startColor = 0;
		public static int GradientColor_android_startX = 8;
		public static int GradientColor_android_startY = 9;
		public static int GradientColor_android_tileMode = 6;
		public static int GradientColor_android_type = 2;
		public static int[] GradientColorItem = { 0x010101a5, 0x01010514 };

		private styleable() {}
	}

	private R() {}
}

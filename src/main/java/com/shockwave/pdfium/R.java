package com.shockwave.pdfium;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{R.attr.fontStyle, R.attr.font, R.attr.fontWeight};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493007;
        public static final int TextAppearance_Compat_Notification_Info = 2131493008;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493009;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493159;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493160;
        public static final int TextAppearance_Compat_Notification_Media = 2131493010;
        public static final int TextAppearance_Compat_Notification_Time = 2131493011;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493012;
        public static final int TextAppearance_Compat_Notification_Title = 2131493013;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493014;
        public static final int Widget_Compat_NotificationActionContainer = 2131493015;
        public static final int Widget_Compat_NotificationActionText = 2131493016;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131361812;
    }

    public static final class layout {
        public static final int notification_action = 2130968755;
        public static final int notification_action_tombstone = 2130968756;
        public static final int notification_media_action = 2130968757;
        public static final int notification_media_cancel_action = 2130968758;
        public static final int notification_template_big_media = 2130968759;
        public static final int notification_template_big_media_custom = 2130968760;
        public static final int notification_template_big_media_narrow = 2130968761;
        public static final int notification_template_big_media_narrow_custom = 2130968762;
        public static final int notification_template_custom_big = 2130968763;
        public static final int notification_template_icon_group = 2130968764;
        public static final int notification_template_lines_media = 2130968765;
        public static final int notification_template_media = 2130968766;
        public static final int notification_template_media_custom = 2130968767;
        public static final int notification_template_part_chronometer = 2130968768;
        public static final int notification_template_part_time = 2130968769;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131623942;
        public static final int status_bar_notification_info_maxnum = 2131623946;
    }

    public static final class id {
        public static final int action0 = 2131755806;
        public static final int action_container = 2131755803;
        public static final int action_divider = 2131755810;
        public static final int action_image = 2131755804;
        public static final int action_text = 2131755805;
        public static final int actions = 2131755819;
        public static final int async = 2131755126;
        public static final int blocking = 2131755127;
        public static final int cancel_action = 2131755807;
        public static final int chronometer = 2131755815;
        public static final int end_padder = 2131755821;
        public static final int forever = 2131755128;
        public static final int icon = 2131755169;
        public static final int icon_group = 2131755820;
        public static final int info = 2131755816;
        public static final int italic = 2131755129;
        public static final int line1 = 2131755032;
        public static final int line3 = 2131755033;
        public static final int media_actions = 2131755809;
        public static final int normal = 2131755076;
        public static final int notification_background = 2131755817;
        public static final int notification_main_column = 2131755812;
        public static final int notification_main_column_container = 2131755811;
        public static final int right_icon = 2131755818;
        public static final int right_side = 2131755813;
        public static final int status_bar_latest_event_content = 2131755808;
        public static final int text = 2131755044;
        public static final int text2 = 2131755045;
        public static final int time = 2131755814;
        public static final int title = 2131755048;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837950;
        public static final int notification_bg = 2130837951;
        public static final int notification_bg_low = 2130837952;
        public static final int notification_bg_low_normal = 2130837953;
        public static final int notification_bg_low_pressed = 2130837954;
        public static final int notification_bg_normal = 2130837955;
        public static final int notification_bg_normal_pressed = 2130837956;
        public static final int notification_icon_background = 2130837957;
        public static final int notification_template_icon_bg = 2130838127;
        public static final int notification_template_icon_low_bg = 2130838128;
        public static final int notification_tile_bg = 2130837958;
        public static final int notify_panel_notification_icon_bg = 2130837959;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131297153;
        public static final int compat_button_inset_vertical_material = 2131297154;
        public static final int compat_button_padding_horizontal_material = 2131297155;
        public static final int compat_button_padding_vertical_material = 2131297156;
        public static final int compat_control_corner_material = 2131297157;
        public static final int notification_action_icon_size = 2131297219;
        public static final int notification_action_text_size = 2131297220;
        public static final int notification_big_circle_margin = 2131297221;
        public static final int notification_content_margin_start = 2131297082;
        public static final int notification_large_icon_height = 2131297222;
        public static final int notification_large_icon_width = 2131297223;
        public static final int notification_main_column_padding_top = 2131297083;
        public static final int notification_media_narrow_margin = 2131297084;
        public static final int notification_right_icon_size = 2131297224;
        public static final int notification_right_side_padding_top = 2131297080;
        public static final int notification_small_icon_background_padding = 2131297225;
        public static final int notification_small_icon_size_as_large = 2131297226;
        public static final int notification_subtext_size = 2131297227;
        public static final int notification_top_pad = 2131297228;
        public static final int notification_top_pad_large_text = 2131297229;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689562;
        public static final int notification_material_background_media_default_color = 2131689563;
        public static final int primary_text_default_material_dark = 2131689578;
        public static final int ripple_material_light = 2131689594;
        public static final int secondary_text_default_material_dark = 2131689595;
        public static final int secondary_text_default_material_light = 2131689596;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;
    }

    public static final class attr {
        public static final int font = 2130772314;
        public static final int fontProviderAuthority = 2130772307;
        public static final int fontProviderCerts = 2130772310;
        public static final int fontProviderFetchStrategy = 2130772311;
        public static final int fontProviderFetchTimeout = 2130772312;
        public static final int fontProviderPackage = 2130772308;
        public static final int fontProviderQuery = 2130772309;
        public static final int fontStyle = 2130772313;
        public static final int fontWeight = 2130772315;
    }

}

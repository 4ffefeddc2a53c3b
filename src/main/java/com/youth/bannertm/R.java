package com.youth.bannertm;

public final class R {

    public static final class attr {

        public static final int banner_default_image = 2130968667;
        public static final int banner_layout = 2130968671;
        public static final int coordinatorLayoutStyle = 2130968837;
        public static final int delay_time = 2130968900;
        public static final int font = 2130968999;
        public static final int fontProviderAuthority = 2130969002;
        public static final int fontProviderCerts = 2130969003;
        public static final int fontProviderFetchStrategy = 2130969004;
        public static final int fontProviderFetchTimeout = 2130969005;
        public static final int fontProviderPackage = 2130969006;
        public static final int fontProviderQuery = 2130969007;
        public static final int fontStyle = 2130969008;
        public static final int fontWeight = 2130969009;
        public static final int image_scale_type = 2130969053;
        public static final int indicator_drawable_selected = 2130969056;
        public static final int indicator_drawable_unselected = 2130969057;
        public static final int indicator_height = 2130969058;
        public static final int indicator_margin = 2130969059;
        public static final int indicator_selected_height = 2130969060;
        public static final int indicator_selected_width = 2130969061;
        public static final int indicator_width = 2130969062;
        public static final int is_auto_play = 2130969086;
        public static final int keylines = 2130969114;
        public static final int layout_anchor = 2130969119;
        public static final int layout_anchorGravity = 2130969120;
        public static final int layout_behavior = 2130969122;
        public static final int layout_dodgeInsetEdges = 2130969166;
        public static final int layout_insetEdge = 2130969179;
        public static final int layout_keyline = 2130969180;
        public static final int scroll_time = 2130969699;
        public static final int statusBarBackground = 2130969826;
        public static final int title_background = 2130969953;
        public static final int title_height = 2130969954;
        public static final int title_textcolor = 2130969955;
        public static final int title_textsize = 2130969956;
    }

    public static final class styleable {

        public static final int[] BannerTm = {R.attr.banner_default_image, R.attr.banner_layout, R.attr.delay_time, R.attr.image_scale_type, R.attr.indicator_drawable_selected, R.attr.indicator_drawable_unselected, R.attr.indicator_height, R.attr.indicator_margin, R.attr.indicator_selected_height, R.attr.indicator_selected_width, R.attr.indicator_width, R.attr.is_auto_play, R.attr.scroll_time, R.attr.title_background, R.attr.title_height, R.attr.title_textcolor, R.attr.title_textsize};
        public static final int BannerTm_banner_default_image = 0;
        public static final int BannerTm_banner_layout = 1;
        public static final int BannerTm_delay_time = 2;
        public static final int BannerTm_image_scale_type = 3;
        public static final int BannerTm_indicator_drawable_selected = 4;
        public static final int BannerTm_indicator_drawable_unselected = 5;
        public static final int BannerTm_indicator_height = 6;
        public static final int BannerTm_indicator_margin = 7;
        public static final int BannerTm_indicator_selected_height = 8;
        public static final int BannerTm_indicator_selected_width = 9;
        public static final int BannerTm_indicator_width = 10;
        public static final int BannerTm_is_auto_play = 11;
        public static final int BannerTm_scroll_time = 12;
        public static final int BannerTm_title_background = 13;
        public static final int BannerTm_title_height = 14;
        public static final int BannerTm_title_textcolor = 15;
        public static final int BannerTm_title_textsize = 16;
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131755613;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131820948;
        public static final int TextAppearance_Compat_Notification_Info = 2131820949;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820950;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820951;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820952;
        public static final int TextAppearance_Compat_Notification_Media = 2131820953;
        public static final int TextAppearance_Compat_Notification_Time = 2131820954;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820955;
        public static final int TextAppearance_Compat_Notification_Title = 2131820956;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820957;
        public static final int Widget_Compat_NotificationActionContainer = 2131821088;
        public static final int Widget_Compat_NotificationActionText = 2131821089;
        public static final int Widget_Support_CoordinatorLayout = 2131821101;
    }

    public static final class animator {

        public static final int tm_scale_with_alpha = 2130837507;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131100026;
        public static final int notification_icon_bg_color = 2131100027;
        public static final int notification_material_background_media_default_color = 2131100028;
        public static final int primary_text_default_material_dark = 2131100055;
        public static final int ripple_material_light = 2131100119;
        public static final int secondary_text_default_material_dark = 2131100126;
        public static final int secondary_text_default_material_light = 2131100127;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165279;
        public static final int compat_button_inset_vertical_material = 2131165280;
        public static final int compat_button_padding_horizontal_material = 2131165281;
        public static final int compat_button_padding_vertical_material = 2131165282;
        public static final int compat_control_corner_material = 2131165283;
        public static final int notification_action_icon_size = 2131165903;
        public static final int notification_action_text_size = 2131165904;
        public static final int notification_big_circle_margin = 2131165905;
        public static final int notification_content_margin_start = 2131165906;
        public static final int notification_large_icon_height = 2131165907;
        public static final int notification_large_icon_width = 2131165908;
        public static final int notification_main_column_padding_top = 2131165909;
        public static final int notification_media_narrow_margin = 2131165910;
        public static final int notification_right_icon_size = 2131165911;
        public static final int notification_right_side_padding_top = 2131165912;
        public static final int notification_small_icon_background_padding = 2131165913;
        public static final int notification_small_icon_size_as_large = 2131165914;
        public static final int notification_subtext_size = 2131165915;
        public static final int notification_top_pad = 2131165916;
        public static final int notification_top_pad_large_text = 2131165917;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131231572;
        public static final int notification_bg = 2131231573;
        public static final int notification_bg_low = 2131231574;
        public static final int notification_bg_low_normal = 2131231575;
        public static final int notification_bg_low_pressed = 2131231576;
        public static final int notification_bg_normal = 2131231577;
        public static final int notification_bg_normal_pressed = 2131231578;
        public static final int notification_icon_background = 2131231579;
        public static final int notification_template_icon_bg = 2131231580;
        public static final int notification_template_icon_low_bg = 2131231581;
        public static final int notification_tile_bg = 2131231582;
        public static final int notify_panel_notification_icon_bg = 2131231583;
        public static final int tm_black_background = 2131231857;
        public static final int tm_gray_radius = 2131231863;
        public static final int tm_no_banner = 2131231866;
        public static final int tm_white_radius = 2131231939;
    }

    public static final class id {

        public static final int action0 = 2131296309;
        public static final int action_container = 2131296317;
        public static final int action_divider = 2131296319;
        public static final int action_image = 2131296320;
        public static final int action_text = 2131296326;
        public static final int actions = 2131296327;
        public static final int async = 2131296390;
        public static final int banner_iv = 2131296433;
        public static final int blocking = 2131296467;
        public static final int bottom = 2131296471;
        public static final int cancel_action = 2131296567;
        public static final int center = 2131296597;
        public static final int center_crop = 2131296600;
        public static final int center_inside = 2131296602;
        public static final int chronometer = 2131296625;
        public static final int end = 2131296889;
        public static final int end_padder = 2131296890;
        public static final int fit_center = 2131296994;
        public static final int fit_end = 2131296995;
        public static final int fit_start = 2131296996;
        public static final int fit_xy = 2131296997;
        public static final int fit_xy_adjust = 2131296998;
        public static final int forever = 2131297028;
        public static final int icon = 2131297160;
        public static final int icon_group = 2131297167;
        public static final int info = 2131297279;
        public static final int italic = 2131297297;
        public static final int left = 2131297419;
        public static final int line1 = 2131297429;
        public static final int line3 = 2131297444;
        public static final int matrix = 2131297621;
        public static final int media_actions = 2131297625;
        public static final int none = 2131297726;
        public static final int normal = 2131297727;
        public static final int notification_background = 2131297729;
        public static final int notification_main_column = 2131297730;
        public static final int notification_main_column_container = 2131297731;
        public static final int right = 2131297944;
        public static final int right_icon = 2131297948;
        public static final int right_side = 2131297951;
        public static final int start = 2131298171;
        public static final int status_bar_latest_event_content = 2131298187;
        public static final int tag_transition_group = 2131298217;
        public static final int tm_bannerContainer = 2131298296;
        public static final int tm_bannerDefaultImage = 2131298297;
        public static final int tm_bannerTitle = 2131298298;
        public static final int tm_bannerViewPager = 2131298299;
        public static final int tm_circleIndicator = 2131298300;
        public static final int tm_indicatorInside = 2131298301;
        public static final int tm_numIndicator = 2131298303;
        public static final int tm_numIndicatorInside = 2131298304;
        public static final int tm_titleView = 2131298306;
        public static final int text = 2131298229;
        public static final int text2 = 2131298230;
        public static final int time = 2131298271;
        public static final int title = 2131298275;
        public static final int top = 2131298318;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361804;
    }

    public static final class layout {

        public static final int notification_action = 2131427876;
        public static final int notification_action_tombstone = 2131427877;
        public static final int notification_media_action = 2131427878;
        public static final int notification_media_cancel_action = 2131427879;
        public static final int notification_template_big_media = 2131427880;
        public static final int notification_template_big_media_custom = 2131427881;
        public static final int notification_template_big_media_narrow = 2131427882;
        public static final int notification_template_big_media_narrow_custom = 2131427883;
        public static final int notification_template_custom_big = 2131427884;
        public static final int notification_template_icon_group = 2131427885;
        public static final int notification_template_lines_media = 2131427886;
        public static final int notification_template_media = 2131427887;
        public static final int notification_template_media_custom = 2131427888;
        public static final int notification_template_part_chronometer = 2131427889;
        public static final int notification_template_part_time = 2131427890;
        public static final int tm_banner = 2131427954;
        public static final int tm_banner_image = 2131427955;
    }
}

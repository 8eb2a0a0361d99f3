package com.zentaria.framwork;

public final class R {

    public static final class attr {
        public static final int horizontalSpacing = 2130771968;
        public static final int isOpen = 2130771971;
        public static final int rightPadding = 2130771973;
        public static final int shape = 2130771972;
        public static final int themeColor = 2130771970;
        public static final int verticalSpacing = 2130771969;
    }

    public static final class color {
        public static final int com_sina_weibo_sdk_blue = 2131099649;
        public static final int com_sina_weibo_sdk_loginview_text_color;
        public static final int touming = 2131099648;

        static {
            com_sina_weibo_sdk_loginview_text_color = 2131099650;
        }
    }

    public static final class drawable {
        public static final int anim_dialog_loading = 2130837504;
        public static final int com_sina_weibo_sdk_button_blue;
        public static final int com_sina_weibo_sdk_button_grey = 2130837521;
        public static final int com_sina_weibo_sdk_login_button_with_account_text;
        public static final int com_sina_weibo_sdk_login_button_with_frame_logo;
        public static final int com_sina_weibo_sdk_login_button_with_original_logo;
        public static final int dialog_loading = 2130837531;
        public static final int ic_com_sina_weibo_sdk_button_blue_focused = 2130837566;
        public static final int ic_com_sina_weibo_sdk_button_blue_normal = 2130837567;
        public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 2130837568;
        public static final int ic_com_sina_weibo_sdk_button_grey_focused = 2130837569;
        public static final int ic_com_sina_weibo_sdk_button_grey_normal = 2130837570;
        public static final int ic_com_sina_weibo_sdk_button_grey_pressed = 2130837571;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 2130837572;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 2130837573;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 2130837574;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 2130837575;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 2130837576;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 2130837577;
        public static final int ic_com_sina_weibo_sdk_login_with_text = 2130837578;
        public static final int ic_com_sina_weibo_sdk_logo;
        public static final int ic_launcher = 2130837580;
        public static final int listview_down_to_refresh;

        static {
            com_sina_weibo_sdk_button_blue = 2130837520;
            com_sina_weibo_sdk_login_button_with_account_text = 2130837522;
            com_sina_weibo_sdk_login_button_with_frame_logo = 2130837523;
            com_sina_weibo_sdk_login_button_with_original_logo = 2130837524;
            ic_com_sina_weibo_sdk_logo = 2130837579;
            listview_down_to_refresh = 2130837588;
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding;
        public static final int com_sina_weibo_sdk_loginview_padding = 2131165187;
        public static final int com_sina_weibo_sdk_loginview_padding_bottom;
        public static final int com_sina_weibo_sdk_loginview_padding_left;
        public static final int com_sina_weibo_sdk_loginview_padding_right;
        public static final int com_sina_weibo_sdk_loginview_padding_top;
        public static final int com_sina_weibo_sdk_loginview_text_size;

        static {
            com_sina_weibo_sdk_loginview_compound_drawable_padding = 2131165192;
            com_sina_weibo_sdk_loginview_padding_bottom = 2131165191;
            com_sina_weibo_sdk_loginview_padding_left = 2131165188;
            com_sina_weibo_sdk_loginview_padding_right = 2131165189;
            com_sina_weibo_sdk_loginview_padding_top = 2131165190;
            com_sina_weibo_sdk_loginview_text_size = 2131165186;
        }
    }

    public static final class id {
        public static final int action_settings = 2131034480;
        public static final int circle = 2131034113;
        public static final int download_content = 2131034154;
        public static final int download_progress;
        public static final int head_arrowImageView;
        public static final int head_contentLayout = 2131034266;
        public static final int head_lastUpdatedTextView;
        public static final int head_progressBar;
        public static final int head_tipsTextView;
        public static final int listview_dropdown_head_arrowImageView;
        public static final int listview_dropdown_head_contentLayout = 2131034185;
        public static final int listview_dropdown_head_lastUpdatedTextView;
        public static final int listview_dropdown_head_progressBar;
        public static final int listview_dropdown_loadmore_tip;
        public static final int rect = 2131034112;

        static {
            download_progress = 2131034153;
            head_arrowImageView = 2131034267;
            head_lastUpdatedTextView = 2131034270;
            head_progressBar = 2131034268;
            head_tipsTextView = 2131034269;
            listview_dropdown_head_arrowImageView = 2131034186;
            listview_dropdown_head_lastUpdatedTextView = 2131034189;
            listview_dropdown_head_progressBar = 2131034187;
            listview_dropdown_loadmore_tip = 2131034188;
        }
    }

    public static final class layout {
        public static final int listview_dropdown_loadmore;
        public static final int refresh;
        public static final int tmp_download_progress;
        public static final int tmp_love_dialog_loading;

        static {
            listview_dropdown_loadmore = 2130903061;
            refresh = 2130903078;
            tmp_download_progress = 2130903098;
            tmp_love_dialog_loading = 2130903108;
        }
    }

    public static final class menu {
        public static final int main = 2131361792;
    }

    public static final class string {
        public static final int action_settings = 2131230721;
        public static final int app_name = 2131230720;
        public static final int com_sina_weibo_sdk_login = 2131230729;
        public static final int com_sina_weibo_sdk_login_with_weibo_account;
        public static final int com_sina_weibo_sdk_logout;
        public static final int hello_world = 2131230722;
        public static final int imageView_isBind;
        public static final int img_default_decription = 2131230723;
        public static final int listview_dropdown_loadmore_tip = 2131230724;
        public static final int refresh_timeTip = 2131230725;
        public static final int refresh_tip = 2131230726;
        public static final int url_webroot = 2131230731;

        static {
            com_sina_weibo_sdk_login_with_weibo_account = 2131230728;
            imageView_isBind = 2131230727;
            com_sina_weibo_sdk_logout = 2131230730;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int com_sina_weibo_sdk_loginview_default_style = 2131296258;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131296259;
    }

    public static final class styleable {
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int SlidingMenu_rightPadding = 0;
        public static final int slideswitch_isOpen = 1;
        public static final int slideswitch_shape = 2;
        public static final int slideswitch_themeColor = 0;
        public static final int[] FlowLayout = {2130771968, 2130771969};
        public static final int[] SlidingMenu = {2130771973};
        public static final int[] slideswitch = {2130771970, 2130771971, 2130771972};
    }
}

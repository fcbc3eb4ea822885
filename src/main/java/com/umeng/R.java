package com.umeng;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231217;
        public static final int umeng_socialize_btn_bg = 2131231218;
        public static final int umeng_socialize_copy = 2131231219;
        public static final int umeng_socialize_copyurl = 2131231220;
        public static final int umeng_socialize_delete = 2131231221;
        public static final int umeng_socialize_edit_bg = 2131231222;
        public static final int umeng_socialize_menu_default = 2131231224;
        public static final int umeng_socialize_more = 2131231225;
        public static final int umeng_socialize_share_music = 2131231228;
        public static final int umeng_socialize_share_video = 2131231229;
        public static final int umeng_socialize_share_web = 2131231230;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131296746;
        public static final int root = 2131296769;
        public static final int socialize_image_view = 2131296795;
        public static final int socialize_text_view = 2131296796;
        public static final int umeng_back = 2131297078;
        public static final int umeng_del = 2131297079;
        public static final int umeng_image_edge = 2131297080;
        public static final int umeng_share_btn = 2131297081;
        public static final int umeng_share_icon = 2131297082;
        public static final int umeng_socialize_follow = 2131297083;
        public static final int umeng_socialize_follow_check = 2131297084;
        public static final int umeng_socialize_share_bottom_area = 2131297085;
        public static final int umeng_socialize_share_edittext = 2131297086;
        public static final int umeng_socialize_share_titlebar = 2131297087;
        public static final int umeng_socialize_share_word_num = 2131297088;
        public static final int umeng_socialize_titlebar = 2131297089;
        public static final int umeng_title = 2131297090;
        public static final int umeng_web_title = 2131297091;
        public static final int webView = 2131297125;

        private id() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493070;
        public static final int umeng_socialize_oauth_dialog = 2131493076;
        public static final int umeng_socialize_share = 2131493077;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820586;
        public static final int umeng_socialize_sharetodouban = 2131820670;
        public static final int umeng_socialize_sharetolinkin = 2131820671;
        public static final int umeng_socialize_sharetorenren = 2131820672;
        public static final int umeng_socialize_sharetosina = 2131820673;
        public static final int umeng_socialize_sharetotencent = 2131820674;
        public static final int umeng_socialize_sharetotwitter = 2131820675;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131886368;
        public static final int umeng_socialize_popup_dialog = 2131886473;

        private style() {
        }
    }
}

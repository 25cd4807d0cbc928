package ru.fenvanex.rager;

public final class R {

    public static final class array {
        public static final int theme_title = 2131165184;
        public static final int theme_value = 2131165185;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131034114;
        public static final int ltgray = 2131034113;
        public static final int white = 2131034112;
    }

    public static final class drawable {
        public static final int back = 2130837504;
        public static final int back_button = 2130837505;
        public static final int button = 2130837506;
        public static final int fav = 2130837507;
        public static final int fav_button = 2130837508;
        public static final int fav_normal = 2130837509;
        public static final int fav_pressed = 2130837510;
        public static final int favorites = 2130837511;
        public static final int forward = 2130837512;
        public static final int forward_button = 2130837513;
        public static final int icon = 2130837514;
        public static final int normal = 2130837515;
        public static final int old = 2130837516;
        public static final int old_normal = 2130837517;
        public static final int old_pressed = 2130837518;
        public static final int pressed = 2130837519;
        public static final int share = 2130837520;
        public static final int share_button = 2130837521;
    }

    public static final class id {
        public static final int about = 2131296282;
        public static final int back_button = 2131296276;
        public static final int button = 2131296267;
        public static final int buttonFavorites = 2131296269;
        public static final int buttonOld = 2131296266;
        public static final int center = 2131296271;
        public static final int centerR = 2131296272;
        public static final int container = 2131296275;
        public static final int counter = 2131296265;
        public static final int dialogAboutText = 2131296256;
        public static final int dialogText = 2131296260;
        public static final int doFavorite = 2131296280;
        public static final int doShare = 2131296281;
        public static final int favDate = 2131296262;
        public static final int favList = 2131296263;
        public static final int favMsg = 2131296264;
        public static final int favTitle = 2131296261;
        public static final int favor_button = 2131296277;
        public static final int forward_button = 2131296279;
        public static final int inCenter = 2131296258;
        public static final int rate = 2131296259;
        public static final int rel_main = 2131296274;
        public static final int settings = 2131296284;
        public static final int share_button = 2131296278;
        public static final int text = 2131296268;
        public static final int textFav = 2131296270;
        public static final int update = 2131296283;
        public static final int webview = 2131296273;
        public static final int whatNew = 2131296257;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int dialog = 2130903041;
        public static final int fav_row = 2130903042;
        public static final int favorites = 2130903043;
        public static final int main = 2130903044;
        public static final int web = 2130903045;
        public static final int web_view = 2130903046;
    }

    public static final class menu {
        public static final int context_menu = 2131230720;
        public static final int context_menu_short = 2131230721;
        public static final int menu = 2131230722;
    }

    public static final class string {
        public static final int about = 2131099659;
        public static final int about_title = 2131099658;
        public static final int app_name = 2131099648;
        public static final int context_menu_fav = 2131099656;
        public static final int context_menu_share = 2131099657;
        public static final int disconnected = 2131099652;
        public static final int favButton = 2131099650;
        public static final int menu_info = 2131099653;
        public static final int menu_new = 2131099654;
        public static final int menu_settings = 2131099655;
        public static final int nonFavs = 2131099651;
        public static final int oldButton = 2131099649;
        public static final int rate_button = 2131099662;
        public static final int setting_theme_choosing = 2131099666;
        public static final int setting_theme_choosing_dialog = 2131099667;
        public static final int setting_ui_choosing = 2131099668;
        public static final int settings_cat_theme = 2131099664;
        public static final int settings_cat_ui = 2131099665;
        public static final int settings_ui_off = 2131099670;
        public static final int settings_ui_on = 2131099669;
        public static final int update = 2131099661;
        public static final int update_button = 2131099663;
        public static final int update_title = 2131099660;
    }

    public static final class xml {
        public static final int settings = 2130968576;
    }
}

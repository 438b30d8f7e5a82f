/*
 * Holds the integer ids the app passes to Android resource calls. They are sorted into one nested
 * holder class per resource type, and a caller reads a field such as
 * AppResources.layout.activity_splash and hands it to a framework call like setContentView. No
 * method runs here: the outer class and every nested class have private constructors and hold only
 * static int fields. The fields are not final, so they are not compile-time constants; each use
 * reads the field at run time, and none can appear as a switch case label. Values rise from each
 * field to the next within a class, and the ranges of different classes do not overlap, so no two
 * fields share a value.
 */
package su.dalnoto;

/**
 * Вспомогательный класс для доступа к ресурсам приложения.
 */
public final class AppResources {

    /**
     * Private so the outer class, which only groups the nested holders, is never instantiated;
     * each nested class repeats the same private constructor.
     */
    private AppResources() {}

    // ===== drawable (изображения) =====
    public static final class drawable {
        /**
         * Drawable ids. ic_launcher_background here has a different value from
         * color.ic_launcher_background, so a name that appears in two holders must be read from
         * the one matching the resource type the call expects.
         */
        public static int badge_background = 2131165305;
        public static int edittext_border = 2131165338;
        public static int ic_content_copy = 2131165350;
        public static int ic_content_reply = 2131165351;
        public static int ic_launcher_background = 2131165353;
        public static int ic_launcher_foreground = 2131165354;
        public static int logo_circle_background = 2131165363;
        public static int recycler_border = 2131165436;

        private drawable() {}
    }

    // ===== layout (макеты) =====
    public static final class layout {
        /**
         * Layout ids. SplashActivity passes activity_splash to setContentView and then looks up
         * id.splash_text_logo; findViewById only finds that view if it is part of the layout just
         * set.
         */
        public static int activity_chat = 2131492892;
        public static int activity_login = 2131492893;
        public static int activity_splash = 2131492894;
        public static int activity_welcome = 2131492895;
        public static int channel_item_message = 2131492896;
        public static int chat_item_message = 2131492897;
        public static int spinner_item = 2131492976;

        private layout() {}
    }

    // ===== id (идентификаторы элементов) =====
    public static final class id {
        /**
         * View ids, as used with findViewById. Names such as chat_button_send, login_button_login
         * and welcome_text_version also appear in the string holder with other values, so a view
         * id and a string id with the same name are never interchangeable.
         */
        public static int channel_item_text_badge = 2131296355;
        public static int channel_item_text_last_msg_created = 2131296356;
        public static int channel_item_text_name = 2131296357;
        public static int channel_item_text_owner = 2131296358;
        public static int chat_button_preview = 2131296359;
        public static int chat_button_send = 2131296360;
        public static int chat_edit_message = 2131296361;
        public static int chat_edit_user = 2131296362;
        public static int chat_item_menu_action_copy = 2131296363;
        public static int chat_item_menu_action_reply = 2131296364;
        public static int chat_item_text_created = 2131296365;
        public static int chat_item_text_message = 2131296366;
        public static int chat_item_text_user = 2131296367;
        public static int chat_menu_action_clear_channel = 2131296368;
        public static int chat_menu_action_home = 2131296369;
        public static int chat_menu_action_logout = 2131296370;
        public static int chat_menu_action_show_badge = 2131296371;
        public static int chat_menu_group_logout = 2131296372;
        public static int chat_progress_bar = 2131296373;
        public static int chat_recycler_background_image = 2131296374;
        public static int chat_recycler_view = 2131296375;
        public static int chat_swipe_refresh = 2131296376;
        public static int login_button_login = 2131296497;
        public static int login_edit_email = 2131296498;
        public static int login_edit_password = 2131296499;
        public static int login_menu_action_home = 2131296500;
        public static int login_menu_action_logout = 2131296501;
        public static int login_menu_action_show_badge = 2131296502;
        public static int login_menu_group_logout = 2131296503;
        public static int login_progress_bar = 2131296504;
        public static int splash_text_logo = 2131296661;
        public static int welcome_button_login = 2131296739;
        public static int welcome_button_logout = 2131296740;
        public static int welcome_button_start_channel = 2131296741;
        public static int welcome_progress_bar = 2131296742;
        public static int welcome_recycler_background_image = 2131296743;
        public static int welcome_recycler_view = 2131296744;
        public static int welcome_swipe_refresh = 2131296745;
        public static int welcome_text_description = 2131296746;
        public static int welcome_text_logo = 2131296747;
        public static int welcome_text_user_name = 2131296748;
        public static int welcome_text_version = 2131296749;

        private id() {}
    }

    // ===== string (строки) =====
    public static final class string {
        /**
         * String ids for getString and similar calls. Because every field here is a plain int,
         * passing a string id where a layout or view id is expected still compiles; only the
         * holder class name tells the kinds apart.
         */
        public static int activity_chat_name = 2131886107;
        public static int alrert_chat_channel_clear = 2131886108;
        public static int alrert_chat_length_message = 2131886109;
        public static int alrert_chat_length_user = 2131886110;
        public static int alrert_chat_message_copy_text = 2131886111;
        public static int alrert_chat_message_send = 2131886112;
        public static int alrert_chat_message_send_error = 2131886113;
        public static int alrert_login_enter_email = 2131886114;
        public static int alrert_login_enter_password = 2131886115;
        public static int alrert_login_successful = 2131886116;
        public static int app_name = 2131886118;
        public static int chat_button_preview = 2131886136;
        public static int chat_button_send = 2131886137;
        public static int chat_edit_message_hint = 2131886138;
        public static int chat_edit_user_hint = 2131886139;
        public static int chat_title_preview = 2131886140;
        public static int gcm_defaultSenderId = 2131886166;
        public static int google_api_key = 2131886167;
        public static int google_app_id = 2131886168;
        public static int google_crash_reporting_api_key = 2131886169;
        public static int google_storage_bucket = 2131886170;
        public static int login_button_login = 2131886174;
        public static int login_edit_email_hint = 2131886175;
        public static int login_edit_password_hint = 2131886176;
        public static int menu_ask_clear_channel = 2131886214;
        public static int menu_ask_exit = 2131886215;
        public static int menu_button_cancel = 2131886216;
        public static int menu_button_no = 2131886217;
        public static int menu_button_ok = 2131886218;
        public static int menu_button_yes = 2131886219;
        public static int menu_title_clear_channel = 2131886220;
        public static int menu_title_copy_text = 2131886221;
        public static int menu_title_exit = 2131886222;
        public static int menu_title_home = 2131886223;
        public static int menu_title_reply = 2131886224;
        public static int menu_title_show_badge = 2131886225;
        public static int notification_title_new = 2131886288;
        public static int project_id = 2131886294;
        public static int welcome_button_enter = 2131886302;
        public static int welcome_button_login = 2131886303;
        public static int welcome_button_logout = 2131886304;
        public static int welcome_button_start_channel = 2131886305;
        public static int welcome_text_description = 2131886306;
        public static int welcome_text_version = 2131886307;

        private string() {}
    }

    // ===== color (цвета) =====
    public static final class color {
        /**
         * Color ids. The int is a resource id and not an ARGB value, so it has to be resolved
         * through the app's resources before it can be used as a color.
         */
        public static int black = 2131034145;
        public static int button_green = 2131034152;
        public static int button_ripple = 2131034155;
        public static int button_ripple_grey = 2131034156;
        public static int grey = 2131034220;
        public static int ic_launcher_background = 2131034223;
        public static int orange = 2131034849;
        public static int purple_200 = 2131034858;
        public static int purple_500 = 2131034859;
        public static int purple_700 = 2131034860;
        public static int snackbar_error = 2131034867;
        public static int snackbar_success = 2131034868;
        public static int snackbar_text = 2131034869;
        public static int teal_200 = 2131034876;
        public static int teal_700 = 2131034877;
        public static int text_primary = 2131034878;
        public static int white = 2131034881;

        private color() {}
    }

    // ===== menu (меню) =====
    public static final class menu {
        /**
         * Ids of whole menu resources, whose values are distinct from every field in the id
         * holder.
         */
        public static int chat_item_menu = 2131623936;
        public static int chat_menu = 2131623937;
        public static int login_menu = 2131623938;

        private menu() {}
    }

    // ===== mipmap (иконки) =====
    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    // ===== style (стили) =====
    public static final class style {
        public static int Base_Theme_Echo = 2131951703;
        public static int Theme_Echo = 2131952159;
        public static int Theme_Splash = 2131952234;
        public static int WelcomeTextSmall = 2131952346;

        private style() {}
    }

    // ===== font (шрифты) =====
    public static final class font {
        public static int raleway_regular = 2131230720;

        private font() {}
    }

    // ===== xml (всякие ресурсы) =====
    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int network_security_config = 2132082691;

        private xml() {}
    }

    // ===== anim (анимации) =====
    public static final class anim {
        /**
         * Animation ids. SplashActivity loads fade_in with AnimationUtils.loadAnimation for its
         * logo, and passes slide_left_enter and slide_left_exit as a pair to
         * overridePendingTransition when it opens the welcome screen.
         */
        public static int fade_in = 2130837532;
        public static int scale_up = 2130837547;
        public static int slide_left_enter = 2130837548;
        public static int slide_left_exit = 2130837549;
        public static int slide_right_enter = 2130837550;
        public static int slide_right_exit = 2130837551;

        private anim() {}
    }
}

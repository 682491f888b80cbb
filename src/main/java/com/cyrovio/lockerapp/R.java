package com.cyrovio.lockerapp;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        // IDs from various layouts
        public static int toolbar = 2131231220;
        public static int titleText = 2131231217;
        public static int messageText = 2131231007;
        public static int passwordEditText = 2131231085;
        public static int passwordLayout = 2131231086;
        public static int unlockButton = 2131231235;
        public static int cancelButton = 2131230831;
        public static int searchEditText = 2131231126;
        public static int searchLayout = 2131231127;
        public static int appsRecyclerView = 2131230807;

        // Settings activity IDs
        public static int currentDurationText = 2131230867;
        public static int durationEditText = 2131230901;
        public static int durationLayout = 2131230902;
        public static int saveDurationButton = 2131231115;
        public static int changePasswordButton = 2131230842;
        public static int enableAccessibilityButton = 2131230911;
        public static int enableDeviceAdminButton = 2131230912;
        public static int settingsScroll = 2131231143;

        // Dialog password IDs
        public static int confirmPasswordEditText = 2131230854;
        public static int confirmPasswordLayout = 2131230855;
        public static int saveButton = 2131231114;

        // Item app IDs
        public static int appIcon = 2131230804;
        public static int appName = 2131230805;
        public static int appPackage = 2131230806;
        public static int blockSwitch = 2131230820;

        // Menu IDs
        public static int action_settings = 2131230788;
        public static int action_lock = 2131230782;

        // Button layout
        public static int buttonLayout = 2131230827;

        // AppBarLayout ID
        public static int appBarLayout = 2131230803;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_password = 2131427357;
        public static int activity_password_setup = 2131427358;
        public static int activity_settings = 2131427359;
        public static int dialog_password = 2131427376;
        public static int item_app = 2131427379;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755039;
        public static int search_apps = 2131755188;
        public static int blocked_apps = 2131755042;
        public static int unblocked_apps = 2131755201;
        public static int enter_password = 2131755064;
        public static int set_password = 2131755194;
        public static int password_mismatch = 2131755178;
        public static int app_locked = 2131755037;
        public static int wrong_password = 2131755208;
        public static int password_set_success = 2131755180;
        public static int no_apps_found = 2131755176;
        public static int block = 2131755041;
        public static int unblock = 2131755200;
        public static int lock_app = 2131755075;
        public static int settings = 2131755195;

        // Lock screen strings
        public static int app_locked_enter_password = 2131755038;
        public static int enter_passcode_to_unlock = 2131755063;
        public static int cancel = 2131755049;
        public static int unlock = 2131755203;

        // Password setup strings
        public static int enable_accessibility = 2131755061;
        public static int enable_device_admin = 2131755062;
        public static int confirm_password = 2131755055;
        public static int change_password = 2131755050;
        public static int accessibility_required = 2131755035;
        public static int device_admin_required = 2131755058;
        public static int password_too_short = 2131755182;

        // Uninstall strings
        public static int password_required_to_uninstall = 2131755179;
        public static int uninstall_protected = 2131755202;

        // Unlock duration strings
        public static int current_duration = 2131755057;
        public static int unlock_duration = 2131755204;
        public static int duration_seconds = 2131755060;
        public static int set_duration = 2131755193;
        public static int duration_saved = 2131755059;
        public static int invalid_duration = 2131755073;
        public static int unlock_duration_description = 2131755205;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131165323;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class xml {
        private xml() {}

        public static int accessibility_service_config = 2131951616;
        public static int device_admin = 2131951617;
    }

    public static final class menu {
        private menu() {}

        public static int menu_main = 2131558400;
    }

    public static final class style {
        private style() {}

        public static int Theme_AppLocker = 2131821121;
    }

    public static final class color {
        private color() {}

        public static int primary = 2131034834;
        public static int primary_dark = 2131034835;
        public static int accent = 2131034137;
        public static int white = 2131034863;
        public static int black = 2131034146;
        public static int purple_200 = 2131034844;
        public static int purple_500 = 2131034845;
        public static int purple_700 = 2131034846;
        public static int teal_200 = 2131034859;
        public static int teal_700 = 2131034860;
    }
}

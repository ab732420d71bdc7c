package com.evdero.choices;

public final class R {
    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030002;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030003;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030004;
    }
    public static final class color {
        public static int black_overlay = 0x7f060044;
        public static int colorAccent = 0x7f06005e;
        public static int colorButtonNormal = 0x7f06005f;
        public static int colorPrimary = 0x7f060060;
        public static int colorPrimaryDark = 0x7f060061;
        public static int eggshell = 0x7f0600cd;
    }
    public static final class drawable {
        public static int btn_g_plus_normal = 0x7f0800f8;
        public static int choices_sign_in = 0x7f0800fd;
        public static int icon = 0x7f08017f;
        public static int iconbg = 0x7f080180;
        public static int iconfg = 0x7f080181;
        public static int launch_screen = 0x7f080182;
        public static int leanplum_default_push_icon = 0x7f080183;
        public static int notification_icon = 0x7f080218;
        public static int sign_in_screen = 0x7f080225;
        public static int splash_logo = 0x7f080226;
    }
    public static final class id {
        public static int menu_item_share = 0x7f0a02b8;
    }
    public static final class menu {
        public static int native_share = 0x7f0e0002;
    }
    public static final class string {
        public static int android_backup_api_key = 0x7f110055;
        public static int app_name = 0x7f110058;
        public static int applovin_sdk_key = 0x7f110063;
        public static int asset_statements_1 = 0x7f110066;
        public static int asset_statements_2 = 0x7f110067;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110079;
        public static int default_web_client_id = 0x7f1100af;
        public static int facebook_application_id = 0x7f1100c7;
        public static int facebook_client_token = 0x7f1100c8;
        public static int facebook_login_protocol_scheme = 0x7f1100c9;
        public static int firebase_database_url = 0x7f1100ce;
        public static int gcm_defaultSenderId = 0x7f11012d;
        public static int google_api_key = 0x7f11012e;
        public static int google_app_id = 0x7f11012f;
        public static int google_crash_reporting_api_key = 0x7f110130;
        public static int google_storage_bucket = 0x7f110131;
        public static int launch_permission_rationale = 0x7f11013b;
        public static int permission_rationale_title = 0x7f1101a5;
        public static int project_id = 0x7f1101a7;
    }
    public static final class style {
        public static int AlertDialog = 0x7f120000;
        public static int ButtonBar = 0x7f1201be;
        public static int ButtonBarButton = 0x7f1201bf;
        public static int Choices_Firebase_UI_Theme = 0x7f1201c3;
        public static int FullscreenActionBarStyle = 0x7f1201f9;
        public static int FullscreenTheme = 0x7f1201fa;
        public static int Theme_Default = 0x7f1202e4;
        public static int Theme_NoTitleBar_FullScreen = 0x7f12031e;
        public static int Theme_Translucent_NoTitleBar_FullScreen = 0x7f120320;
    }
    public static final class xml {
        public static int choicesbackupscheme = 0x7f140002;
        public static int file_paths = 0x7f140004;
        public static int network_security_config = 0x7f140008;
        public static int network_security_config_release_internal = 0x7f140009;
    }
}

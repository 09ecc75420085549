package com.rallalia.ludocafe;

/**
 * Class that carries around constants referencing all new resource IDs defined in
 * the main application.
 */
public final class R {
    private R() {
    }

    public static final class color {

        public static int colorAccent = 0x7f050033;
        public static int colorPrimary = 0x7f050034;
        public static int colorPrimaryDark = 0x7f050035;

        private color() {
        }
    }

    public static final class drawable {
        public static int ad_btn_other_0 = 0x7f07004f;

        public static int ad_top_bar_1 = 0x7f070050;
        public static int ic_icon = 0x7f07008d;
        public static int ic_stat_ic_notification = 0x7f07008e;
        public static int icon = 0x7f07008f;
        public static int icon_g = 0x7f070091;
        public static int img_icon = 0x7f070092;
        public static int img_icon_0 = 0x7f070093;

        public static int img_icon_1 = 0x7f070094;
        public static int img_icon_10 = 0x7f070095;
        public static int img_icon_11 = 0x7f070096;
        public static int img_icon_12 = 0x7f070097;
        public static int img_icon_13 = 0x7f070098;
        public static int img_icon_14 = 0x7f070099;
        public static int img_icon_15 = 0x7f07009a;
        public static int img_icon_16 = 0x7f07009b;
        public static int img_icon_17 = 0x7f07009c;
        public static int img_icon_18 = 0x7f07009d;
        public static int img_icon_19 = 0x7f07009e;
        public static int img_icon_2 = 0x7f07009f;
        public static int img_icon_20 = 0x7f0700a0;
        public static int img_icon_21 = 0x7f0700a1;
        public static int img_icon_22 = 0x7f0700a2;
        public static int img_icon_23 = 0x7f0700a3;
        public static int img_icon_24 = 0x7f0700a4;
        public static int img_icon_25 = 0x7f0700a5;
        public static int img_icon_26 = 0x7f0700a6;
        public static int img_icon_27 = 0x7f0700a7;
        public static int img_icon_28 = 0x7f0700a8;
        public static int img_icon_29 = 0x7f0700a9;
        public static int img_icon_3 = 0x7f0700aa;
        public static int img_icon_30 = 0x7f0700ab;
        public static int img_icon_4 = 0x7f0700ac;
        public static int img_icon_5 = 0x7f0700ad;
        public static int img_icon_6 = 0x7f0700ae;
        public static int img_icon_7 = 0x7f0700af;
        public static int img_icon_8 = 0x7f0700b0;

        public static int img_icon_9 = 0x7f0700b1;
        public static int notice_default = 0x7f0700b2;
        public static int splash = 0x7f0700c0;

        private drawable() {
        }
    }

    public static final class id {

        public static int banner_footer = 0x7f080044;
        public static int btnForward = 0x7f08004e;
        public static int imageView = 0x7f080089;
        public static int imageView2 = 0x7f08008a;
        public static int loadingbar = 0x7f08009f;
        public static int textView = 0x7f0800f5;
        public static int textView2 = 0x7f0800f6;
        public static int title = 0x7f0800fb;
        public static int webView = 0x7f080115;
        public static int webViewFrameLayout = 0x7f080116;
        public static int webViewRelativeLayout = 0x7f080117;
        public static int webviewBack = 0x7f080118;

        private id() {
        }
    }

    public static final class layout {
        public static int iron_source = 0x7f0b0026;
        public static int layout_notification = 0x7f0b0027;
        public static int webview = 0x7f0b0043;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e0024;
        public static int default_notification_channel_id = 0x7f0e004e;
        public static int default_web_client_id = 0x7f0e004f;

        public static int facebook_app_id = 0x7f0e0050;
        public static int facebook_client_token = 0x7f0e0051;
        public static int fb_login_protocol_scheme = 0x7f0e0052;
        public static int game_view_content_description = 0x7f0e0054;
        public static int gcm_defaultSenderId = 0x7f0e0055;
        public static int google_api_key = 0x7f0e0056;
        public static int google_app_id = 0x7f0e0057;
        public static int google_crash_reporting_api_key = 0x7f0e0058;
        public static int google_storage_bucket = 0x7f0e0059;
        public static int project_id = 0x7f0e005c;
        public static int secondChannel = 0x7f0e005e;
        public static int server_client_id = 0x7f0e005f;
        public static int isRelease = 0x7f0e005a;
        public static int packageType= 0x7f0e005b;


        private string() {
        }
    }

    public static final class style {
        public static int Theme_LudoCafe_Starting = 0x7f0f011a;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f110003;
        public static int network_security_config = 0x7f110005;

        private xml() {
        }
    }
}

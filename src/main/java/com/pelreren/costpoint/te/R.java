package com.pelreren.costpoint.te;

public final class R {
    private R() { }

    public static final class anim {
        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;

        private anim() { }
    }

    public static final class color {
        public static int background = 2131099677;
        public static int cdv_splashscreen_background = 2131099701;

        private color() { }
    }

    public static final class drawable {
        public static int ic_action_next_item = 2131231197;
        public static int ic_action_previous_item = 2131231198;
        public static int ic_action_remove = 2131231199;
        public static int ic_cdv_splashscreen = 2131231208;

        private drawable() { }
    }

    public static final class layout {
        public static int biometric_activity = 2131492899;

        private layout() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;

        private mipmap() { }
    }

    public static final class string {
        public static int activity_name = 2131886107;
        public static int app_name = 2131886109;
        public static int launcher_name = 2131886176;

        private string() { }
    }

    public static final class style {
        public static int Theme_App_SplashScreen = 2131952156;
        public static int TransparentTheme = 2131952380;

        private style() { }
    }

    public static final class xml {
        public static int camera_provider_paths = 2132082688;
        public static int cdv_core_file_provider_paths = 2132082689;
        public static int config = 2132082690;
        public static int opener_paths = 2132082693;

        private xml() { }
    }
}

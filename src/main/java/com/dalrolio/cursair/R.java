package com.dalrolio.cursair;

public final class R {

    public static final class color {
        public static int accent_color = 2131034137;
        public static int dark_background = 2131034167;
        public static int dark_on_bg = 2131034168;
        public static int dark_secondary = 2131034169;
        public static int dark_surface = 2131034170;
        public static int light_background = 2131034181;
        public static int light_on_bg = 2131034182;
        public static int light_secondary = 2131034183;
        public static int light_surface = 2131034184;

        private color() {
        }
    }

    public static final class drawable {
        public static int logo = 2131165301;

        private drawable() {
        }
    }

    public static final class font {
        public static int poppins_bold = 2131230720;
        public static int poppins_medium = 2131230721;
        public static int poppins_regular = 2131230722;
        public static int poppins_semibold = 2131230723;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Cursair = 2131689750;
        public static int Theme_Cursair_Splash = 2131689751;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;

        private xml() {
        }
    }

    private R() {
    }
}

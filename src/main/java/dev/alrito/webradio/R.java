package dev.alrito.webradio;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_adaptive_back = 2131492865;
        public static final int ic_launcher_adaptive_fore = 2131492866;
        public static final int ic_launcher_block = 2131492867;
        public static final int ic_launcher_block_adaptive_back = 2131492868;
        public static final int ic_launcher_block_adaptive_fore = 2131492869;
        public static final int logo_small = 2131492870;

        private mipmap() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131820544;
        public static final int data_extraction_rules = 2131820545;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623964;

        private string() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int font_color = 2131034203;
        public static final int purple_200 = 2131034691;
        public static final int purple_500 = 2131034692;
        public static final int purple_700 = 2131034693;
        public static final int teal_200 = 2131034707;
        public static final int teal_700 = 2131034708;
        public static final int white = 2131034714;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165287;
        public static final int ic_launcher_foreground = 2131165288;
        public static final int ic_test = 2131165296;
        public static final int img_old = 2131165297;
        public static final int load = 2131165298;
        public static final int logo = 2131165299;
        public static final int logo_default = 2131165300;
        public static final int logo_small = 2131165301;
        public static final int pause = 2131165343;
        public static final int play = 2131165344;
        public static final int whatsapp = 2131165349;

        private drawable() {
        }
    }

    public static final class id {
        public static final int artist_id = 2131230801;
        public static final int b_play = 2131230808;
        public static final int logoView = 2131230966;
        public static final int phone_link = 2131231059;
        public static final int phone_number_id = 2131231060;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class style {
        public static final int Theme_WebRadio = 2131690077;

        private style() {
        }
    }
}

package com.zalnoto.imperium;

public final class R {

    private R() {}

    public static final class color {
        public static int si_bg = 0x7f040011;
        public static int si_gold = 0x7f040012;

        private color() {}
    }

    public static final class drawable {
        public static int ic_google_g = 0x7f06001b;
        public static int ic_launcher = 0x7f06001c;

        private drawable() {}
    }

    public static final class font {
        public static int exo2_600 = 0x7f070000;
        public static int exo2_700 = 0x7f070001;
        public static int inter_400 = 0x7f070002;
        public static int inter_500 = 0x7f070003;
        public static int inter_600 = 0x7f070004;
        public static int inter_700 = 0x7f070005;

        private font() {}
    }

    public static final class string {
        public static int app_name = 0x7f0b0003;

        private string() {}
    }

    public static final class style {
        public static int Theme_ZalnoTo = 0x7f0c0009;

        private style() {}
    }
}

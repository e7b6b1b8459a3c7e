package com.velsavio.mcengine;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int input_bar_rounded_corner = 0x7f080261;
        public static int rounded_corner = 0x7f080387;
    }

    public static final class id {
        private id() {}

        public static int edit_text = 0x7f0a016a;
        public static int text_ok_button = 0x7f0a0505;
    }

    public static final class layout {
        private layout() {}

        public static int input_bar = 0x7f0d012c;
        public static int text_bar = 0x7f0d01de;
    }
}

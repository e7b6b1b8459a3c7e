package com.velsavio.madsandroidsdk;

public final class R {

    private R() {}

    public static final class bool {
        private bool() {}

        public static int isTablet = 0x7f050009;
    }

    public static final class id {
        private id() {}

        public static int banner_surface_view = 0x7f0a0090;
        public static int banner_view = 0x7f0a0093;
        public static int mrec_view = 0x7f0a0408;
    }

    public static final class layout {
        private layout() {}

        public static int multi_process_activity = 0x7f0d01b5;
    }
}

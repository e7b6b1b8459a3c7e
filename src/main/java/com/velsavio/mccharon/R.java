package com.velsavio.mccharon;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static int left_arrow = 0x7f0402f4;
    }

    public static final class dimen {
        private dimen() {}

        public static int newsfeed_bottom_button_height = 0x7f0703d2;
        public static int newsfeed_close_button_inner_padding = 0x7f0703d3;
        public static int newsfeed_frame_border = 0x7f0703d4;
        public static int newsfeed_frame_close_button_height = 0x7f0703d5;
        public static int newsfeed_frame_padding = 0x7f0703d6;
        public static int newsfeed_frame_title_height = 0x7f0703d7;
        public static int newsfeed_video_loading_width = 0x7f0703d8;
        public static int newsfeed_video_mute_width = 0x7f0703d9;
    }

    public static final class id {
        private id() {}

        public static int newsfeed_back_to_game_button = 0x7f0a0434;
        public static int newsfeed_background_button = 0x7f0a0435;
        public static int newsfeed_center_layout = 0x7f0a0436;
        public static int newsfeed_close_button = 0x7f0a0437;
        public static int newsfeed_dot = 0x7f0a0438;
        public static int newsfeed_dots_layout = 0x7f0a0439;
        public static int newsfeed_download_button = 0x7f0a043a;
        public static int newsfeed_frame = 0x7f0a043b;
        public static int newsfeed_image_view = 0x7f0a043c;
        public static int newsfeed_left_arrow = 0x7f0a043d;
        public static int newsfeed_media_view = 0x7f0a043e;
        public static int newsfeed_more_games_button = 0x7f0a043f;
        public static int newsfeed_right_arrow = 0x7f0a0440;
        public static int newsfeed_video_image_view = 0x7f0a0441;
        public static int newsfeed_video_loading_view = 0x7f0a0442;
        public static int newsfeed_video_mute_view = 0x7f0a0443;
        public static int newsfeed_video_player_view = 0x7f0a0444;
        public static int newsfeed_video_view = 0x7f0a0445;
    }

    public static final class layout {
        private layout() {}

        public static int newsfeed_dot = 0x7f0d01b7;
        public static int newsfeed_layout = 0x7f0d01b8;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] newsfeed_arrow = { 0x7f0402f4 };
        public static int newsfeed_arrow_left_arrow = 0;
    }
}

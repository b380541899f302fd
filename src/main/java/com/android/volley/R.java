package com.android.volley;

public final class R {


    public static final class color {
        public static final int solid_black = 2131558524;


        public static final int photo_crop_dim_color = 2131558504;

        public static final int photo_crop_highlight_color = 2131558505;

    }

    public static final class dimen {
        public final static int photo_preview_size = 2131230936;


        public static final int photo_crop_stroke_width = 2131230934;

        public static final int photo_crop_width = 2131230935;

    }

    public static final class string {
        public static final int auth_failed = 2131165275;
        public static final int generic_error = 2131165320;
        public static final int generic_server_down = 2131165321;
        public static final int generic_server_timeout = 2131165322;
        public static final int no_internet = 2131165336;
        public static final int no_network_connection = 2131165337;
        public static final int parsing_failed = 2131165338;

    }

}

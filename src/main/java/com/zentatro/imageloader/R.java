package com.zentatro.imageloader;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131099736;
        public static final int purple_200 = 2131100069;
        public static final int purple_500 = 2131100070;
        public static final int purple_700 = 2131100071;
        public static final int teal_200 = 2131100123;
        public static final int teal_700 = 2131100124;
        public static final int white = 2131100231;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131231176;
        public static final int ic_launcher_foreground = 2131231177;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131755098;

        private string() {}
    }

    public static final class style {
        public static final int Theme_MediaX = 2131821061;

        private style() {}
    }

}

package com.welveza.persistentconnection;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07004f;
        public static final int activity_vertical_margin=0x7f070050;
        private dimen() {}
    }

    public static final class id {
        public static final int action_settings=0x7f090059;
        private id() {}
    }

    public static final class layout {
        public static final int activity_main=0x7f0c0032;
        private layout() {}
    }

    public static final class menu {
        public static final int menu_main=0x7f0d0001;
        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher=0x7f0e0000;
        private mipmap() {}
    }

    public static final class string {
        public static final int action_settings=0x7f10002f;
        public static final int app_name=0x7f10005a;
        public static final int hello_world=0x7f100203;
        private string() {}
    }

}

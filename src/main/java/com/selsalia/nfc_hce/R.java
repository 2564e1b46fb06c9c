package com.selsalia.nfc_hce;

public final class R {
    private R() {}
    public static final class color {
        public static int black=0x7f050021;
        public static int green=0x7f05005e;
        public static int purple_200=0x7f0502f9;
        public static int purple_500=0x7f0502fa;
        public static int purple_700=0x7f0502fb;
        public static int red=0x7f0502fc;
        public static int teal_200=0x7f050309;
        public static int teal_700=0x7f05030a;
        public static int white=0x7f05030d;
        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_background=0x7f070091;
        public static int ic_launcher_foreground=0x7f070092;
        public static int nfc2=0x7f0700d7;
        private drawable() {}
    }
    public static final class id {
        public static int IdLlave=0x7f080005;
        public static int IdText=0x7f080006;
        public static int NfcImage=0x7f080009;
        public static int NfcText=0x7f08000a;
        public static int TagImage=0x7f080012;
        private id() {}
    }
    public static final class layout {
        public static int activity_my_start=0x7f0b001c;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_background=0x7f0d0001;
        public static int ic_launcher_foreground=0x7f0d0002;
        public static int ic_launcher_round=0x7f0d0003;
        private mipmap() {}
    }
    public static final class string {
        public static int action_settings=0x7f0f001b;
        public static int aiddescription=0x7f0f001c;
        public static int app_name=0x7f0f001e;
        public static int description=0x7f0f0031;
        public static int header=0x7f0f0037;
        public static int servicedesc=0x7f0f00a8;
        public static int set_ndef_button=0x7f0f00a9;
        private string() {}
    }
    public static final class style {
        public static int Theme_NFC_HCE=0x7f100274;
        private style() {}
    }
    public static final class xml {
        public static int apduservice=0x7f120000;
        private xml() {}
    }
}

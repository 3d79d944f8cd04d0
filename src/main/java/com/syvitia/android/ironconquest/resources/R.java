package com.syvitia.android.ironconquest.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0c00dd;
        public static final int facebook_app_id = 0x7f0c0119;
        public static final int fb_login_protocol_scheme = 0x7f0c011a;
    }
}

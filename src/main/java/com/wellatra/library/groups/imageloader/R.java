package com.wellatra.library.groups.imageloader;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int none = 2131296755;
        public static final int center = 2131296408;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755078;

        private string() {
        }
    }

}

package io.fenrovik.resources;

/**
 * Class containing resource IDs of app-specific resources.
 */
public final class R {
    private R() {} // do not instantiate

    public static final class string {
        public static final int app_name = 0x7f0b0024;

        private string() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0a0002;

        private mipmap() {}
    }

    public static final class drawable {
        public static final int ic_stat_lorrerel_small = 0x7f060081;

        private drawable() {}
    }
}

package fenrolix.com.library_map_so;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755078;

        private string() {
        }
    }

}

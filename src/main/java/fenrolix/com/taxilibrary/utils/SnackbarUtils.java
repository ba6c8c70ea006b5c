package fenrolix.com.taxilibrary.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    /**
     * 长时间显示的 Snackbar，调用方再 show()。
     */
    public static Snackbar Long(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }
}

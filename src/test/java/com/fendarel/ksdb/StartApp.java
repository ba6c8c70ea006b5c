/*
 * Starts the launcher activity under the AppHost rule and waits until the banner's first page has
 * an image. It then draws the window into one bitmap, and draws any showing dialog centred on top
 * of it. The texts of the visible TextViews are printed depth-first, first for the screen and then
 * for the dialog. The PNG is written into the directory that holds the resource package named by
 * the build's Robolectric config.
 */
package com.fendarel.ksdb;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The start: runs the LAUNCHER activity, MainActivity, in its host (Robolectric, with the backend
 * stand-in), writes what the screen shows to start.png in the build directory and prints its texts.
 * Run: mvn -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * JUnit rule built fresh for each test; the shown code uses only its static idleUntil, which
     * lets pending work run until a condition holds.
     */
    @Rule
    public final AppHost mHost = new AppHost();

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Banner banner = activity.findViewById(R.id.banner);
        // The test waits for a drawable, not just a child view, so the capture shows a loaded
        // image rather than an empty banner page; the cast expects the banner's first child to be
        // an ImageView.
        AppHost.idleUntil(() -> banner.getChildCount() > 0
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as setupActivity laid it out under the configured
        // screen qualifiers; ARGB_8888 under native graphics mode gives real pixels to draw into.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("---- screen texts ----");
        printTexts(screen);
        // Only the most recently created dialog is checked, and only if it is still showing, so a
        // dismissed dialog is left out of the picture.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 600-pixel-wide dialog on a 720-pixel-wide
            // screen moves right by (720 - 600) / 2 = 60.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("---- dialog texts ----");
            printTexts(window);
        }
        // the build writes Robolectric's config, which names resources.ap_ in the build directory
        Properties config = new Properties();
        // The build puts this properties file on the test classpath; its android_resource_apk
        // entry points at resources.ap_, whose parent is taken as the build directory.
        try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        File png = new File(buildDir, "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    /**
     * isShown is false when the view or any ancestor is not visible, so a hidden subtree is
     * skipped whole; every TextView subclass, buttons included, prints its text when it is not
     * empty.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

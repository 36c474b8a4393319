package com.solvarex.status_video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solvarex.status_video.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, against the API stand-in: SplashScreen, then
 * the screen it opens, saved as target/screenshot.png. Run by name (README); the test run skips it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ApiTestCase {

    @Test
    public void start() throws Exception {
        // SplashScreen finishes at once; the picture is of the screen it opens.
        Activity screen = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // Runs pending main-thread work so the view is laid out before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.getWindow().getDecorView();
        // The qualifiers give 360×640 dp at xhdpi, 2 px per dp: 720×1280 px at most.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // target/ must already exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getClass().getSimpleName() + ", saved target/screenshot.png");
    }
}

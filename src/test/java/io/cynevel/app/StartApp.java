/*
 * Starts the stub backend first, so that the network calls made along the launch chain find a
 * server. It then drives the launcher to the home screen through StartChain and lets three seconds
 * of main-thread time pass. Finally it renders the home window's root view into a bitmap that is
 * saved as PNG. The backend is stopped in a finally block whether or not any step fails.
 */
package io.cynevel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.backend.BackendServer;
import io.cynevel.sdw.R;

/**
 * The README's start command (its name keeps it out of the normal test run):
 * {@code mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the backend replacement on localhost, on the port of the app's own setting
 * (api_base_url, which the image address shares), and the app from its launcher under Robolectric,
 * runs the start to Home, prints Home's visible texts and writes a picture of it to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        BackendServer backend = BackendServer.start(base.getPort());
        try {
            // Blocks until a HomeActivity has been created. It throws an AssertionError if the
            // chain of started screens ends before reaching it.
            HomeActivity home = StartChain.launch(HomeActivity.class);
            // the images come over the network
            StartChain.idle(3000);
            System.out.println("Home shows: " + String.join(" | ", StartChain.visibleTexts(home)));

            View screen = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. ARGB_8888 keeps an alpha channel,
            // so transparent areas stay transparent in the PNG.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/home.png");
            // Creates the target folder if it is absent, so that opening the FileOutputStream does
            // not fail.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of Home: " + png.getAbsolutePath());
        } finally {
            // Stopped in finally, so a failed launch or a failed write does not leave the server
            // running.
            backend.stop();
        }
    }
}

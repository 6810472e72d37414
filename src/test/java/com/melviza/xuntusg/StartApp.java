/*
 * Boots CrmServer on port 8090, builds and resumes LoginActivity under Robolectric with native
 * graphics, paints its decor view into a 1080×1920 ARGB bitmap and writes that as a PNG. The
 * server is stopped in the finally block whether or not the render or the file write throws.
 */
package com.melviza.xuntusg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the server stand-in up on loopback (the app's default directory address),
 * the manifest's launcher activity started, and what the screen shows saved as target/start/LoginActivity.png.
 * Not one of the tests (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so anything the screen requests during setup()
        // finds the server already listening. Port 8090 must be free, or this line fails before
        // any screen exists.
        CrmServer server = CrmServer.start(8090);
        try {
            Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View root = screen.getWindow().getDecorView();
            // Nothing attaches the decor view to a display here, so it is measured and laid out by
            // hand at exactly the bitmap's 1080×1920. Without this step draw() would paint a view
            // of zero size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/start/LoginActivity.png");
            // Creates target/start when it is missing; the boolean result is ignored, so a folder
            // that already exists is fine.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + screen.getClass().getName() + " with the stand-in at " + server.directoryUrl()
                    + "; screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

package com.telnevio.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host part, standing in for a device: starts the API server replacement, launches
 * MainActivity under Robolectric against it, lets the splash run its chain, prints the screen it
 * lands on and writes target/start.png. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        Host.waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity landed = Robolectric.buildActivity(
                Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0])
                .setup().get();
        Host.waitUntil(() -> true);
        View v = landed.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Landed on " + landed.getClass().getSimpleName() + "; screen written to target/start.png");
    }
}

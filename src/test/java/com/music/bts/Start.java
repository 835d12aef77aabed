/*
 * Runs as a program. main runs the single test method start under JUnit, so Robolectric provides
 * an Android environment, and exits with 0 on success or 1 on failure. start builds Dashboard,
 * prints the action bar title and every text found in its list, then draws the whole window into a
 * bitmap and saves it as a PNG.
 */
package com.music.bts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: plays the host's part, starts Dashboard under Robolectric, prints what it
 * shows and writes a screenshot to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Set before JUnit starts, so Robolectric reads it when it loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(new JUnitCore().run(Request.method(Start.class, "start")).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().visible().get();
        View root = dashboard.getWindow().getDecorView();
        System.out.println("Screen: " + dashboard.getSupportActionBar().getTitle());
        printTexts(dashboard.findViewById(R.id.list));
        // NATIVE graphics mode makes the draw produce real pixels. The bitmap takes the size of
        // the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream cannot be opened unless
        // the target folder exists.
        File file = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. Buttons print too, since they are TextView subclasses, and
     * other views print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

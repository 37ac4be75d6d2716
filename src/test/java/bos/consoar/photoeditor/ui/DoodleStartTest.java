package bos.consoar.photoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.image.BitmapUtils;
import bos.consoar.photoeditor.support.view.doodleviews.DoodleScreen;

/**
 * The start: opens the doodle screen on -Dimage=PATH, or on an EXIF-rotated photo it makes, and
 * writes what the view displays to target/doodle-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleStartTest {
    @Test
    public void opensThePhotoAndShowsIt() throws Exception {
        String given = System.getProperty("image");
        // With -Dimage, any photo can be opened; its size is unknown, so only the file is written.
        DoodleScreen screen = new DoodleScreen(given != null ? given : DoodleScreen.rotatedJpeg());
        Bitmap shown = screen.view.getDisplayBitmapWithOutRender();
        // The path is relative to the working directory.
        File out = new File("target/doodle-start.png");
        BitmapUtils.saveAsPng(out, shown);
        System.out.println("Doodle screen written to " + out.getAbsolutePath());
        if (given != null) {
            return;
        }
        // The 640x400 photo turned upright is 400x640; it is shown at half size, with the red
        // quarter, stored top left, now top right.
        assertEquals(200, shown.getWidth());
        assertEquals(320, shown.getHeight());
        // JPEG changes exact colours, so red is checked by thresholds.
        int topRight = shown.getPixel(150, 50);
        int topLeft = shown.getPixel(50, 50);
        assertTrue(Color.red(topRight) > 200 && Color.green(topRight) < 60);
        assertNotEquals(Color.red(topLeft) > 200, true);
        // baseScale 2: the full-size result is the whole upright photo.
        Bitmap original = screen.view.getOriginalBitmap();
        assertEquals(400, original.getWidth());
        assertEquals(640, original.getHeight());
    }
}

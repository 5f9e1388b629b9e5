/*
 * Runs the app as on an 800x480 landscape device with native graphics, so that the table's drawing
 * can be saved as a real PNG and the view tree printed. The surface holder comes from the shadow.
 * Its bitmap is sized by surfaceChanged, and the game thread then draws into it.
 */
package com.rensario.android.candylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (mvn -B test -Pstart), not a test: launches LastOneLib as the launcher would on a
 * landscape device, plays the system's part for the table's surface, waits until the loading
 * dialog closes, writes the surface to target/screen.png and prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LastOneLib lib = Robolectric.buildActivity(LastOneLib.class).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) lib.findViewById(android.R.id.content)).getChildAt(0);
        CardTableView table = (CardTableView) frame.getChildAt(0);
        ShadowBitmapSurfaceView.BitmapHolder holder = ((ShadowBitmapSurfaceView) Shadow.extract(table)).getFakeSurfaceHolder();
        table.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
        // Each of up to 100 rounds gives the game thread a real 100 ms and the main looper one
        // simulated second. The loop stops once the loading dialog closes.
        for (int i = 0; i < 100 && LastOneLib.loadingDialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // One more real second lets the game thread draw the start screen before it is saved.
        Thread.sleep(1000);
        File png = new File("target/screen.png");
        // The bitmap is read while holding the holder's monitor.
        synchronized (holder) {
            try (FileOutputStream out = new FileOutputStream(png)) {
                holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("Title: " + lib.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none"));
        print(frame, "  ");
        System.out.println("Surface written to " + png.getAbsolutePath());
        // Ends the surface as the system would when the app leaves.
        table.surfaceDestroyed(holder);
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Checks the card table on a board rotated for a tall screen and with rotation off: zoom buttons
 * after a long press, a two-finger pinch, panning, taps in the margins that slide a board wider
 * than the screen, and unrotating when the setting is turned off. Each test's screen size comes
 * from its qualifiers and is given again to TableDriver.show.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RotatedBoardTest {

    /**
     * Two pointers at the same x and span pixels apart in y, so the finger distance equals span;
     * moving from 100 to 200 doubles it.
     */
    private static MotionEvent twoFingers(int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200;
            coords[i].y = 300 + i * span;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same instant; the trailing arguments are meta state,
        // buttons, x and y precision 1, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void aTallScreenRotatesTheBoardWithZoomButtonsPinchAndPan() {
        TableDriver d = new TableDriver();
        // 400x600 is taller than wide and rotation is on by default, so orientation is 1 before
        // the table is even shown.
        assertEquals(1, LastOneLib.orientation);
        d.show(400, 600).stopThread();

        d.touch(MotionEvent.ACTION_DOWN, 200, 300);
        // The touch is held while the main looper idles, which counts as a long press.
        d.idleMain(1);
        assertEquals("a long press shows the zoom buttons", 40, d.get("buttonTimer"));
        d.touch(MotionEvent.ACTION_UP, 200, 300);
        // (30, 340) falls on a zoom button once the buttons are shown.
        d.touch(MotionEvent.ACTION_DOWN, 30, 340);
        d.passes(3);
        assertEquals(1.3f, (float) d.get("zoom"), 0.01f);
        d.touch(MotionEvent.ACTION_UP, 30, 340);

        // Pointer index 1 goes down with the fingers 100 apart, then moves to 200.
        d.table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        d.table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
        assertEquals("pinch", 2.0f, (float) d.get("zoom"), 0.01f);
        d.table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));

        int before = (int) d.get("panMinX");
        d.touch(MotionEvent.ACTION_DOWN, 200, 300);
        // A vertical drag on the rotated board changes the pan range along x.
        d.touch(MotionEvent.ACTION_MOVE, 200, 400);
        assertTrue("pan", (int) d.get("panMinX") > before);
    }

    @Test
    @Config(qualifiers = "w1000dp-h1200dp")
    public void tapsInTheMarginsSlideABoardWiderThanTheScreen() {
        // Rotation is turned off before the activity reads its settings, so even this tall screen
        // keeps orientation 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("toggle_preference2", false).commit();
        TableDriver d = new TableDriver().show(1000, 1200).stopThread();
        assertEquals(0, LastOneLib.orientation);
        // A negative boardX: the board starts partly left of the screen.
        assertEquals(-166, d.get("boardX"));
        d.startRound();
        d.untilPlayerTurn();
        // (100, 267) lies in a margin, and the tap slides the board to x 0.
        d.tap(100, 267);
        assertEquals(0, d.get("boardX"));
        assertTrue("it slides back later", (int) d.get("slideTicks") > 0);
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void turningRotationOffInTheSettingsUnrotatesTheBoard() {
        TableDriver d = new TableDriver().show(400, 600).stopThread();
        // Rotated, the table's width is the screen's height, 600.
        assertEquals(600, d.get("viewWidth"));
        ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
        ((CheckBoxPreference) c.get().findPreference("toggle_preference2")).setChecked(false);
        // Unchecking rotation and closing the settings screen sets LastOneLib.orientation to 0 at
        // once.
        c.pause().stop().destroy();
        assertEquals(0, LastOneLib.orientation);
        // One pass lets the table rebuild at 400 wide and clear orientationChanged.
        d.pass();
        assertEquals(400, d.get("viewWidth"));
        assertEquals(0, LastOneLib.orientationChanged);
    }
}

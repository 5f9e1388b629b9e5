/*
 * Drives LastOneLib's dialogs under Robolectric on a 600x400 dp screen by pressing buttons on the
 * latest AlertDialog, then checks the static game fields, the saved preferences and the intents
 * the activity starts. LastOneLib keeps its state in static fields that outlive each activity, so
 * a test that builds a second activity clears stopped first. TableDriver.selectMenu(lib, n) picks
 * the menu item with order n, which is how LastOneLib tells its items apart.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class DialogsTest {

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A click can post work to the main looper, such as refreshView's runnable, so the looper
        // is drained before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity a) {
        // Only the down event is needed, since onKeyDown acts on it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theExitDialogStaysRatesOrExits() {
        LastOneLib lib = Robolectric.buildActivity(LastOneLib.class).setup().get();
        back(lib);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(LastOneLib.finishPending);
        // No clears the flag and leaves the activity open.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(LastOneLib.finishPending);
        assertFalse(lib.isFinishing());

        // Order 7 opens the same exit dialog as the back key.
        TableDriver.selectMenu(lib, 7);
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent rate = shadowOf(lib).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent's data is exactly the package name.
        assertEquals(lib.getPackageName(), rate.getDataString());
        assertTrue(lib.isFinishing());

        // Cleared before the next activity, since static fields outlive each one.
        LastOneLib.stopped = false;
        lib = Robolectric.buildActivity(LastOneLib.class).setup().get();
        // Set after setup so onCreate's load cannot overwrite it; yes must save this value.
        LastOneLib.money = 4321;
        back(lib);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lib.isFinishing());
        assertTrue(LastOneLib.stopped);
        assertEquals(4321, PreferenceManager.getDefaultSharedPreferences(lib).getInt("money", 0));

        // with no app for the store address, rating still exits
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LastOneLib.stopped = false;
        lib = Robolectric.buildActivity(LastOneLib.class).setup().get();
        back(lib);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(lib.isFinishing());
    }

    @Test
    public void resetDataRestoresMoneyRoundsAndBalancesOnYesOnly() {
        // With the thread stopped, the table moves on only through the test's pass calls.
        TableDriver d = new TableDriver().show(600, 400).stopThread();
        d.startRound();
        LastOneLib.money = 5;
        // Changed before the reset so that yes visibly restores them.
        LastOneLib.playerChips[0] = 0;
        TableDriver.selectMenu(d.lib, 6);
        // No keeps the changed money.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, LastOneLib.money);

        TableDriver.selectMenu(d.lib, 6);
        click(DialogInterface.BUTTON_POSITIVE);
        // A reset gives 2000 money, round 0, and chips from 50000 in the first seat to 5000000 in
        // the last.
        assertEquals(2000, LastOneLib.money);
        assertEquals(0, LastOneLib.roundCount);
        assertEquals(50000, LastOneLib.playerChips[0]);
        assertEquals(5000000, LastOneLib.playerChips[5]);
        d.passes(2);
        assertEquals("back on the start screen", 1, d.get("state"));
    }

    @Test
    public void newGameStartsFromTheStartScreenOrQuits() {
        TableDriver d = new TableDriver().show(600, 400).stopThread();
        d.startRound();
        TableDriver.selectMenu(d.lib, 5);
        click(DialogInterface.BUTTON_POSITIVE);
        // Two passes let the posted reset reach the table.
        d.passes(2);
        assertEquals(1, d.get("state"));

        TableDriver.selectMenu(d.lib, 5);
        // Quit saves with stopped set and finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.lib.isFinishing());
        assertTrue(LastOneLib.stopped);
    }

    @Test
    public void theMakersPageButtonAppearsOnTheFirstTouchAndOpensThePage() {
        TableDriver d = new TableDriver();
        // Before any touch the maker button stays INVISIBLE.
        assertEquals(View.INVISIBLE, LastOneLib.shownOnTouchView.getVisibility());
        // A single down event is enough to swap the two views.
        d.touch(MotionEvent.ACTION_DOWN, 300, 200);
        assertEquals(View.INVISIBLE, LastOneLib.hiddenOnTouchView.getVisibility());
        assertEquals(View.VISIBLE, LastOneLib.shownOnTouchView.getVisibility());
        LastOneLib.shownOnTouchView.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(d.lib).getNextStartedActivity().getAction());
    }

    @Test
    public void theScoreScreensResultIsShownInADialog() {
        LastOneLib lib = Robolectric.buildActivity(LastOneLib.class).setup().get();
        TableDriver.selectMenu(lib, 3);
        // The fresh reset money, as text.
        assertEquals("2000", LastOneLib.scoreString);
        ShadowActivity.IntentForResult request = shadowOf(lib).getNextStartedActivityForResult();
        assertEquals(Score.class.getName(), request.intent.getComponent().getClassName());
        // Raised first so the test can see the confirm path clear it.
        LastOneLib.finishPending = true;
        // RESULT_OK with score text picks the confirm listener.
        shadowOf(lib).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_SCORE_TEXT", (CharSequence) "Rank 3"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rank 3", shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(LastOneLib.finishPending);
    }
}

/*
 * Checks that the game totals written when the activity stops are read back by the next launch,
 * and that a stored money value changed outside the game is replaced on load. Each test first
 * plays a round through TableDriver, which stops the game thread so that the test runs the loop
 * passes itself. The round ends with the player paying 5 of 2000.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class SavedGameTest {

    /** Plays a round to its end, where the player pays 5, then leaves as the system does. */
    private static void playARoundAndLeave() {
        TableDriver d = new TableDriver().show(600, 400).stopThread();
        d.startRound();
        for (int seat = 0; seat < 4; seat++) d.setHand(seat, 4);
        d.set("state", 9);
        d.set("subState", 1);
        d.passes(2);
        // Pausing and then stopping walks the activity through the lifecycle steps where it saves.
        // Idling the main looper runs the work posted during them before the surface is destroyed.
        d.controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        d.table.surfaceDestroyed(d.holder);
    }

    @Test
    public void theGameSurvivesARestart() {
        playARoundAndLeave();
        assertEquals(1995, LastOneLib.money);
        int[] chips = LastOneLib.playerChips.clone();
        // Zeroing these statics means the values checked below can only come from what the new
        // launch reads back.
        LastOneLib.money = LastOneLib.roundCount = LastOneLib.pool = LastOneLib.playerChips[2] = 0;

        TableDriver d = new TableDriver().show(600, 400).stopThread();
        assertEquals(1995, LastOneLib.money);
        assertEquals(1, LastOneLib.roundCount);
        assertEquals(20, LastOneLib.pool);
        assertArrayEquals(chips, LastOneLib.playerChips);
        assertEquals(" ", d.get("messageLine1"));
    }

    @Test
    public void aTamperedMoneyValueIsResetAndToppedUp() {
        playARoundAndLeave();
        // The value is written into the default shared preferences after the save, so the next
        // launch reads 999999 under "money".
        PreferenceManager.getDefaultSharedPreferences(new TableDriver().lib).edit().putInt("money", 999999).commit();

        TableDriver d = new TableDriver().show(600, 400).stopThread();
        // The load does not keep 999999 and sets money to 2000 instead.
        assertEquals(2000, LastOneLib.money);
        assertEquals(500000, LastOneLib.reserve);
        assertEquals(d.lib.getText(R.string.money_topped_up), d.get("messageLine1"));
    }
}

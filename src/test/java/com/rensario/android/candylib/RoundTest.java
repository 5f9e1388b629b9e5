package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class RoundTest {

    private static TableDriver table() {
        return new TableDriver().show(600, 400).stopThread();
    }

    /** A table in a round, at the player's first turn. */
    private static TableDriver atPlayersTurn() {
        TableDriver d = table();
        d.startRound();
        d.untilPlayerTurn();
        return d;
    }

    /** Plays the first card in hand, then skips the opponents' turns back to the player. */
    private static void playFirstCardAndComeBack(TableDriver d) {
        d.tapCard(0);
        while ((int) d.get("state") != 7) d.pass();
        // the seat before the player in the direction of play, which a queen may have reversed
        d.set("currentSeat", (int) d.get("seatStep") == 1 ? 3 : 1);
        d.passes(2);
    }

    @Test
    public void aTapStartsARoundThatDealsSevenCardsEachAndPlaysAPlayableCard() {
        TableDriver d = table();
        d.startRound();
        assertEquals(3, d.get("state"));
        assertEquals(1, LastOneLib.roundCount);
        for (int seat = 0; seat < 4; seat++) assertEquals(7, TableDriver.count(d.hand(seat)));

        d.untilPlayerTurn();
        // pile: suit 0, rank 3; the hand: suit 0 rank 4 (playable), suit 1 ranks 5 and 7
        d.playerTurn(3, 4, 18, 20);
        d.tapCard(1);
        assertEquals(d.lib.getText(R.string.cannot_play), d.get("messageLine1"));
        assertEquals(3, TableDriver.count(d.hand(0)));
        d.tapCard(0);
        assertEquals(4, ((int[]) d.get("playedCards"))[0]);
        assertEquals(2, TableDriver.count(d.hand(0)));
    }

    @Test
    public void tappingTheDeckDrawsACard() {
        TableDriver d = atPlayersTurn();
        d.playerTurn(3, 18, 20);
        d.tap(430, 60);
        assertEquals(3, TableDriver.count(d.hand(0)));
    }

    @Test
    public void theTurnButtonWithTwoCardsDeclaresTheLastCard() {
        TableDriver d = atPlayersTurn();
        d.playerTurn(3, 4, 5, 18);
        d.tap(350, 377);
        assertEquals("three cards: no declaration", 0, d.get("turnSide"));
        d.playerTurn(3, 4, 5);
        d.tap(350, 377);
        assertEquals(1, d.get("turnSide"));
        playFirstCardAndComeBack(d);
        assertTrue(shadowOf(LastOneLib.soundPool).wasResourcePlayed(R.raw.sound8));
        assertEquals(4, d.get("state"));
        assertEquals(1, TableDriver.count(d.hand(0)));
    }

    @Test
    public void reachingOneCardUndeclaredDrawsFive() {
        TableDriver d = atPlayersTurn();
        d.playerTurn(3, 4, 5);
        playFirstCardAndComeBack(d);
        assertEquals(8, d.get("state"));
        d.passes(2);
        assertEquals(6, TableDriver.count(d.hand(0)));
    }

    @Test
    public void thePlayersEightOpensTheSuitMenu() {
        TableDriver d = atPlayersTurn();
        // an eight (rank 6) of suit 0 on a suit 1 pile
        d.playerTurn(16, 6, 4);
        d.tapCard(1);
        d.passes(2);
        assertEquals(1, d.get("suitMenuOpen"));
        assertEquals(6, d.get("state"));
        d.tap(250, 150);
        assertEquals(2, d.get("trumpSuit"));
    }

    @Test
    public void fewerThanThreeOpponentsWithChipsShowsTheMessageAndTheStartScreen() {
        TableDriver d = table();
        LastOneLib.playerChips[0] = 0;
        LastOneLib.playerChips[1] = 0;
        LastOneLib.playerChips[2] = 0;
        LastOneLib.playerChips[3] = 0;
        d.startRound();
        assertEquals(d.lib.getText(R.string.few_opponents1), d.get("messageLine1"));
        assertEquals(d.lib.getText(R.string.few_opponents2), d.get("messageLine2"));
        assertEquals(1, d.get("state"));
        assertEquals(0, LastOneLib.roundCount);
    }

    @Test
    public void theDealPlaysItsSoundOnlyWhileSoundIsOn() {
        TableDriver d = table();
        d.startRound();
        assertTrue(shadowOf(LastOneLib.soundPool).wasResourcePlayed(R.raw.sound7));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("toggle_preference", false).commit();
        d = table();
        d.startRound();
        assertFalse(shadowOf(LastOneLib.soundPool).wasResourcePlayed(R.raw.sound7));
    }

    @Test
    public void leavingMidRoundReturnsFromSurfaceDestroyedWhileTheGameThreadRuns() throws Exception {
        // leaving as the system does, a few times: the wait hangs only once the JIT has compiled it
        for (int i = 0; i < 5; i++) {
            TableDriver d = new TableDriver().show(600, 400);
            // taps on the running table, while the chips blink on, until the round begins
            while ((int) d.get("state") == 1) {
                d.waitFor(() -> (int) d.get("subState") == 1);
                d.touch(MotionEvent.ACTION_DOWN, 300, 200);
                d.touch(MotionEvent.ACTION_UP, 300, 200);
                Thread.sleep(100);
            }
            Thread leaving = new Thread(() -> d.table.surfaceDestroyed(d.holder));
            leaving.start();
            leaving.join(5000);
            assertFalse("surfaceDestroyed returned", leaving.isAlive());
        }
    }

    @Test
    public void aTableLeftWithHomePlaysOnWhenTheAppComesBack() {
        TableDriver d = atPlayersTurn();
        d.playerTurn(3, 4, 18, 20);
        // Home, then back to the same activity, whose table gets its surface again
        d.controller.pause().stop();
        d.idleMain(1);
        d.table.surfaceDestroyed(d.holder);
        d.controller.restart().resume();
        d.table.surfaceCreated(d.holder);
        d.holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, 600, 400);

        // the first of three cards in hand, as tapCard(0) finds it
        d.touch(MotionEvent.ACTION_DOWN, 418, 300);
        d.waitFor(() -> (int) d.get("gestureState") == 1);
        d.touch(MotionEvent.ACTION_UP, 418, 300);
        d.waitFor(() -> ((int[]) d.get("playedCards"))[0] == 4);
        d.stopThread();
    }
}

/*
 * Runs the card rules through a loaded table whose thread is stopped, setting piles, hands and
 * table fields through TableDriver and calling the table's methods by name. Cards are numbered
 * suit * 13 + rank, so 3 is suit 0 rank 3, 16 is suit 1 rank 3 and 45 is suit 3 rank 6; 99 marks
 * an empty slot. In these tests, ranks 0 and 2 add to a pending draw, rank 1 makes the previous
 * seat draw three, rank 6 is the eight, rank 9 the jack and rank 10 the queen. playerTurn takes
 * the pile's top card first, then the player's hand.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that CardTableView plays by, run through the table as the app loads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class RulesTest {
    private TableDriver d;

    @Before
    public void load() {
        // A fresh 600x400 table for each test, moved on only by pass and direct calls.
        d = new TableDriver().show(600, 400).stopThread();
    }

    private int playable(int card) {
        // isPlayable answers 1 or 0, not a boolean.
        return (int) d.call("isPlayable", card);
    }

    private int[] cards(String field) {
        // Returns the table's own array, so writing into it changes the table.
        return (int[]) d.get(field);
    }

    @Test
    public void whichCardMayBePlayed() {
        // pile: suit 0 rank 3
        d.playerTurn(3, 4, 16, 19, 20);
        assertEquals("same suit", 1, playable(4));
        assertEquals("same rank", 1, playable(16));
        assertEquals("an eight on anything", 1, playable(19));
        assertEquals("neither", 0, playable(20));

        // a pending draw after a rank 0 is met only by another rank 0
        d.playerTurn(0, 1, 13);
        // Two cards pending: 13, suit 1 rank 0, may answer; 1, suit 0 rank 1, may not.
        d.set("extraDraws", 2);
        assertEquals(1, playable(13));
        assertEquals("same suit is not enough", 0, playable(1));

        // the last card may not be special; an ordinary last card ends the round
        d.playerTurn(3, 19);
        // The eight as the only card left may not be played.
        assertEquals(0, playable(19));
        d.playerTurn(3, 4);
        d.set("canSwitch", 1);
        assertEquals(1, playable(4));
        // Checking a plain last card clears canSwitch.
        assertEquals(0, d.get("canSwitch"));
    }

    @Test
    public void drawTwoAndDrawFourStackAndTheNextSeatUnableToAnswerTakesThemAll() {
        d.setPile(0);
        d.set("extraDraws", 0);
        // Each rank 0 adds 2, giving 4; a rank 2 then adds 4, giving 8.
        d.call("applyCardEffect");
        d.call("applyCardEffect");
        assertEquals(4, d.get("extraDraws"));
        d.setPile(2);
        d.call("applyCardEffect");
        assertEquals(8, d.get("extraDraws"));

        // Seat 1 holds 20 and 21, suit 1 ranks 7 and 8, with no rank 0 to answer, so it takes all
        // 8 pending cards: 2 + 8 = 10.
        d.setHand(1, 20, 21);
        d.set("currentSeat", 1);
        // State 5 with subState 1 is the draw step that the next pass runs.
        d.set("state", 5);
        d.set("subState", 1);
        d.pass();
        assertEquals(10, TableDriver.count(d.hand(1)));
        assertEquals(0, d.get("extraDraws"));
    }

    @Test
    public void threeMakesThePreviousSeatDrawThreeJackSkipsAndQueenReverses() {
        d.setHand(1, 20);
        // Seat 2 plays with step 1, so the previous seat is 1, which goes from 1 card to 4.
        d.set("currentSeat", 2);
        d.set("seatStep", 1);
        d.setPile(1);
        d.call("applyCardEffect");
        assertEquals(4, TableDriver.count(d.hand(1)));

        d.setPile(9);
        d.call("applyCardEffect");
        assertEquals("skips seat 3", 3, d.get("currentSeat"));

        // Rank 10 flips seatStep each time it takes effect: 1, then -1, then 1 again.
        d.setPile(10);
        d.call("applyCardEffect");
        assertEquals(-1, d.get("seatStep"));
        d.call("applyCardEffect");
        assertEquals(1, d.get("seatStep"));
    }

    @Test
    public void anOpponentsEightChoosesTheSuitItHoldsMost() {
        d.set("currentSeat", 1);
        // suit counts 2, 0, 3, 1
        d.setHand(1, 1, 2, 27, 28, 29, 40);
        // 45 is an opponent's eight; suit 2 has the most cards, 3.
        d.setPile(45);
        d.call("applyCardEffect");
        assertEquals(2, d.get("trumpSuit"));
        // a tie goes to the lower suit
        d.setHand(1, 14, 27);
        // 14 and 27 give one card each of suits 1 and 2.
        d.call("applyCardEffect");
        assertEquals(1, d.get("trumpSuit"));
        // An opponent's eight does not open the player's suit menu.
        assertEquals(0, d.get("suitMenuOpen"));
    }

    @Test
    public void opponentsStrategiesPickTheirCardsInTheirOwnOrder() {
        // pile: suit 0 rank 3; an eight (6) and a suit match (4)
        d.setPile(3);
        d.set("extraDraws", 0);
        d.set("twoCardsLeft", 0);
        d.setHand(1, 4, 6);
        assertEquals("the eight is kept for last", 4, d.call("takeCardSuitFirst", d.hand(1)));
        // Playing one of two cards also sets twoCardsLeft.
        assertEquals(1, d.get("twoCardsLeft"));
        d.setHand(1, 4, 6);
        assertEquals("suit order, eights included", 4, d.call("takeCardSuitThenRank", d.hand(1)));
        d.setHand(1, 4, 6);
        assertEquals(6, d.call("takeCardSuitThenRankReversed", d.hand(1)));
        d.setHand(1, 4, 5, 16);
        // 16 matches the pile's rank and 4 its suit; this strategy returns the rank match.
        assertEquals("rank before suit", 16, d.call("takeCardRankFirst", d.hand(1)));
        d.setHand(1, 4, 5, 20);
        // 4 and 5 both match suit 0; the reversed order returns 5.
        assertEquals(5, d.call("takeCardSuitFirstReversed", d.hand(1)));
        d.setHand(1, 20, 21);
        // 99, the empty-slot value, means there is no playable card.
        assertEquals("nothing to play", 99, d.call("takeCardRankFirstReversed", d.hand(1)));

        // an opponent with nothing to play draws
        d.setHand(1, 20, 21);
        // Seats 1 to 3 use playerChips 4, 1 and 2 here.
        d.set("chipIndices", new int[] {4, 1, 2});
        d.set("currentSeat", 1);
        d.set("state", 4);
        d.pass();
        // With nothing to play, the opponent moves to the draw step.
        assertEquals(5, d.get("state"));
    }

    @Test
    public void theSeatThatWentOutTakesEveryonesCountTimesTheRate() {
        // Seat 0 has gone out; seats 1 to 3 hold cards 0 and 3, card 4, and cards 13 and 26, with
        // rate index 3.
        LastOneLib.rateIndex = 3;
        d.set("chipIndices", new int[] {0, 1, 2});
        d.setHand(0);
        d.setHand(1, 0, 3);
        d.setHand(2, 4);
        d.setHand(3, 13, 26);
        LastOneLib.money = 999999000;
        LastOneLib.playerChips[1] = 40;
        d.set("state", 9);
        d.set("subState", 1);
        d.pass();
        // Seat 0 takes 550 + 50 + 1000 = 1600, the sum of the other three losses.
        assertArrayEquals(new int[] {1600, -550, -50, -1000}, cards("roundPayouts"));
        assertTrue(shadowOf(LastOneLib.soundPool).wasResourcePlayed(R.raw.sound6));
        d.pass();
        // 999999000 + 1600 would pass 999999999, so money stops there.
        assertEquals("clamped", 999999999, LastOneLib.money);
        // chipIndices {0, 1, 2} charges seat 1 to playerChips[0] and seat 2 to playerChips[1],
        // where 40 - 50 stops at 0.
        assertEquals(50000 - 550, LastOneLib.playerChips[0]);
        assertEquals("never below 0", 0, LastOneLib.playerChips[1]);
        assertEquals(0, LastOneLib.pool);
        // The second pass settles the round and leaves state 0.
        assertEquals(0, d.get("state"));
    }

    @Test
    public void whenEveryonePaysTheTotalGoesToThePool() {
        // Every seat holds card 4, so nobody has gone out and each pays 5 at rate index 1: 2000 -
        // 5 = 1995 money and 4 * 5 = 20 in the pool.
        LastOneLib.rateIndex = 1;
        d.set("chipIndices", new int[] {0, 1, 2});
        for (int seat = 0; seat < 4; seat++) d.setHand(seat, 4);
        d.set("state", 9);
        d.set("subState", 1);
        d.passes(2);
        assertEquals(20, LastOneLib.pool);
        assertEquals(1995, LastOneLib.money);
    }

    @Test
    public void anEmptyDeckIsRefilledFromThePileAndTheRoundEndsWhenNeitherHasACard() {
        // The table's own arrays: the deck will hold only 20, the pile 3, 4 and 5.
        int[] deck = cards("deck");
        int[] pile = cards("playedCards");
        Arrays.fill(deck, 99);
        Arrays.fill(pile, 99);
        deck[0] = 20;
        pile[0] = 3;
        pile[1] = 4;
        pile[2] = 5;
        d.setHand(0, 30);
        d.set("currentSeat", 0);
        d.set("extraDraws", 0);
        d.set("state", 5);
        d.set("subState", 1);
        d.pass();
        // The draw empties the deck, which is then refilled with the pile's cards except its top.
        assertEquals(2, TableDriver.count(d.hand(0)));
        assertEquals("all but the top card", 2, TableDriver.count(deck));
        assertEquals(1, TableDriver.count(pile));

        // With the deck emptied again and the pile down to its top card, the draw finds nothing
        // and the hand stays at 2.
        Arrays.fill(deck, 99);
        d.set("state", 5);
        d.set("subState", 1);
        d.pass();
        assertEquals(2, TableDriver.count(d.hand(0)));
        d.pass();
        assertEquals("round over", 9, d.get("state"));
    }

    @Test
    public void startRoundResetsValuesWhoseChecksDoNotMatch() {
        // roundCount has no matching check, so startRound zeroes it.
        LastOneLib.roundCount = 12;
        LastOneLib.money = 5000;
        LastOneLib.moneyCheck = LastOneLib.checksum(5000);
        // money's check matches but extraValue's does not, which resets money to 0 and reserve to
        // 500000 as well.
        LastOneLib.extraValue = 3;
        d.call("startRound");
        assertEquals(0, LastOneLib.roundCount);
        assertEquals("an extra value mismatch resets money too", 0, LastOneLib.money);
        assertEquals(500000, LastOneLib.reserve);
        assertEquals(0, LastOneLib.extraValue);

        // Above 999999999 with a valid check, money is cut down to that limit.
        LastOneLib.money = 1000000000;
        LastOneLib.moneyCheck = LastOneLib.checksum(LastOneLib.money);
        LastOneLib.pool = 300;
        // Seat 3's chips are 0, so the 300 in the pool moves there.
        LastOneLib.playerChips[3] = 0;
        d.call("startRound");
        assertEquals(999999999, LastOneLib.money);
        assertEquals("the pool fills the first empty seat", 300, LastOneLib.playerChips[3]);
        assertEquals(0, LastOneLib.pool);
    }
}

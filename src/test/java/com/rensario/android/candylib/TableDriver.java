package com.rensario.android.candylib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Drives the app as the system and a player would: launches LastOneLib, plays the surface's
 * callbacks through the stand-in in stubs/, taps the table, and reads the table's private state.
 */
final class TableDriver {
    final ActivityController<LastOneLib> controller;
    final LastOneLib lib;
    final CardTableView table;
    final ShadowBitmapSurfaceView.BitmapHolder holder;

    TableDriver() {
        // statics outlive an activity in the same process
        LastOneLib.tapAction = -999;
        LastOneLib.orientationChanged = 0;
        LastOneLib.resetRequested = 0;
        controller = Robolectric.buildActivity(LastOneLib.class).setup();
        lib = controller.get();
        table = (CardTableView) ((ViewGroup) ((ViewGroup) lib.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        holder = ((ShadowBitmapSurfaceView) Shadow.extract(table)).getFakeSurfaceHolder();
    }

    /** The surface appears: the game thread loads and draws the start screen. */
    TableDriver show(int width, int height) {
        table.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        waitFor(() -> (int) get("loadStage") == 1 && (int) get("state") == 1);
        return this;
    }

    /** Stops the game thread, so that the test drives the loop itself with pass(). */
    TableDriver stopThread() {
        Thread t = (Thread) get("gameThread");
        LastOneLib.stopped = true;
        try {
            t.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        table.surfaceDestroyed(holder);
        return this;
    }

    /** One pass of the game loop as run() makes it, with the next frame due now. */
    void pass() {
        set("nextFrameTime", 0L);
        if ((int) get("minusHeld") != 1 && (int) get("plusHeld") != 1) {
            call("handleTouch", get("touchAction"), get("touchX"), get("touchY"));
        }
        call("updateGame");
    }

    void passes(int n) {
        for (int i = 0; i < n; i++) pass();
    }

    /** A finger down and up at screen point (x, y), each followed by a pass. */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        pass();
        touch(MotionEvent.ACTION_UP, x, y);
        pass();
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the start screen until a round begins, then runs the deal up to the first turn. */
    void startRound() {
        for (int i = 0; i < 4 && (int) get("state") == 1; i++) {
            pass();
            tap(300, 200);
        }
        while ((int) get("state") == 2) pass();
    }

    /** Runs the loop until it is the player's turn to act. */
    void untilPlayerTurn() {
        for (int i = 0; i < 500 && !((int) get("state") == 4 && (int) get("currentSeat") == 0); i++) {
            pass();
        }
        assertTrue("the player's turn came", (int) get("state") == 4 && (int) get("currentSeat") == 0);
    }

    /** Puts these cards in a seat's hand, in the sorted order that the game keeps. */
    void setHand(int seat, int... cards) {
        int[] hand = hand(seat);
        java.util.Arrays.fill(hand, 99);
        int[] sorted = cards.clone();
        java.util.Arrays.sort(sorted);
        System.arraycopy(sorted, 0, hand, 0, sorted.length);
    }

    /** Puts this card on top of the pile. */
    void setPile(int top) {
        ((int[]) get("playedCards"))[0] = top;
        set("trumpSuit", top / 13);
        set("trumpRank", top % 13);
    }

    /** Makes it the player's turn with this hand on this pile. */
    void playerTurn(int top, int... cards) {
        setPile(top);
        setHand(0, cards);
        set("extraDraws", 0);
        set("currentSeat", 0);
        set("state", 4);
        set("subState", 0);
    }

    /** Taps the card in hand slot i of the first row (board and screen match at 600x400). */
    void tapCard(int i) {
        int n = 0;
        for (int k = 0; k < 26; k++) if (hand(0)[k] != 99) n++;
        int step = 364 / n;
        tap(step * (n - 1) + 140 - step * i + 36, 300);
    }

    /** Picks the options menu item with this order, as the action bar would. */
    static void selectMenu(LastOneLib lib, int order) {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(lib, lib.getWindow().getDecorView());
        lib.onCreateOptionsMenu(popup.getMenu());
        lib.onOptionsItemSelected(popup.getMenu().getItem(order - 1));
    }

    int[] hand(int seat) {
        return ((int[][]) get("hands"))[seat];
    }

    static int count(int[] cards) {
        int n = 0;
        for (int c : cards) if (c != 99) n++;
        return n;
    }

    void idleMain(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Object get(String name) {
        try {
            Field f = CardTableView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(table);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field f = CardTableView.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(table, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Object call(String name, Object... args) {
        for (Method m : CardTableView.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(table, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}

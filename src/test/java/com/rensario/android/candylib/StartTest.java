/*
 * Checks the launch of LastOneLib up to its start screen. It also checks that the code-fetch
 * thread, run directly on the test thread, fails before any of its four code fields becomes
 * nonzero.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class StartTest {

    @Test
    public void startReachesTheStartScreenAndClosesTheLoadingDialog() {
        TableDriver d = new TableDriver();
        assertTrue(LastOneLib.loadingDialog.isShowing());
        d.show(600, 400);
        // The loading dialog's progress has advanced by the time the start screen is reached.
        // Idling the main looper for five seconds then lets the dialog close.
        assertTrue(LastOneLib.loadingDialog.getProgress() > 0);
        d.idleMain(5);
        assertFalse(LastOneLib.loadingDialog.isShowing());
        assertEquals(2000, LastOneLib.money);
        assertEquals(50000, LastOneLib.playerChips[0]);
        d.stopThread();
    }

    @Test
    public void theCodeFetchStopsOnTheHiddenAddressAndLeavesTheCodesUnset() {
        LastOneLib lib = new TableDriver().lib;
        // the address is hidden (empty), so the client has no host to post to
        assertThrows(IllegalStateException.class, () -> new CodeFetchThread(lib).run());
        assertEquals(0, lib.codeOne + lib.codeTwo + lib.codeThree + lib.codeFour);
    }
}

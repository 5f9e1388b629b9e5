package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.ic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class SavedGameTest {

    private static void saveWithMoney(int money) {
        TableDriver d = new TableDriver().show(600, 400).stopThread();
        LastOneLib.money = money;
        LastOneLib.moneyCheck = LastOneLib.checksum(money);
        LastOneLib.roundCount = 7;
        LastOneLib.roundCountCheck = LastOneLib.checksum(7);
        LastOneLib.pool = 55;
        LastOneLib.playerChips[2] = 777;
        d.controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameSurvivesARestart() {
        saveWithMoney(1234);
        LastOneLib.money = LastOneLib.roundCount = LastOneLib.pool = LastOneLib.playerChips[2] = 0;

        TableDriver d = new TableDriver().show(600, 400).stopThread();
        assertEquals(1234, LastOneLib.money);
        assertEquals(7, LastOneLib.roundCount);
        assertEquals(55, LastOneLib.pool);
        assertEquals(777, LastOneLib.playerChips[2]);
        assertEquals(" ", d.get("messageLine1"));
    }

    @Test
    public void aTamperedMoneyValueIsResetAndToppedUp() {
        saveWithMoney(1234);
        PreferenceManager.getDefaultSharedPreferences(new TableDriver().lib).edit().putInt("money", 999999).commit();

        TableDriver d = new TableDriver().show(600, 400).stopThread();
        assertEquals(2000, LastOneLib.money);
        assertEquals(500000, LastOneLib.reserve);
        assertEquals(d.lib.getText(ic.ak), d.get("messageLine1"));
    }
}

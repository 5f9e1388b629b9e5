/*
 * Exercises the screens beside the table: settings, help, score entry and sharing. Each is built
 * with Robolectric and driven by clicks or by direct preference calls. The settings test shows
 * that a change reaches the running table only through its next loop passes, which TableDriver
 * runs with the game thread stopped. Statics on LastOneLib carry values between screens, so each
 * test sets the ones it reads before it builds its activity.
 */
package com.rensario.android.candylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h400dp")
public class ScreensTest {

    @Test
    public void settingsChangeTheLevelAndSoundAndTheTableRestartsWithTheNewRate() {
        TableDriver d = new TableDriver().show(600, 400).stopThread();
        d.startRound();
        ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = c.get();
        ListPreference level = (ListPreference) setting.findPreference("game_preference");
        assertEquals("Rate x1", level.getSummary().toString());
        // The listener is called by hand because setValue does not invoke it. Its true result
        // means the change is accepted, and setValue then stores "game03", after which the summary
        // reads "Rate x10".
        assertTrue(level.getOnPreferenceChangeListener().onPreferenceChange(level, "game03"));
        level.setValue("game03");
        assertEquals("Rate x10", level.getSummary().toString());
        ((CheckBoxPreference) setting.findPreference("toggle_preference")).setChecked(false);
        c.pause().stop().destroy();

        assertEquals(0, LastOneLib.soundOn);
        // The first pass picks up the new level as rate index 3. The second returns the table to
        // the start screen (state 1).
        d.pass();
        assertEquals(3, LastOneLib.rateIndex);
        d.pass();
        assertEquals("back on the start screen", 1, d.get("state"));
    }

    @Test
    public void helpShowsTheRulesWithTheirImage() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        TextView text = help.findViewById(R.id.help_text);
        Spanned rules = (Spanned) text.getText();
        assertTrue(rules.toString().contains("How to play"));
        ImageSpan[] images = rules.getSpans(0, rules.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The single image in the rules is drawn with bounds 180 pixels wide.
        assertEquals(180, images[0].getDrawable().getBounds().width());
    }

    @Test
    public void scoreEditsTheNameWithItsButtonsAndAllowedCharactersThenStopsOnTheHiddenKey() {
        LastOneLib.playerName = "abc";
        LastOneLib.scoreString = "2000";
        Score score = Robolectric.buildActivity(Score.class).setup().get();
        score.findViewById(1).performClick();
        score.findViewById(18).performClick();
        score.findViewById(18).performClick();
        EditText third = score.findViewById(11);
        // Setting "#" leaves the field empty, so that character is filtered out of the name.
        third.setText("#");
        assertEquals("", third.getText().toString());
        ((EditText) score.findViewById(12)).setText("Z");
        // The score line is the scoreString set above with "Score: " in front of it.
        assertEquals("Score: 2000", ((TextView) score.findViewById(104)).getText().toString());

        // the submit key is hidden (empty), so encoding stops after the name is taken
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> score.findViewById(106).performClick());
        assertEquals("b?_Z____", LastOneLib.playerName);
    }

    @Test
    public void shareSendsToAnInstalledAppAndOffersTheStoreForAMissingOne() {
        LastOneLib.messageScore = "2000";
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Registering the package with the shadow package manager makes the Twitter button find an
        // installed app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        MessageActivity share = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The message shown is built from the messageScore set above.
        assertEquals("Card Table / Score:2000\n", ((TextView) share.findViewById(R.id.share_message)).getText().toString());

        share.findViewById(R.id.share_twitter).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(share.message, sent.getStringExtra(Intent.EXTRA_TEXT));

        // No LINE package is installed, so the click opens a dialog offering the store. Confirming
        // it starts a VIEW intent whose data is the package name.
        share.findViewById(R.id.share_line).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LINE", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("jp.naver.line.android", store.getDataString());
        // with no app for the store address, install only closes the dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.share_line).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        share.findViewById(R.id.share_close).performClick();
        // The close button finishes the activity.
        assertTrue(share.isFinishing());
    }
}

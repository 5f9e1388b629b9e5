/*
 * Preference screen for level, sound and board rotation. onCreate records the current level and
 * rotation setting, then shows the level name as an enlarged, colour-coded summary. onDestroy
 * copies the two toggles into LastOneLib as 1 or 0. It also updates orientation and raises
 * orientationChanged when the rotation toggle changed, and sets resetRequested when the level
 * changed. Both checks depend on the values captured in onCreate.
 */
package com.rensario.android.candylib;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class Setting extends PreferenceActivity {
    /**
     * Indexed by level 1 to 5; slot 0 holds a blank so that results of levelFromPreference can
     * index it directly. It is filled only once onCreate has run.
     */
    static String[] levelNames;
    /**
     * Level in effect when the screen opened, compared in onDestroy to detect a change.
     */
    private int gameLevel;
    private Preference.OnPreferenceChangeListener gameChangeListener = new SettingChangeListener(this);
    /**
     * Rotation setting captured in onCreate, so onDestroy can tell whether the toggle changed it.
     */
    private static int initialBoardRotation;
    
	/**
	 * Maps the stored values "game01" to "game05" onto levels 1 to 5; any other string gives 1,
	 * and a null argument throws NullPointerException.
	 */
	public static int levelFromPreference(String p) {
        int g = 1;
        if (p.equals("game01")) {
            g = 1;
        }else if (p.equals("game02")) {
            g = 2;
        }else if (p.equals("game03")) {
            g = 3;
        }else if (p.equals("game04")) {
            g = 4;
        }else if (p.equals("game05")) {
            g = 5;
        }
        return g;
    }

    public static String getStringPreference(Context context, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        levelNames = new String[] {" ", (String)this.getText(R.string.level1), (String)this.getText(R.string.level2), (String)this.getText(R.string.level3), (String)this.getText(R.string.level4), (String)this.getText(R.string.level5)};
		// 音量デフォルトの変更
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // An unset preference falls back to "game01", which is level 1.
        this.gameLevel = levelFromPreference(getStringPreference(this, "game_preference", "game01"));
        initialBoardRotation = LastOneLib.boardRotation;
		addPreferencesFromResource(R.xml.preferences);
        // The summary shows the current level name at twice the normal size, coloured gray, white,
        // yellow, green or red for levels 1 to 5.
        SpannableString ss = new SpannableString(levelNames[this.gameLevel]);
        ss.setSpan(new RelativeSizeSpan(2f), 0, ss.length(), 0);
        if (this.gameLevel == 1) {
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(), 0);
        }
        if (this.gameLevel == 2) {
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), 0);
        }
        if (this.gameLevel == 3) {
            ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, ss.length(), 0);
        }
        if (this.gameLevel == 4) {
            ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.length(), 0);
        }
        if (this.gameLevel == 5) {
            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
        }
		getPreferenceManager().findPreference("game_preference").setSummary(ss);
        findPreference("game_preference").setOnPreferenceChangeListener(this.gameChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Both toggles count as on when unset and are stored in LastOneLib as 1 or 0.
        if (getBooleanPreference(this, "toggle_preference", true)) {
            LastOneLib.soundOn = 1;
        }else {
            LastOneLib.soundOn = 0;
        }
        if (getBooleanPreference(this, "toggle_preference2", true)) {
            LastOneLib.boardRotation = 1;
        }else {
            LastOneLib.boardRotation = 0;
        }
        // Orientation is changed only when the rotation toggle differs from its value at onCreate.
        // Turning rotation off forces orientation 0 and raises orientationChanged only if it was
        // not already 0. Turning it on switches to rotatedOrientation and raises the flag only if
        // that value differs.
        if (initialBoardRotation != LastOneLib.boardRotation) {
            if (LastOneLib.boardRotation == 0) {
                if (LastOneLib.orientation != 0) {
                    LastOneLib.orientationChanged = 1;
                }
                LastOneLib.orientation = 0;
            }else {
                if (LastOneLib.orientation != LastOneLib.rotatedOrientation) {
                    LastOneLib.orientation = LastOneLib.rotatedOrientation;
                    LastOneLib.orientationChanged = 1;
                }
            }
        }
        // Choosing a different level from the one at onCreate sets resetRequested; choosing the
        // same level leaves that flag untouched.
        LastOneLib.nextRateIndex = levelFromPreference(getStringPreference(this, "game_preference", "game01"));
        if (this.gameLevel != LastOneLib.nextRateIndex) {
            LastOneLib.resetRequested = 1;
        }
	}
}

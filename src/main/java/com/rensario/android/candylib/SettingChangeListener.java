/*
 * Preference listener that converts the chosen level value to an index and stores it in the static
 * LastOneLib.levelIndex. It shows that level's name at double size as the summary of
 * game_preference. Returning true lets the preference keep the new value. newValue must be a
 * String, and the index must fall within levelNames.
 */
package com.rensario.android.candylib;

import android.graphics.Color;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

final class SettingChangeListener implements Preference.OnPreferenceChangeListener {
	
	private Setting setting;
	
	SettingChangeListener(Setting setting){
		this.setting = setting;
	}
	
    public boolean onPreferenceChange(Preference preference, Object newValue) {
   	 LastOneLib.levelIndex = Setting.levelFromPreference((String)newValue);
        SpannableString name = new SpannableString(Setting.levelNames[LastOneLib.levelIndex]);
        name.setSpan(new RelativeSizeSpan(2f), 0, name.length(), 0);
        // Levels 1 to 5 get gray, white, yellow, green and red; any other index, such as 0, keeps
        // the default text color.
        if (LastOneLib.levelIndex == 1) name.setSpan(new ForegroundColorSpan(Color.GRAY), 0, name.length(), 0);
        if (LastOneLib.levelIndex == 2) name.setSpan(new ForegroundColorSpan(Color.WHITE), 0, name.length(), 0);
        if (LastOneLib.levelIndex == 3) name.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, name.length(), 0);
        if (LastOneLib.levelIndex == 4) name.setSpan(new ForegroundColorSpan(Color.GREEN), 0, name.length(), 0);
        if (LastOneLib.levelIndex == 5) name.setSpan(new ForegroundColorSpan(Color.RED), 0, name.length(), 0);
        setting.getPreferenceManager().findPreference("game_preference").setSummary(name);          
        return true;
    }

}

/*
 * Runs the launcher screen and holds the game's state in static fields that the table view and the
 * dialog listeners read and change. onCreate loads the saved game and settings, falls back to the
 * reset values on a first start, loads the sounds, stacks the card table, a hint and a hidden
 * button in a FrameLayout, and shows a loading dialog. Saving always goes through updateState,
 * which recomputes each value's check before writing everything to the default preferences;
 * resetState and markFinished set a flag first and then save. The back key and the options menu
 * open dialogs whose listeners call back into startGame, quitGame or the save methods. Fields
 * onCreate does not reload, such as stopped and finishPending, keep whatever an earlier instance
 * left.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * The launcher activity: holds the game's shared state, hosts the card table and its dialogs, and
 * saves the game to the default preferences.
 */
public class LastOneLib extends Activity implements GameHost {
	/**
	 * finishPending is set while the exit dialog is open; stopped is set only through
	 * markFinished.
	 */
	static boolean finishPending, paused, stopped;
	static ProgressDialog loadingDialog;
	static int orientation, baseOrientation = 0, orientationChanged, pageRequest = 2, eventFlag;
	static int tapX, tapY, tapAction = -999;
	static int resetRequested, rateIndex, nextRateIndex, soundOn, levelIndex, countryFlag;
	static int boardRotation, rotatedOrientation;
	/**
	 * money, reserve, roundCount and extraValue each have a partner that should equal checksum of
	 * the value; updateState is where the partners are refreshed.
	 */
	static int money, moneyCheck, reserve, reserveCheck, roundCount, roundCountCheck;
	static int extraValue, extraValueCheck, pool;
	/**
	 * One chip balance per other player, saved under playerChips0 to playerChips5.
	 */
	static int[] playerChips = new int[6];
	static int[] playerChipsChecks = new int[6];
	static View hiddenOnTouchView, shownOnTouchView;
	static String playerName = "", scoreString, messageScore, encodedScore, encodedChecksum;
	static String userId, appVersion, deviceId;
	static SoundPool soundPool;
	/**
	 * Sound pool ids in load order: index n holds sound n from onCreate's list, and playSound
	 * takes that index.
	 */
	private static int[] soundIds = new int[9];
	int codeOne, codeTwo, codeThree, codeFour;
	/**
	 * Made while the activity is constructed on the main thread, so anything posted to it runs on
	 * the main thread once the current callback returns.
	 */
	private Handler handler = new Handler();

	static String decodeString(byte[] encoded) {
		return Score.decodeBytes(encoded);
	}

	// the check stored beside each value; startRound resets a value whose check does not match
	static int checksum(int value) {
		// Int arithmetic wraps, so any value has a check; for value 1 the first step gives 31 + 17
		// = 48, which is then XORed with the fixed mask.
		return (value * 31 + 17) ^ 0x5A3C96E1;
	}

	static void playSound(int se) {
		// Full volume on both channels, priority 0, no loop, normal rate; se outside 0..8 throws
		// ArrayIndexOutOfBoundsException, and onCreate must have made soundPool first.
		soundPool.play(soundIds[se], 1.0f, 1.0f, 0, 0, 1.0f);
	}

	static void updateState(LastOneLib lib) {
		// play changes these values without their checks: each is saved with its own, as
		// CardTableView.surfaceDestroyed refreshes them
		moneyCheck = checksum(money);
		reserveCheck = checksum(reserve);
		roundCountCheck = checksum(roundCount);
		extraValueCheck = checksum(extraValue);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background; resetRequested, stopped and the settings are not written here.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(lib).edit();
		e.putInt("money", money);
		e.putInt("moneyCheck", moneyCheck);
		e.putInt("reserve", reserve);
		e.putInt("reserveCheck", reserveCheck);
		e.putInt("roundCount", roundCount);
		e.putInt("roundCountCheck", roundCountCheck);
		e.putInt("extraValue", extraValue);
		e.putInt("extraValueCheck", extraValueCheck);
		e.putInt("pool", pool);
		for (int i = 0; i < 6; i++) {
			// The same keys onCreate reads back.
			e.putInt("playerChips" + i, playerChips[i]);
		}
		e.putInt("rateIndex", rateIndex);
		e.putString("playerName", playerName);
		e.apply();
	}

	static void resetState(LastOneLib lib) {
		// This flag stays in memory only; updateState does not save it.
		resetRequested = 1;
		updateState(lib);
	}

	static void markFinished(LastOneLib lib, boolean finished) {
		stopped = finished;
		updateState(lib);
	}

	// sends the table back to its start screen
	void refreshView() {
		// Posted rather than run, so the reset happens after the calling dialog click has
		// returned.
		handler.post(new LibResetRunnable(this));
	}

	void startGame() {
		refreshView();
	}

	void quitGame() {
		// Saves before finish(), so the values at quit time are on disk when the activity ends.
		markFinished(this, true);
		finish();
	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hardware volume keys then adjust the music stream the sound pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// the saved game
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing keys read as 0; each stored check is read as it is, not recomputed.
		money = prefs.getInt("money", 0);
		moneyCheck = prefs.getInt("moneyCheck", 0);
		reserve = prefs.getInt("reserve", 0);
		reserveCheck = prefs.getInt("reserveCheck", 0);
		roundCount = prefs.getInt("roundCount", 0);
		roundCountCheck = prefs.getInt("roundCountCheck", 0);
		extraValue = prefs.getInt("extraValue", 0);
		extraValueCheck = prefs.getInt("extraValueCheck", 0);
		pool = prefs.getInt("pool", 0);
		for (int i = 0; i < 6; i++) {
			playerChips[i] = prefs.getInt("playerChips" + i, 0);
		}
		playerName = prefs.getString("playerName", "");
		// The check tests for the key, not its value, so a saved money of 0 still counts as a
		// saved game; the values read above are overwritten when the key is absent.
		if (!prefs.contains("money")) {
			// nothing saved yet: start from the reset values
			new ResetDataClickListener(this, this).onClick(null, 0);
		}

		// settings
		soundOn = Setting.getBooleanPreference(this, "toggle_preference", true) ? 1 : 0;
		boardRotation = Setting.getBooleanPreference(this, "toggle_preference2", true) ? 1 : 0;
		// Both start from the game setting, not from the rateIndex that updateState saves.
		rateIndex = nextRateIndex = Setting.levelFromPreference(Setting.getStringPreference(this, "game_preference", "game01"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 1 when the screen is taller than wide: 400x600 gives 1, 600x400 gives 0; orientation
		// follows it only while rotation is on.
		rotatedOrientation = (dm.heightPixels > dm.widthPixels) ? 1 : 0;
		orientation = (boardRotation == 1) ? rotatedOrientation : 0;

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// If the lookup fails, appVersion keeps its previous value, null on a first start.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {}
		userId = prefs.getString("userId", null);
		// A random id is made once and stored, so later launches reuse it.
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			prefs.edit().putString("userId", userId).apply();
		}

		// Up to nine sounds at a time on the music stream; quality 0 is the default.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		int[] sounds = {R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4,
			R.raw.sound5, R.raw.sound6, R.raw.sound7, R.raw.sound8};
		// SoundPool loads asynchronously, so a sound may not play until its load completes.
		for (int i = 0; i < 9; i++) {
			soundIds[i] = soundPool.load(this, sounds[i], 1);
		}

		// the table, a hint shown until the first touch and the maker's page button shown from it
		FrameLayout frame = new FrameLayout(this);
		// Added first, so the hint and the button draw over the table.
		frame.addView(new CardTableView(this));
		TextView hint = new TextView(this);
		hint.setText(getText(R.string.tap_hint));
		hint.setTextColor(Color.WHITE);
		// Kept in static fields so the table can hide the hint and show the button on the first
		// touch.
		hiddenOnTouchView = hint;
		frame.addView(hint, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Button maker = new Button(this);
		maker.setText(getText(R.string.maker_page));
		maker.setOnClickListener(new OpenUriClickListener(this));
		maker.setVisibility(View.INVISIBLE);
		shownOnTouchView = maker;
		frame.addView(maker, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		setContentView(frame);

		// CardTableView fills the progress while it loads and closes the dialog
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(getText(R.string.app_name));
		loadingDialog.setMessage(getText(R.string.loading));
		loadingDialog.setIcon(R.drawable.icon);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the back key cannot dismiss it before loading ends.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		new CodeFetchThread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// surfaceDestroyed pauses the game; the table carries on when its surface comes back
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posted so it runs after onPause and after work already queued on the main thread.
		handler.post(new LibTaskRunnable(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never finishes the activity directly; leaving goes through the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		// Set before the dialog shows; choosing no clears it again.
		finishPending = true;
		// Not cancelable, so the dialog closes only through yes, rate or no.
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon).setMessage(R.string.exit_question)
			.setPositiveButton(R.string.yes, new ExitDialogClickListener(this, this))
			.setNeutralButton(R.string.rate_app, new RateAppDialogListener(this))
			.setNegativeButton(R.string.no, new CancelResultClickListener(this, this))
			.setCancelable(false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the menu's items are told apart by their order
		switch (item.getOrder()) {
		case 1:
			startActivity(new Intent(this, Setting.class));
			break;
		case 2:
			startActivity(new Intent(this, Help.class));
			break;
		case 3:
			// Filled just before the score screen starts, so it holds the money at that moment,
			// "2000" after a fresh reset; request code 0.
			scoreString = String.valueOf(money);
			startActivityForResult(new Intent(this, Score.class), 0);
			break;
		case 4:
			messageScore = String.valueOf(money);
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case 5:
			// Start sends the table back to its start screen; Quit saves with stopped set and
			// finishes.
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon).setMessage(R.string.new_game_question)
				.setPositiveButton(R.string.start, new StartGameClickListener(this))
				.setNegativeButton(R.string.quit, new QuitGameClickListener(this)).show();
			break;
		case 6:
			// Only yes resets; no uses the same cancel listener as the exit dialog.
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon).setMessage(R.string.reset_question)
				.setPositiveButton(R.string.yes, new ResetDataClickListener(this, this))
				.setNegativeButton(R.string.no, new CancelResultClickListener(this, this)).show();
			break;
		case 7:
			showExitDialog();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			// the score screen was left with the back key
			return;
		}
		// requestCode is not checked: any result carrying data shows its REQUEST_SCORE_TEXT.
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon)
			.setMessage(data.getCharSequenceExtra("REQUEST_SCORE_TEXT"));
		// The result code only picks the listener behind the single OK button.
		if (resultCode == RESULT_OK) {
			b.setPositiveButton(R.string.ok, new ConfirmResultClickListener(this, this));
		} else {
			b.setPositiveButton(R.string.ok, new CancelResultClickListener(this, this));
		}
		b.show();
	}
}

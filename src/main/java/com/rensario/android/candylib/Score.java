/*
 * Lets the player set an eight-character name and submit the current score. onCreate lays out a
 * row of eight '+' buttons, a row of eight one-character fields and a row of eight '-' buttons,
 * seeded from LastOneLib.playerName. onClick steps a field's character through a fixed
 * 68-character alphabet. On the submit button it stores the name, puts the encoded score and
 * checksum into LastOneLib, shows a spinner and starts ScoreSubmitThread. run() then closes the
 * spinner and finishes with a result carrying scoreText. charIndices holds each field's alphabet
 * position and is re-read from the field before every step, so typed edits are picked up.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

/**
 * Acts as the click listener for every generated button, telling them apart by their numeric
 * String tag, and as the Runnable that ends the activity.
 */
public class Score extends Activity implements View.OnClickListener, Runnable {
	private ProgressDialog progressDialog;
	String scoreText;
	private int buttonWidth;
    /**
     * run() treats 0 as success; the field starts at 1, and the submit branch sets it to 2 before
     * the thread starts.
     */
    int resultCode = 1;
	/**
	 * One field per name character; slot i holds the field with view id i + 9 and tag i + 8.
	 */
	private EditText[] inputs = new EditText[8];
	/**
	 * The same filter array is shared by all eight fields; LengthFilter(1) caps each field at one
	 * character.
	 */
	private InputFilter[] inputFilters = new InputFilter[] {
		new AllowedCharsFilter(),
		new InputFilter.LengthFilter(1),
	};
    /**
     * Number of alphabet entries that lookups scan; onCreate sets it to 68, the full length of the
     * alphabet string, before any lookup runs.
     */
    private int charCount = 58;
    /**
     * Alphabet position of each name character; index 3 ('_') is the default for a blank or
     * unrecognised character.
     */
    private int[] charIndices = new int[8];

	/**
	 * Builds a green button buttonWidth wide, placed below view `above`; its tag is the number
	 * onClick parses to choose an action.
	 */
	private Button makeButton(String text, String tag, int id, int above) {
		Button b = new Button(this);
		b.setId(id);
		b.setTextSize(20);
		b.setText(text);
		b.setTag(tag);
		b.setTextColor(Color.rgb(0, 255, 0));
		b.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, above);
		b.setLayoutParams(lp);
		return b;
	}

	/**
	 * Same as makeButton, but it is also placed right of view `after`, which chains the buttons
	 * into one row.
	 */
	private Button makeButtonAfter(String text, String tag, int id, int above, int after) {
		Button b = new Button(this);
		b.setId(id);
		b.setTextSize(20);
		b.setText(text);
		b.setTag(tag);
		b.setTextColor(Color.rgb(0, 255, 0));
		b.setOnClickListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, above);
		lp.addRule(RelativeLayout.RIGHT_OF, after);
		b.setLayoutParams(lp);
		return b;
	}

	/**
	 * Inflates the bar layout as a full-width divider below view `above`; the cast requires that
	 * layout's root to be an ImageView.
	 */
	private ImageView makeImageView(int id, int above) {
		ImageView iv = (ImageView)View.inflate(this, R.layout.bar, null);
		iv.setId(id);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, above);
		iv.setLayoutParams(lp);
		iv.setPadding(10, 10, 10, 10);
		return iv;
	}

	/**
	 * Turns the eight fields into the player name. Each field's single character is looked up in
	 * the alphabet, and index 3 ('_') is used when the field is empty or its character is not
	 * found, so the result always has exactly eight characters. Example: fields "a" and "b"
	 * followed by six blanks give "ab______".
	 */
	private void collectAnswer() {
		for (int i = 0; i < 8; i++) {
            String c = this.inputs[i].getText().toString();
            this.charIndices[i] = 3;
            if (c.length() == 1) {
                for (int j = 0; j < this.charCount; j++) {
                    if (c.equals("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(j, j+1))) {
                        this.charIndices[i] = j;
                        break;
                    }
                }
            }
		}
		String str = "";
        for (int i = 0; i < 8; i++) {
            str = str + "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[i], this.charIndices[i]+1);
        }
        LastOneLib.playerName = str;
		if (LastOneLib.playerName.length() == 0) { LastOneLib.playerName = "???"; }
	}

	private static byte[] encodeBytes(String strTarget) {
		byte[] original = null;
		byte[] encoded = null;
		byte[] keys = new byte[] {};
		try {
			original = strTarget.getBytes(new String(keys));
		}catch (UnsupportedEncodingException ex) {
			original = strTarget.getBytes();
		}
		encoded = new byte[original.length];
		int k = 0;
		for (int i=0;i<original.length;i++) {
			encoded[i] = (byte)(original[i] ^ keys[k]);
			k++;
			if ((byte)k > 50) {
				k = 0;
			}
		}
		return encoded;
	}

	/**
	 * Adds the string's bytes, as signed values, to a starting total of 56, and drops back to 0
	 * whenever the total passes 99999999. Example: bytes 49 and 48 (ASCII "10") give 56 + 49 + 48
	 * = 153.
	 */
	private static int checksum(String strTarget) {
		byte[] original = null;
		byte[] keys = new byte[] {};
		try {
			original = strTarget.getBytes(new String(keys));
		}catch (UnsupportedEncodingException ex) {
			original = strTarget.getBytes();
		}
		int sum = 56;
		for (int i=0;i<original.length;i++) {
			sum = sum + original[i];
			if (sum > 99999999) { sum = 0; }
		}
		return sum;
	}

	/**
	 * Creates the field for slot id - 9, so ids 10 to 16 fill slots 1 to 7, stores it in inputs
	 * and returns it. It is always placed below view 1, the first '+' button, and right of view
	 * `after`.
	 */
	private EditText makeInputField(String text, String tag, int id, int above, int after) {
		this.inputs[id - 9] = new EditText(this);
		this.inputs[id - 9].setFilters(this.inputFilters);
		this.inputs[id - 9].setId(id);
		this.inputs[id - 9].setTextSize(20);
		this.inputs[id - 9].setText(text, TextView.BufferType.NORMAL);
		this.inputs[id - 9].setTag(tag);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.RIGHT_OF, after);
		this.inputs[id - 9].setLayoutParams(lp);
		return this.inputs[id - 9];
	}

	/**
	 * XORs each byte with a running key that starts at 12, rises by one per byte and returns to 12
	 * once it passes 120. So bytes 0, 1 and 2 use 12, 13 and 14, and the 110th byte starts the
	 * cycle again.
	 */
	static String decodeBytes(byte[] encoded) {
		byte[] decoded = new byte[encoded.length];
		int k = 12;
		for (int i=0;i<encoded.length;i++) {
			decoded[i] = (byte)(encoded[i] ^ k);
			k++;
			if ((byte)k > 120) { k = 12; }
		}
		String result = null;
		try {
			result = new String(decoded, new String(new byte[] {}));
		}catch (UnsupportedEncodingException ex) {
			result = new String(decoded);
		}
		return result;
	}

	public void onClick(View v) {
		// Tags on views with this listener: 0 to 7 for the '+' buttons, 16 to 23 for the '-'
		// buttons and 100 for submit; the fields' tags 8 to 15 never reach this method.
		int i = Integer.parseInt((String)v.getTag());
		if (i == 100) {
			// The name is collected first, so LastOneLib.playerName is current before the
			// submission thread starts.
			collectAnswer();
            this.resultCode = 2;
			this.scoreText = "";
			byte[] encoded1 = encodeBytes(LastOneLib.scoreString);
			try {
				LastOneLib.encodedScore = new String(encoded1, decodeBytes(new byte[] {}));
			}catch (UnsupportedEncodingException ex) {}
			byte[] encoded2 = encodeBytes(String.valueOf(checksum(LastOneLib.scoreString)));
			try {
				LastOneLib.encodedChecksum = new String(encoded2, decodeBytes(new byte[] {}));
			}catch (UnsupportedEncodingException ex) {}
			// The spinner cannot be cancelled, so the screen stays blocked until run() dismisses
			// it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getText(R.string.app_name));
			progressDialog.setMessage(getText(R.string.sending));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setCancelable(false);
			progressDialog.show();
			Thread t = new ScoreSubmitThread(this);
			t.start();
		}  // end if (i == 100)
        else if (i < 8) {
            // Re-reads the field so a typed character is the starting point; a blank or unknown
            // character counts as index 3.
            String c = this.inputs[i].getText().toString();
            this.charIndices[i] = 3;
            if (c.length() == 1) {
                for (int j = 0; j < this.charCount; j++) {
                    if (c.equals("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(j, j+1))) {
                        this.charIndices[i] = j;
                        break;
                    }
                }
            }
            // Steps forward and wraps: '9' (index 14) becomes '?', and 'Z' (index 67) wraps to '-'
            // (index 0).
            this.charIndices[i] ++;
            if (this.charIndices[i] >= this.charCount) {
                this.charIndices[i] = 0;
            }
            c = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[i], this.charIndices[i]+1);
            this.inputs[i].setText(c);
        }
        else if (i >= 16) {
            String c = this.inputs[i - 16].getText().toString();
            this.charIndices[i - 16] = 3;
            if (c.length() == 1) {
                for (int j = 0; j < this.charCount; j++) {
                    if (c.equals("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(j, j+1))) {
                        this.charIndices[i - 16] = j;
                        break;
                    }
                }
            }
            // Steps back and wraps: '-' (index 0) becomes 'Z' (index 67), and 'a' (16) becomes '?'
            // (15).
            this.charIndices[i - 16] --;
            if (this.charIndices[i - 16] < 0) {
                this.charIndices[i - 16] = this.charCount - 1;
            }
            c = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[i - 16], this.charIndices[i - 16]+1);
            this.inputs[i - 16].setText(c);
        }
	}

	// ScoreSubmitThread posts this to the UI thread when the submission has ended
	public void run() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent();
        // The result is RESULT_OK only when resultCode is 0, and this class itself assigns only 1
        // and 2. Both branches return scoreText under REQUEST_SCORE_TEXT, so the caller receives
        // text on failure too.
        if (this.resultCode == 0) {
            intent.putExtra("REQUEST_SCORE_TEXT", (CharSequence)this.scoreText);
            setResult(RESULT_OK, intent);
        }else {
            intent.putExtra("REQUEST_SCORE_TEXT", (CharSequence)this.scoreText);
            setResult(RESULT_CANCELED, intent);
        }
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Keeps the soft keyboard hidden when the screen opens, since characters are set through
		// the '+' and '-' buttons.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		// Display.getSize exists from API level 13, so older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT > 12) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}else {
			width = display.getWidth();
		}
		// Makes eight equal columns across the screen; for example, 720 px gives 90 px per button
		// and field.
		this.buttonWidth = width / 8;
		// Only the first eight characters of the stored name are used; positions past its length
		// keep the default index 3.
		int aLen = LastOneLib.playerName.length();
		if (aLen > 8) {
			aLen = 8;
		}
        for (int i = 0; i < 8; i++) {
            this.charIndices[i] = 3;
        }
        this.charCount = 68;
		if (aLen > 0) {
			for (int i = 0; i < aLen; i++) {
                // A character missing from the alphabet leaves that position at the default index
                // 3.
                for (int j = 0; j < this.charCount; j++) {
                    if (LastOneLib.playerName.substring(i, i+1).equals("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(j, j+1))) {
                        this.charIndices[i] = j;
                        break;
                    }
                }
			}
		}
		// The RelativeLayout is wrapped in a ScrollView so the whole form can still be reached
		// when it is taller than the screen.
		ScrollView scroll = new ScrollView(this);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		scroll.addView(layout);
		setContentView(scroll);
		// Title
		TextView title = new TextView(this);
		title.setText(getText(R.string.score_title));
		title.setTextSize(24);
		title.setTextColor(Color.rgb(255, 0, 0));
		// Views are linked through BELOW and RIGHT_OF rules by numeric ids: title 100, bars 101,
		// 103 and 105, messages 102 and 104, '+' buttons 1 to 8, fields 9 to 16, '-' buttons 17 to
		// 24 and submit 106.
		title.setId(100);
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titlelp);
		layout.addView(title);
		// Bar
		layout.addView(makeImageView(101, 100));
		TextView message1 = new TextView(this);
		TextView message2 = new TextView(this);
		// Message1-1
		message1.setText(getText(R.string.name_prompt));
		message1.setTextSize(24);
		message1.setTextColor(Color.rgb(255, 255, 255));
		message1.setId(102);
		RelativeLayout.LayoutParams m11lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m11lp.addRule(RelativeLayout.BELOW, 101);
		message1.setLayoutParams(m11lp);
		layout.addView(message1);
		// Buttons 1-8
		layout.addView(makeButton("+", "0", 1, 102));
		layout.addView(makeButtonAfter("+", "1", 2, 102, 1));
		layout.addView(makeButtonAfter("+", "2", 3, 102, 2));
		layout.addView(makeButtonAfter("+", "3", 4, 102, 3));
		layout.addView(makeButtonAfter("+", "4", 5, 102, 4));
		layout.addView(makeButtonAfter("+", "5", 6, 102, 5));
		layout.addView(makeButtonAfter("+", "6", 7, 102, 6));
		layout.addView(makeButtonAfter("+", "7", 8, 102, 7));
		// Input1-8
		String cA;
		// The first field is built inline because it has no RIGHT_OF rule; like the others, it
		// sits below the first '+' button.
		cA = "-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[0], this.charIndices[0]+1);
		this.inputs[0] = new EditText(this);
		this.inputs[0].setFilters(this.inputFilters);
		this.inputs[0].setId(9);
		this.inputs[0].setTextSize(20);
		this.inputs[0].setText(cA, TextView.BufferType.NORMAL);
		this.inputs[0].setTag("8");
        RelativeLayout.LayoutParams firstInputLp = new RelativeLayout.LayoutParams(this.buttonWidth, LayoutParams.WRAP_CONTENT);
		firstInputLp.addRule(RelativeLayout.BELOW, 1);
		this.inputs[0].setLayoutParams(firstInputLp);
		layout.addView(this.inputs[0]);
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[1], this.charIndices[1]+1), "9", 10, 1, 9));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[2], this.charIndices[2]+1), "10", 11, 1, 10));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[3], this.charIndices[3]+1), "11", 12, 1, 11));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[4], this.charIndices[4]+1), "12", 13, 1, 12));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[5], this.charIndices[5]+1), "13", 14, 1, 13));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[6], this.charIndices[6]+1), "14", 15, 1, 14));
		layout.addView(makeInputField("-*+_!0123456789?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(this.charIndices[7], this.charIndices[7]+1), "15", 16, 1, 15));
		// Buttons 9-16
		layout.addView(makeButton("-", "16", 17, 9));
		layout.addView(makeButtonAfter("-", "17", 18, 9, 17));
		layout.addView(makeButtonAfter("-", "18", 19, 9, 18));
		layout.addView(makeButtonAfter("-", "19", 20, 9, 19));
		layout.addView(makeButtonAfter("-", "20", 21, 9, 20));
		layout.addView(makeButtonAfter("-", "21", 22, 9, 21));
		layout.addView(makeButtonAfter("-", "22", 23, 9, 22));
		layout.addView(makeButtonAfter("-", "23", 24, 9, 23));
		// Bar
		layout.addView(makeImageView(103, 17));
		// Message2
		message2.setText(getText(R.string.score_label) + " " + LastOneLib.scoreString);
		message2.setTextSize(24);
		message2.setTextColor(Color.rgb(255, 255, 255));
		message2.setId(104);
		RelativeLayout.LayoutParams m2lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m2lp.addRule(RelativeLayout.BELOW, 103);
		message2.setLayoutParams(m2lp);
		layout.addView(message2);
		// Bar
		layout.addView(makeImageView(105, 104));
		// Final
		String ssStr = (String)getText(R.string.submit);
		Button ssB = new Button(this);
		ssB.setId(106);
		ssB.setTextSize(36);
		ssB.setText(ssStr);
		// Tag 100 sends clicks to the submit branch of onClick; it is separate from the title's
		// view id, which is also 100.
		ssB.setTag("100");
		ssB.setOnClickListener(this);
		RelativeLayout.LayoutParams sslp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sslp.addRule(RelativeLayout.BELOW, 105);
		ssB.setLayoutParams(sslp);
		layout.addView(ssB);
	}

	/**
	 * Saves the edited name into LastOneLib.playerName even when the screen is left without
	 * submitting, so onCreate starts from it next time.
	 */
	protected void onDestroy() {
		super.onDestroy();
		collectAnswer();
	}

}

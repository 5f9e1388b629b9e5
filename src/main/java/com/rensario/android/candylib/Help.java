/*
 * Shows the help screen by rendering the help_text string resource as HTML into the help layout's
 * TextView, with HtmlImageGetter supplying the images the HTML references.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class Help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 音量デフォルトの変更
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.help);
		TextView msg = (TextView)findViewById(R.id.help_text);
		msg.setText(Html.fromHtml((String)getText(R.string.help_text), new HtmlImageGetter(this), null));
	}
}

package com.rensario.android.candylib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.internal.ic;

public class Help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 音量デフォルトの変更
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(ic.M);
		TextView msg = (TextView)findViewById(ic.z);
		msg.setText(Html.fromHtml((String)getText(ic.ax), new HtmlImageGetter(this), null));
	}
}

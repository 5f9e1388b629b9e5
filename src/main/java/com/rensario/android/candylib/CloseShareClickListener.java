/*
 * Click listener that finishes the MessageActivity it was built with, so the previous screen shows
 * again.
 */
package com.rensario.android.candylib;

import android.view.View;

final class CloseShareClickListener implements View.OnClickListener {

	private MessageActivity activity;

	CloseShareClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// closes the share screen
		activity.finish();
	}

}

/*
 * Dialog button listener that tries to open a view intent for the package named in its
 * MessageActivity.
 */
package com.rensario.android.candylib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PositiveButtonListener implements DialogInterface.OnClickListener {

	private MessageActivity activity;

	PositiveButtonListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// opens an address built from the missing app's package name
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LastOneLib.decodeString(new byte[] {}) + activity.targetPackage));
		// If no installed app can handle the view, the exception is caught and nothing opens.
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException ex) {}
	}

}

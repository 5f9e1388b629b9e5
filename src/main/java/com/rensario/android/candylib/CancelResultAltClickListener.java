/*
 * Dialog button handler that marks the activity given at construction as cancelled and resets the
 * static LastOneLib.finishPending flag, which every instance shares; the activity itself is not
 * finished.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelResultAltClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	
	CancelResultAltClickListener(LastOneLib lib, Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// sets the result and clears the pending finish flag
		activity.setResult(Activity.RESULT_CANCELED);
        LastOneLib.finishPending = false;
	}

}

/*
 * Dialog button handler that reports success: it clears the static LastOneLib.finishPending flag
 * shared by every instance and sets RESULT_OK on the stored activity without finishing it.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmResultClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	
	ConfirmResultClickListener(LastOneLib lib, Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// clears the pending finish flag and sets the result
		LastOneLib.finishPending = false;
		activity.setResult(Activity.RESULT_OK);
		
	}

}

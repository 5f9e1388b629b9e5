/*
 * Dialog button handler that closes the dialog, marks the library finished through markFinished
 * and then finishes the activity. Any exception in these steps is swallowed.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class DismissFinishAltClickListener implements DialogInterface.OnClickListener {

	private LastOneLib lib;
	
	DismissFinishAltClickListener(LastOneLib lib){
		this.lib = lib;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		try {
			// close dialog
			dialog.dismiss();
	    	
			LastOneLib.markFinished(lib, true);
 
			// now quit
			lib.finish();
		} catch (Exception ex) {}
	    
	}
}

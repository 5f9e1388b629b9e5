package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmExitClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private LastOneLib lib;
	
	ConfirmExitClickListener(LastOneLib lib, Activity activity){
		this.lib = lib;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// sets the result before ending the activity
		activity.setResult(Activity.RESULT_OK);
		
		//Quit application cleanly
		try {
			// close dialog
			dialog.dismiss();
	    	
			LastOneLib.markFinished(lib, true);
			
			// now quit
			lib.finish();
		} catch (Exception ex) {}
	    
	}

}

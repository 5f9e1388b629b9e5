package com.rensario.android.candylib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppClickListener implements DialogInterface.OnClickListener {

	private LastOneLib lib;
	
	RateAppClickListener(LastOneLib lib){
		this.lib = lib;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// opens an address built from the package name
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LastOneLib.decodeString(new byte[] {}) + lib.getPackageName()));
		
		try {
			lib.startActivity(i);
		} catch (ActivityNotFoundException ex) {}

		//Begin main activity exit sequence
		try {
			// close dialog
			dialog.dismiss();
	    	
			LastOneLib.markFinished(lib, true);
            
			// now quit
			lib.finish();
		} catch (Exception ex) {}
	    
	}

}

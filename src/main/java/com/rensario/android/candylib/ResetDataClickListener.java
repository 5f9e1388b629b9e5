package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetDataClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private LastOneLib lib;
	
	ResetDataClickListener(LastOneLib lib, Activity activitya){
		this.lib = lib;
		this.activity = activitya;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// sets the result and clears the pending finish flag
		activity.setResult(Activity.RESULT_OK);
		LastOneLib.finishPending = false;
		
		//delete data
    	LastOneLib.score = 0;
    	LastOneLib.scoreKey = LastOneLib.encodeValue(0);
    	LastOneLib.credits = 2000;
    	LastOneLib.creditsKey = LastOneLib.encodeValue(2000);
    	LastOneLib.wins = 0;
    	LastOneLib.winsKey = LastOneLib.encodeValue(0);
    	
    	// reset level targets
    	LastOneLib.levelTargets[0] = 50000;
    	LastOneLib.levelTargets[1] = 200000;
    	LastOneLib.levelTargets[2] = 1000000;
    	LastOneLib.levelTargets[3] = 2000000;
    	LastOneLib.levelTargets[4] = 3000000;
    	LastOneLib.levelTargets[5] = 5000000;
    	for (int z = 0; z < 6; z++) {
    		LastOneLib.levelTargetKeys[z] = LastOneLib.encodeValue(LastOneLib.levelTargets[z]);
    	}
        
    	lib.refreshView();
	}

}

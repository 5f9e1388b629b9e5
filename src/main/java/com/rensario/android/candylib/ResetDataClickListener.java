/*
 * Dialog button handler that resets saved progress. It reports RESULT_OK and clears finishPending.
 * It restores the extra value, money and round count to 0, 2000 and 0, and sets six fixed chip
 * balances. It then redraws through refreshView.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetDataClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private LastOneLib lib;
	
	ResetDataClickListener(LastOneLib lib, Activity activity){
		this.lib = lib;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// sets the result and clears the pending finish flag
		activity.setResult(Activity.RESULT_OK);
		LastOneLib.finishPending = false;
		
		//delete data
    	LastOneLib.extraValue = 0;
    	// Each stored value has a parallel check field computed by LastOneLib.checksum, so a value
    	// and its check must always change together.
    	LastOneLib.extraValueCheck = LastOneLib.checksum(0);
    	LastOneLib.money = 2000;
    	LastOneLib.moneyCheck = LastOneLib.checksum(2000);
    	LastOneLib.roundCount = 0;
    	LastOneLib.roundCountCheck = LastOneLib.checksum(0);
    	
    	// reset the six opponents' balances
    	LastOneLib.playerChips[0] = 50000;
    	LastOneLib.playerChips[1] = 200000;
    	LastOneLib.playerChips[2] = 1000000;
    	LastOneLib.playerChips[3] = 2000000;
    	LastOneLib.playerChips[4] = 3000000;
    	LastOneLib.playerChips[5] = 5000000;
    	// This loop runs after all six balances are set, because each check is computed from the
    	// balance already stored.
    	for (int z = 0; z < 6; z++) {
    		LastOneLib.playerChipsChecks[z] = LastOneLib.checksum(LastOneLib.playerChips[z]);
    	}
        
    	lib.refreshView();
	}

}

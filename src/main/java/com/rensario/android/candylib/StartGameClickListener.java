/*
 * Dialog button handler that calls startGame on the host's activity after casting it to
 * LastOneLib; any other activity type fails the cast.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class StartGameClickListener implements DialogInterface.OnClickListener {

	private GameHost host;
	
	StartGameClickListener(GameHost host){
		this.host = host;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		((LastOneLib) host.getHostActivity()).startGame();
	}

}

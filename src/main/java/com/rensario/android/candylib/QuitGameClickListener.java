/*
 * Dialog button handler that calls quitGame on the host's activity after casting it to LastOneLib;
 * any other activity type fails the cast.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class QuitGameClickListener implements DialogInterface.OnClickListener {

	private GameHost host;
	
	QuitGameClickListener(GameHost host){
		this.host = host;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		((LastOneLib) host.getHostActivity()).quitGame();
	}

}

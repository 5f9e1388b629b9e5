/*
 * Dialog button handler that casts the host's activity to LastOneLib and calls quitGame, so the
 * host activity must be a LastOneLib.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class QuitGameAltClickListener implements DialogInterface.OnClickListener {

	private GameHost host;
	
	QuitGameAltClickListener(GameHost host){
		this.host = host;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		((LastOneLib) host.getHostActivity()).quitGame();
	}

}

/*
 * Runnable that calls LastOneLib.resetState on the stored library instance when it runs.
 */
package com.rensario.android.candylib;

final class LibResetRunnable implements Runnable {

	private LastOneLib lib;
	
	LibResetRunnable(LastOneLib lib){
		this.lib = lib;
	}
	
	@Override
	public final void run() {
		LastOneLib.resetState(lib);
	}

}

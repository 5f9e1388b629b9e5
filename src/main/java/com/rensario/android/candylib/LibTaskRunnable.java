/*
 * Runnable that calls LastOneLib.updateState on the stored library instance when it runs.
 */
package com.rensario.android.candylib;

final class LibTaskRunnable implements Runnable {

	private LastOneLib lib;
	
	LibTaskRunnable(LastOneLib lib){
		this.lib = lib;
	}
	
	@Override
	public final void run() {
		LastOneLib.updateState(lib);
		
	}

}

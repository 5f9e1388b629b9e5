/*
 * Runnable that dismisses LastOneLib's shared static loading dialog, but only while it is showing.
 */
package com.rensario.android.candylib;

final class DismissDialogRunnable implements Runnable {

    DismissDialogRunnable(CardTableView cardTableView){
    }
	
	@Override
	public final void run() {
		
		if (LastOneLib.loadingDialog.isShowing()) {
			LastOneLib.loadingDialog.dismiss();
		}
	}

}

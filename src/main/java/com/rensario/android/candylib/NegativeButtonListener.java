/*
 * Dialog button listener whose only effect is dismissing the dialog that was clicked.
 */
package com.rensario.android.candylib;

import android.content.DialogInterface;

final class NegativeButtonListener implements DialogInterface.OnClickListener {

	NegativeButtonListener(MessageActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

}

/*
 * Click handler that opens a decoded address with ACTION_VIEW from the library activity. If no
 * installed app can handle that address, it opens a second decoded address instead.
 */
package com.rensario.android.candylib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenUriClickListener implements View.OnClickListener {
	
	private LastOneLib lib;

	OpenUriClickListener(LastOneLib lib){
		this.lib = lib;
	}
	
    public final void onClick(View v) {
		try {
			 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LastOneLib.decodeString(new byte[] {})));
			 lib.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			// fall back to a second address
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LastOneLib.decodeString(new byte[] {})));
			 // A failure at this point is not caught and propagates out of onClick.
			 lib.startActivity(i);
		}
    }

}

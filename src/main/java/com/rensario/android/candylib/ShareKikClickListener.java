/*
 * Click handler that records a fixed messaging app package as the MessageActivity's target and
 * confirms through the package manager that it is installed. It then sends the activity's message
 * to that package as plain text in a new task. If the package is missing, it shows the
 * not-installed dialog labelled share_kik.
 */
package com.rensario.android.candylib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class ShareKikClickListener implements View.OnClickListener {

	private MessageActivity activity;
	
	ShareKikClickListener(MessageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// share via kik intent
		activity.targetPackage = "kik.android";
		try {
			// The returned info is unused; this lookup exists only to raise NameNotFoundException
			// when the app is absent.
			activity.getPackageManager().getApplicationInfo(activity.targetPackage, PackageManager.GET_META_DATA);
		    Intent i = new Intent(Intent.ACTION_SEND);
		    i.setType("text/plain");
		    i.putExtra(Intent.EXTRA_TEXT, activity.message);
		    i.setPackage(activity.targetPackage);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    activity.startActivity(i);
		} catch (PackageManager.NameNotFoundException e2) {
			MessageActivity.showNotInstalledDialog(activity, activity.activity, (String)activity.getText(R.string.share_kik), (String)activity.getText(R.string.not_installed));
		}
	}

}

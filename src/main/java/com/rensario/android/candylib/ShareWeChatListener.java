/*
 * Handles the WeChat share button. If that package is installed, it sends the score message as
 * plain text straight to the app. If not, it shows a dialog that cannot be dismissed, offering to
 * install the app or cancel.
 */
package com.rensario.android.candylib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

final class ShareWeChatListener implements View.OnClickListener {
	private MessageActivity activity;
	ShareWeChatListener(MessageActivity activity) { this.activity=activity; }
	public final void onClick(View v) {
		// Recorded on the activity, so the value is still set when the dialog buttons, which are
		// given the same activity, run.
		activity.targetPackage="com.tencent.mm";
		try {
			// throws NameNotFoundException when the app is not installed
			activity.getPackageManager().getApplicationInfo(activity.targetPackage, PackageManager.GET_META_DATA);
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, activity.message);
			// setPackage restricts delivery to the target app instead of showing a chooser.
			intent.setPackage(activity.targetPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			AlertDialog.Builder builder=new AlertDialog.Builder(activity.activity);
			builder.setTitle(activity.getText(R.string.share_wechat));
			builder.setIcon(R.drawable.icon);
			builder.setMessage(activity.getText(R.string.not_installed));
			builder.setPositiveButton(activity.getText(R.string.install), new PositiveButtonListener(activity));
			builder.setNegativeButton(activity.getText(R.string.cancel), new NegativeButtonListener(activity));
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
	}
}

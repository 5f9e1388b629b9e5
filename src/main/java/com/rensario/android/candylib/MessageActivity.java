/*
 * Shows the share screen with one line of text: the app name, the score label and
 * LastOneLib.messageScore. Every button gets a listener constructed with this activity. The Viber,
 * WeChat and WhatsApp listeners read `message`, set `targetPackage` and, when the app is missing,
 * show an install prompt whose buttons also receive this activity. showNotInstalledDialog builds
 * the same kind of prompt as a static helper.
 */
package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

public class MessageActivity extends Activity {
    private TextView messageView;
    /**
     * Holds the same object as this, set in onCreate; the share listeners use it as the context
     * for their dialogs.
     */
    Activity activity;
    /**
     * Each app-specific share listener overwrites this with its target package before using it.
     */
    String targetPackage="com.rensario.android";
    /**
     * Built once in onCreate; the share listeners send it unchanged as EXTRA_TEXT.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.share);
        messageView=(TextView)findViewById(R.id.share_message);
        // Concatenates app name, " / ", the score label and the score with no space after the
        // label, and ends with a newline.
        message=getText(R.string.app_name) + " / " + getText(R.string.score_label) + LastOneLib.messageScore + "\n";
        messageView.setText(message);
        findViewById(R.id.share_line).setOnClickListener(new ShareLineClickListener(this));
        findViewById(R.id.share_whatsapp).setOnClickListener(new ShareWhatsAppListener(this));
        findViewById(R.id.share_viber).setOnClickListener(new ShareViberListener(this));
        findViewById(R.id.share_wechat).setOnClickListener(new ShareWeChatListener(this));
        findViewById(R.id.share_default).setOnClickListener(new ShareDefaultClickListener(this));
        findViewById(R.id.share_kik).setOnClickListener(new ShareKikClickListener(this));
        findViewById(R.id.share_nemo).setOnClickListener(new ShareNemoClickListener(this));
        findViewById(R.id.share_twitter).setOnClickListener(new ShareTwitterClickListener(this));
        findViewById(R.id.share_close).setOnClickListener(new CloseShareClickListener(this));
    }

    // asks whether to open the store page of an app that is not installed
    static void showNotInstalledDialog(MessageActivity activity, Activity context, String title, String message) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(message);
        builder.setPositiveButton(activity.getText(R.string.install), new PositiveButtonListener(activity));
        builder.setNegativeButton(activity.getText(R.string.cancel), new NegativeButtonListener(activity));
        // Not cancelable, so the dialog closes only through its install or cancel button; its
        // title and message come from the arguments and its window from `context`.
        builder.setCancelable(false);
        builder.show();
    }
}

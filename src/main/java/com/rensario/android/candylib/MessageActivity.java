package com.rensario.android.candylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.internal.ic;

public class MessageActivity extends Activity {
    private TextView messageView;
    Activity activity;
    String targetPackage="com.rensario.android";
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(ic.K);
        messageView=(TextView)findViewById(ic.J);
        message=(String) getText(ic.aq) + " / " + (String) getText(ic.aR) + LastOneLib.messageScore + "\n";
        messageView.setText(message);
        findViewById(ic.A).setOnClickListener(new ShareLineClickListener(this));
        findViewById(ic.B).setOnClickListener(new ShareWhatsAppListener(this));
        findViewById(ic.C).setOnClickListener(new ShareViberListener(this));
        findViewById(ic.D).setOnClickListener(new ShareWeChatListener(this));
        findViewById(ic.E).setOnClickListener(new ShareDefaultClickListener(this));
        findViewById(ic.F).setOnClickListener(new ShareKikClickListener(this));
        findViewById(ic.G).setOnClickListener(new ShareNemoClickListener(this));
        findViewById(ic.H).setOnClickListener(new ShareTwitterClickListener(this));
        findViewById(ic.I).setOnClickListener(new NinthButtonListener(this));
    }

    // asks whether to open the store page of an app that is not installed
    static void showNotInstalledDialog(MessageActivity activity, Activity context, String title, String message) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(ic.r);
        builder.setMessage(message);
        builder.setPositiveButton((String)activity.getText(ic.aY), new PositiveButtonListener(activity));
        builder.setNegativeButton((String)activity.getText(ic.aQ), new NegativeButtonListener(activity));
        builder.setCancelable(false);
        builder.show();
    }
}

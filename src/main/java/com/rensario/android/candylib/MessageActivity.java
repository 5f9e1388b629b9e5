package com.rensario.android.candylib;

import android.app.Activity;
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
        findViewById(ic.A).setOnClickListener(new FirstButtonListener(this));
        findViewById(ic.B).setOnClickListener(new ShareWhatsAppListener(this));
        findViewById(ic.C).setOnClickListener(new ShareViberListener(this));
        findViewById(ic.D).setOnClickListener(new ShareWeChatListener(this));
        findViewById(ic.E).setOnClickListener(new FifthButtonListener(this));
        findViewById(ic.F).setOnClickListener(new SixthButtonListener(this));
        findViewById(ic.G).setOnClickListener(new SeventhButtonListener(this));
        findViewById(ic.H).setOnClickListener(new EighthButtonListener(this));
        findViewById(ic.I).setOnClickListener(new NinthButtonListener(this));
    }
}

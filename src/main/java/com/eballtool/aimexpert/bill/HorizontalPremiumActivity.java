package com.eballtool.aimexpert.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.config.RemoteConfigManager;

/**
 * The premium page: shows the remote config's premium texts. No purchase is made here.
 */
public class HorizontalPremiumActivity extends Activity {

    /** Opened from an overlay, so in a new task. */
    public static void start(Context context) {
        Intent intent = new Intent(context, HorizontalPremiumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(config.getString("premium_description") + "\n\n"
                + config.getString("premium_button_text"));
        setContentView(text);
    }
}

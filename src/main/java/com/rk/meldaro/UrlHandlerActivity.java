package com.rk.meldaro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens the support page (R.string.support_url) in a browser and finishes at once. The hub's
 * support and web address tiles start it.
 */
public class UrlHandlerActivity extends Activity {

    public static void start(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, UrlHandlerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url))));
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}

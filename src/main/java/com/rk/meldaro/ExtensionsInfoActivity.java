/*
 * Shows three buttons, each opening an app store listing through an ACTION_VIEW intent with a
 * market: URI. onCreate wires the buttons to onClick and enables the Up arrow.
 * onOptionsItemSelected treats Up like the back button.
 */
package com.rk.meldaro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ExtensionsInfoActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(final View view) {
        String url = "";
        // Each known button id picks one store listing; the chosen string is parsed into the
        // intent's data below.
        switch(view.getId()) {
            case R.id.btn_tasker:
                url = "market://details?id=net.example.android.taskerm";
                break;
            case R.id.btn_locale:
                url = "market://details?id=com.twofortyfouram.locale";
                break;
            case R.id.btn_meldaro_extensions:
                url = "market://details?id=com.rk.meldaro.extensions";
                break;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extensions_info);

        // setup action bar
        final ActionBar actionBar = getSupportActionBar();
        // show() and setDisplayHomeAsUpEnabled let the Up arrow appear; its clicks arrive in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_tasker).setOnClickListener(this);
        findViewById(R.id.btn_locale).setOnClickListener(this);
        findViewById(R.id.btn_meldaro_extensions).setOnClickListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the previous screen in the stack rather than starting a parent
                // activity.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

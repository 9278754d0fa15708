/*
 * Hosts ProviderFragment and returns its choice to whoever started this activity. Both callbacks
 * put the description, tag and tag colour into the activity's own launch intent. They mark with
 * "arg-is-start" whether the start or end choice was made, return it with the OK result (-1), and
 * finish.
 */
package com.rk.meldaro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import entry.DescrAndTagListener;
import entry.ProviderFragment;

public class DescrAndTagProviderActivity extends AppCompatActivity implements DescrAndTagListener {
    @Override
    public final void onEndSelected(String descr, String tag, int tagColor) {
        Intent intent = getIntent();
        intent.putExtra("_descr_", descr);
        intent.putExtra("_tag_", tag);
        intent.putExtra("_tag_color_", tagColor);
        intent.putExtra("arg-is-start", false);
        setResult(-1, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.setContentView(2131493142);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Fragment existingFragment = null;
        ProviderFragment providerFragment;
        // Only a restored activity can already hold the fragment; adding a second one would
        // duplicate it.
        if (paramBundle != null) {
            existingFragment = fragmentManager.findFragmentByTag("provider-fragment");
        }

        if (existingFragment == null) {
            providerFragment = new ProviderFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(2131297176, providerFragment, "provider-fragment");
            // Transition 0 adds the fragment with no animation.
            transaction.setTransition(0);
            transaction.commit();
        }

    }

    @Override
    public final void onStartSelected(String descr, String tag, int tagColor) {
        Intent intent = this.getIntent();
        intent.putExtra("_descr_", descr);
        intent.putExtra("_tag_", tag);
        intent.putExtra("_tag_color_", tagColor);
        // This flag is the only field that differs from onEndSelected, so callers tell the two
        // choices apart by it.
        intent.putExtra("arg-is-start", true);
        this.setResult(-1, intent);
        this.finish();
    }
}

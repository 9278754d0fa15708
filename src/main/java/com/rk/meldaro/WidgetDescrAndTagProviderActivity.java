/*
 * Hosts a ProviderFragment for choosing a description and tag, and receives the choice through
 * ProviderChooserListener callbacks. Both callbacks first save the pair to AppPreferences.
 * onTagSelected then pushes an update with the pair to the plain and the collection
 * pause/resume/stop widget providers. onResumeRequested instead broadcasts a "resume" action
 * carrying the pair to PauseResumeStopReceiver. Both callbacks finish the activity.
 */
package com.rk.meldaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import entry.ProviderFragment;
import fragment.ProviderChooserListener;
import app.backup2.TimeRecordRepository;

import com.rk.meldaro.receiver.PauseResumeStopCollectionWidgetProvider;
import com.rk.meldaro.receiver.PauseResumeStopReceiver;
import com.rk.meldaro.receiver.PauseResumeStopWidgetProvider;

public class WidgetDescrAndTagProviderActivity extends AppCompatActivity implements
		ProviderChooserListener {

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.a_select_provider_fragment);

		FragmentManager fm = getSupportFragmentManager();

		// Only a restored activity can already have the tagged fragment, so on a fresh start the
		// lookup is skipped.
		Fragment existingFragment = bundle != null ? fm
				.findFragmentByTag("provider-fragment") : null;

		if (existingFragment == null) {
			// don't recreate again
			ProviderFragment fragment = new ProviderFragment();

			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(R.id.main_container_view, fragment,
					"provider-fragment");
			// Transition 0 is FragmentTransaction.TRANSIT_NONE, so the fragment appears without an
			// animation.
			fragmentTransaction.setTransition(0);
			fragmentTransaction.commit();
		}
	}

	@Override
	public final void onTagSelected(String description, String tag, int widgetId) {
		AppPreferences.saveWidgetDescrAndTag(this, description, tag);

		final Class providerClass = PauseResumeStopWidgetProvider.class;
		// Identical arguments go to both provider classes so both widget kinds show the new pair;
		// the widgetId argument is not used in either call.
		TimeRecordRepository.sendWidgetUpdate(this, providerClass,
				4, description, tag, 0L);

		final Class collectionProviderClass = PauseResumeStopCollectionWidgetProvider.class;
		TimeRecordRepository.sendWidgetUpdate(this, collectionProviderClass, 4, description, tag, 0L);
		finish();
	}

	@Override
	public final void onResumeRequested(String description, String tag, int widgetId) {
		AppPreferences.saveWidgetDescrAndTag(this, description, tag);

		Intent broadcast = new Intent(this, PauseResumeStopReceiver.class);
		broadcast.setAction("resume");
		// The pair travels in the broadcast extras as well as in preferences, so the receiver gets
		// it directly.
		broadcast.putExtra("arg-description",
				description);
		broadcast.putExtra("arg-tag", tag);

		sendBroadcast(broadcast);
		finish();
	}

}

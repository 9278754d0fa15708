package com.rk.meldaro;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.rk.meldaro.fragment.TagsFragment;

/**
 * Lists the tags (TagsFragment), reached from the hub.
 */
public class TagsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After a restore the fragment manager has already re-added the list.
		if (null == savedInstanceState) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new TagsFragment(), "tags")
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Hosts the tag editing form and, on Done, writes the tag through the TagContract content
 * provider. The TagEditFragment is created once with the launching intent's extras as arguments,
 * and it is found again by tag after recreation. In mode 1 (edit), onClick skips unchanged input
 * and hands a name clash to a merge dialog. It then updates the row, can recolor every tag that
 * shares the old color, and queues AdjustColorsWorker when the color changed. In mode 2 (add), it
 * rejects a name that already exists and inserts a new row. Both paths finish with result code 101
 * and the tag name.
 */
package com.rk.meldaro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import com.rk.meldaro.service.AdjustColorsWorker;

import app.colorpicker.DeleteTagDialogFragment;
import app.colorpicker.OnTagReplacedListener;

import app.backup2.AnimationUtils2;

import app.entry.TagEditCallbacks;
import app.entry.TagEditFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.meldaro.db.TagContract;

import androidx.work.WorkManager;

import tags.TagLookup;

import androidx.work.OneTimeWorkRequest;

import androidx.work.Data;

public class TagAddEditActivity extends BaseActivity implements View.OnClickListener, OnTagReplacedListener, TagEditCallbacks {

	/**
	 * Assigned in onCreate; onClick reads its inputs, mode, edited tag and callbacks.
	 */
	public TagEditFragment tagEditFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_fragment_panel);

		View v = ((LayoutInflater)this.getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom_panel, null);
		v.findViewById(R.id.btn_done).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);

		ActionBar barHelper = this.getSupportActionBar();
		barHelper.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		barHelper.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		FragmentManager fm = this.getSupportFragmentManager();
		tagEditFragment = (TagEditFragment) fm.findFragmentByTag("tag-edit");
		if (null == tagEditFragment) {
			tagEditFragment = new TagEditFragment();
			Bundle args = new Bundle(this.getIntent().getExtras());
			tagEditFragment.setArguments(args);

			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.content_panel, tagEditFragment, "tag-edit");
			tx.commit();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_cancel) {
			finish();
			overridePendingTransition(0, R.anim.activity_slide_left_out);
		} else if(id == R.id.btn_done) {
			TagEditFragment fragment = tagEditFragment;
			FragmentActivity activity = fragment.getActivity();
			ContentResolver contentResolver = activity.getContentResolver();
			String name = String.valueOf(fragment.nameEdit.getText());
			String description = String.valueOf(fragment.noteEdit.getText());
			int color = fragment.color;
			// An empty name stops here with a toast and a shake, and the activity stays open.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(activity, R.string.msg_tag_name_empty, Toast.LENGTH_LONG).show();
				AnimationUtils2.shake(fragment.nameEdit);
				return;
			}

			int mode = fragment.mode;
			Activity host;
			Intent intent;
			if (1 == mode) {
				// Editing an existing tag
				if (TextUtils.equals(name, fragment.editedTag.name) && TextUtils.equals(description, fragment.editedTag.description) && color == fragment.editedTag.color) {
					// Nothing changed, so the activity closes without writing to the provider and
					// without setting a result.
					activity.finish();
					return;
				}
				// Looks up a tag with this name, given the edited tag's id; -1 means no match was
				// found.
				long existingId = TagLookup.findTagId(contentResolver, fragment.editedTag.id, name);
				if (-1L != existingId) {
					// Another tag already has this name: offer to merge both
					long tagId = fragment.editedTag.id;
					DeleteTagDialogFragment dialog = new DeleteTagDialogFragment();
					// The dialog is not cancelable and this method returns without saving. The
					// edited tag's id goes under arg-tag-id-r and the clashing tag's id under
					// arg-tag-id-m.
					dialog.setCancelable(false);
					Bundle args = new Bundle(3);
					args.putString("arg-tag", name);
					args.putLong("arg-tag-id-r", tagId);
					args.putLong("arg-tag-id-m", existingId);
					dialog.setArguments(args);
					dialog.show(fragment.getFragmentManager(), "merge-dlg");
					return;
				}
				ContentValues values = new ContentValues(3);
				values.put("descr", description);
				values.put("name", name);
				values.put("back_color", Integer.valueOf(color));
				Uri uri = TagContract.CONTENT_URI;
				// Only the edited row is updated here, addressed by appending its id to the
				// content URI.
				contentResolver.update(ContentUris.withAppendedId(uri, fragment.editedTag.id), values, null, null);
				// The set holds the ids whose color changes. It keeps each id once, even if the
				// query below also returns the edited tag.
				HashSet set = new HashSet<>();
				set.add(fragment.editedTag.id);
				if (fragment.editAll) {
					// Recolor every tag that shared the old color
					values.clear();
					values.put("back_color", Integer.valueOf(color));
					String[] selectionArgs = {Integer.toString(fragment.editedTag.color)};
					// This query runs before the bulk update, because afterwards no row would
					// still match the old color. Column 0 of each row goes into the set.
					Cursor cursor = contentResolver.query(uri, null, "back_color = ?", selectionArgs, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							set.add(cursor.getLong(0));
						}
						cursor.close();
					}
					contentResolver.update(TagContract.CONTENT_URI, values, "back_color = ?", selectionArgs);
				}
				// Background work is queued only when the color really changed. With
				// editAll and an unchanged color, the update above just rewrites the same
				// value.
				if (fragment.editedTag.color != color) {
					// Example: editing tag 5 with editAll, where tags 7 and 9 shared its old
					// color, gives ids 5, 7 and 9 in the set's iteration order.
					long[] ids = new long[set.size()];
					Iterator iterator = set.iterator();
					int index = 0;
					while (iterator.hasNext()) {
						ids[index] = (Long) iterator.next();
						index++;
					}
					FragmentActivity workContext = fragment.getActivity();
					int oldColor = fragment.editedTag.color;
					HashMap map = new HashMap<>();
					// Data.Builder.putAll takes boxed arrays, so the primitive long[] is converted
					// to Long[] first.
					map.put("arg-updated-tag-ids", Data.convertPrimitiveLongArray(ids));
					map.put("arg-old-color", oldColor);
					WorkManager workQueue = WorkManager.getInstance(workContext);
					OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AdjustColorsWorker.class);
					Data data = new Data.Builder().putAll(map).build();
					builder.setInputData(data);
					// This is plain, non-unique work, so each color change queues its own request.
					workQueue.enqueue(builder.build());
				}
				// The callbacks object is cast back to this activity, and the result is placed on
				// its launching intent.
				host = (TagAddEditActivity) fragment.callbacks;
				intent = host.getIntent();
			} else {
				// Any mode other than 1 or 2 makes Done do nothing.
				if (2 != mode) {
					return;
				}
				// Adding a new tag
				if (-1L != TagLookup.findTagId(contentResolver, -1L, name)) {
					// A tag with this name already exists, so the insert is skipped with a toast
					// and the activity stays open.
					Toast.makeText(activity, R.string.msg_tag_already_exists, Toast.LENGTH_LONG).show();
					return;
				}
				ContentValues values = new ContentValues(2);
				values.put("descr", description);
				values.put("name", name);
				values.put("back_color", Integer.valueOf(color));
				contentResolver.insert(TagContract.CONTENT_URI, values);
				host = (TagAddEditActivity) fragment.callbacks;
				intent = host.getIntent();
			}
			intent.putExtra("res-arg-tag", name);
			// Both the edit and add paths return result code 101, with the saved name under
			// res-arg-tag.
			host.setResult(101, intent);
			host.finish();
		}
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		// Back uses the same slide-out animation as Cancel.
		overridePendingTransition(0, R.anim.activity_slide_left_out);
	}
}

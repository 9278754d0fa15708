/*
 * Lets the user configure a Tasker/Locale setting: pick one of seven actions with radio buttons,
 * optionally enter description and tag filters, a reminder duration with repeat flag, or a note.
 * The fragment builds the form and restores it from either the saved instance state or the
 * incoming configuration bundle. Dialog results come back through the activity's NoteListener
 * methods and the fragment's click handler. When the activity finishes without being cancelled,
 * finish() reads the fragment's state and returns a result intent holding the settings bundle and
 * a short, length-limited blurb describing it.
 */
package com.rk.meldaro.tasker;

import util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.colorpicker.ReminderDialogHost;
import app.colorpicker.NoteEditDialog;
import app.colorpicker.NoteListener;
import app.colorpicker.ReminderDialog;

import app.backup2.AnimationUtils2;
import app.backup2.DurationText;

import com.rk.meldaro.R;
import com.rk.meldaro.util.Note;

import version.AppVersion;

import java.util.LinkedList;

import n0.SettingBundle;

import mapping.ActionTypeMapper;

import plugin.PluginActivityBase;
import plugin.PluginFragmentBase;

/**
 * The activity owns the form fragment and turns its state into the plugin result. It also receives
 * note dialog results as the NoteListener.
 */
public final class TaskerSettingPluginActivity extends PluginActivityBase implements NoteListener
{
	/**
	 * The fragment that finish(), addNote and updateNote read from. It is found by tag or created
	 * in onCreate.
	 */
	public TaskerSettingFragment mFragment;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(2131492962);

		final FragmentManager fm = getSupportFragmentManager();

		// After a recreation the fragment manager already holds the fragment under "frag-task", so
		// it is reused instead of a second one being added.
		mFragment = (TaskerSettingFragment) fm.findFragmentByTag("frag-task");

		if(null == mFragment)
		{
			mFragment = new TaskerSettingFragment();

			final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment, mFragment, "frag-task");
			ft.commit();
		}
	}

	@Override
	public final void finish()
	{
		// isCancelled comes from the base class. Only an uncancelled finish sets a result; a
		// cancelled one just closes.
		if(!isCancelled)
		{
			final TaskerSettingFragment fragment = mFragment;

			// Action code of the checked radio button
			final int checked_button_id = fragment.radioGroupHelper.checkedButton.getId();

			// Maps the checked button to an action code: start 1, stop 2, pause 3, resume 4, add
			// reminder 5, remove reminder 6, add note 7. An unmatched id keeps the default 1.
			int action_id = 1;
			switch(checked_button_id)
			{
			case R.id.button_start:
				action_id = 1;
				break;
			case R.id.button_pause:
				action_id = 3;
				break;
			case R.id.button_resume:
				action_id = 4;
				break;
			case R.id.button_stop:
				action_id = 2;
				break;

			case R.id.button_add_reminder:
				action_id = 5;
				break;
			case R.id.button_remove_reminder:
				action_id = 6;
				break;
			case R.id.button_add_note:
				action_id = 7;
				break;
			}

			final Editable description = fragment.mDescriptionInput.getText();
			// Empty inputs become null, so their keys are left out of the bundle below and out of
			// the replace-key list.
			final String s_description = TextUtils.isEmpty(description) ? null : description.toString();
			final Editable tag = fragment.mTagInput.getText();
			final String s_tag = TextUtils.isEmpty(tag) ? null : tag.toString();

			final String s_note = TextUtils.isEmpty(fragment.note) ? null : fragment.note;

			final Intent intent = new Intent();

			// The reminder values are stored for every action, not only for add reminder.
			final long reminder = mFragment.reminderTime.durationMillis;
			boolean reminder_is_repeating = mFragment.reminderRepeating;

			final Bundle extras = new Bundle();
			extras.putInt("com.rk.meldaro.extra.INT_VERSION_CODE", AppVersion.getVersionCode(this));
			extras.putString("com.rk.meldaro.extra.ACTION", StringUtils.actionName(action_id));
			if(null != s_description)
			{
				extras.putString("com.rk.meldaro.extra.DESCRIPTION", s_description);
			}
			if(null != s_tag)
			{
				extras.putString("com.rk.meldaro.extra.TAG", s_tag);
			}
			if(null != s_note)
			{
				extras.putString("com.rk.meldaro.extra.NOTE", s_note);
			}

			extras.putLong("com.rk.meldaro.extra.REMINDER", reminder);
			extras.putBoolean("com.rk.meldaro.extra.REMINDER_REPEATING", reminder_is_repeating);

			// Tasker variables replacement
			boolean supports_replace_keys = false;
			final Bundle pbundle = getIntent().getExtras();
			// First asks the host's capabilities extra whether it can replace variables inside
			// string extras.
			if((null != pbundle) && pbundle.containsKey("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES"))
			{
				final Object val = pbundle.get("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES");
				// Only a value whose class is exactly Integer is accepted. A null or any other
				// type is logged and leaves supports_replace_keys false.
				final Integer capabilities = ((null != val) && (val.getClass() == Integer.class)) ? ((Integer)val) : null;
				if(null == capabilities)
				{
					if(null == val)
					{
						android.util.Log.w("TaskerPlugin", "hostSupports: net.dinglisch.android.tasker.extras.HOST_CAPABILITIES: null value");
					}
					else
					{
						android.util.Log.w("TaskerPlugin", "hostSupports: net.dinglisch.android.tasker.extras.HOST_CAPABILITIES: expected " + (Integer.class.getName()) + ", got " + val.getClass().getName());
					}
				}
				else
				{
					// Support is decided by the bit with value 8. For example, capabilities 12
					// sets it and capabilities 4 does not.
					supports_replace_keys = !((capabilities & 8) <= 0);
				}
			}

			// Fallback when the extra is missing or not usable: check the version code of the
			// calling package, if it is the Tasker package.
			if(!supports_replace_keys)
			{
				final String query_package = getCallingActivity().getPackageName();
				if(query_package.startsWith("net.dinglisch.android.tasker"))
				{
					int version_code = -1;

					final PackageManager pm = getPackageManager();
					if(null != pm)
					{
						try
						{
							final PackageInfo pinfo = pm.getPackageInfo(query_package, 0);
							if(null != pinfo)
							{
								version_code = pinfo.versionCode;
							}
						}
						catch(Exception e)
						{
							android.util.Log.e("TaskerPlugin", "getPackageVersionCode: exception getting package info");
						}
					}

					// version_code stays -1 when the package lookup fails, which makes the result
					// false.
					supports_replace_keys = (version_code > 80);
				}
			}

			// Lists the keys of the string extras that are present. With a description and a tag,
			// the value becomes the two key names separated by one space.
			if(supports_replace_keys)
			{
				final LinkedList<String> keys = new LinkedList<>();

				if(null != s_description)
				{
					keys.add("com.rk.meldaro.extra.DESCRIPTION");
				}
				if(null != s_tag)
				{
					keys.add("com.rk.meldaro.extra.TAG");
				}
				if(null != s_note)
				{
					keys.add("com.rk.meldaro.extra.NOTE");
				}

				if(!keys.isEmpty())
				{
					final String[] keyNames = keys.toArray(new String[keys.size()]);

					final StringBuilder sb = new StringBuilder();
					if(null != keyNames)
					{
						for(String keyName : keyNames)
						{
							final boolean has_space = keyName.contains(" ");
							if(has_space)
							{
								android.util.Log.w("TaskerPlugin", "setVariableReplaceKeys: ignoring bad keyName containing space: " + keyName);
							}
							else
							{
								if(sb.length() > 0)
								{
									sb.append(' ');
								}
								sb.append(keyName);
							}

							// The extra is rewritten after every key, so the last write holds the
							// full space-separated list.
							if(sb.length() > 0)
							{
								extras.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", sb.toString());
							}
						}
					}
				}
			}

			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extras);

			final Resources res = getApplicationContext().getResources();
			// The maximum blurb length is read from an integer resource.
			final int BLURB_LIMIT = res.getInteger(2131361868);
			String blurb = StringUtils.actionName(action_id);
			// The switch is on the mapper's index, not on action_id. If no case matches, the blurb
			// stays as the action name from StringUtils.
			switch(ActionTypeMapper.toIndex(action_id))
			{
			case 0:
				blurb = res.getString(2131886148);
				break;
			case 1:
				blurb = res.getString(2131886149);
				break;
			case 2:
				blurb = res.getString(2131886562);
				break;
			case 3:
				blurb = res.getString(2131886683);
				break;

			case 4:
				// The reminder action's blurb includes the duration text and, when the reminder
				// repeats, the repeat suffix.
				blurb = res.getString(2131886754) + " (" + fragment.getReminderText() + ")";
				break;

			case 5:
				blurb = res.getString(2131886755);
				break;

			case 6:
				blurb = res.getString(2131886753);
				if(!TextUtils.isEmpty(s_note))
				{
					blurb = blurb + " (" + s_note + ")";
				}
				break;
			}

			final boolean is_description_empty = TextUtils.isEmpty(s_description);
			final boolean is_tag_empty = TextUtils.isEmpty(s_tag);
			// The filters are appended after ": ". The tag is added as " #" plus the tag, so tag
			// "home" ends the blurb with " #home".
			if(!is_description_empty || !is_tag_empty)
			{
				blurb = StringUtils.concat(blurb, ": ");
				if(!is_description_empty)
				{
					blurb = StringUtils.concat(blurb, s_description);
				}
				if(!is_tag_empty)
				{
					blurb = blurb + " #" + s_tag;
				}
			}

			// Long blurbs are cut rather than rejected. With a limit of 10, a 14-character blurb
			// keeps its first 10 characters.
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", ((blurb.length() > BLURB_LIMIT) ? blurb.substring(0, BLURB_LIMIT) : blurb));
			setResult(RESULT_OK, intent);
		}

		// Reached in both the cancelled and the uncancelled case.
		super.finish();
	}

	/**
	 * Builds the form and keeps its state in public fields. The activity reads those fields in
	 * finish() and writes the note field.
	 */
	public static class TaskerSettingFragment extends PluginFragmentBase implements ReminderDialogHost
	{
		public TextView actionLabel;
		/**
		 * Tracks the checked action button. finish(), onSaveInstanceState and the update*View
		 * methods dereference checkedButton, so these run only after onCreateView has checked a
		 * button.
		 */
		public RadioGroupHelper radioGroupHelper;
		public DurationText reminderTime;
		public boolean reminderRepeating;
		public TextView reminderView;
		/**
		 * Null or empty means no note. finish() then omits the NOTE extra.
		 */
		public String note;
		public TextView noteView;

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			final View view = super.onCreateView(inflater, container, savedInstanceState);

			final Intent intent = getActivity().getIntent();
			if(null != intent)
			{
				// Both the intent extras and the nested configuration bundle go through
				// clearIfUnreadable before any value is read from them.
				AppPreferences.clearIfUnreadable(intent.getExtras());
			}
			final Bundle configbundle = getActivity().getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
			AppPreferences.clearIfUnreadable(configbundle);

			actionLabel = (TextView) view.findViewById(R.id.action_label);

			reminderView = (TextView) view.findViewById(R.id.reminder_label);
			reminderView.setOnClickListener(this);

			noteView = (TextView) view.findViewById(R.id.note_label);
			noteView.setOnClickListener(this);

			final RadioButton button_start = (RadioButton) view.findViewById(R.id.button_start);
			button_start.setOnClickListener(this);
			final RadioButton button_stop = (RadioButton) view.findViewById(R.id.button_stop);
			button_stop.setOnClickListener(this);
			final RadioButton button_resume = (RadioButton) view.findViewById(R.id.button_resume);
			button_resume.setOnClickListener(this);
			final RadioButton button_pause = (RadioButton) view.findViewById(R.id.button_pause);
			button_pause.setOnClickListener(this);
			final RadioButton button_add_reminder = (RadioButton) view.findViewById(R.id.button_add_reminder);
			button_add_reminder.setOnClickListener(this);
			final RadioButton button_remove_reminder = (RadioButton) view.findViewById(R.id.button_remove_reminder);
			button_remove_reminder.setOnClickListener(this);
			final RadioButton button_add_note = (RadioButton) view.findViewById(R.id.button_add_note);
			button_add_note.setOnClickListener(this);

			// Set by exactly one branch below: saved state, a valid configuration bundle, or the
			// defaults.
			int checked_button_id = -1;
			if(null == savedInstanceState)
			{
				if(SettingBundle.isValid(configbundle))
				{
					// Reverses the mapping used in finish(). The stored action name is turned back
					// into a code, then into the mapper index, and that index selects the button.
					switch(ActionTypeMapper.toIndex(StringUtils.actionCode(configbundle.getString("com.rk.meldaro.extra.ACTION"))))
					{
					case 0:
						checked_button_id = R.id.button_start;
						break;
					case 1:
						checked_button_id = R.id.button_stop;
						break;
					case 2:
						checked_button_id = R.id.button_pause;
						break;
					case 3:
						checked_button_id = R.id.button_resume;
						break;

					case 4:
						checked_button_id = R.id.button_add_reminder;
						break;

					case 5:
						checked_button_id = R.id.button_remove_reminder;
						break;

					case 6:
						checked_button_id = R.id.button_add_note;
						break;
					}

					final String description = configbundle.getString("com.rk.meldaro.extra.DESCRIPTION");
					final String tag = configbundle.getString("com.rk.meldaro.extra.TAG");
					// 900000 ms, that is 15 minutes, is used when the bundle has no reminder
					// value.
					final long reminder = configbundle.getLong("com.rk.meldaro.extra.REMINDER", 900000L);

					final Context activity = getActivity();
					final String hours_label = activity.getString(2131886320);
					final String hour_label = activity.getString(2131886318);
					final String minutes_label = activity.getString(2131886415);
					final String minute_label = activity.getString(2131886413);
					final DurationText duration = new DurationText();
					duration.durationMillis = reminder;
					duration.hoursPlural = hours_label;
					duration.hourSingular = hour_label;
					duration.minutesPlural = minutes_label;
					duration.minuteSingular = minute_label;
					reminderTime = duration;
					reminderRepeating = configbundle.getBoolean("com.rk.meldaro.extra.REMINDER_REPEATING", false);

					note = configbundle.getString("com.rk.meldaro.extra.NOTE");

					// Description and tag go to the base class helper. The other fields are set
					// directly above.
					setDescriptionAndTag(description, tag);
				}
				else
				{
					final Context activity = getActivity();
					final String hours_label = activity.getString(2131886320);
					final String hour_label = activity.getString(2131886318);
					final String minutes_label = activity.getString(2131886415);
					final String minute_label = activity.getString(2131886413);
					final DurationText duration = new DurationText();
					duration.durationMillis = 900000L;
					duration.hoursPlural = hours_label;
					duration.hourSingular = hour_label;
					duration.minutesPlural = minutes_label;
					duration.minuteSingular = minute_label;
					reminderTime = duration;
					reminderRepeating = false;

					// A new configuration starts with the start action, a 15-minute non-repeating
					// reminder and no note.
					checked_button_id = R.id.button_start;
				}
			}
			else
			{
				// Restores from the keys written in onSaveInstanceState.
				checked_button_id = savedInstanceState.getInt("radio_id");
				final Context activity = getActivity();
				final String hours_label = activity.getString(2131886320);
				final String hour_label = activity.getString(2131886318);
				final String minutes_label = activity.getString(2131886415);
				final String minute_label = activity.getString(2131886413);
				final long reminder = savedInstanceState.getLong("reminder_millis");
				final DurationText duration = new DurationText();
				duration.durationMillis = reminder;
				duration.hoursPlural = hours_label;
				duration.hourSingular = hour_label;
				duration.minutesPlural = minutes_label;
				duration.minuteSingular = minute_label;
				reminderTime = duration;
				reminderRepeating = savedInstanceState.getBoolean("reminder_is_repeating");
				note = savedInstanceState.getString("note");
			}

			// Every button gets the same helper as its checked-change listener, so checking any
			// one of them unchecks the others. A button without an id is rejected because the code
			// compares checked buttons by id.
			final RadioButton[] aRadios = new RadioButton[] {
				button_add_note,
				button_add_reminder,
				button_pause,
				button_remove_reminder,
				button_resume,
				button_start,
				button_stop
			};
			final RadioGroupHelper radioGrouper = new RadioGroupHelper();
			for(RadioButton radio : aRadios)
			{
				if(radio.getId() == View.NO_ID)
				{
					throw new RuntimeException("RadioGrouper can only work with radio buttons who have ids.");
				}
				radio.setOnCheckedChangeListener(radioGrouper);
			}
			radioGroupHelper = radioGrouper;
			((RadioButton) view.findViewById(checked_button_id)).setChecked(true);
			// Must come after the listeners are installed and the button is checked. Only then
			// does radioGroupHelper.checkedButton exist, and updateNoteView and updateReminderView
			// read it.
			updateActionLabel(checked_button_id, false);

			return view;
		}

		@Override
		public final void onSaveInstanceState(Bundle outState)
		{
			// These keys are read back in onCreateView when savedInstanceState is non-null.
			outState.putInt("radio_id", radioGroupHelper.checkedButton.getId());
			outState.putLong("reminder_millis", reminderTime.durationMillis);
			outState.putBoolean("reminder_is_repeating", reminderRepeating);
			outState.putString("note", note);
		}

		@Override
		public final int getLayoutId()
		{
			return 2131492904;
		}

		/**
		 * Builds the reminder text from the DurationText's toString. A repeating reminder gets " /
		 * " plus a lower-cased resource string appended.
		 */
		public final String getReminderText()
		{
			String text = reminderTime.toString();
			if(reminderRepeating)
			{
				text = text + " / " + getString(2131886678).toLowerCase();
			}
			return text;
		}

		/**
		 * Sets the action label for the given button id, animated or not, then refreshes the
		 * reminder and note rows. Their visibility depends on the checked button.
		 */
		public final void updateActionLabel(int checked_button_id, boolean animate)
		{
			// Set text
			int label_id = -1;
			switch(checked_button_id)
			{
			case R.id.button_start:
				label_id = 2131886761;
				break;
			case R.id.button_stop:
				label_id = 2131886768;
				break;
			case R.id.button_pause:
				label_id = 2131886758;
				break;
			case R.id.button_resume:
				label_id = 2131886760;
				break;

			case R.id.button_add_reminder:
				label_id = 2131886757;
				break;

			case R.id.button_remove_reminder:
				label_id = 2131886759;
				break;

			case R.id.button_add_note:
				label_id = 2131886756;
				break;
			}

			// label_id keeps -1, which equals View.NO_ID, for ids that are not action buttons; the
			// label is then left unchanged.
			if(View.NO_ID != label_id)
			{
				if(animate)
				{
					AnimationUtils2.setTextWithAnimation(actionLabel, label_id, getResources());
				}
				else
				{
					actionLabel.setText(label_id);
				}
			}

			// Show reminder view if needed
			updateReminderView();

			// Show note view if needed
			updateNoteView();
		}

		/**
		 * Shows the note, or a placeholder string when it is empty. The row is visible only while
		 * add note is the checked action.
		 */
		public final void updateNoteView()
		{
			if(TextUtils.isEmpty(note))
			{
				noteView.setText(2131886110);
			}
			else
			{
				noteView.setText(note);
			}
			noteView.setVisibility((R.id.button_add_note == radioGroupHelper.checkedButton.getId()) ? View.VISIBLE : View.GONE);
		}

		/**
		 * The reminder row is visible only while add reminder is the checked action.
		 */
		public final void updateReminderView()
		{
			reminderView.setText(getReminderText());
			reminderView.setVisibility((R.id.button_add_reminder == radioGroupHelper.checkedButton.getId()) ? View.VISIBLE : View.GONE);
		}

		@Override
		public final void onClick(View v)
		{
			// Opens the reminder dialog preloaded with the current duration and repeat flag.
			if(R.id.reminder_label == v.getId())
			{
				final Bundle b = new Bundle();
				b.putLong("arg-selected-time", reminderTime.durationMillis);
				b.putBoolean("arg-selected-repeating", reminderRepeating);
				b.putString("arg-positive_text", getString(android.R.string.ok));

				final ReminderDialog dialog = new ReminderDialog();
				dialog.setArguments(b);

				dialog.show(getChildFragmentManager(), "notification");
			}
			else if(R.id.note_label == v.getId())
			{
				final Bundle b = new Bundle();
				// Wraps the current note text so the edit dialog starts from it. The text may be
				// null.
				b.putParcelable("arg-note-to-up", new Note(note, null));
				b.putInt("arg-request", 1);

				final NoteEditDialog dialog = new NoteEditDialog();
				dialog.setArguments(b);

				dialog.show(getChildFragmentManager(), "note");
			}
			else
			{
				// Every other registered view is an action radio button. A click toggles the
				// button before its click listener runs, so the helper already points at the
				// clicked button.
				updateActionLabel(v.getId(), true);
			}
		}
	}

	/**
	 * Both callbacks just store the dialog's text on the fragment and refresh the note row. They
	 * behave identically.
	 */
	@Override
	public final void addNote(Note note)
	{
		final TaskerSettingFragment fragment = mFragment;
		fragment.note = note.text;
		fragment.updateNoteView();
	}

	@Override
	public final void updateNote(Note note)
	{
		final TaskerSettingFragment fragment = mFragment;
		fragment.note = note.text;
		fragment.updateNoteView();
	}

}

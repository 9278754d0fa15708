/*
 * Entry editor fragment. It fills the description and tag autocomplete fields from the "_descr_",
 * "_tag_" and "_tag_color_" arguments, and sets up two child EditTimeFragment instances for start
 * and end. Each time fragment that has no date yet is given the current time truncated to the
 * second. Both time fragments are then handed to a WorkDependencyDao, and bindVoiceInput runs
 * last. getPrimaryInput and getSecondaryInput return the description and tag fields, and
 * onTagSelected writes a chosen tag into the tag field.
 */
package app.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import app.backup2.SelectableText;
import app.backup2.TimeRecordUtils;
import app.billing2.WorkDependencyDao;
import com.rk.meldaro.R;
import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.widget.TagFieldHost;
import com.rk.meldaro.widget.XAutoCompleteTextView;

import java.util.Date;

public class EntryEditFragment extends VoiceInputFragment implements TagFieldHost {

  public XAutoCompleteTextView descriptionField;
  public XAutoCompleteTextView tagField;
  public WorkDependencyDao timeRangePresenter;
  public EditTimeFragment startTimeFragment;
  public EditTimeFragment endTimeFragment;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.labeled_fields_start, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // One instance serves both fields, with index 0 for the description and 1 for the tag.
    final com.google.gson.internal.e presenter = new com.google.gson.internal.e(14, this);

    descriptionField = (XAutoCompleteTextView) view.findViewById(R.id.field_description);
    descriptionField.setupWithLoader(presenter, 0, 2, this);
    descriptionField.setClearTextView(view.findViewById(R.id.clear_descr));
    tagField = (XAutoCompleteTextView) view.findViewById(R.id.field_tag);
    tagField.initialize(presenter, 1);
    tagField.setClearTextView(view.findViewById(R.id.clear_tag));

    // Empty string when there are no arguments or no "_descr_" key.
    final String description = getArguments() == null || getArguments().getString("_descr_") == null ? "" : getArguments().getString("_descr_");
    descriptionField.setCompletionText(description);

    // Places the cursor at an index equal to the trimmed length; for "abc " that is 3, just after
    // the c. Text made only of spaces leaves the selection unchanged.
    if (!TextUtils.isEmpty(description)) {
      final String trimmedDescription = description.trim();
      if (trimmedDescription.length() != 0) {
        descriptionField.setSelection(trimmedDescription.length());
      }
    }

    final String tag = getArguments() == null ? "" : getArguments().getString("_tag_") == null ? "" : getArguments().getString("_tag_");
    // -1 when there are no arguments or no "_tag_color_" key; it is stored as the selectedIndex of
    // the tag text.
    final int tagPosition = getArguments() == null ? -1 : getArguments().getInt("_tag_color_", -1);
    final SelectableText selectableText = new SelectableText();
    selectableText.text = tag;
    selectableText.selectedIndex = tagPosition;
    tagField.setCompletionText(selectableText);

    if (!TextUtils.isEmpty(tag)) {
      final String trimmedTag = tag.trim();
      if (trimmedTag.length() != 0) {
        tagField.setSelection(trimmedTag.length());
      }
    }

    // One instant serves both defaults, so a new start and end begin equal.
    final long truncatedNow = TimeRecordUtils.nowTruncatedToSecond();

    final FragmentManager childFragmentManager = getChildFragmentManager();

    startTimeFragment = (EditTimeFragment) childFragmentManager.findFragmentById(R.id.time_start_fragment);
    // Only fills in a missing date, so a date the child fragment already holds is kept.
    if (startTimeFragment.date == null) {
      startTimeFragment.setDate(new Date(truncatedNow));
    }
    startTimeFragment.setTitle(R.string.start_time);

    endTimeFragment = (EditTimeFragment) childFragmentManager.findFragmentById(R.id.time_end_fragment);
    if (endTimeFragment.date == null) {
      endTimeFragment.setDate(new Date(truncatedNow));
    }
    endTimeFragment.setTitle(R.string.finish_time);

    timeRangePresenter = new WorkDependencyDao(startTimeFragment, endTimeFragment);
    // Runs after descriptionField and tagField are assigned, so getPrimaryInput and
    // getSecondaryInput return the set fields from here on.
    bindVoiceInput();
  }

  @Override
  public final XAutoCompleteTextView getPrimaryInput() {
    return descriptionField;
  }

  @Override
  public final XAutoCompleteTextView getSecondaryInput() {
    return tagField;
  }

  @Override
  public final void onTagSelected(final SelectableText tag) {
    // TextUtils.isEmpty is true for both null and "", so a tag without text leaves the field
    // unchanged.
    if (!TextUtils.isEmpty(tag.text)) {
      tagField.setCompletionText(tag);
    }
  }
}

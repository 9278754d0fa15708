/*
 * A single-choice list preference that remembers the chosen row in selectedIndex and saves the
 * matching entry value when the dialog closes with a positive result. onPrepareDialogBuilder sets
 * selectedIndex from the stored value before the dialog shows, and onDialogClosed reads it back
 * afterwards.
 */
package com.rk.meldaro.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import android.widget.ArrayAdapter;

import app.stats.ui.DialogClickListener;

public class BottomTopPaddedListPreferences extends ListPreference {
    public int selectedIndex;

    @TargetApi(21)
    public BottomTopPaddedListPreferences(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(21)
    public BottomTopPaddedListPreferences(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomTopPaddedListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTopPaddedListPreferences(Context context) {
        super(context);
    }

    @Override
    public final void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // findIndexOfValue returns -1 when the stored value is not one of the entry values, so
        // this guard skips the write in that case. The value is saved only if callChangeListener
        // returns true.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    public final void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();
        // Both arrays are required because the rows show entries, while the saved value is taken
        // from entryValues at the same index.
        if (entries == null || values == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(
                new ArrayAdapter<CharSequence>(
                        getContext(), 2131493100, android.R.id.text1, entries),
                selectedIndex,
                new DialogClickListener(3, this));
        // With no positive button text, the dialog shows no confirm button.
        builder.setPositiveButton(null, null);
    }
}
